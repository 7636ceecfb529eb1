/*
 * Reads reference data rows, each an abbreviation with a description filed under a type, from the
 * app's content provider and turns them into ReferenceDataArrayList objects, either synchronously
 * or through AsyncRefDataHandler. toList builds the lists, and sort reorders them by key where
 * requested. Construction-year lists are generated from a year range instead of queried. The label
 * helpers build fallbacks on the single lookup in getValue, while generateRange and
 * getMultiChoiceLabel turn chosen entries into display text.
 */
package com.dormefen.android.apps.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.ReferenceData;
import com.dormefen.android.apps.models.ReferenceDataArrayList;
import com.dormefen.android.sqlite.BaseContract;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReferenceDataUtil {
    private static final String JSON_KEY = "key";
    private static final String JSON_VALUE = "value";

    public static final String TYPE_PROPERTY_TYPES = "search_form_type_property_types";
    public static final String TYPE_CONSTRUCTED = "search_form_type_constructed";

    public interface Callback {
        public void onGet(ReferenceDataArrayList referenceDataArray);
    }

    public static ReferenceDataArrayList getArrayList(Context context, String refDataType, boolean isInt) {
        ReferenceDataArrayList referenceDataArrayList;
        if (TYPE_CONSTRUCTED.equals(refDataType)) {
            referenceDataArrayList = generateConstructionYears();
        } else {
            Uri queryUri = BaseContract.ReferenceData.CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(
                    queryUri,
                    null,
                    "reference_data_type=?",
                    new String[]{refDataType},
                    "description COLLATE NOCASE ASC");
            referenceDataArrayList = toList(cursor);
            // The query orders rows by description, but sort then reorders them by key;
            // Collections.sort is stable, so rows with equal keys keep their description order.
            sort(referenceDataArrayList, isInt);
        }
        return referenceDataArrayList;
    }

    public static void getArrayListAsync(Context context, String refDataType, final boolean isInt, final Callback callback) {
        // For the two generated types the callback runs on the calling thread before this method
        // returns; only the query path is asynchronous.
        if (TYPE_CONSTRUCTED.equals(refDataType)) {
            callback.onGet(generateConstructionYears());
        } else if (TextUtils.equals("RD_DEVELOPER_TOP_YEAR", refDataType)) {
            callback.onGet(generateDeveloperConstructionYears());
        } else {
            AsyncRefDataHandler asyncRefDataHandler = new AsyncRefDataHandler(context, refDataType);
            asyncRefDataHandler
                    .setCallback(
                            new Callback() {
                                @Override
                                public void onGet(ReferenceDataArrayList referenceDataList) {
                                    // Sorting happens in the completion callback, so this path
                                    // hands the caller key-ordered data.
                                    sort(referenceDataList, isInt);
                                    callback.onGet(referenceDataList);
                                }
                            }
                    )
                    .startQuery();
        }
    }

    public static void getPropertyTypeListAsync(Context context, String propertyGroup, Callback callback) {
        ArrayMap<String, String> args = new ArrayMap<>();
        args.put("parent", propertyGroup);
        args.put("reference_data_type", "RD_PROPERTYTYPE_CODE");
        // Filters on both the parent group and the property type code, and passes the result on
        // unsorted, so it keeps the query's description order.
        AsyncRefDataHandler asyncRefDataHandler = new AsyncRefDataHandler(context, args);
        asyncRefDataHandler
                .setCallback(
                        callback
                )
                .startQuery();
    }

    public static String getDevelopmentPropertyType(Context context, String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        return getValue(context, type, "RD_DEVELOPER_PROPERTY_TYPE");
    }

    public static String getPropertyType(Context context, String code) {
        return getValue(context, code, "RD_PROPERTYTYPE_CODE");
    }

    public static String getPropertyGroupLabel(Context context, String code) {
        String label;
        // The two aggregate codes match case-insensitively and use fixed strings. Any other code
        // is looked up first as a residential group, then as a commercial group, and falls back to
        // the all-property-types string when neither has a description.
        if ("ALL_R".equalsIgnoreCase(code)) {
            label = context.getString(R.string.ANDROID_LABEL_ALL_RESIDENTIAL);
        } else if ("ALL_C".equalsIgnoreCase(code)) {
            label = context.getString(R.string.SavedSearches_AnyCommercial);
        } else {
            label = getValue(context, code, "RD_PROPERTYTYPE_GROUP_RES");
            if (TextUtils.isEmpty(label)) {
                label = getValue(context, code, "RD_PROPERTYTYPE_GROUP_COMM");
                if (TextUtils.isEmpty(label)) {
                    label = context.getString(R.string.all_property_types);
                }
            }
        }
        return label;
    }

    public static String getTenureLabel(Context context, String code) {
        // Tries the residential, commercial and developer tenure types in turn and returns the
        // first non-empty description; if none matches, the code itself comes back, so an unknown
        // "X" returns "X".
        String tenure = code;
        String result = getValue(context, tenure, "RD_TENURE");
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        result = getValue(context, code, "RD_TENURE_COMM");
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        result = getValue(context, code, "RD_DEVELOPER_TENURE");
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return code;
    }

    public static String getMultiChoiceLabel(Set<String> selection, ReferenceDataArrayList referenceDataList, String defaultLabel) {
        String label = null;
        if (selection != null) {
            List<String> descriptions = new ArrayList<>();
            // Keys with no entry in the list are skipped and the found descriptions are sorted, so
            // keys whose values are "Flat" and "Apartment" yield "Apartment, Flat" whatever the
            // set order.
            for (String s : selection) {
                ReferenceData referenceData = referenceDataList.get(s);
                if (referenceData != null) {
                    descriptions.add(referenceData.value);
                }
            }
            Collections.sort(descriptions);
            if (!descriptions.isEmpty()) {
                label = StringUtils.join(", ", descriptions);
            }
        }
        if (label == null) {
            label = defaultLabel;
        }
        return label;
    }

    public static String generateRange(Context context, ReferenceData minRefData, ReferenceData maxRefData, String type) {
        String lowerBound = null;
        int andBelowStringId = R.string.ANDROID_AND_BELOW;
        int andAboveStringId = R.string.ANDROID_AND_ABOVE;
        if (TYPE_CONSTRUCTED.equals(type)) {
            andBelowStringId = R.string.ANDROID_AND_EARLIER;
            andAboveStringId = R.string.ANDROID_AND_LATER;
        }
        String minString = minRefData == null ? null : minRefData.value;
        String maxString = maxRefData == null ? null : maxRefData.value;
        // lowerBound ends up holding the whole label. For example, min "3" with max null gives the
        // and-above string formatted with "3"; min and max both "3" give just "3"; and "1" with
        // "3" gives "1 - 3".
        if (minString == null && maxString == null) {
            lowerBound = context.getString(R.string.ANDROID_ANY);
        } else if (minString == null) {
            lowerBound = context.getString(andBelowStringId, maxString);
        } else if (maxString == null) {
            lowerBound = context.getString(andAboveStringId, minString);
        } else if (!minString.equals(maxString)) {
            lowerBound = String.format("%s - %s", minString, maxString);
        } else {
            lowerBound = minString;
        }
        return lowerBound;
    }

    public static String getValue(Context context, String abbreviation, String type) {
        String description = null;
        // Returns null without querying when either argument is null or empty, and also when no
        // cursor comes back or no row matches; with several matches only the first row's
        // description is used.
        if (!TextUtils.isEmpty(abbreviation) && !TextUtils.isEmpty(type)) {
            Uri queryUri = BaseContract.ReferenceData.CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(
                    queryUri,
                    null,
                    "reference_data_type=? AND abbreviation=?",
                    new String[]{type, abbreviation},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if the cursor has no description column.
                    description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                }
                cursor.close();
            }
        }
        return description;
    }

    public static JsonElement normalizeJsonObject(JsonElement jsonElement) {
        // Only the top level is rewritten: {"a":{"x":1}} becomes {"a":[{"key":"x","value":1}]}.
        // Deeper objects and non-object inputs are left alone, and the same element is returned
        // after being changed in place.
        if (jsonElement.isJsonObject()) {
            Set<Map.Entry<String, JsonElement>> json = jsonElement.getAsJsonObject().entrySet();
            for (Map.Entry<String, JsonElement> entry : json) {
                if (entry.getValue().isJsonObject()) {
                    entry.setValue(toArray(entry.getValue().getAsJsonObject()));
                }
            }
        }
        return jsonElement;
    }

    private static JsonArray toArray(JsonObject entry) {
        Set<Map.Entry<String, JsonElement>> json = entry.entrySet();
        JsonArray array = new JsonArray();
        for (Map.Entry<String, JsonElement> child : json) {
            // Each member becomes one object holding its name under key and its unchanged value
            // under value, in member order.
            JsonObject arrayChild = new JsonObject();
            arrayChild.add(JSON_KEY, new JsonPrimitive(child.getKey()));
            arrayChild.add(JSON_VALUE, child.getValue());
            array.add(arrayChild);
        }
        return array;
    }

    static void sort(ReferenceDataArrayList refDataArrayList, boolean isInt) {
        Comparator<ReferenceData> comparator;
        // With isInt every key must parse as a long, or the sort throws NumberFormatException.
        if (isInt) {
            comparator = new ReferenceDataIntegerComparator();
        } else {
            comparator = new ReferenceDataStringComparator();
        }
        Collections.sort(refDataArrayList, comparator);
    }

    private static ReferenceDataArrayList generateConstructionYears() {
        // Runs from 50 years before to 5 years after the current year, both ends included, giving
        // 56 entries.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int fromYear = currentYear - 50;
        int toYear = currentYear + 5;
        return years(fromYear, toYear);
    }

    private static ReferenceDataArrayList generateDeveloperConstructionYears() {
        return years(2012, 2024);
    }

    private static ReferenceDataArrayList years(int fromYear, int toYear) {
        ReferenceDataArrayList referenceDataArrayList = new ReferenceDataArrayList();
        // Each year serves as both key and value; a fromYear above toYear gives an empty list.
        for (int i = fromYear; i <= toYear; i++) {
            String year = "" + i;
            referenceDataArrayList.add(new ReferenceData(year, year));
        }
        return referenceDataArrayList;
    }

    static ReferenceDataArrayList toList(Cursor cursor) {
        ReferenceDataArrayList referenceDataList = new ReferenceDataArrayList();
        // A null cursor, or one missing either column, yields an empty list; a non-null cursor is
        // closed here, so callers must not use it afterwards.
        if (cursor == null) {
            return referenceDataList;
        }
        int abbreviationColumn = cursor.getColumnIndex("abbreviation");
        int descriptionColumn = cursor.getColumnIndex("description");
        if (abbreviationColumn != -1 && descriptionColumn != -1) {
            while (cursor.moveToNext()) {
                String abbreviation = cursor.getString(abbreviationColumn);
                String description = cursor.getString(descriptionColumn);
                referenceDataList.add(new ReferenceData(abbreviation, description));
            }
        }
        cursor.close();
        return referenceDataList;
    }


    /**
     * Runs the reference data query on AsyncQueryHandler using the application context's resolver
     * and keeps no reference to the passed context; each selection entry becomes one column=?
     * condition.
     */
    private static class AsyncRefDataHandler extends AsyncQueryHandler {
        private ReferenceDataUtil.Callback mCallback;
        private final ArrayMap<String, String> mSelection;

        public AsyncRefDataHandler(Context context, ArrayMap<String, String> selection) {
            super(context.getApplicationContext().getContentResolver());
            mSelection = selection;
        }

        public AsyncRefDataHandler(Context context, String refDataType) {
            super(context.getApplicationContext().getContentResolver());
            mSelection = new ArrayMap<>(1);
            mSelection.put("reference_data_type", refDataType);
        }

        public AsyncRefDataHandler setCallback(ReferenceDataUtil.Callback callback) {
            mCallback = callback;
            return this;
        }

        public void startQuery() {
            Set<String> keys = mSelection.keySet();
            StringBuilder selectionBuilder = new StringBuilder();
            // Conditions and arguments come from the same pass over the keys, so each ? lines up
            // with its value in whatever order ArrayMap iterates; parent and reference_data_type
            // may come out as "parent=? AND reference_data_type=?" or the reverse, with arguments
            // to match.
            String[] selectionArgs = new String[keys.size()];
            int i = 0;
            for (String key : keys) {
                if (i > 0) {
                    selectionBuilder.append(" AND ");
                }
                selectionBuilder
                        .append(key)
                        .append("=?");
                selectionArgs[i++] = mSelection.get(key);
            }
            startQuery(0, null,
                    BaseContract.ReferenceData.CONTENT_URI,
                    null,
                    selectionBuilder.toString(),
                    selectionArgs,
                    "description COLLATE NOCASE ASC");
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            ReferenceDataArrayList referenceDataList = ReferenceDataUtil.toList(cursor);
            // The callback is cleared after its first call, so a later completion on the same
            // handler delivers nothing.
            if (mCallback != null) {
                mCallback.onGet(referenceDataList);
                mCallback = null;
            }
        }
    }

    /**
     * A comparator class to sort ReferenceDataArrayList containing string keys.
     */
    private static class ReferenceDataStringComparator implements Comparator<ReferenceData> {
        @Override
        public int compare(ReferenceData o1, ReferenceData o2) {
            // Keys compare as strings, so "10" sorts before "9".
            return o1.key.compareTo(o2.key);
        }
    }

    /**
     * A comparator class to sort ReferenceDataArrayList containing integer keys.
     */
    private static class ReferenceDataIntegerComparator implements Comparator<ReferenceData> {
        @Override
        public int compare(ReferenceData o1, ReferenceData o2) {
            Long k1 = Long.parseLong(o1.key);
            Long k2 = Long.parseLong(o2.key);

            // Negating k2.compareTo(k1) gives ascending numeric order: for keys "10" and "9", 9
            // compared to 10 is -1, negated to 1, so "9" comes first.
            return k2.compareTo(k1) * -1;
        }
    }
}
