/*
 * Fetches the reviews for one listing and parses them into PropertyReviewItems. The URL path holds
 * the app country in lowercase and the displayed default language, and the query adds a listing
 * filter and the access token. During parsing, a custom deserializer changes each review's JSON
 * before mapping it. It turns the ISO-style date into a space-separated form and lifts the large
 * and post-thumbnail image URLs, nested under featured_image, into flat coverImageUrl and
 * thumbnailImageUrl fields. A body that is not a JSON object yields null.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.PropertyReviewItem;
import com.dormefen.android.apps.models.PropertyReviewItems;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Locale;

public class PropertyReviewsRequest extends CachableRequest<PropertyReviewItems> {
	
	private static final String QUERY_ACCESS_TOKEN = "access_token";
	/**
	 * Bracketed filter key as sent in the query; Uri.Builder percent-encodes the brackets.
	 */
	private static final String QUERY_FILTER = "filter[listing_id]";
	private static final String DATE = "date";
	private static final String ATTACHMENT = "attachment_meta";
	private static final String FEATURED_IMAGE = "featured_image";
	private static final String IMAGE_SIZES = "sizes";
	private static final String IMAGE_URL = "url";
	private static final String IMAGE_SIZE_POST_THUMBNAIL = "post-thumbnail";
	private static final String IMAGE_SIZE_LARGE = "large";
	private static final String COVER_IMAGE_URL = "coverImageUrl";
	private static final String THUMBNAIL_IMAGE_URL = "thumbnailImageUrl";
	
	public static PropertyReviewsRequest createInstance(Context context, String listingID, Response.Listener<PropertyReviewItems> listener, Response.ErrorListener errorListener) {
	    // Country and language are passed as format arguments to the reviews path resource,
	    // country first and then language.
	    String requestUrl = ServerConfig.getApiHost() + context.getString(
	    		R.string.API_DEVELOPERPROJECTS_REVIEWS,
	    		PGConfigApplication.getApplicationCountry(context).toLowerCase(Locale.ROOT), 
	    		UserPreferenceUtil.getDisplayedDefaultLanguage(context));
	    
	    Uri requestUri = Uri.parse(requestUrl);
	    Uri.Builder uriBuilder = requestUri.buildUpon();
	    uriBuilder.appendQueryParameter(QUERY_FILTER, listingID);
	    uriBuilder.appendQueryParameter(QUERY_ACCESS_TOKEN, context.getString(R.string.APPLICATION_ACCESS_TOKEN));

	    String url = uriBuilder.build().toString();
	    return new PropertyReviewsRequest(url, listener, errorListener);
	}

	private PropertyReviewsRequest(String url, Response.Listener<PropertyReviewItems> listener, Response.ErrorListener errorListener) {
	    super(url, PropertyReviewItems.class , listener, errorListener, 7);
	}
	
	@Override
	protected PropertyReviewItems parseJson(String jsonString) throws IOException {
		PropertyReviewItems items = null;
		// The body is read once as a tree, so the type of the top-level element can be checked
		// before mapping. Anything other than an object returns null.
		JsonElement jsonElement = gson.fromJson(jsonString, JsonElement.class);
        if (jsonElement.isJsonObject()) {
        	// This local Gson hides the gson field inside the block and registers the review
        	// adapter only for this parse.
        	Gson gson = new GsonBuilder().registerTypeAdapter(PropertyReviewItem.class, new JsonDeserializer<PropertyReviewItem>() {
                @Override
                public PropertyReviewItem deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                	parse(json);
                	// A plain Gson without the adapter reads the modified object. Using the
                	// adapter-bearing instance here would call this deserializer again for the
                	// same type.
                	return new Gson().fromJson(json, PropertyReviewItem.class);
                }
            }).create();
        	
        	items = gson.fromJson(jsonElement, PropertyReviewItems.class);
        }
		return items;
	}
	
	/**
	 * Edits a single review object in place. It requires an object and throws from getAsJsonObject
	 * otherwise, and any missing or wrongly typed field is simply skipped.
	 */
	static void parse(JsonElement json) {
		JsonObject propertyReviewItemJson = json.getAsJsonObject();
		if (propertyReviewItemJson.has(DATE) && propertyReviewItemJson.get(DATE).isJsonPrimitive()) {
			JsonPrimitive jsonPrimitive = propertyReviewItemJson.getAsJsonPrimitive(DATE);
			String dateTimeValue = jsonPrimitive.getAsString();
    		// Every 'T' is replaced, so a value shaped like yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd
    		// HH:mm:ss.
    		dateTimeValue = dateTimeValue.replace('T', ' ');
			propertyReviewItemJson.remove(DATE);
			propertyReviewItemJson.add(DATE, new JsonPrimitive(dateTimeValue));
    	}
    	
    	// Each level of featured_image, attachment_meta and sizes must be an object, otherwise no
    	// image fields are added.
    	if (propertyReviewItemJson.has(FEATURED_IMAGE) && propertyReviewItemJson.get(FEATURED_IMAGE).isJsonObject()) {
    		JsonObject featuredImage = propertyReviewItemJson.getAsJsonObject(FEATURED_IMAGE);
    		if (featuredImage.has(ATTACHMENT) && featuredImage.get(ATTACHMENT).isJsonObject()) {
    			JsonObject attachments = featuredImage.getAsJsonObject(ATTACHMENT);
    			if (attachments.has(IMAGE_SIZES) && attachments.get(IMAGE_SIZES).isJsonObject()) {
    				JsonObject imageSizes = attachments.getAsJsonObject(IMAGE_SIZES);
    				
    				// The large size feeds coverImageUrl and post-thumbnail feeds
    				// thumbnailImageUrl. Each is added on its own, so one may be present without
    				// the other.
    				injectImageUrlToJson(propertyReviewItemJson, imageSizes, IMAGE_SIZE_LARGE, COVER_IMAGE_URL);
    				injectImageUrlToJson(propertyReviewItemJson, imageSizes, IMAGE_SIZE_POST_THUMBNAIL, THUMBNAIL_IMAGE_URL);
    			}
    		}
    	}
	}
	
	/**
	 * Copies sizes[size].url into the review under fieldName. It only adds when both the size
	 * object and a primitive url exist, and a field of the same name is replaced.
	 */
	private static void injectImageUrlToJson(JsonObject propertyReviewItemJson, JsonObject imageSizes, String size, String fieldName) {
		if (imageSizes.has(size) && imageSizes.get(size).isJsonObject()) {
			JsonObject image = imageSizes.getAsJsonObject(size);
			if (image.has(IMAGE_URL) && image.get(IMAGE_URL).isJsonPrimitive()) {
				JsonPrimitive jsonPrimitive = image.getAsJsonPrimitive(IMAGE_URL);
				String imageUrl = jsonPrimitive.getAsString();
				propertyReviewItemJson.add(fieldName, new JsonPrimitive(imageUrl));
			}
		}
	}
}
