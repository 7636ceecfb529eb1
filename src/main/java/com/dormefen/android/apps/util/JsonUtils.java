/*
 * Wraps Gson and org.json with lenient helpers. Gson parsing either throws on bad syntax or,
 * through parseNullableJson, returns null. Raw resources are read into a UTF-8 string. The
 * getXIfExist readers never throw; each falls back to a fixed default, "" for strings, -1 for ints
 * and 0 for doubles, so callers must treat those values as "absent or unreadable".
 */
package com.dormefen.android.apps.util;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();

    public static <T> T parseJson(String json, Class<T> clz) throws JsonSyntaxException {
        // A new Gson is built on every call; IDENTITY naming means JSON keys must match the Java
        // field names exactly.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
        return gson.fromJson(json, clz);
    }

    /**
     * Parse the json string to the specified class.
     * <p/>
     * <p>Return null if the input json string is invalid..
     *
     * @param json  json string
     * @param clazz target class
     * @return the parsed json
     */
    public static <T> T parseNullableJson(String json, Class<T> clazz) {
        T errorObject = null;
        try {
            // Only JsonSyntaxException is caught and turned into a null result, with the raw input
            // logged; other exceptions still propagate.
            errorObject = parseJson(json, clazz);
        } catch (JsonSyntaxException e) {
            LogUtils.e(TAG, json);
        }
        return errorObject;
    }

    public static String fromJsonFileToString(Context context, int resId) throws IOException {
        return toString(context.getResources(), resId);
    }

    public static String toString(Resources res, int rawId) throws IOException {
        InputStream is = res.openRawResource(rawId);
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        // The stream is closed in finally even when decoding or reading throws; text is copied in
        // chunks of at most 1024 chars.
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }

        return writer.toString();
    }

    public static String[] fromJsonArrayToStringArray(JSONArray jsonArray) throws JSONException {
        String[] arr = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            // getString throws JSONException for an index it cannot read, aborting the whole
            // conversion.
            arr[i] = jsonArray.getString(i);
        }
        return arr;
    }

    public static boolean isStatOk(JSONObject jsonObject) {
        String stat = getStringIfExist("stat", jsonObject);
        // Safe to call equalsIgnoreCase because getString never returns null; a missing or null
        // stat gives "" and so false, while "OK" or "ok" give true.
        boolean b = stat.equalsIgnoreCase("ok");
        return b;
    }

    public static String getStringIfExist(String fieldName, JSONObject jsonObject) {
        return getString(fieldName, jsonObject);
    }

    private static String getString(String fieldname, JSONObject jsonObject) {
        // A missing key, a JSON null, a value equal to "null" in any case, or any exception all
        // yield "".
        String stringValue = "";
        try {
            if (jsonObject.has(fieldname)) {
                if (!jsonObject.isNull(fieldname)) {
                    stringValue = jsonObject.getString(fieldname);
                    if (stringValue.equalsIgnoreCase("null")) {
                        stringValue = "";
                    }
                }
            }
        } catch (Exception e) {
            stringValue = "";
        }
        return stringValue;
    }

    public static int getIntIfExist(String fieldName, JSONObject jsonObject) {
        return getInt(fieldName, jsonObject);
    }

    private static int getInt(String fieldname, JSONObject jsonObject) {
        // -1 is returned when the key is missing or the value cannot be read as an int, so a
        // stored -1 cannot be told apart from an absent field.
        int intValue = -1;
        try {
            intValue = jsonObject.getInt(fieldname);
        } catch (Exception e) {
        }
        return intValue;
    }

    public static double getDoubleIfExist(String fieldName, JSONObject jsonObject) {
        return getDouble(fieldName, jsonObject);
    }

    private static double getDouble(String fieldname, JSONObject jsonObject) {
        // 0 is the fallback for a missing or unreadable value.
        double doubleValue = 0;
        try {
            doubleValue = jsonObject.getDouble(fieldname);
        } catch (Exception e) {
        }
        return doubleValue;
    }
}
