/*
 * Builds a cached request for the news article categories, which the superclass decodes straight
 * into an ArticleCategory array. createInstance appends an optional language parameter and a
 * country value from getNewsCountry. NewsDetailsRequest also calls getNewsCountry, so both
 * requests send the same country value.
 */
package com.dormefen.android.apps.http;

import android.net.Uri;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.models.ArticleCategory;
import com.dormefen.android.apps.util.LanguagesManager;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import java.util.Locale;

public class NewsCategoriesRequest extends CachableRequest<ArticleCategory[]> {

    /**
     * Keys differ from the project requests: country and language instead of targetCountry and
     * locale.
     */
    private static final String COUNTRY = "country";
    private static final String LANGUAGE = "language";
    private static final String COUNTRY_SG = "sg";
    private static final String COUNTRY_SG_CG = "sg,cg";

    public static NewsCategoriesRequest createInstance(IContext context,
                                                       Response.Listener<ArticleCategory[]> listener,
                                                       Response.ErrorListener errorListener) {
        String url = ServerConfig.getApiHost() + context.getString(R.string.API_NEWS_CATEGORIES);
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        addLanguage(context, builder);
        String country = getNewsCountry(context);
        builder.appendQueryParameter(COUNTRY, country);
        url = builder.build().toString();
        return new NewsCategoriesRequest(url, listener, errorListener);
    }

    /**
     * Lower-cases the app country with Locale.ROOT. Only "sg" is replaced, by the comma-joined
     * "sg,cg", which is sent as one parameter value; every other code passes through unchanged.
     */
    static String getNewsCountry(IContext context) {
        String country = PGConfigApplication.getApplicationCountry(context.getAndroidContext()).toLowerCase(Locale.ROOT);
        // special case for Singapore
        if (country.equals(COUNTRY_SG)) {
            country = COUNTRY_SG_CG;
        }
        return country;
    }

    private NewsCategoriesRequest(String url,
                                  Response.Listener<ArticleCategory[]> listener,
                                  Response.ErrorListener errorListener) {
        // Passes 1 as maxAgeDays to the superclass.
        super(url, ArticleCategory[].class, listener, errorListener, 1);
    }

    /**
     * Follows the same rule as NewProjectsRequest.addLanguage, but sends the value under the key
     * language.
     */
    private static void addLanguage(IContext context, Uri.Builder uriBuilder) {
        if (LanguagesManager.isMultipleLanguagesSupported(context)) {
            String language = UserPreferenceUtil.getDefaultLanguage(context.getAndroidContext());
            if (language != null) {
                uriBuilder.appendQueryParameter(LANGUAGE, language.toLowerCase());
            }
        }
    }
}
