/*
 * Builds paged news-list requests filtered by category, language and country, and parses the
 * response into an ArticleList. createInstance puts together the URL and records the category code
 * on the request. Later, parseJson copies that code into every entry of the "news" array before
 * Gson maps it, so each article carries the category it was fetched under. Requests get
 * CachableRequest's one-hour cache header.
 */
package com.dormefen.android.apps.http;

import android.net.Uri;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.models.ArticleList;
import com.dormefen.android.apps.util.LanguagesManager;
import com.dormefen.android.apps.util.LogUtils;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.dormefen.android.apps.http.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

public class ArticleListRequest extends CachableRequest<ArticleList> {
    private static final String TAG = ArticleListRequest.class.getSimpleName();
    private static final int ITEMS_PER_PAGE = 10;
    private static final String PARAMS_ITEMS_PER_PAGE = "limit";
    private static final String CATEGORY = "category";
    private static final String PAGE = "page";
    private static final String LANG = "lang";
    private static final String COUNTRY = "country";

    /**
     * Overload that uses the default page size of 10.
     */
    public static ArticleListRequest createInstance(IContext context,
                                                    String newsCategoryCode, int page,
                                                    Response.Listener<ArticleList> listener,
                                                    Response.ErrorListener errorListener) {

        return createInstance(context, newsCategoryCode, page, ITEMS_PER_PAGE,
                listener, errorListener);
    }

    public static ArticleListRequest createInstance(IContext context,
                                                    String newsCategoryCode, int page, int nPerPage,
                                                    Response.Listener<ArticleList> listener,
                                                    Response.ErrorListener errorListener) {
        String url = ServerConfig.getApiHost()
                + context.getString(R.string.API_NEWS_LIST);
        Uri uri = Uri.parse(url);
        final Uri.Builder uriBuilder = uri.buildUpon();

        // The category parameter is left out for a null or empty code and for "CATEGORY_LATEST",
        // so both fetch the unfiltered list.
        if (!TextUtils.isEmpty(newsCategoryCode)
                && !"CATEGORY_LATEST".equals(newsCategoryCode)) {
            uriBuilder.appendQueryParameter(CATEGORY, newsCategoryCode);
        }
        // A page size of zero or less falls back to the default; e.g. nPerPage 0 sends limit=10.
        if (nPerPage > 0)
            uriBuilder.appendQueryParameter(PARAMS_ITEMS_PER_PAGE,
                    String.valueOf(nPerPage));
        else {
            uriBuilder.appendQueryParameter(PARAMS_ITEMS_PER_PAGE,
                    String.valueOf(ITEMS_PER_PAGE));
        }
        addLanguage(context, uriBuilder);

        // page is sent as given, with no range check.
        uriBuilder.appendQueryParameter(PAGE, String.valueOf(page));
        uriBuilder.appendQueryParameter(COUNTRY,
                NewsCategoriesRequest.getNewsCountry(context));

        uri = uriBuilder.build();

        ArticleListRequest request = new ArticleListRequest(
                uri.toString(), listener, errorListener);
        // Must be set before the request is parsed, because the deserializer in parseJson reads
        // it; a null or empty code is copied into the articles as is.
        request.mCategoryCode = newsCategoryCode;

        return request;
    }

    String mCategoryCode;

    private ArticleListRequest(String url,Response.Listener<ArticleList> listener, Response.ErrorListener errorListener) {
        super(url, ArticleList.class, listener, errorListener);
    }

    @Override
    protected ArticleList parseJson(String jsonString) throws IOException {

        ArticleList articleList = null;
        try {
            // Null input yields null without parsing. Otherwise a deserializer registered for
            // ArticleList edits the JSON tree first and then maps it.
            articleList = (jsonString == null) ? null :
                    new GsonBuilder().registerTypeAdapter(ArticleList.class,
                                    (JsonDeserializer<ArticleList>) (json, typeOfT, context) -> {
                                        JsonObject jsonObject = json.getAsJsonObject();
                                        JsonArray newsArray = jsonObject.getAsJsonArray("news");
                                        // A response with no "news" array is mapped unchanged.
                                        if (newsArray != null) {
                                            for (JsonElement newsElement : newsArray) {
                                                JsonObject newsObject = newsElement.getAsJsonObject();
                                                newsObject.addProperty("categoryCode", mCategoryCode);
                                            }
                                        }
                                        // A new plain Gson is used here so that the registered
                                        // adapter is not invoked again on the same type.
                                        return new Gson().fromJson(json, ArticleList.class);
                                    }).create()
                    .fromJson(jsonString, clazz);
        }
        catch (JsonSyntaxException e) {
            // Malformed JSON is only logged, and null is returned to the caller instead of an
            // exception.
            LogUtils.e(TAG, e.toString());
        }
        return articleList;
    }


    /**
     * Same rule as the cover request: lang is added only with multi-language support and a stored
     * language, lowercased.
     */
    private static void addLanguage(IContext context, final Uri.Builder uriBuilder) {
        if (LanguagesManager.isMultipleLanguagesSupported(context)) {
            String currentLanguage = UserPreferenceUtil
                    .getDefaultLanguage(context.getAndroidContext());
            if (currentLanguage != null) {
                uriBuilder.appendQueryParameter(LANG,
                        currentLanguage.toLowerCase());
            }
        }
    }
}
