package com.dormefen.android.apps.http;

import android.content.Context;

import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.AgentListItem;
import com.dormefen.android.apps.models.AgentListItems;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentRequest extends LegacyGsonRequest<AgentListItems> {

    /**
     * Creates AgentRequest for the given path on the legacy API host.
     *
     * @param context
     * @param url
     * @param listener
     * @param errorListener
     * @return
     */
    public static AgentRequest createInstance(Context context, String url, Response.Listener<AgentListItems> listener,
                                              Response.ErrorListener errorListener) {
        // url is a path relative to the legacy API host; the host is always prepended.
        url = ServerConfig.getLegacyApiHost() + url;
        return new AgentRequest(url, listener, errorListener);
    }

    private AgentRequest(String url, Response.Listener<AgentListItems> listener,
                         Response.ErrorListener errorListener) {
        super(0, url, null, listener, errorListener);
    }

    @Override
    protected boolean hasCustomJsonParsing() {
        return true;
    }

    @Override
    protected AgentListItems parseJson(String json) throws IOException {
        List<AgentListItem> data = new ArrayList<>();
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        try {
            JSONArray jsonArray;
            // The list may arrive under either "agent" or "agents"; "agent" wins when both are
            // present. A missing key or malformed JSON throws JSONException, which is rethrown
            // below as an IOException.
            if (new JSONObject(json).has("agent")) {
                jsonArray = new JSONObject(json).getJSONArray("agent");
            } else {
                jsonArray = new JSONObject(json).getJSONArray("agents");
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each array element is re-read as a JSON string and parsed on its own with the
                // underscore naming policy.
                AgentListItem agent = gson.fromJson(jsonArray.getString(i), AgentListItem.class);
                if (agent.getPhotoUrl() != null) {
                    agent.setAgentPhoto(agent.getPhotoUrl().replace("V60B", "V120B"));
                }
                data.add(agent);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return new AgentListItems(data);
    }

}
