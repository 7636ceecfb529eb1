/*
 * Keeps the signed-in user's profile, login state, enquiry count, language choice and
 * session-check time in shared preferences, and the login password in the Android AccountManager.
 * storeUserDetails is the login entry point: it registers the account, writes the profile keys,
 * broadcasts ACTION_LOGGED_IN and stamps the session-check time. keepUserSession later rebuilds
 * the same Account from the stored login email to read the password back and re-login. Guests are
 * counted through increaseEnquiryCount, and isNeedAsking turns that count into a login prompt.
 * resetUserPreference undoes the login state.
 */
package com.dormefen.android.apps.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.dormefen.android.apps.BuildConfig;
import com.dormefen.android.apps.http.LoginRequest;
import com.dormefen.android.apps.models.User;
import com.dormefen.android.apps.ui.NetworkEnabled;

public class UserPreferenceUtil extends BaseSharedPreferencesUtil {
    public static final String ACTION_LOGGED_IN = "UserPreferenceUtil.ACTION_LOGGED_IN";

    // ask for login for the first time, then every 5th attempt
    private static final int ASK_FOR_LOGIN_CYCLE = 5;

    /**
     * Measured in seconds, like PREF_LAST_SESSION_CHECK, so 1440 means 24 minutes of inactivity.
     */
    private static final int MAX_INACTIVE_IN_SECONDS = 1440;

    /**
     * Code stored by setDefaultLanguage; getDisplayedDefaultLanguage swaps it for the display code
     * below.
     */
    private static final String LOCALE_BAHASA = "in";
    private static final String LOCALE_DISPLAY_BAHASA = "id";

    public static String getUserLoginEmail(Context context) {
        return getString(context, "PREF_USER_LOGIN_ID");
    }

    public static void setUserLoginEmail(Context context, String emailAddress) {
        setString(context, "PREF_USER_LOGIN_ID", emailAddress);
    }

    public static String getUserName(Context context) {
        return getString(context, "PREF_USER_NAME");
    }

    public static String getEnquiryEmail(Context context) {
        return getString(context, "PREF_ENQUIRY_EMAIL");
    }

    public static void setEnquiryEmail(Context context, String email) {
        setString(context, "PREF_ENQUIRY_EMAIL", email);
    }

    public static void setUserName(Context context, String fullName) {
        setString(context, "PREF_USER_NAME", fullName);
    }

    public static String getUserMobile(Context context) {
        return getString(context, "PREF_USER_MOBILE");
    }

    public static boolean isUserLoggedIn(Context context) {
        return getBoolean(context, "PREF_USER_IS_LOGGED_IN", false);
    }

    public static String getUserId(Context context) {
        return getString(context, "PREF_USER_ID");
    }

    public static long getEnquiryCount(Context context) {
        return getLong(context, "PREF_ENQUIRY_COUNT", 0);
    }

    public static void setEnquiryCount(Context context, long count) {
        setLong(context, "PREF_ENQUIRY_COUNT", count);
    }

    public static boolean getNotAskForLoginAgain(Context context) {
        return getBoolean(context, "PREF_NOT_ASK_FOR_LOGIN_AGAIN", false);
    }

    public static void setNotAskForLoginAgain(Context context, boolean isTrue) {
        setBoolean(context, "PREF_NOT_ASK_FOR_LOGIN_AGAIN", isTrue);
    }

    /**
     * Removes the login ID and the user email only when remember-me is off, so a remembered user
     * keeps the prefilled login.
     */
    public static void resetUserCredentials(Context context) {
        // remove login ID preferences when not remembering the user for easy login
        if (!getBoolean(context, "PREF_USER_REMEMBER_ME", false)) {
            getEditor(context).remove("PREF_USER_LOGIN_ID")
                    .remove("PREF_USER_EMAIL").apply();
        }
    }

    /**
     * Leaves PREF_LAST_SESSION_CHECK in place; keepUserSession ignores it once
     * PREF_USER_IS_LOGGED_IN is gone.
     */
    public static void resetUserPreference(Context context, boolean clearCredentials) {
        if (clearCredentials) {
            resetUserCredentials(context);
        }
        // Zeroes the enquiry count and clears the do-not-ask flag, so the login prompt cycle
        // starts again after logout.
        reset(context);
        getEditor(context).remove("PREF_ENQUIRY_EMAIL")
                .remove("PREF_USER_NAME").remove("PREF_USER_ID")
                .remove("PREF_USER_ROLE").remove("PREF_USER_MOBILE")
                .remove("PREF_USER_IS_LOGGED_IN").apply();
    }

    /**
     * An empty email stores nothing, registers no account and sends no broadcast; user must be
     * non-null whenever email is set.
     */
    public static void storeUserDetails(Context context, User user, String email, String password) {
        if (!TextUtils.isEmpty(email)) {
            // add account to account manager
            Account account = new Account(email, BuildConfig.ACCOUNT_TYPE);
            AccountManager am = AccountManager.get(context);
            // If the account already exists this call adds nothing, so setPassword below is what
            // keeps the stored password current.
            am.addAccountExplicitly(account, password, null);
            am.setPassword(account, password);

            // store useful info to preferences to avoid repeated retrievals of account details
            getEditor(context)
                    .putString("PREF_USER_NAME", user.getFullName())
                    .putString("PREF_USER_ID", String.valueOf(user.getUserId()))
                    .putString("PREF_USER_ROLE", user.getRole())
                    .putString("PREF_USER_MOBILE", user.getMobile())
                    .putString("PREF_USER_EMAIL", user.getEmail())
                    .putString("PREF_USER_LOGIN_ID", email)
                    .putBoolean("PREF_USER_IS_LOGGED_IN", true)
                    .putLong("PREF_LAST_LOGIN_TIME", System.currentTimeMillis())
                    .apply();

            // notify app user has logged in
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_LOGGED_IN));
            // Starts the inactivity window at login, so keepUserSession won't re-login for the
            // next 1440 seconds.
            setLastSessionCheckAsync(context);
        }
    }

    /**
     * For example counts 1, 6 and 11 give a remainder of 1 and ask, while 5 or 7 do not; a count
     * of 0 never asks.
     */
    public static boolean isNeedAsking(Context context) {
        // ask on the first enquiry of a cycle, then skip the remaining ones of that cycle
        return !isNotAskAgain(context) && !isUserLoggedIn(context)
                && (getEnquiryCount(context) % ASK_FOR_LOGIN_CYCLE == 1);
    }

    public static void reset(Context context) {
        setEnquiryCount(context, 0);
        setNotAskForLoginAgain(context, false);
    }

    /**
     * Logged-in users leave the count unchanged, which also keeps isNeedAsking false for them.
     */
    public static void increaseEnquiryCount(Context context) {
        if (!isUserLoggedIn(context)) {
            // only count enquiries of users who are not logged in
            setEnquiryCount(context, getEnquiryCount(context) + 1);
        }
    }

    public static void setNotAskAgain(Context context) {
        setNotAskForLoginAgain(context, true);
    }

    private static boolean isNotAskAgain(Context context) {
        return getNotAskForLoginAgain(context);
    }

    /**
     * Returns null when no language has been chosen yet.
     */
    public static String getDefaultLanguage(Context context) {
        return getSharedPreferences(context).getString("app.default.language", null);
    }

    /**
     * Get the default language for display, showing the Bahasa Indonesia code "in" as "id".
     *
     * @param context Context to use to get language
     * @return default preferred display language code
     */
    public static String getDisplayedDefaultLanguage(Context context) {
        String defaulted = getDefaultLanguage(context);

        // A null stored value falls through and is returned as null.
        return LOCALE_BAHASA.equalsIgnoreCase(defaulted)
                ? LOCALE_DISPLAY_BAHASA
                : defaulted;
    }

    public static void setDefaultLanguage(Context context, String languageCode) {
        getSharedPreferences(context).edit()
                .putString("app.default.language", languageCode)
                .apply();
    }

    /**
     * Perform a session check if it has been inactive for long enough. The time between calls will
     * be no less than {@link #MAX_INACTIVE_IN_SECONDS} because when the login API request
     * succeeds, it updates the last session check time.
     *
     * @param context        context
     * @param networkEnabled network to perform API
     */
    public static void keepUserSession(final Context context, final NetworkEnabled networkEnabled) {
        // The preference and AccountManager reads run in doInBackground, and the request is queued
        // in onPostExecute back on the main thread.
        new AsyncTask<Void, Void, Pair<String, String>>() {
            @Override
            protected Pair<String, String> doInBackground(Void... voids) {
                Pair<String, String> returnValue = null;
                // Converts the current time to seconds to match the stored check time; with no
                // check ever stored the value is 0, so the difference is large and the session
                // check runs.
                if (UserPreferenceUtil.isUserLoggedIn(context)
                        && (System.currentTimeMillis() / 1000 - getLastSessionCheck(context)
                        >= MAX_INACTIVE_IN_SECONDS)) {
                    String email = getUserLoginEmail(context);
                    Account account = new Account(email, BuildConfig.ACCOUNT_TYPE);
                    // Relies on the account name equalling PREF_USER_LOGIN_ID, as storeUserDetails
                    // set it.
                    String password = AccountManager.get(context).getPassword(account);

                    returnValue = Pair.create(email, password);
                }
                return returnValue;
            }

            @Override
            protected void onPostExecute(Pair<String, String> credentials) {
                if (credentials != null) {
                    // Only a successful response refreshes the check time; with a null error
                    // listener a failed login leaves it old, so the next call tries again.
                    networkEnabled.addNewSessionRequest(LoginRequest.createInstance(context,
                            credentials.first, credentials.second,
                            response -> setLastSessionCheckAsync(context), null));
                }
            }
        }.execute();
    }

    static String getUserEmail(Context context) {
        return getString(context, "PREF_USER_EMAIL");
    }

    /**
     * Seconds since the epoch, or 0 when never set.
     */
    static long getLastSessionCheck(Context context) {
        return getSharedPreferences(context).getLong("PREF_LAST_SESSION_CHECK", 0);
    }

    /**
     * Written with apply, so the value goes to memory at once and to disk in the background.
     */
    static void setLastSessionCheckAsync(Context context) {
        getSharedPreferences(context).edit()
                .putLong("PREF_LAST_SESSION_CHECK", System.currentTimeMillis() / 1000)
                .apply();
    }
}
