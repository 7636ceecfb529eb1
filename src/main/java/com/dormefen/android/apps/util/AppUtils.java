/*
 * Static helpers that build absolute web URLs, turn taps outside an EditText into a focus-loss
 * notification, check for Wi-Fi, switch the app language and query the Play Store listing for the
 * latest version. The language change writes preferences in a background task and calls back when
 * it finishes. The version check queues a request on the caller's network context and reports
 * failures to Gurulytics.
 */
package com.dormefen.android.apps.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.http.GsonRequest;
import com.dormefen.android.apps.http.PlayStoreVersionRequest;
import com.dormefen.android.apps.models.AppVersion;
import com.dormefen.android.apps.ui.NetworkEnabled;
import com.obrolio.android.analytics.Gurulytics;

import java.io.IOException;

public class AppUtils extends BaseAppUtils {

    /**
     * Turns a relative URL to a fully qualified URL string. Inserts web host in front of the relative URL
     * to make it fully qualified.
     *
     * @param relativeUrl   URL relative to web host. (e.g. '/share?id=1080A2428')
     * @return Absolute URL string to web page. (e.g. 'http://www.example/share?id=1080A2428')
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        // A null URL is returned as null, so callers can pass optional links.
        if (relativeUrl == null) {
            return null;
        }

        StringBuilder url = new StringBuilder();
        url.append(ServerConfig.getWebHost());

        // Safety logic - in case someone forgets the leading slash
        if (!relativeUrl.startsWith("/")) {
            url.append("/");
        }

        url.append(relativeUrl);

        return url.toString();
    }
    
    /**
     * Converts touch-up events outside an EditText view into a lost-focus event
     * for its focus change listener.
     * 
     * @param event       - motion event
     * @param currentView - the affected view
     */
    public static void dispatchTouchEvent(MotionEvent event, View currentView) {
        // Only EditText views are handled; any other view is ignored.
        if (currentView instanceof EditText) {
            int scrcoords[] = new int[2];
            currentView.getLocationOnScreen(scrcoords);
            // Raw coordinates are screen-based, so subtracting the view's screen position makes
            // them view-relative; e.g. for a view at x 100 with width 300, a raw tap at x 450
            // becomes 350, which lies past the width and so counts as outside.
            float x = event.getRawX() - scrcoords[0];
            float y = event.getRawY() - scrcoords[1];
            
            if (event.getAction() == MotionEvent.ACTION_UP 
            && (x < 0 || x > (currentView.getRight() - currentView.getLeft()) 
            || y < 0 || y > (currentView.getBottom() - currentView.getTop()))
            && currentView.getOnFocusChangeListener() != null) {
                // The listener is called directly; the view's actual focus state is not changed.
                currentView.getOnFocusChangeListener().onFocusChange(currentView, false);
            }
        }
    }
    
    public static void enableStrictMode() {
    }

    public static boolean isOnWiFi(Context context) {
        // True only for an active network that is connected or connecting and of Wi-Fi type; with
        // no active network the result is false.
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
            .getActiveNetworkInfo();
        return activeNetwork != null
            && activeNetwork.isConnectedOrConnecting()
            && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public interface LanguageChangeListener {
        void onLanguageChanged();
    }

    public static void changeLanguage(final Context context, final String language, final LanguageChangeListener listener) {
        // The locale is applied at once on the calling thread, before the preference writes begin.
        enforceApplicationLocale(context, language);
        
        final SharedPreferences.Editor editor = SharedPreferencesUtil.getEditor(context);
        final SharedPreferences.Editor syncEditor = SyncPreferencesUtil.getEditor(context);
        new AsyncTask<Void, Void, Void>() {
            
            @Override
            protected Void doInBackground(Void... params) {
                // Stores the new language and removes the initial-launch and reference-data flags;
                // commit blocks, so this runs off the main thread.
                editor.putString("app.default.language", language)
                      .remove("app.initial.launch")
                      .remove("PREF_IS_REFERNCE_DB_DATA_LOADED")
                      .commit();
                
                // Wipes every sync preference, not only selected keys.
                syncEditor.clear().commit();
                
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread after both commits, so listener must be
                // non-null and may touch the UI.
                listener.onLanguageChanged();
            }
        }.execute();
    }
    
    public static void checkLatestVersion(IContext context, NetworkEnabled networkEnabledContext) {
    	// The Play Store URL comes from a string resource formatted with the package name. The
    	// success handler reports an IOException to Gurulytics instead of throwing it, and Volley
    	// errors are reported through the application instance.
    	GsonRequest<AppVersion> request = new PlayStoreVersionRequest(
    			context.getAndroidContext().getString(R.string.playstore_url, context.getPackageName()), 
    			(response) -> {
                    try {
                        handleVersionCheckResponse(context, response);
                    } catch (IOException e) {
                        Gurulytics.getInstance(context.getAndroidContext()).trackException(e);
                    }
                }, 
    			(volleyError) -> Gurulytics.getInstance(ObroLioApplication.getInstance()).trackException(volleyError));
    	networkEnabledContext.addNewRequest(request);
    }
}
