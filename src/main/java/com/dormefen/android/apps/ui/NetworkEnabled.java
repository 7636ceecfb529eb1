/*
 * Contract for sending Gson-parsed requests: queue one with or without a tag, cancel by tag, fetch
 * one synchronously, or queue a session request.
 */
package com.dormefen.android.apps.ui;

import com.dormefen.android.apps.http.GsonRequest;
import com.dormefen.android.apps.http.LegacyGsonRequest;

import java.io.IOException;

public interface NetworkEnabled {

    <T> boolean addNewRequest(GsonRequest<T> request);

    <T> boolean addNewRequestWithTag(GsonRequest<T> request, String tag);

    void cancelAllRequestWithTag(String tag);

    <T> T get(GsonRequest<T> request) throws IOException;

    <T> boolean addNewSessionRequest(LegacyGsonRequest<T> request);
}
