/*
 * Builds the location-count request, decoded into a DeveloperProjectFilter array. The URL carries
 * the target country, format=verbose, a locale from getLocale and the token. The request is cached
 * with a maxAgeDays value of 7.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.DeveloperProjectFilter;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import java.util.Locale;

/**
 * Project count request in different locations around the world.
 */
public class OverseasCountRequest extends CachableRequest<DeveloperProjectFilter[]> {
    private static final String TARGET_COUNTRY = "targetCountry";
    private static final String FORMAT = "format";
    private static final String LOCALE = "locale";
    private static final String ACCESS_TOKEN = "access_token";

    /**
     * getLocale rewrites a stored preference equal to LOCALE_BAHASA, and falls back to
     * LOCALE_ENGLISH.
     */
    private static final String LOCALE_BAHASA = "in";
    private static final String LOCALE_ENGLISH = "en";

    public static OverseasCountRequest createInstance(Context context, Response.Listener<DeveloperProjectFilter[]> listener, Response.ErrorListener errorListener) {
        String url = ServerConfig.getApiHost() + context.getResources().getString(R.string.API_OVERSEAS_PROPERTY_LIST_COUNT);
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon()
                .appendQueryParameter(TARGET_COUNTRY,
                        PGConfigApplication.getApplicationCountry(context).toLowerCase(Locale.US))
                .appendQueryParameter(FORMAT, "verbose")
                .appendQueryParameter(LOCALE, getLocale(context))
                .appendQueryParameter(ACCESS_TOKEN, context.getString(R.string.APPLICATION_ACCESS_TOKEN));
        url = builder.build().toString();

        return new OverseasCountRequest(url, listener, errorListener);
    }

    private OverseasCountRequest(String url,
                                 Response.Listener<DeveloperProjectFilter[]> listener,
                                 Response.ErrorListener errorListener) {
        // Passes 7 as maxAgeDays, compared with 1 for the news and featured requests.
        super(url, DeveloperProjectFilter[].class, listener, errorListener, 7);
    }

    /**
     * Falls back to "en" when no default language is stored and sends "ms" in place of "in"; any
     * other value, such as "th", passes through as stored. Unlike the addLanguage helpers, this
     * always sends a locale, does not consult LanguagesManager and does not lower-case.
     */
    private static String getLocale(Context context) {
        String locale = UserPreferenceUtil.getDefaultLanguage(context);
        if (locale == null) {
            locale = LOCALE_ENGLISH;
        }
        if (LOCALE_BAHASA.equals(locale)) {
            locale = "ms";
        }
        return locale;
    }
}
