package com.dormefen.android.sdk;

/**
 * Represents an API request that has yet to be sent for execution.
 */
public interface ApiRequest {

    /**
     * Append one or more path segments to the URI. A segment is one '/'-separated
     * value; separators will be added if necessary.
     * @param segment path segment
     * @return instance of this (for method chaining)
     */
    public ApiRequest addPathSegments(String segment);

    /**
     * Add a query parameter to the URI.
     * @param name parameter name
     * @param value parameter value
     * @return instance of this (for method chaining)
     */
    public ApiRequest addQueryParam(String name, String value);

    /**
     * Add a request header
     * @param header header name
     * @param value header value
     * @return instance of this (for method chaining)
     */
    public ApiRequest addHeader(String header, String value);

    /**
     * Add a form parameter to the body of this request. This sets the method to POST
     * and content type to application/x-www-form-urlencoded.
     * @param name name of form entry
     * @param value value of form entry
     * @return instance of this (for method chaining)
     */
    public ApiRequest postForm(String name, String value);

    /**
     * Set the body to the given JSON object, also set the Content-Type  to
     * application/json. This implicitly sets the HTTP method to 'POST'.
     * @param jsonValue string containing json data
     * @return instance of this (for method chaining)
     */
    public ApiRequest postJson(String jsonValue);

    /**
     * Add the lifetime, in seconds, that the response can be cached.
     * @param seconds number of seconds the response can be cached.
     * @return instance of this (for method chaining)
     */
    public ApiRequest addCacheControl(int seconds);
}
