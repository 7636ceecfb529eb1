/*
 * Static helpers used across the app: snackbar and toast feedback, a shared OkHttp client setup
 * with a disk cache, persistent cookies and configurable timeouts, device capability checks,
 * locale enforcement, and the app-version check. In the version check, extractAppVersion pulls a
 * version out of store page HTML. handleVersionCheckResponse then compares it with the running
 * version through compareAppVersion and records the result and the check date in shared
 * preferences. isLatestVersion later only reads that stored flag, and getLastVersionCheckInDays
 * reads the stored date to decide how a failed check is treated.
 */
package com.dormefen.android.apps.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.eldelor.android.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.http.ForceCacheInterceptor;
import com.dormefen.android.apps.http.PersistentCookieStore;
import com.dormefen.android.apps.models.AppVersion;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cache;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

public class BaseAppUtils {

    /**
     * Matches a div whose itemprop attribute is softwareVersion, allowing whitespace and other
     * attributes, and captures its text up to the next tag in group 1.
     */
    private static final String APP_STORE_VERSION_SELECTOR_REGEX = "<\\s*div[^>]*" +
            "itemprop\\s*=\\s*\"\\s*softwareVersion\\s*\"[^>]*>" +
            "([^<]*)<\\s*/\\s*div[^>]*>";

    /**
     * If the last successful check is fewer than this many days old, a failed version check still
     * marks the app as up to date.
     */
    private static final int TIME_DIFFERENCE_DAYS = 14;

    /**
     * Subdirectory of the app cache dir that holds the HTTP response cache.
     */
    private static final String CACHE_DIR_RESPONSE = "okhttp3";

    /**
     * Passes a zero retry resource and a null listener, so the snackbar never gets an action.
     */
    public static void showSnackbar(final View containerView,
                                    @StringRes final int resId) {
        showSnackbar(containerView, resId, 0, null);
    }

    public static void showSnackbar(
            final View containerView,
            @StringRes final int resId,
            @StringRes final int retryResId,
            final View.OnClickListener retryListener
    ) {
        // A null container is ignored without error. The action text is tinted with the accent
        // color either way, but an action is added only when the retry resource is nonzero and a
        // listener is given.
        if (containerView != null) {
            Snackbar snackbar = Snackbar.make(containerView, resId, Snackbar.LENGTH_LONG)
                    .setActionTextColor(ContextCompat.getColor(containerView.getContext(), R.color.accent_blue_light));
            if (retryResId != 0 && retryListener != null) {
                snackbar.setAction(retryResId, retryListener);
            }
            snackbar.show();
        }
    }

    public static void showToast(final Context context,
                                 final String message) {
        if (context != null) {
            // A null or empty message falls back to the generic try-again string, so any non-null
            // context always gets a toast.
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context,
                        context.getString(R.string.ANDROID_ERROR_PLS_TRY_AGAIN),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void showToast(final Context context,
                                 final int resId) {
        if (context != null) {
            BaseAppUtils.showToast(context, context.getString(resId));
        }
    }

    public static OkHttpClient createOkHttpClient(final Context context) {
        return okHttpClientBuilder(context).build();
    }

    public static OkHttpClient.Builder okHttpClientBuilder(final Context context) {
        // Cookies are stored through PersistentCookieStore and accepted only when the legacy API
        // host ends with the cookie's domain, so cookies from other hosts are rejected.
        String host = ServerConfig.getLegacyApiHost();
        CookieManager cookieManager = new CookieManager(
                new PersistentCookieStore(context.getApplicationContext()),
                (uri, cookie) -> host.endsWith(cookie.getDomain()));

        // 50L * 1024L * 1024L is 52,428,800 bytes, a 50 MiB cache. ForceCacheInterceptor is a
        // network interceptor, so it sees network responses before they are cached. The logging
        // interceptor is an application interceptor and runs once per call.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(new Cache(
                        new File(context.getApplicationContext().getCacheDir(), CACHE_DIR_RESPONSE),
                        50L * 1024L * 1024L))
                .addNetworkInterceptor(new ForceCacheInterceptor())
                .addInterceptor(new LogUtils.HttpLoggingInterceptor())
                .cookieJar(new JavaNetCookieJar(cookieManager));

        long timeout = ServerConfig.getTimeout(context.getApplicationContext());
        // A negative configured timeout keeps OkHttp's defaults. Zero or above is applied in
        // seconds to connect, read and write alike, and in OkHttp zero means no timeout.
        if (timeout >= 0) {
            builder.connectTimeout(timeout, TimeUnit.SECONDS);
            builder.readTimeout(timeout, TimeUnit.SECONDS);
            builder.writeTimeout(timeout, TimeUnit.SECONDS);
        }
        return builder;
    }

    public static boolean canMakeCall(final Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        int phoneType = telMgr.getPhoneType();
        // False only with no phone radio, or with a GSM radio and no SIM. For example, a CDMA
        // device without a SIM still returns true.
        return (phoneType != TelephonyManager.PHONE_TYPE_NONE
                && !(phoneType == TelephonyManager.PHONE_TYPE_GSM
                && simState == TelephonyManager.SIM_STATE_ABSENT));
    }

    public static boolean isIntentAvailable(final Context context,
                                            final String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // Queries with a bare action and no data or type. The result is true when at least one
        // activity in the default category handles it.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Makes a main activity which will clear all other activities on the
     * application stack.
     *
     * @param intent Intent to be converted into main activity.
     *
     * @return Intent object.
     */
    public static Intent makeMainActivity(final Intent intent) {
        // setFlags replaces any flags the caller set earlier. addFlags then layers clear-task and
        // task-on-home on top, so the launch starts a fresh task above the home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        }
        return intent;
    }

    /**
     * Returns the version summary string.
     *
     * @param context Context.
     *
     * @return Summary.
     */
    public String getBuildVersionSummary(final IContext context) {
        // Returns an empty string, not null, when the context has no version. Otherwise the
        // version is put into the app_display_version format.
        String summary = "";
        String version = context.getVersion();
        if (version != null) {
            String versionFormat = context.getString(R.string.app_display_version);
            summary = String.format(versionFormat, version);
        }
        return summary;
    }

    /**
     * Retrieves the boolean of whether the current app is of latest version.
     *
     * @param context Context.
     *
     * @return Latest version or not.
     */
    public static boolean isLatestVersion(final Context context) {
        // Reads the flag last written by handleVersionCheckResponse and does not contact the
        // server.
        return BaseSharedPreferencesUtil.getIsLatestAppVersion(context);
    }

    /**
     * Compares the app version with server version.
     *
     * @param appVersion App version.
     * @param serverVersion Version from server.
     *
     * @return True if the app version is equals or greater than server version. False otherwise.
     */
    public static boolean compareAppVersion(@NonNull final String appVersion,
                                            @NonNull final String serverVersion) {
        AppVersion currentVersion;
        AppVersion latestVersion;
        // Any string that AppVersion rejects with these exceptions, including null despite the
        // annotations, gives false, so an unparsable version counts as outdated. Equal versions
        // count as latest because the test is >= 0.
        try {
            currentVersion = new AppVersion(appVersion);
            latestVersion = new AppVersion(serverVersion);
        } catch (NullPointerException | IllegalArgumentException e) {
            return false;
        }
        return currentVersion.compareTo(latestVersion) >= 0;
    }

    /**
     * Redirects to playstore from the current app.
     *
     * @param appContext Context.
     */
    public static void goToPlayStore(final IContext appContext) {
        goToPlayStore(appContext, appContext.getPackageName());
    }

    /**
     * Redirects to playstore for specified app.
     *
     * @param appContext Context.
     * @param packageName package name.
     */
    public static void goToPlayStore(final IContext appContext, final String packageName) {
        try {
            // Tries the playstore_uri format first. If no activity handles it, it starts the
            // playstore_url format instead. That fallback call is not caught, so an exception
            // there goes to the caller.
            appContext.getAndroidContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    appContext.getAndroidContext().getString(R.string.playstore_uri, packageName))));
        } catch (ActivityNotFoundException anfe) {
            appContext.getAndroidContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    appContext.getAndroidContext().getString(R.string.playstore_url, packageName))));
        }
    }

    public static void enforceApplicationLocale(final Context context,
                                                @Nullable final String enforceLocale) {
        // A null or empty value leaves the locale alone. Only the language is compared, ignoring
        // case, so "EN" against a current "en_US" changes nothing. On a mismatch, both the JVM
        // default and the resources configuration switch to a language-only locale.
        if (!TextUtils.isEmpty(enforceLocale)) {
            Configuration configuration = context.getResources().getConfiguration();
            if (!configuration.locale.getLanguage().equalsIgnoreCase(enforceLocale)) {
                Locale locale = new Locale(enforceLocale);
                Locale.setDefault(locale);
                configuration.locale = locale;
                context.getResources().updateConfiguration(
                        configuration,
                        context.getResources().getDisplayMetrics());
            }
        }
    }

    /**
     * Gets the CountryName from CountryCode.
     *
     * @param countryCode Country Code.
     */
    public String getCountryName(@Nullable final String countryCode) {
        // Null or empty codes give null. The code is uppercased with Locale.ROOT so default-locale
        // case rules can't change it; for example, "sg" becomes "SG". The name comes back in the
        // default locale's language.
        if (TextUtils.isEmpty(countryCode)) {
            return null;
        } else {
            Locale locale = new Locale("", countryCode.toUpperCase(Locale.ROOT));
            return locale.getDisplayCountry();
        }
    }

    /**
     * Checks if telephone services are enabled for the device.
     */
    public boolean isTelephoneServicesEnabled(final Context context) {
        // Uses an empty tel: URI for the dial intent. The result is true when any activity
        // resolves it.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        if (callIntent.resolveActivity(context.getPackageManager()) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if SMS messaging is enabled on this device.
     */
    public boolean isSMSEnabled(final Context context) {
        // Uses an empty sms: URI for a view intent. The result is true when any activity resolves
        // it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Extracts {@link AppVersion} from html response.
     */
    public static AppVersion extractAppVersion(final String versionHtml) throws IOException {
        String parsedVersion = "";
        // Only the first matching div is used, and its text is trimmed. If nothing matches, the
        // initial value goes through the same validity check, so both a missing and a malformed
        // version raise IOException with the parsed text.
        Matcher matcher = Pattern.compile(APP_STORE_VERSION_SELECTOR_REGEX).matcher(versionHtml);
        if (matcher.find()) {
            parsedVersion = matcher.group(1).trim();
        }

        if (!AppVersion.isValid(parsedVersion)) {
            throw new IOException("Invalid parsed version: " + parsedVersion);
        }

        return new AppVersion(parsedVersion);
    }

    protected static void handleVersionCheckResponse(final IContext context,
                                                     final AppVersion appVersion) throws IOException {
        Context applicationContext = context.getAndroidContext();
        // A valid version refreshes the check date before the comparison result is stored, so the
        // 14-day window below restarts from each successful check.
        if (appVersion.isValid()) {
            BaseSharedPreferencesUtil.updateLastAppVersionCheckDate(applicationContext);
            boolean isLatestVersion =
                    BaseAppUtils.compareAppVersion(context.getVersion(), appVersion.getVersionString());

            BaseSharedPreferencesUtil.setIsLatestAppVersion(context.getAndroidContext(),
                    isLatestVersion);
        } else {
            // should not show update message since time difference between last check is within
            // the specify duration
            boolean shouldCancelUpdateMessage = (
                    getLastVersionCheckInDays(applicationContext) < TIME_DIFFERENCE_DAYS
            );

            BaseSharedPreferencesUtil.setIsLatestAppVersion(context.getAndroidContext(),
                    shouldCancelUpdateMessage);

            // The preference is written before the rethrow, so the caller gets the IOException but
            // the flag is already updated. An invalid version with no cause returns normally.
            Throwable cause = appVersion.getInvalidException();
            if (cause != null) {
                throw new IOException(cause);
            }
        }
    }

    private static long getLastVersionCheckInDays(final Context context) {
        long lastCheckedInMilis = BaseSharedPreferencesUtil.getLastAppVersionCheckDate(context);
        long currentTimeInMillis = System.currentTimeMillis();
        long timeDifferenceInMillis = currentTimeInMillis - lastCheckedInMilis;
        // The conversion truncates, so 13 days and 23 hours counts as 13 days.
        return TimeUnit.DAYS.convert(timeDifferenceInMillis, TimeUnit.MILLISECONDS);
    }
}
