package com.dormefen.android.sdk.trend;

import com.dormefen.android.sdk.ApiRequest;
import com.dormefen.android.sdk.GuruCallback;
import com.dormefen.android.sdk.JsonResponseCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;

/**
 * A {@code PropertyPriceIndexRequestBuilder} class for creating the {@link ApiRequest} required
 * for making a PropertyPriceIndex API call.
 * <p>
 * When all the parameters are provided to the builder, the {@link #buildRequest()} method can be
 * used to obtain build {@link ApiRequest}.
 */
public class PropertyPriceIndexRequestBuilder {

    private static final String TRANSACTION_TYPE_SALE = "sale";

    private static final String TRANSACTION_TYPE_RENT = "rent";

    /**
     * Passed as the days argument of ApiRequest.addCacheControl.
     */
    private static final int CACHE_MAX_AGE_DAYS = 7;

    private static final String ENDPOINT_PATH = "v1/properties/propertypriceindex";

    private static final String QUERY_TRANSACTION_TYPE = "transactionType";

    private static final String QUERY_PROPERTY_TYPE = "propertyType";

    private static final String QUERY_DISTRICT_CODE = "districtCode";

    private final ApiRequest request;

    private final Gson gson;

    private GuruCallback<? super PropertyPriceIndexModel> callback;

    /**
     * The path and cache header are added here, so each builder needs a fresh request. Two
     * builders on one request would add the path twice.
     */
    public PropertyPriceIndexRequestBuilder(ApiRequest request) {
        this.request = request;
        this.request.addPathSegments(ENDPOINT_PATH);
        this.request.addCacheControl(CACHE_MAX_AGE_DAYS);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Registered for the interface type, so every DistrictRoom field Gson fills goes through
        // DistrictRoomDeserializer.
        gsonBuilder.registerTypeAdapter(PropertyPriceIndexModel.DistrictRoom.class,
                new DistrictRoomDeserializer());
        gson = gsonBuilder.create();
    }

    /**
     * Required parameter. Set the type of transaction of the query. The {@link TransactionType#SALE}
     * returns the transaction based on the property sale history whereas the {@link
     * TransactionType#RENT} returns the transaction based on the property rental history.
     *
     * @param transactionType the type of transaction for the query.
     * @return this {@link PropertyPriceIndexRequestBuilder}.
     */
    public PropertyPriceIndexRequestBuilder withTransactionType(TransactionType transactionType) {
        String type = TRANSACTION_TYPE_RENT;
        // Any value other than SALE, including null, is sent as "rent".
        if (transactionType == TransactionType.SALE) {
            type = TRANSACTION_TYPE_SALE;
        }
        // Each call appends, so calling a with* method twice sends the key twice.
        request.addQueryParam(QUERY_TRANSACTION_TYPE, type);
        return this;
    }

    /**
     * Required parameter. Set the type of property to query such as {@code Landed, Condo, HDB}.
     *
     * @param propertyType the type of property to query such as, Condo, Landed, HDB.
     * @return this {@link PropertyPriceIndexRequestBuilder}.
     */
    public PropertyPriceIndexRequestBuilder withPropertyType(String propertyType) {
        request.addQueryParam(QUERY_PROPERTY_TYPE, propertyType);
        return this;
    }

    /**
     * A required parameter. The code of the district to narrow down the specific area to query.
     *
     * @param districtCode the code of the district to narrow down the area to query such as 14.
     * @return this {@link PropertyPriceIndexRequestBuilder}.
     */
    public PropertyPriceIndexRequestBuilder withDistrictCode(String districtCode) {
        request.addQueryParam(QUERY_DISTRICT_CODE, districtCode);
        return this;
    }

    /**
     * Set the callback to be executed when the api call succeed or failure.
     *
     * @param callback a custom {@link GuruCallback} instance.
     * @return this {@link PropertyPriceIndexRequestBuilder}.
     */
    public PropertyPriceIndexRequestBuilder withCallback(GuruCallback<? super PropertyPriceIndexModel> callback) {
        // Stays null unless set, and buildCallback passes it on as it is.
        this.callback = callback;
        return this;
    }

    /**
     * Create and return the build {@link ApiRequest} obtained from this {@code
     * PropertyPriceIndexRequestBuilder} object.
     *
     * @return built {@link ApiRequest}.
     */
    public ApiRequest buildRequest() {
        // Returns the same instance the builder was given, without copying it.
        return request;
    }

    /**
     * Create and return the build {@link JsonResponseCallback} obtained from this {@code
     * PropertyPriceIndexRequestBuilder} object with the specified {@code executor} for executing
     * callback on a separate thread.
     *
     * @return built {@link JsonResponseCallback}.
     */
    public JsonResponseCallback<PropertyPriceIndexImpl> buildCallback(Executor executor) {
        return new JsonResponseCallback<>(executor, callback, PropertyPriceIndexImpl.class, gson);
    }
}
