/*
 * Defines four public string constants used as remote config keys, so every lookup can share one
 * spelling of each key instead of repeating the literal text.
 */
package com.dormefen.android.apps.config;

/**
 * Constants that hold remote config keys
 */
public class RemoteConfigConstants {

    public static final String REMOTE_CONTACT_COLOR = "ac_contact_button_color";
    public static final String REMOTE_DASHBOARD_ANIMATED = "ac_dashboard_animated";
    public static final String REMOTE_CHAT_VALIDATION = "ac_chat_validation";
    public static final String REMOTE_MORTGAGE_SECTION_STATE = "ac_mortgage_state";


}
