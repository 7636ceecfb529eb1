/*
 * Builds a cached request for one overseas project's details and parses the response with a
 * dedicated Gson. The property id becomes a path segment after the endpoint, followed by the
 * target country, a locale taken from a string resource, and the token. parseJson turns the JSON
 * into a tree and hands that tree to NewProjectDetailsRequest.parse. It then deserializes the same
 * tree into the class held by the superclass.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.IMediaContent;
import com.dormefen.android.apps.models.MediaContent;
import com.dormefen.android.apps.models.OverseasProjectDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Locale;

public class OverseaDetailsRequest extends CachableRequest<OverseasProjectDetails> {
    private static final String TARGET_COUNTRY = "targetCountry";
    private static final String LOCALE = "locale";
    private static final String ACCESS_TOKEN = "access_token";

    public static OverseaDetailsRequest createInstance(Context context, String propertyId, Response.Listener<OverseasProjectDetails> listener, Response.ErrorListener errorListener) {
        // propertyId is joined as raw text before Uri.parse, so it is not percent-encoded as a
        // path segment.
        String url  = ServerConfig.getApiHost() + context.getString(R.string.API_OVERSEAS_PROPERTY_DETAILS) + "/" + propertyId;
        Uri uri = Uri.parse(url);
        // The locale comes from a string resource here, not from the user's language preference.
        Uri.Builder builder = uri.buildUpon()
                .appendQueryParameter(TARGET_COUNTRY,
                        PGConfigApplication.getApplicationCountry(context).toLowerCase(Locale.US))
                .appendQueryParameter(LOCALE, context.getString(R.string.overseas_details_locale))
                .appendQueryParameter(ACCESS_TOKEN, context.getString(R.string.APPLICATION_ACCESS_TOKEN));
        url = builder.build().toString();

        return new OverseaDetailsRequest(url, listener, errorListener);
    }

    private OverseaDetailsRequest(String url,
                                  Response.Listener<OverseasProjectDetails> listener,
                                  Response.ErrorListener errorListener) {
        // Uses the four-argument superclass constructor, so no maxAgeDays value is passed.
        super(url, OverseasProjectDetails.class, listener, errorListener);
    }

    @Override
    protected OverseasProjectDetails parseJson(String json) throws IOException {
        OverseasProjectDetails result = null;
        // The tree is parsed once and shared. NewProjectDetailsRequest.parse receives it before
        // Gson reads it, so Gson deserializes the tree as it stands after that call.
        JsonElement jsonElement = new JsonParser().parse(json);
        NewProjectDetailsRequest.parse(jsonElement);
        // A new Gson is built on each call. Its adapter maps every IMediaContent value to the
        // concrete MediaContent class, because Gson cannot instantiate an interface.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(IMediaContent.class, (JsonDeserializer<IMediaContent>) (json1, typeOfT, context) -> context.deserialize(json1, MediaContent.class))
                .create();
        // clazz comes from the superclass and is fed by the OverseasProjectDetails.class passed in
        // the constructor.
        result = gson.fromJson(jsonElement, clazz);
        return result;
    }
}
