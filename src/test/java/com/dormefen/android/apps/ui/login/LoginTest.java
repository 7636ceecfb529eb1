/*
 * Drives the real sign-in flow under Robolectric: the static helpers type into a TextInputLayout
 * and walk from the launcher through the drawer's login popup back to the dashboard, and the test
 * then checks what that login stored before logging out again. SessionTest calls loginFromDrawer
 * too, so both classes depend on its steps and on the dashboard it returns.
 */
package com.dormefen.android.apps.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.ui.PopUpActivity;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Log in from the dashboard's drawer as the seed user, then log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Casts the view to TextInputLayout, so the id must name such a layout; the text goes into the
     * EditText inside it.
     */
    public static void type(Activity a, int id, String text) {
        ((TextInputLayout) a.findViewById(id)).getEditText().setText(text);
    }

    /** From the launcher to the dashboard, then through the drawer's login row. */
    public static DashboardActivity loginFromDrawer(AppHost host, String email, String password) {
        // English is set before the launcher starts, so every screen the helper walks through is
        // created with it.
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        host.launcher();
        DashboardActivity dashboard = host.waitFor(DashboardActivity.class);
        dashboard.findViewById(R.id.drawer_login).performClick();
        Activity popup = host.waitFor(PopUpActivity.class);
        type(popup, R.id.etEmail, email);
        type(popup, R.id.etPassword, password);
        popup.findViewById(R.id.btnLogin).performClick();
        // Returns the dashboard the host hands back after the login button, so callers can read
        // the logged-in state from it.
        return host.waitFor(DashboardActivity.class);
    }

    @Test
    public void logsInAndOutFromTheDrawer() {
        AppHost host = new AppHost();
        DashboardActivity dashboard = loginFromDrawer(host, "demo@example.com", "password");
        AccountManager am = AccountManager.get(dashboard);
        Account[] accounts = am.getAccountsByType("com.eldelor.android.consumer.id");
        // The login stores the email and password as an account of this type, and exactly one such
        // account must exist.
        assertEquals(1, accounts.length);
        assertEquals("demo@example.com", accounts[0].name);
        assertEquals("password", am.getPassword(accounts[0]));
        assertTrue(UserPreferenceUtil.isUserLoggedIn(dashboard));
        assertEquals("1001", UserPreferenceUtil.getUserId(dashboard));
        assertEquals("Demo User", ((TextView) dashboard.findViewById(R.id.username)).getText().toString());

        dashboard.findViewById(R.id.drawer_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button queued before the preferences are read back.
        host.pump();
        assertFalse(UserPreferenceUtil.isUserLoggedIn(dashboard));
        assertEquals(null, UserPreferenceUtil.getUserName(dashboard));
    }
}
