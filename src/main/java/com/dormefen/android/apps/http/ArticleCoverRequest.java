/*
 * Builds a GET request for the single featured article used as the cover story. createInstance
 * puts together the news-list URL with limit=1, an optional lang, the country and featured=true.
 * It returns an anonymous subclass whose parseJson takes the first entry of the returned
 * ArticleList. The four-argument CachableRequest constructor gives the request a one-hour cache
 * header.
 */
package com.dormefen.android.apps.http;

import android.net.Uri;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.models.Article;
import com.dormefen.android.apps.models.ArticleList;
import com.dormefen.android.apps.util.LanguagesManager;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.dormefen.android.apps.http.Response;

import java.io.IOException;

/**
 * Get featured news as cover page news
 *
 */
public class ArticleCoverRequest extends CachableRequest<Article> {
    private static final String LIMIT = "limit";
    private static final String FEATURED = "featured";
    private static final String FEATURED_TRUE = "true";
    private static final String LANG = "lang";
    private static final String COUNTRY = "country";

    /**
     * Private, so instances come only from createInstance, and each one carries the first-item
     * parseJson override.
     */
    private ArticleCoverRequest(String url, Response.Listener<Article> listener,
                                Response.ErrorListener errorListener) {
        super(url, Article.class, listener, errorListener);
    }

    public static GsonRequest<Article> createInstance(IContext context,
                                                      Response.Listener<Article> listener, Response.ErrorListener errorListener) {

        String url = ServerConfig.getApiHost()
                + context.getString(R.string.API_NEWS_LIST);
        Uri uri = Uri.parse(url);
        final Uri.Builder uriBuilder = uri.buildUpon();

        // Only one item is requested because parseJson reads nothing past index 0.
        uriBuilder.appendQueryParameter(LIMIT, String.valueOf(1));
        addLanguage(context, uriBuilder);
        uriBuilder.appendQueryParameter(COUNTRY,
                NewsCategoriesRequest.getNewsCountry(context));
        uriBuilder.appendQueryParameter(FEATURED, FEATURED_TRUE);

        uri = uriBuilder.build();

        url = uri.toString();

        return new ArticleCoverRequest(url, listener, errorListener) {
            @Override
            protected Article parseJson(String jsonString) throws IOException {
                ArticleList list = gson.fromJson(jsonString, ArticleList.class);
                // A null list, null items or an empty array all yield null instead of throwing, so
                // listeners must handle a null article.
                if (list != null && list.getCurrentItems() != null
                        && list.getCurrentItems().length != 0)
                    return list.getCurrentItems()[0];
                else
                    return null;
            }
        };
    }

    /**
     * Adds lang only when several languages are supported and a default language is stored; the
     * value is lowercased, e.g. "EN" is sent as "en".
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
