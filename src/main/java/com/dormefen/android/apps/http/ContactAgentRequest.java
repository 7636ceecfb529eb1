/*
 * Builds a legacy POST whose form fields accumulate in one RequestParams held by the Builder.
 * build() passes that object to the private constructor, and getPayload hands it back for sending.
 * hasCustomJsonParsing answers true, and parseJson returns the body text unchanged instead of
 * binding it to a type.
 */
package com.dormefen.android.apps.http;

import android.content.Context;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;

import java.io.IOException;
import java.util.Map;

/**
 * Sends an enquiry (PROF, LIST, CSA or DEV) to an agent or developer through the legacy host.
 * The listener receives the raw answer body.
 */
public class ContactAgentRequest extends LegacyGsonRequest<String> {

    /**
     * This is the Builder's own params object, not a copy. Builder setters called after build()
     * still change what this request sends.
     */
    private final RequestParams mParams;

    private ContactAgentRequest(String url, RequestParams params,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, String.class, listener, errorListener);
        mParams = params;
    }

    @Override
    protected boolean hasCustomJsonParsing() {
        return true;
    }

    @Override
    protected String parseJson(String json) throws IOException {
        // The body text is passed through unchanged, including an empty one.
        return json;
    }

    @Override
    protected RequestParams getPayload() {
        return mParams;
    }

    public static class Builder {

        private final String mUrl;
        private final RequestParams mParams = new RequestParams();
        private Response.Listener<String> mListener;
        private Response.ErrorListener mErrorListener;

        /**
         * The URL is fixed here from the legacy host and a resource path. enquiry_type is always
         * present, even if no setter is called.
         */
        public Builder(Context context, String enquiryType) {
            mUrl = ServerConfig.getLegacyApiHost() + context.getString(R.string.API_CONTACT_AGENT);
            mParams.put("enquiry_type", enquiryType);
        }

        /**
         * Every setter replaces an earlier value for the same key, because the string fields live
         * in a HashMap.
         */
        public Builder setAgentId(String agentId) {
            mParams.put("agent_id", agentId);
            return this;
        }

        public Builder setName(String name) {
            mParams.put("name", name);
            return this;
        }

        public Builder setEmail(String email) {
            mParams.put("email", email);
            return this;
        }

        public Builder setTelephone(String telephone) {
            mParams.put("telephone", telephone);
            return this;
        }

        public Builder setMessage(String message) {
            mParams.put("message", message);
            return this;
        }

        public Builder setListingId(String listingId) {
            mParams.put("listing_id", listingId);
            return this;
        }

        /**
         * Each entry is sent as custom_data[key]=value.
         */
        public Builder addCustomData(Map<String, String> customData) {
            // A null map adds nothing. For example, {"source": "map"} adds
            // custom_data[source]=map, and a key already added is overwritten.
            if (customData != null) {
                for (Map.Entry<String, String> entry : customData.entrySet()) {
                    mParams.put("custom_data[" + entry.getKey() + "]", entry.getValue());
                }
            }
            return this;
        }

        public Builder setListener(Response.Listener<String> listener) {
            mListener = listener;
            return this;
        }

        public Builder setErrorListener(Response.ErrorListener errorListener) {
            mErrorListener = errorListener;
            return this;
        }

        public ContactAgentRequest build() {
            // Listeners that were never set are passed as null.
            return new ContactAgentRequest(mUrl, mParams, mListener, mErrorListener);
        }
    }
}
