/*
 * Builds a cached request for one news article by id, decoded into ArticleDetails. The URL carries
 * the id, an optional lang parameter, the same country value NewsCategoriesRequest sends, and
 * showUrl=true.
 */
package com.dormefen.android.apps.http;

import android.net.Uri;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.models.ArticleDetails;
import com.dormefen.android.apps.util.LanguagesManager;
import com.dormefen.android.apps.util.UserPreferenceUtil;

public class NewsDetailsRequest extends CachableRequest<ArticleDetails> {

    private static final String ARTICLE_ID = "id";
    private static final String LANG = "lang";
    private static final String COUNTRY = "country";
    private static final String SHOW_URL = "showUrl";
    private static final String SHOW_URL_TRUE = "true";

    public static NewsDetailsRequest createInstance(IContext context, String articleId, Response.Listener<ArticleDetails> listener, Response.ErrorListener errorListener) {
        String url;

        // Null or empty ids are rejected with IllegalArgumentException before any URL work is
        // done.
        if (TextUtils.isEmpty(articleId)) {
            throw new IllegalArgumentException("articleId cannot be empty or null");
        }
        url  = ServerConfig.getApiHost() + context.getString(R.string.API_NEWS_ARTICLE);
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter(ARTICLE_ID, articleId);
        addLanguage(context, builder);
        // Reuses getNewsCountry, so "sg" is sent as "sg,cg" here as well.
        builder.appendQueryParameter(COUNTRY, NewsCategoriesRequest.getNewsCountry(context));
        builder.appendQueryParameter(SHOW_URL, SHOW_URL_TRUE);
        url = builder.build().toString();

        return new NewsDetailsRequest(url, listener, errorListener);
    }

    private NewsDetailsRequest(String url, Response.Listener<ArticleDetails> listener, Response.ErrorListener errorListener) {
        // Passes 1 as maxAgeDays to the superclass.
        super(url, ArticleDetails.class, listener, errorListener, 1);
    }

    /**
     * Same condition as the other addLanguage helpers, but the key here is lang.
     */
    private static void addLanguage(IContext context, Uri.Builder uriBuilder) {
        if (LanguagesManager.isMultipleLanguagesSupported(context)) {
            String language = UserPreferenceUtil.getDefaultLanguage(context.getAndroidContext());
            if (language != null) {
                uriBuilder.appendQueryParameter(LANG, language.toLowerCase());
            }
        }
    }
}
