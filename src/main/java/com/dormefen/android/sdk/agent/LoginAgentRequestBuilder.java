package com.dormefen.android.sdk.agent;

import com.dormefen.android.sdk.ApiRequest;
import com.dormefen.android.sdk.GuruCallback;
import com.dormefen.android.sdk.JsonResponseCallback;

import java.util.concurrent.Executor;

/**
 * Helper class to build a request to retrieve the agent information.
 * <p>
 * <em>Note: For internal use only!</em>
 * </p>
 */
public class LoginAgentRequestBuilder {

    /**
     * Relative path with no leading slash; addPathSegments adds the separator after the base URI.
     */
    private static final String ENDPOINT_PATH = "v1/jwt/login";
    /**
     * The form keys the login endpoint reads; changing them changes what is sent.
     */
    private static final String FORM_USERNAME = "_username";
    private static final String FORM_PASSWORD = "_password";

    private final ApiRequest request;
    private GuruCallback<? super AgentModel> callback;

    public LoginAgentRequestBuilder(ApiRequest request) {
        this.request = request;
        // The path is set in the constructor, so the request targets the login endpoint even if no
        // other method is called.
        this.request.addPathSegments(ENDPOINT_PATH);
    }

    /**
     * Set the username
     *
     * @param userName username of the agent
     */
    public LoginAgentRequestBuilder withUserName(String userName) {
        // postForm also switches the request to a form-encoded POST.
        this.request.postForm(FORM_USERNAME, userName);
        return this;
    }

    /**
     * Set the password of the request.
     *
     * @param password password of the agent
     */
    public LoginAgentRequestBuilder withPassword(String password) {
        this.request.postForm(FORM_PASSWORD, password);
        return this;
    }

    /**
     * Set the callback to receive the results of this request.
     *
     * @param callback a callback that will be executed on the specified executor's thread
     */
    public LoginAgentRequestBuilder withCallback(GuruCallback<? super AgentModel> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Builds the final {@link ApiRequest}.
     */
    public ApiRequest buildRequest() {
        // Returns the same mutable request, not a copy, so later with* calls still change it.
        return this.request;
    }

    /**
     * Builds the {@link JsonResponseCallback} to handle the parsing of the response.
     *
     * @param executor the executor used to dispatch callbacks
     */
    public JsonResponseCallback<AgentImpl> buildCallback(Executor executor) {
        // Reads the callback at this moment, so withCallback must be called first. Parsing targets
        // AgentImpl, which callers see as AgentModel.
        return new JsonResponseCallback<>(executor, callback, AgentImpl.class);
    }
}
