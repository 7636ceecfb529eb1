/*
 * Checks how HttpClient.wrap turns a GsonRequest into an OkHttp request, and that
 * GsonRequest.parseJson reports truncated JSON as an IOException. The small Form subclass fixes
 * the URL and the response type, so each case varies only the method and the payload.
 */
package com.dormefen.android.apps.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    static class Form extends GsonRequest<Object> {
        Form(int method, RequestParams payload) {
            super(method, "http://127.0.0.1/x", Object.class, payload, null, null);
        }
    }

    @Test
    public void formPayloadSkipsNullsAndKeepsArrayIndicesContiguous() {
        GsonRequest.RequestParams params = new GsonRequest.RequestParams();
        params.put("name", "Ana");
        params.put("phone", (String) null);
        // The null sits in the middle of the list, and the expected body shows it dropped with the
        // index after it renumbered: 9 is sent as alert_id[1], not alert_id[2].
        params.put("alert_id", Arrays.asList("7", null, "9"));

        Request request = HttpClient.wrap(new Form(GsonRequest.Method.POST, params), true);
        FormBody body = (FormBody) request.body();

        assertEquals("POST", request.method());
        StringBuilder fields = new StringBuilder();
        for (int i = 0; i < body.size(); i++) {
            fields.append(body.name(i)).append('=').append(body.value(i)).append(';');
        }
        assertEquals("name=Ana;alert_id[0]=7;alert_id[1]=9;", fields.toString());
        // A GET with no payload gets no body at all.
        assertNull(HttpClient.wrap(new Form(GsonRequest.Method.GET, null), true).body());
    }

    @Test
    public void malformedJsonIsAnIOException() {
        try {
            // The input stops right after the colon, so the parser reaches the end of input where
            // a value should be.
            new Form(GsonRequest.Method.GET, null).parseJson("{\"a\":");
            fail();
        } catch (IOException expected) {
            // the client hands it to the error listener
        }
    }
}
