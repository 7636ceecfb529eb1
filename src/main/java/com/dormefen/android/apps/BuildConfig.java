package com.dormefen.android.apps;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.eldelor.android.consumer.id";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "id";
  public static final int VERSION_CODE = 20170206;
  public static final String VERSION_NAME = "2.116.2";
  // Instrumentation
  public static final boolean STRICT_MODE = false;
  public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
  public static final boolean FEEDBACK_PROMPT_ENABLED = true;
  public static final String ACCOUNT_TYPE = "com.eldelor.android.consumer.id";
  public static final String CONTENT_AUTHORITY = "com.eldelor.android.consumer.id.IDContentProvider";
  public static final String FILE_AUTHORITY = "com.eldelor.android.consumer.id.IDContentProvider.File";
  // Chat
  public static final boolean CHAT_ENABLED = false;
  public static final String CHAT_UID_PREFIX = "ID_";
  // GMS API
  public static final String GOOGLE_PLACES_API_KEY = "YOUR_GOOGLE_PLACES_API_KEY";
  // Adjust
  public static final String ADJUST_APP_ID = "YOUR_ADJUST_APP_ID";
  // GTM
  public static final String GTM_CONTAINER = "YOUR_GTM_CONTAINER_ID";
  // GA
  public static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";
  // OneSignal
  public static final String ONE_SIGNAL_APPID = "YOUR_ONE_SIGNAL_APP_ID";
}
