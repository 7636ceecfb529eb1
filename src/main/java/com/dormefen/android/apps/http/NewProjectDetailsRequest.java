/*
 * Builds the request for one developer project's details and reshapes the server JSON before it
 * becomes NewProjectDetails. The constructor fixes the URL path from the project id and adds query
 * parameters for country, access token and, optionally, locale. create then builds the URL and
 * wraps it in a CachableRequest. That request's parseJson first runs the static parse to rewrite
 * the JSON tree in place, then deserializes the tree. parse gathers the cover image and the image,
 * video and tour blocks into one mediaContents array, turns the custom contact field map into a
 * list of names, and fills in labels for property type and tenure codes from ReferenceDataUtil.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.models.IMediaContent;
import com.dormefen.android.apps.models.IMediaContent.Type;
import com.dormefen.android.apps.models.MediaContent;
import com.dormefen.android.apps.models.NewProjectDetails;
import com.dormefen.android.apps.util.LanguagesManager;
import com.dormefen.android.apps.util.LogUtils;
import com.dormefen.android.apps.util.ReferenceDataUtil;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Locale;
import java.util.Map.Entry;

public class NewProjectDetailsRequest {

    private static final String TAG = NewProjectDetailsRequest.class.getSimpleName();

    private static final String LOCALE = "locale";
    private static final String TARGET_COUNTRY = "targetCountry";

    private static final String PROPERTY_TYPE = "propertyType";
    private static final String PROPERTY_TYPE_LABEL = "propertyTypeLabel";
    private static final String TENURE = "tenure";
    private static final String MEDIA_CONTENTS = "mediaContents";
    private static final String CONTACT_CUSTOM_FIELDS = "contactCustomFields";

    private static final String COVER_IMAGE = "coverImage";
    private static final String COVER_IMAGE_ID = "coverImageId";
    /**
     * This key is looked up both inside coverImage and inside each media type block, and only
     * entries under it are read.
     */
    private static final String IMAGE_SIZE_KEY = "V800";
    private static final String FULL_URL = "fullUrl";
    private static final String MEDIA = "media";
    private static final String MEDIA_TYPE = "type";
    private static final String MEDIA_TYPE_IMAGE = "IMAGE";
    private static final String MEDIA_CONTENT = "content";
    private static final String MEDIA_CAPTION = "caption";

    private static final String ACCESS_TOKEN = "access_token";

    /**
     * These are the server keys of the image, video and tour blocks inside media;
     * getMediaContentJsonKey maps each Type to one of them.
     */
    private static final String IMAGE_OUTPUT = "OUPHO";
    private static final String VIDEO_OUTPUT = "OUMOV";
    private static final String TOUR_OUTPUT = "OTOUR";

    private final Uri.Builder mBuilder;
    private final Response.Listener<NewProjectDetails> mListener;
    private final Response.ErrorListener mErrorListener;

    public NewProjectDetailsRequest(IContext context, String projectId,
            Response.Listener<NewProjectDetails> listener,
            Response.ErrorListener errorListener) {
        // The string resource is formatted with projectId, so its path template decides where the
        // id goes; the ServerConfig host is prefixed as it is.
        final String REQUEST_URL = new StringBuilder(ServerConfig.getApiHost())
                .append(context.getAndroidContext().getString(R.string.API_DEVELOPERPROJECTS_DETAILS, projectId))
                .toString();
        final Uri uri = Uri.parse(REQUEST_URL);
        // The country is lowercased with Locale.ROOT so the value does not depend on the device
        // locale; under a Turkish locale, for example, "I" would otherwise become a dotless i.
        this.mBuilder = uri.buildUpon()
                .appendQueryParameter(TARGET_COUNTRY,
                        PGConfigApplication.getApplicationCountry(context.getAndroidContext()).toLowerCase(Locale.ROOT))
                .appendQueryParameter(ACCESS_TOKEN, context.getString(R.string.APPLICATION_ACCESS_TOKEN));
        // This must run after mBuilder is assigned, because addLanguage appends to it.
        addLanguage(context);
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    public GsonRequest<NewProjectDetails> create() {
        // The URL is built here rather than in the constructor, so it includes every parameter
        // appended before create is called.
        final String url = this.mBuilder.build().toString();
        LogUtils.v(TAG, url);

        GsonRequest<NewProjectDetails> request = new CachableRequest<NewProjectDetails>(url, NewProjectDetails.class,
                this.mListener, this.mErrorListener) {
            @Override
            protected NewProjectDetails parseJson(String json) throws IOException {
                // Parsing into a tree first lets parse rewrite fields before any typed mapping
                // happens.
                JsonElement element = new JsonParser().parse(json);
                NewProjectDetailsRequest.parse(element);

                // IMediaContent is an interface that Gson cannot instantiate, so this adapter
                // sends every element declared with that type to MediaContent instead.
                Gson deserializer = new GsonBuilder()
                        .registerTypeAdapter(IMediaContent.class, (JsonDeserializer<IMediaContent>) (json1, type, context) ->
                                context.deserialize(json1, MediaContent.class))
                        .create();
                return deserializer.fromJson(element, clazz);
            }
        };
        return request;
    }

    private void addLanguage(IContext context) {
        // A locale parameter is added only when the app supports more than one language and the
        // user has a stored default language; otherwise none is sent.
        if (LanguagesManager.isMultipleLanguagesSupported(context)) {
            String lang = UserPreferenceUtil.getDefaultLanguage(context.getAndroidContext());
            if (lang != null) {
                this.mBuilder.appendQueryParameter(LOCALE, lang.toLowerCase());
            }
        }
    }

    /**
     * Rewrites the raw project JSON in place into the shape expected by {@link NewProjectDetails}.
     */
    protected static void parse(JsonElement element) {
        final JsonObject object = element.getAsJsonObject();

        final JsonArray mediaContents = new JsonArray();
        String coverImageId = null;
        // The label is on the if block, so break loop leaves the whole cover step at the first
        // V800 entry, whether or not its value was usable.
        loop:
        if (object.has(COVER_IMAGE) && object.get(COVER_IMAGE).isJsonObject()) {
            final JsonObject cover = object.getAsJsonObject(COVER_IMAGE);
            for (Entry<String, JsonElement> entry : cover.entrySet()) {
                final String field = entry.getKey();
                final JsonElement value = entry.getValue();
                if (IMAGE_SIZE_KEY.equals(field) && value != null) {
                    // An empty V800 string adds no cover and records no cover id, so no media item
                    // is later skipped as the cover.
                    if (!TextUtils.isEmpty(value.getAsString())) {
                        final JsonObject mediaContent = new JsonObject();
                        mediaContent.add(MEDIA_CONTENT, value);
                        mediaContent.add(MEDIA_TYPE, new JsonPrimitive(MEDIA_TYPE_IMAGE));
                        mediaContents.add(mediaContent);

                        // coverImageId is kept only when a cover item was added, so
                        // processMediaContents drops that same image from the media lists and it
                        // is not listed twice.
                        if (object.has(COVER_IMAGE_ID) && object.get(COVER_IMAGE_ID).isJsonPrimitive()) {
                            final JsonPrimitive jsonValue = object.getAsJsonPrimitive(COVER_IMAGE_ID);
                            if (jsonValue != null) {
                                coverImageId = jsonValue.getAsString();
                            }
                        }
                    }

                    break loop; // quit
                }
            }

        }

        // Resulting order is cover, then images, videos and tours. A type whose block has no V800
        // object adds nothing; the other types are still loaded.
        if (object.has(MEDIA) && object.get(MEDIA).isJsonObject()) {
            // Each type is appended separately, so a NullPointerException in the video or tour
            // step keeps the items added by earlier steps and skips the rest.
            try {
                final JsonObject mediaContentsJsonObject = object
                        .getAsJsonObject(MEDIA);
                mediaContents.addAll(processMediaContents(mediaContentsJsonObject, coverImageId, Type.IMAGE));
                mediaContents.addAll(processMediaContents(mediaContentsJsonObject, coverImageId, Type.VIDEO));
                mediaContents.addAll(processMediaContents(mediaContentsJsonObject, coverImageId, Type.TOUR));

            } catch (NullPointerException npe) {
                // no media
            }
        }

        // The array is added even when empty and replaces any mediaContents the server sent, so
        // the model sees the merged list.
        object.add(MEDIA_CONTENTS, mediaContents); // add new media contents (modified)

        // Convert contactCustomFields from custom type format to List<String>
        convertContactCustomFieldsFormat(object);

        // Substitute property type code with property type label
        final Context context = ObroLioApplication.getInstance();
        // The context comes from the application singleton rather than the request, which keeps
        // parse static; a null context makes both label steps do nothing.
        addPropertyTypeLabel(context, object);

        // Substitute tenure code with tenure label
        convertTenureCodeToLabel(context, object);
    }

    /**
     * This method process the media contents from JSON into the unified media content.
     * Depending on the MediaContent.Type will also depend how to process the resulting JSON.
     */
    private static JsonArray processMediaContents(final JsonObject mediaContentsJsonObject,
            final String coverImageId, final Type mediaContentType) {
        JsonArray mediaContents = new JsonArray();

        // Picks the block for this type; for example, VIDEO reads media.OUMOV. A missing block
        // gives null, and the result is an empty array.
        final JsonObject mediaContentJsonObject = mediaContentsJsonObject.getAsJsonObject(getMediaContentJsonKey(mediaContentType));
        if (mediaContentJsonObject != null && mediaContentJsonObject.getAsJsonObject(IMAGE_SIZE_KEY) != null) {
            final JsonObject imageSizeJsonObject = mediaContentJsonObject.getAsJsonObject(IMAGE_SIZE_KEY);
            // Entries under V800 are keyed by media id, and each value holds fullUrl and caption.
            for (Entry<String, JsonElement> entry : imageSizeJsonObject.entrySet()) {
                String imageId = entry.getKey();
                JsonObject imageJsonObject = imageSizeJsonObject.getAsJsonObject(imageId);
                // Example: with cover id "42" and V800 entries "42" and "43", only "43" is added;
                // with no cover id, every entry is added.
                if (TextUtils.isEmpty(coverImageId) || !coverImageId.equals(imageId)) { // don't add cover
                    final JsonObject mediaContent = new JsonObject();
                    mediaContent.add(MEDIA_CONTENT, imageJsonObject.get(FULL_URL));
                    // The type string is the enum constant name, such as "VIDEO", in the same form
                    // as the "IMAGE" used for the cover.
                    mediaContent.add(MEDIA_TYPE, new JsonPrimitive(mediaContentType.name()));
                    mediaContent.add(MEDIA_CAPTION, imageJsonObject.get(MEDIA_CAPTION));
                    mediaContents.add(mediaContent);
                }
            }
        }
        return mediaContents;
    }

    /**
     * @param mediaContentType
     * @return The JSON key from the server response for particular MediaContent.Type
     */
    private static String getMediaContentJsonKey(final Type mediaContentType) {
        String key;
        switch (mediaContentType) {
            case IMAGE:
                key = IMAGE_OUTPUT;
                break;
            case VIDEO:
                key = VIDEO_OUTPUT;
                break;
            case TOUR:
                key = TOUR_OUTPUT;
                break;
            // Any other Type falls back to the image block key.
            default:
                key = IMAGE_OUTPUT;
                break;
        }
        return key;
    }

    private static void convertContactCustomFieldsFormat(JsonObject object) {
        // Replaces a map of field name to flag with the list of names whose flag is true, in the
        // object's entry order; for example, {"phone":true,"email":false} becomes ["phone"]. A
        // value that is not an object is left as it is.
        if (object.has(CONTACT_CUSTOM_FIELDS) && object.get(CONTACT_CUSTOM_FIELDS).isJsonObject()) {
            final JsonArray array = new JsonArray();

            final JsonObject customFields = object.getAsJsonObject(CONTACT_CUSTOM_FIELDS);
            for (Entry<String, JsonElement> entry : customFields.entrySet()) {
                final String key = entry.getKey();
                final boolean included = entry.getValue().getAsBoolean();
                if (included) {
                    array.add(key);
                }
            }
            object.add(CONTACT_CUSTOM_FIELDS, array);
        }
    }

    private static void addPropertyTypeLabel(Context context, JsonObject object) {
        // Adds propertyTypeLabel next to the original propertyType rather than replacing it, and
        // only when the lookup returns a non-empty label; a primitive that is not a string is
        // looked up as null.
        if (context != null && object.has(PROPERTY_TYPE) && object.get(PROPERTY_TYPE).isJsonPrimitive()) {
            final JsonPrimitive propertyTypeValue = object.get(PROPERTY_TYPE).getAsJsonPrimitive();
            final String propertyType = ReferenceDataUtil.getDevelopmentPropertyType(context,
                    propertyTypeValue.isString() ? propertyTypeValue.getAsString() : null);
            if (!TextUtils.isEmpty(propertyType)) {
                object.add(PROPERTY_TYPE_LABEL, new JsonPrimitive(propertyType));
            }
        }
    }

    private static void convertTenureCodeToLabel(Context context, JsonObject object) {
        // Unlike the property type, tenure is overwritten in place with its label when it is a
        // string code; other primitives are left unchanged.
        if (context != null && object.has(TENURE) && object.get(TENURE).isJsonPrimitive()) {
            final JsonPrimitive tenureValue = object.get(TENURE).getAsJsonPrimitive();
            final String code = tenureValue.isString() ? tenureValue.getAsString() : null;
            if (code != null) {
                object.add(TENURE, new JsonPrimitive(ReferenceDataUtil.getTenureLabel(context, code)));
            }
        }
    }
}
