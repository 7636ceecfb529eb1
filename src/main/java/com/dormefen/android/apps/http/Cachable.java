package com.dormefen.android.apps.http;

/**
 * A request that can be answered from a cache. {@link HttpClient} tells it whether the network is
 * available before the request is sent.
 */
public interface Cachable {

    void setNetworkStatus(boolean isNetworkAvailable);
}
