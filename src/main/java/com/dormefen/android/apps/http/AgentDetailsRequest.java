/*
 * Builds a cached request for one agent's details and parses the JSON reply into an Agent.
 * createInstance rejects an empty id, fills the id into the API_AGENT_VIEW format string and
 * prefixes the legacy API host. parseJson maps snake_case keys onto fields and rewrites the photo
 * URL.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.Agent;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

public class AgentDetailsRequest extends CachableRequest<Agent> {

    private AgentDetailsRequest(String url, Class<Agent> clazz, Response.Listener listener,
                                Response.ErrorListener errorListener) {
        super(url, clazz, listener, errorListener);
    }

    public static AgentDetailsRequest createInstance(Context context, String id,
                                                     Response.Listener<Agent> listener, Response.ErrorListener errorListener) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one throws before any URL
        // is built.
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("agentId cannot be empty");
        }
        // The id is substituted into the resource string's format placeholder. For example, a
        // format of "/agent/%s" with id "42" gives the legacy host followed by "/agent/42".
        String url = ServerConfig.getLegacyApiHost() + String.format(context.getString(R.string.API_AGENT_VIEW), id);
        return new AgentDetailsRequest(url, Agent.class, listener, errorListener);
    }

    @Override
    protected Agent parseJson(String json) throws IOException {
        // LOWER_CASE_WITH_UNDERSCORES matches a JSON key such as first_name to a Java field named
        // firstName.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Agent agent = gson.fromJson(json, clazz);
        // Every occurrence of V60B in a non-empty photo URL becomes V120B. Null or empty URLs are
        // left as they are.
        if (!TextUtils.isEmpty(agent.getPhotoUrl())) {
            agent.setPhotoUrl(agent.getPhotoUrl().replace("V60B", "V120B"));
        }
        return agent;
    }
}
