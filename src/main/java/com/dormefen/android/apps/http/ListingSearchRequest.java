/*
 * Three factories share createUriBuilder, which adds the fixed query parameters: token, region,
 * page, limit and optional sort. Two of them turn a SearchCriteria into more parameters through
 * criteriaParams. The criteria and id searches parse answers with parseJson into
 * SearchResultItems, built with the application context kept in mContext. The ad-targeting request
 * reuses the same URL shape with page 1 and limit 1, and fills a Bundle instead.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.models.BaseSearchCriteria;
import com.dormefen.android.apps.models.Listing;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.SearchResult;
import com.dormefen.android.apps.models.SearchResultItem;
import com.dormefen.android.apps.models.SearchResultItems;
import com.dormefen.android.apps.models.SortChoice;
import com.dormefen.android.apps.util.StringUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Listing search on the API host. The criteria's snake_case fields become query parameters
 * (arrays as key[]), and each listing of the answer becomes a {@link SearchResultItem}.
 */
public class ListingSearchRequest extends NetworkAwareRequest<SearchResultItems> {

    /**
     * The id search uses this page size.
     */
    static final int PAGE_SIZE = 15;

    private static final String ACCESS_TOKEN = "access_token";
    private static final String REGION = "region";
    private static final String PAGE = "page";
    private static final String LIMIT = "limit";
    private static final String SORT = "sort";
    private static final String ORDER = "order";
    /**
     * The suffix is part of the name because this key skips criteriaParams.
     */
    private static final String LISTING_ID = "listing_id[]";
    private static final String ARRAY_SUFFIX = "[]";
    private static final String BEDS = "beds";
    private static final String BATHS = "baths";
    private static final String MIN_BED = "minbed";
    private static final String MAX_BED = "maxbed";
    private static final String MIN_BATH = "minbath";
    private static final String TOTAL = "total";
    /**
     * The open top of the bedroom range, as in AlertRequest: "5" sends no maxbed.
     */
    private static final String BEDS_OPEN_TOP = "5";

    private final Context mContext;

    private ListingSearchRequest(Context context, String url,
            Response.Listener<SearchResultItems> listener, Response.ErrorListener errorListener) {
        super(url, SearchResultItems.class, listener, errorListener);
        // parseJson builds every item with this application context.
        mContext = context.getApplicationContext();
    }

    public static ListingSearchRequest createInstance(IContext context, SearchCriteria criteria,
            int page, int limit, SortChoice sortChoice,
            Response.Listener<SearchResultItems> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = createUriBuilder(context, page, limit, sortChoice);
        // Every value of a list becomes its own parameter. For example, "name[]" with [a, b]
        // appends name[]=a&name[]=b, in the map's insertion order.
        for (Map.Entry<String, List<String>> param : criteriaParams(criteria).entrySet()) {
            appendParam(builder, param.getKey(), param.getValue());
        }
        return new ListingSearchRequest(context.getAndroidContext(), builder.build().toString(),
                listener, errorListener);
    }

    /**
     * Searches the given listing ids, 15 per page.
     */
    public static ListingSearchRequest createInstance(IContext context, Set<String> ids, int page,
            SortChoice sortChoice, Response.Listener<SearchResultItems> listener,
            Response.ErrorListener errorListener) {
        Uri.Builder builder = createUriBuilder(context, page, PAGE_SIZE, sortChoice);
        // The ids follow the set's iteration order. An empty set adds no listing_id[] parameter at
        // all.
        appendParam(builder, LISTING_ID, new ArrayList<>(ids));
        return new ListingSearchRequest(context.getAndroidContext(), builder.build().toString(),
                listener, errorListener);
    }

    /**
     * Asks for the first listing of the search only to learn its total; the listener receives the
     * ad targeting: every criteria parameter (arrays joined by commas) and "total".
     */
    public static GsonRequest<Bundle> createDfpRequest(IContext context, SearchCriteria criteria,
            Response.Listener<Bundle> listener) {
        final Bundle targeting = new Bundle();
        // One listing on page 1, with no sort, is enough to read the total.
        Uri.Builder builder = createUriBuilder(context, 1, 1, null);
        for (Map.Entry<String, List<String>> param : criteriaParams(criteria).entrySet()) {
            appendParam(builder, param.getKey(), param.getValue());
            // The targeting key drops "[]" and joins the values. For example, "name[]" with [a, b]
            // becomes "name" = "a,b", while single-valued keys such as minbed stay as they are.
            targeting.putString(param.getKey().replace(ARRAY_SUFFIX, ""),
                    StringUtils.join(",", param.getValue()));
        }
        // No error listener is set, and Bundle.class is only nominal because parseJson is
        // overridden. The same Bundle filled above is returned for every answer.
        return new NetworkAwareRequest<Bundle>(builder.build().toString(), Bundle.class, listener,
                null) {
            @Override
            protected Bundle parseJson(String json) throws IOException {
                SearchResult result = gson.fromJson(json, SearchResult.class);
                // Without a total in the answer, the Bundle lacks the "total" key.
                if (result != null && result.getTotalItems() != null) {
                    targeting.putString(TOTAL, result.getTotalItems());
                }
                return targeting;
            }
        };
    }

    @Override
    protected SearchResultItems parseJson(String json) throws IOException {
        SearchResult result = gson.fromJson(json, SearchResult.class);
        if (result == null) {
            return null;
        }
        List<SearchResultItem> items = new ArrayList<>();
        if (!result.isEmpty()) {
            // One Helper is shared by all items of the page.
            SearchResultItem.Helper helper = new SearchResultItem.Helper(mContext);
            for (Listing listing : result.getListings()) {
                if (listing != null) {
                    items.add(new SearchResultItem(mContext, helper, listing));
                }
            }
        }
        int total;
        try {
            total = Integer.parseInt(result.getTotalItems());
        } catch (NumberFormatException e) {
            total = items.size();
        }
        return new SearchResultItems(items.toArray(new SearchResultItem[items.size()]), total);
    }

    private static Uri.Builder createUriBuilder(IContext context, int page, int limit,
            SortChoice sortChoice) {
        Uri.Builder builder = Uri.parse(ServerConfig.getApiHost()
                + context.getString(R.string.API_LISTING_SEARCH)).buildUpon();
        builder.appendQueryParameter(ACCESS_TOKEN, context.getString(R.string.APPLICATION_ACCESS_TOKEN));
        // Lowercasing with Locale.US gives, for example, "SG" to "sg" whatever the device locale.
        builder.appendQueryParameter(REGION, PGConfigApplication.getApplicationCountry(
                context.getAndroidContext()).toLowerCase(Locale.US));
        builder.appendQueryParameter(PAGE, String.valueOf(page));
        builder.appendQueryParameter(LIMIT, String.valueOf(limit));
        // Without a sort choice, neither sort nor order is sent.
        if (sortChoice != null) {
            builder.appendQueryParameter(SORT, sortChoice.getSortKey());
            builder.appendQueryParameter(ORDER, sortChoice.getSortOrder());
        }
        return builder;
    }

    /**
     * Values are appended in list order; an empty list appends nothing.
     */
    private static void appendParam(Uri.Builder builder, String key, List<String> values) {
        for (String value : values) {
            builder.appendQueryParameter(key, value);
        }
    }

    /**
     * Non-null criteria fields by their JSON (snake_case) names. Array fields are keyed name[] with
     * one value per element; the beds and baths choices become minbed/maxbed and minbath.
     */
    private static Map<String, List<String>> criteriaParams(SearchCriteria criteria) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        // Serializing with BaseSearchCriteria's adapter, not the runtime class's, decides which
        // fields appear. The default Gson leaves out null fields.
        JsonObject json = new GsonBuilder().create()
                .toJsonTree(criteria, BaseSearchCriteria.class).getAsJsonObject();
        // Beds and baths are removed here because they are sent as the range parameters built
        // below. Otherwise they would also go out as ordinary parameters.
        json.remove(BEDS);
        json.remove(BATHS);
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            List<String> values = new ArrayList<>();
            String key = entry.getKey();
            if (entry.getValue().isJsonArray()) {
                key += ARRAY_SUFFIX;
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    // Only primitive elements count, so objects, nested arrays and nulls inside an
                    // array are dropped. Numbers and booleans are sent as their text.
                    if (element.isJsonPrimitive()) {
                        values.add(element.getAsString());
                    }
                }
            } else if (entry.getValue().isJsonPrimitive()) {
                values.add(entry.getValue().getAsString());
            }
            // Empty arrays and non-primitive fields add no key at all.
            if (!values.isEmpty()) {
                params.put(key, values);
            }
        }
        List<String> beds = criteria.getBeds();
        if (beds != null && !beds.isEmpty()) {
            // The list is sorted as a copy, so the criteria's own list keeps its order.
            beds = new ArrayList<>(beds);
            // Sorting is by string order. For example, ["3", "1", "5"] gives minbed=1 and no
            // maxbed, and ["2", "1"] gives minbed=1 and maxbed=2.
            Collections.sort(beds);
            params.put(MIN_BED, Collections.singletonList(beds.get(0)));
            String max = beds.get(beds.size() - 1);
            if (!BEDS_OPEN_TOP.equals(max)) {
                params.put(MAX_BED, Collections.singletonList(max));
            }
        }
        List<String> baths = criteria.getBaths();
        if (baths != null && !baths.isEmpty()) {
            // Only a lower bound is sent: ["3", "2"] gives minbath=2.
            params.put(MIN_BATH, Collections.singletonList(Collections.min(baths)));
        }
        // The LinkedHashMap keeps the order in which parameters reach the URL: the serialized
        // fields first, then minbed, maxbed and minbath.
        return params;
    }
}
