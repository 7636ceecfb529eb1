/*
 * Turns a ListingBuilder into a POST of JSON to the listings path and pairs that request with a
 * response callback. The constructor adds the path at once. withListingBuilder must come before
 * buildRequest, while withCallback only matters for buildCallback.
 */
package com.dormefen.android.sdk.listing;

import com.dormefen.android.sdk.ApiRequest;
import com.dormefen.android.sdk.GuruCallback;
import com.dormefen.android.sdk.JsonResponseCallback;
import com.dormefen.android.sdk.annotation.VisibleForTesting;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;

/**
 * This is responsible for constructing the API request.
 */
public class CreateListingRequestBuilder {

    /**
     * serializeNulls makes every unset field appear as JSON null instead of being dropped, so the
     * body always carries the full listing shape.
     */
    @VisibleForTesting
    final Gson gson;

    private static final String ENDPOINT_PATH = "v1/listings";

    private final ApiRequest request;

    private ListingBuilder listingBuilder;

    private GuruCallback<? super ListingModel> callback;

    public CreateListingRequestBuilder(ApiRequest apiRequest) {
        request = apiRequest;
        gson = new GsonBuilder().serializeNulls().create();
        request.addPathSegments(ENDPOINT_PATH);
    }

    public CreateListingRequestBuilder withListingBuilder(ListingBuilder listingImpl) {
        this.listingBuilder = listingImpl;
        return this;
    }

    public CreateListingRequestBuilder withCallback(GuruCallback<? super ListingModel> callback) {
        this.callback = callback;
        return this;
    }

    public ApiRequest buildRequest() {

        if (listingBuilder == null) {
            throw new IllegalStateException("Listing builder cannot be null");
        }

        // Each call takes a fresh snapshot of the builder, so edits made to it after this line are
        // not sent.
        String jsonBody = gson.toJson(listingBuilder.build());
        request.postJson(jsonBody);

        return request;
    }

    public JsonResponseCallback<ListingImpl> buildCallback(Executor executor) {
        // Passes on whatever callback was set, or null if withCallback was never called.
        return new JsonResponseCallback<>(executor, callback, ListingImpl.class);
    }
}
