/*
 * Builds the request that lists developer-project regions for the app's country and turns the
 * reply into an array of filter models. The constructor fixes the URL with the access token, the
 * lowercased country and the verbose format. create builds that URL and wraps it in the nested
 * Request class. Its parseJson reads the regions array through NewProjectsCountList and maps each
 * region's name and code to a DeveloperProjectFilter.
 */
package com.dormefen.android.apps.http;

import android.net.Uri;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.models.DeveloperProjectFilter;
import com.dormefen.android.apps.models.IDeveloperProjectFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewProjectsCountRequest {

    private static final String COUNTRY = "targetCountry";

    private static final String FORMAT = "format";
    private static final String FORMAT_VERBOSE = "verbose";

    private static final String ACCESS_TOKEN = "access_token";

    private final Uri.Builder mBuilder;
    private final Response.Listener<IDeveloperProjectFilter[]> mListener;
    private final Response.ErrorListener mErrorListener;

    public NewProjectsCountRequest(IContext context,
            Response.Listener<IDeveloperProjectFilter[]> listener, Response.ErrorListener errorListener) {
        final String REQUEST_URL = ServerConfig.getApiHost()
                + context.getString(R.string.API_DEVELOPERPROJECTS_LISTS_COUNT);
        final Uri uri = Uri.parse(REQUEST_URL);
        // The country is lowercased with Locale.ROOT so the value is the same under every device
        // locale.
        this.mBuilder = uri.buildUpon()
                .appendQueryParameter(ACCESS_TOKEN, context.getString(R.string.APPLICATION_ACCESS_TOKEN))
                .appendQueryParameter(COUNTRY, PGConfigApplication.getApplicationCountry(context.getAndroidContext()).toLowerCase(Locale.ROOT))
                .appendQueryParameter(FORMAT, FORMAT_VERBOSE);
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    public GsonRequest create() {
        // Building does not change the builder, so repeated calls to create give requests with
        // equal URLs.
        final String url = this.mBuilder.build().toString();
        return new Request(url, this.mListener, this.mErrorListener);
    }

    static class Request extends CachableRequest<IDeveloperProjectFilter[]> {

        Request(String url, Response.Listener<IDeveloperProjectFilter[]> listener,
                Response.ErrorListener errorListener) {
            super(url, IDeveloperProjectFilter[].class, listener, errorListener,
                    7); // cache for 7 days
        }

        @Override
        protected IDeveloperProjectFilter[] parseJson(String json)
                throws IOException {

            final NewProjectsCountList list = gson.fromJson(json, NewProjectsCountList.class);
            // A missing body, or an absent or zero-length regions array, is thrown as an
            // IOException, so an empty list counts as a failure rather than an empty result.
            if (list == null || list.isEmpty()) {
                throw new IOException();
            }

            final List<IDeveloperProjectFilter> filters = new ArrayList<>();
            // One filter is made per region, in reply order, from its name and code.
            for (NewProjectsCount regions : list.getCounts()) {
                DeveloperProjectFilter filter = new DeveloperProjectFilter(regions.name, regions.code);
                filters.add(filter);
            }
            // The array is sized to the list so that toArray fills it directly.
            IDeveloperProjectFilter[] filtersArray = filters.toArray(new IDeveloperProjectFilter[filters.size()]);
            return filtersArray;
        }

    }

    /**
     * Gson fills regions from the reply's regions field, and isEmpty treats a null array and a
     * zero-length array alike.
     */
    public static class NewProjectsCountList {

        private NewProjectsCount[] regions;

        public boolean isEmpty() {
            return regions == null || regions.length == 0;
        }

        public NewProjectsCount[] getCounts() {
            return regions;
        }

    }

    /**
     * Holds one region of the reply as read by Gson; parseJson uses only its name and code.
     */
    public static class NewProjectsCount {

        private String name;
        private String code;
        private int count;

        //CHECKSTYLE:OFF
        public NewProjectsCount(String name, String code, int count) {
            this.name = name;
            this.code = code;
            this.count = count;
        }
        //CHECKSTYLE:ON

    }

}
