/*
 * Chainable builder for Gurulytics.init: each enable method stores its ids or flag and returns the
 * same object. Impl reads the package-private fields directly and treats a service as on when its
 * id is non-empty or its flag is true.
 */
package com.obrolio.android.analytics;

import java.util.List;

public class GurulyticsConfiguration {

    /**
     * Null until the matching enable method is called, which leaves that service off.
     */
    String gtmContainer;
    List<String> gtmLocales;
    String gaTrackingId;
    boolean firebaseEnabled;
    String gcmSenderId;
    String oneSignalAppId;
    String adjustAppId;
    boolean crashlytics;

    public GurulyticsConfiguration enableGtm(String gtmContainerId, List<String> locales) {
        this.gtmContainer = gtmContainerId;
        this.gtmLocales = locales;
        return this;
    }

    public GurulyticsConfiguration enableGoogleAnalytics(String gaTrackingId) {
        this.gaTrackingId = gaTrackingId;
        return this;
    }

    public GurulyticsConfiguration enableFirebase() {
        this.firebaseEnabled = true;
        return this;
    }

    /**
     * Both ids go to OneSignalPushUtil. Only a non-empty app id switches OneSignal on.
     */
    public GurulyticsConfiguration enableOneSignal(String gcmSenderId, String oneSignalAppId) {
        this.gcmSenderId = gcmSenderId;
        this.oneSignalAppId = oneSignalAppId;
        return this;
    }

    public GurulyticsConfiguration enableAdjust(String adjustAppToken) {
        this.adjustAppId = adjustAppToken;
        return this;
    }

    public GurulyticsConfiguration enableCrashlytics() {
        this.crashlytics = true;
        return this;
    }

}
