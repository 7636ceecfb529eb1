package com.dormefen.android.sdk;

import com.dormefen.android.sdk.agent.AgentModel;
import com.dormefen.android.sdk.agent.LoginAgentRequestBuilder;
import com.dormefen.android.sdk.listing.CreateListingRequestBuilder;
import com.dormefen.android.sdk.listing.ListingBuilder;
import com.dormefen.android.sdk.listing.ListingModel;
import com.dormefen.android.sdk.okhttp.OkHttpGuruApi;
import com.dormefen.android.sdk.trend.PropertyPriceIndexModel;
import com.dormefen.android.sdk.trend.PropertyPriceIndexRequestBuilder;
import com.dormefen.android.sdk.trend.TransactionType;

/**
 * Provides methods for invocation of the complete set of Guru API functions.
 */
public abstract class GuruApi {
    /**
     * Shared by every endpoint method; the callback executor is read from it on each call.
     */
    protected final Configuration configuration;

    /**
     * Factory method to create a new instance of the API
     * @param configuration configuration for the access credentials
     * @return a new API instance
     */
    public static GuruApi createApi(Configuration configuration) {
        // Always returns the OkHttp-backed implementation; the configuration was already checked
        // by Builder.build().
        return new OkHttpGuruApi(configuration);
    }

    protected GuruApi(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Get the average price and the transaction amount for the given location code,
     * for the transaction type and property type for the transaction amount.
     * @param transactionType Transaction type for the request. See {@link com.dormefen.android.sdk.trend.TransactionType}
     * @param propertyType Property type for the request
     * @param districtCode Geographic location
     * @param callback a {@link com.dormefen.android.sdk.GuruCallback<com.dormefen.android.sdk.trend.PropertyPriceIndexModel>}
     */
    public ApiCall getPropertyPriceIndex(TransactionType transactionType, String propertyType,
                                         String districtCode, GuruCallback<PropertyPriceIndexModel> callback) {
        // Each endpoint builder receives its request from newRequest() and adds its own path,
        // parameters and body to it.
        PropertyPriceIndexRequestBuilder builder = new PropertyPriceIndexRequestBuilder(newRequest())
                .withTransactionType(transactionType)
                .withPropertyType(propertyType)
                .withDistrictCode(districtCode)
                .withCallback(callback);
        // buildCallback captures the callback set by withCallback, so it must run after the chain
        // above. Results then reach the GuruCallback only through the configured executor.
        return executeRequest(builder.buildRequest(), builder.buildCallback(configuration.getCallbackExecutor()));
    }

    /**
     * Creates a property listing.
     * <p>
     * <em>Note: For internal use only!</em>
     * </p>
     * @param listingBuilder A builder containing information on the listing
     * @param callback a {@link com.dormefen.android.sdk.GuruCallback<com.dormefen.android.sdk.listing.ListingModel>}
     */
    public ApiCall createListing(ListingBuilder listingBuilder, GuruCallback<ListingModel> callback) {
        CreateListingRequestBuilder builder = new CreateListingRequestBuilder(newRequest())
                .withListingBuilder(listingBuilder)
                .withCallback(callback);
        return executeRequest(builder.buildRequest(), builder.buildCallback(configuration.getCallbackExecutor()));
    }

    /**
     * Authenticates the agent's credential. <em>Note: For internal use only!</em>  If the
     * authentication is successful, an {@link com.dormefen.android.sdk.agent.AgentModel }
     * is returned in the callback.
     * @param userName agent's username
     * @param password agent's password
     * @param callback a {@link com.dormefen.android.sdk.GuruCallback<com.dormefen.android.sdk.agent.AgentModel>}
     */
    public ApiCall loginAgent(String userName, String password, GuruCallback<AgentModel> callback) {
        LoginAgentRequestBuilder builder = new LoginAgentRequestBuilder(newRequest())
                .withUserName(userName)
                .withPassword(password)
                .withCallback(callback);
        // Username and password travel as form fields, which makes this a form-encoded POST; the
        // returned ApiCall can be used to cancel it.
        return executeRequest(builder.buildRequest(), builder.buildCallback(configuration.getCallbackExecutor()));
    }

    /**
     * Execute a HTTP request. The request is constructed by any of the available endpoints.
     * @param request the request to be executed
     * @param callback the callback that handles the response
     * @return the submitted call
     */
    protected abstract ApiCall executeRequest(ApiRequest request, JsonResponseCallback<?> callback);

    /**
     * Implementations must return a request that has not been sent yet, because endpoint builders
     * keep modifying it.
     */
    protected abstract ApiRequest newRequest();
}
