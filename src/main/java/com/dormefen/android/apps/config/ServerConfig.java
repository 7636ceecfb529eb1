/*
 * Resolves server host names once from string resources and hands them out through static getters.
 * The first call to any host getter loads the nested holder class, whose initializer builds the
 * single instance from the application context. After that, every getter reads the same final
 * fields. The environment name is a fixed literal, so isProduction compares it against PRODUCTION,
 * and getTimeout returns TIMEOUT unchanged whatever context is passed.
 */
package com.dormefen.android.apps.config;

import android.content.Context;

import com.eldelor.android.R;
import com.dormefen.android.apps.BaseObroLioApplication;

/**
 * This class provides useful data about running environment
 */
public class ServerConfig {

    private static final String PRODUCTION = "Production";

    private static final long TIMEOUT = -1L;

    // CONFIGURATIONS
    static class ServerConfigHolder {
        /**
         * The JVM initializes this holder class on first access and does so thread-safely, so the
         * instance is created lazily and exactly once. BaseObroLioApplication.getInstance() must
         * already return a usable context at that moment.
         */
        static final ServerConfig serverConfig = new ServerConfig(BaseObroLioApplication.getInstance());
    }

    // API_LEGACY_HOST
    private final String API_LEGACY_HOST;
    private final String API_HOST;

    public static String getLegacyApiHost() {

        return getInstance().API_LEGACY_HOST;
    }

    public static String getApiHost() {

        return getInstance().API_HOST;
    }

    private final String EMBED_HOST;

    public static String getEmbedHost() {

        return getInstance().EMBED_HOST;
    }

    private final String FORCE_UPDATE_HOST;

    public static String getForceUpdateHost() {

        return getInstance().FORCE_UPDATE_HOST;
    }

    private final String TRACK_HOST;

    public static String getTrackHost() {

        return getInstance().TRACK_HOST;
    }

    // WEB_HOST
    private final String WEB_HOST;

    public static String getWebHost() {

        return getInstance().WEB_HOST;
    }

    public static boolean isProduction() {
        // get ignores its argument and returns the literal, so passing null is accepted here and
        // the case-insensitive comparison yields true.
        String current = get(null);
        return PRODUCTION.equalsIgnoreCase(current);
    }

    public static String get(Context context) {

        return "Production";
    }

    public static long getTimeout(Context context) {

        return TIMEOUT;
    }

    private static ServerConfig getInstance() {

        return ServerConfigHolder.serverConfig;
    }

    ServerConfig(Context mContext) {
        // The trailing empty string is a format argument to Context.getString. FORCE_UPDATE_HOST
        // and TRACK_HOST are read without one.
        API_LEGACY_HOST = mContext.getString(R.string.API_LEGACY_HOST, "");
        API_HOST = mContext.getString(R.string.API_HOST, "");
        WEB_HOST = mContext.getString(R.string.WEB_HOST, "");
        EMBED_HOST = mContext.getString(R.string.EMBED_HOST, "");
        FORCE_UPDATE_HOST = mContext.getString(R.string.FORCE_UPDATE_HOST);
        TRACK_HOST = mContext.getString(R.string.TRACK_HOST);
    }
}
