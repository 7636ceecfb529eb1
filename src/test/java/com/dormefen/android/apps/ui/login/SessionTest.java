package com.dormefen.android.apps.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.http.AlertRequest;
import com.dormefen.android.apps.http.PersistentCookieStore;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.ui.savedproperties.SavedPropertiesActivity;
import com.dormefen.android.apps.util.BaseSharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/** The legacy session: GuruActivity's silent re-login and the cookie store across a restart. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    static String session(Application app) {
        for (HttpCookie c : new PersistentCookieStore(app).getCookies()) {
            if (c.getName().equals("SESSIONID")) {
                return c.getValue();
            }
        }
        return null;
    }

    @Test
    public void guruActivityLogsInAgainOnlyAfterAWhile() {
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        // Typed in another case than the server's copy: the silent login uses the email as typed.
        DashboardActivity dashboard = LoginTest.loginFromDrawer(host, "Demo@Example.com", "password");
        SharedPreferences prefs = BaseSharedPreferencesUtil.getSharedPreferences(app);
        new PersistentCookieStore(app).removeAll();

        // Just logged in: opening a screen does not log in again.
        host.launch(new Intent(dashboard, SavedPropertiesActivity.class)).finish();
        host.pump();
        assertNull(session(app));

        // 24 minutes later the next screen logs in silently with the account's password.
        prefs.edit().putLong("PREF_LAST_SESSION_CHECK", System.currentTimeMillis() / 1000 - 1440).apply();
        host.launch(new Intent(dashboard, SavedPropertiesActivity.class));
        assertTrue(session(app) != null);
        assertTrue(prefs.getLong("PREF_LAST_SESSION_CHECK", 0) > System.currentTimeMillis() / 1000 - 60);
        new PersistentCookieStore(app).removeAll();
    }

    @Test
    public void cookieStoreSurvivesARestart() throws Exception {
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        DashboardActivity dashboard = LoginTest.loginFromDrawer(host, "demo@example.com", "password");
        String session = session(app);
        assertNotEquals(null, session);

        // A new process: the static store is gone, only the preferences remain.
        Field store = PersistentCookieStore.class.getDeclaredField("sStore");
        store.setAccessible(true);
        store.set(null, null);
        assertEquals(session, session(app));

        List<Object> answers = new ArrayList<>();
        dashboard.addNewSessionRequest(AlertRequest.createGetRequest(dashboard, answers::add, answers::add));
        host.pump();
        assertTrue(answers.toString(), answers.get(0) instanceof List);
        new PersistentCookieStore(app).removeAll();
    }
}
