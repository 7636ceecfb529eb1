/*
 * Requests full details of one listing and parses them into PropertyDetails. createInstance puts
 * the listing id into the details path and adds fields=all, the access token, the app country,
 * pgDataSet=true and, where several languages are supported, the user's language. Parsing first
 * reads the body as a JSON tree. If a primitive typeGroup is present, its reference-data label is
 * added as typeGroupFullName, and only then is the tree mapped to PropertyDetails. That way the
 * model receives the label as an ordinary field.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.models.PropertyDetails;
import com.dormefen.android.apps.util.LanguagesManager;
import com.dormefen.android.apps.util.ReferenceDataUtil;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public class PropertyDetailsRequest extends CachableRequest<PropertyDetails> {
    private static final String ACCESS_TOKEN = "access_token";
    private static final String FIELDS = "fields";
    private static final String FIELDS_ALL = "all";
    private static final String COUNTRY = "country";
    private static final String PG_DATASET = "pgDataSet";
    private static final String LANGUAGE = "lang";
    private static final String PROPERTY_TYPE_GROUP_FULL_NAME =  "typeGroupFullName";
    private static final String PROPERTY_TYPE_GROUP =  "typeGroup";

    public static PropertyDetailsRequest createInstance(IContext context, String listingId, Response.Listener<PropertyDetails> listener, Response.ErrorListener errorListener) {
        // The listing id is put into the resource template with String.format, so the template
        // must hold exactly one placeholder for it.
        String requestUrl = ServerConfig.getApiHost() + String .format(context.getString(R.string.API_CONDO_DIRECTORY_DETAILS), listingId);

        Uri requestUri = Uri.parse(requestUrl);
        Uri.Builder uriBuilder = requestUri.buildUpon();
        uriBuilder.appendQueryParameter(FIELDS, FIELDS_ALL);
        uriBuilder.appendQueryParameter(ACCESS_TOKEN, context.getString(R.string.APPLICATION_ACCESS_TOKEN));
        // Unlike the POI request, the country is sent as returned, without lowercasing.
        uriBuilder.appendQueryParameter(COUNTRY, PGConfigApplication.getApplicationCountry(context.getAndroidContext()));
        uriBuilder.appendQueryParameter(PG_DATASET, String.valueOf(true));
        // add the language into URL when multiple languages are supported
        if (LanguagesManager.isMultipleLanguagesSupported(context)) {
            String lang = UserPreferenceUtil.getDefaultLanguage(context.getAndroidContext());
            if (lang != null) {
                uriBuilder.appendQueryParameter(LANGUAGE, lang.toLowerCase());
            }
        }

        String url = uriBuilder.build().toString();

        return new PropertyDetailsRequest(url, listener, errorListener);
    }

    private PropertyDetailsRequest(String url, Response.Listener<PropertyDetails> listener, Response.ErrorListener errorListener) {
        super(url, PropertyDetails.class, listener, errorListener, 1);
    }

    @Override
    protected PropertyDetails parseJson(String jsonString) throws IOException {
        return parseAndFillPropertyDetails(gson, jsonString);
    }

    /**
     * Static and taking Gson as a parameter, so it can be called without a request instance. A
     * top-level body that is not a JSON object makes getAsJsonObject throw IllegalStateException
     * instead of returning null.
     */
    static PropertyDetails parseAndFillPropertyDetails(Gson gson, String jsonString) {
        PropertyDetails details;
        JsonElement jsonElement = gson.fromJson(jsonString, JsonElement.class);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // The label is added only for a primitive typeGroup. An object, array or absent value
        // leaves the tree untouched, and typeGroupFullName then stays as the server sent it, if at
        // all.
        if (jsonObject.has(PROPERTY_TYPE_GROUP) && jsonObject.get(PROPERTY_TYPE_GROUP).isJsonPrimitive()) {
            // Inject the label of the property type group
            Context context = ObroLioApplication.getInstance();
            // addProperty replaces any typeGroupFullName the server sent with the label looked up
            // from reference data.
            jsonObject.addProperty(PROPERTY_TYPE_GROUP_FULL_NAME, ReferenceDataUtil.getPropertyGroupLabel(context, jsonObject.get(PROPERTY_TYPE_GROUP).getAsString()));
        }

        details = gson.fromJson(jsonObject, PropertyDetails.class);
        return details;
    }
}
