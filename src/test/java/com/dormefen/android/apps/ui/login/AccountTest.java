/*
 * Covers account flows through the login pop-up: registering and then logging in, field and server
 * errors in the login, register and forgot-password forms, adding an account from system settings
 * through the app's bound authenticator service, and removing the account from outside. The
 * helpers open the pop-up from the dashboard drawer, click and pump, and read a field's error
 * text. Several tests also check the test server's user list and the AccountManager's accounts of
 * TYPE.
 */
package com.dormefen.android.apps.ui.login;

import static com.dormefen.android.apps.ui.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.ui.PopUpActivity;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Register, forgot password, field rules, the authenticator's route and removed accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Account type the app stores its accounts under and that the authenticator is asked for.
     */
    private static final String TYPE = "com.eldelor.android.consumer.id";

    /**
     * Returns null when the field shows no error, so assertNull and assertNotNull can test for
     * one.
     */
    static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static Activity openLogin(AppHost host) {
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        host.launcher();
        host.waitFor(DashboardActivity.class).findViewById(R.id.drawer_login).performClick();
        // The login forms live in PopUpActivity; later clicks swap the form inside this same
        // activity.
        return host.waitFor(PopUpActivity.class);
    }

    static Activity click(AppHost host, Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns the activity in front after pumping, so callers can follow a switch to another
        // screen.
        return host.pump();
    }

    @Test
    public void registersThenLogsIn() {
        AppHost host = new AppHost();
        // A nanoTime email keeps each registration new on a server that persists users across
        // runs.
        String email = "reg" + System.nanoTime() + "@example.com";
        Activity popup = click(host, openLogin(host), R.id.btnCreateAccount);
        type(popup, R.id.etFirstName, "Ana");
        type(popup, R.id.etLastName, "Baru Sekali");
        type(popup, R.id.etEmail, email);
        type(popup, R.id.etPhone, "+628123456789");
        type(popup, R.id.etPassword, "secret1");
        click(host, popup, R.id.btnRegister);
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
        // The server holds a user with this email, showing the registration reached it.
        assertTrue(AppHost.server().getUsers().stream().anyMatch(u -> email.equals(u.get("email"))));

        // After registering, the pop-up is back on the login form.
        assertNotNull(popup.findViewById(R.id.btnLogin));
        type(popup, R.id.etEmail, email);
        type(popup, R.id.etPassword, "secret1");
        popup.findViewById(R.id.btnLogin).performClick();
        DashboardActivity dashboard = host.waitFor(DashboardActivity.class);
        assertEquals("Ana Baru Sekali", ((TextView) dashboard.findViewById(R.id.username)).getText().toString());
        // Logging in adds exactly one account of TYPE.
        assertEquals(1, AccountManager.get(dashboard).getAccountsByType(TYPE).length);
    }

    @Test
    public void fieldRulesAndServerErrors() {
        AppHost host = new AppHost();
        Activity popup = openLogin(host);
        // A whitespace-only email counts as missing, the same as an empty one.
        type(popup, R.id.etEmail, "  ");
        type(popup, R.id.etPassword, "");
        click(host, popup, R.id.btnLogin);
        assertEquals("Please enter an email address", error(popup, R.id.etEmail));
        assertEquals("Please enter a password", error(popup, R.id.etPassword));

        type(popup, R.id.etEmail, "demo@example.com");
        type(popup, R.id.etPassword, "wrong");
        click(host, popup, R.id.btnLogin);
        assertEquals("Invalid e-mail or password", ShadowToast.getTextOfLatestToast());
        // After the failed login the app keeps no logged-in user.
        assertFalse(UserPreferenceUtil.isUserLoggedIn(popup));

        click(host, popup, R.id.btnCreateAccount);
        // The user count is taken before the invalid form is sent, so the check below shows no
        // user was created.
        int users = AppHost.server().getUsers().size();
        type(popup, R.id.etFirstName, "");
        type(popup, R.id.etLastName, "");
        type(popup, R.id.etEmail, "someone@example");
        type(popup, R.id.etPhone, "0812-345");
        // Five characters is too short, while "secret1" with seven passed above.
        type(popup, R.id.etPassword, "12345");
        click(host, popup, R.id.btnRegister);
        assertEquals("Please enter a valid email address", error(popup, R.id.etEmail));
        assertNotNull(error(popup, R.id.etFirstName));
        assertNotNull(error(popup, R.id.etLastName));
        assertEquals("Please enter a valid phone number", error(popup, R.id.etPhone));
        assertEquals("Your password is not long enough", error(popup, R.id.etPassword));
        assertEquals(users, AppHost.server().getUsers().size());

        click(host, popup, R.id.linkLogin);
        click(host, popup, R.id.btnForgetPassword);
        click(host, popup, R.id.btnSend);
        assertEquals("Please enter your email address", error(popup, R.id.etEmail));
        // "nobody@" fails the email check on the client before anything is sent.
        type(popup, R.id.etEmail, "nobody@");
        click(host, popup, R.id.btnSend);
        assertEquals("Please enter a valid email address", error(popup, R.id.etEmail));
        type(popup, R.id.etEmail, "nobody" + System.nanoTime() + "@example.com");
        click(host, popup, R.id.btnSend);
        assertEquals("No account with this e-mail address", ShadowToast.getTextOfLatestToast());
        type(popup, R.id.etEmail, "demo@example.com");
        click(host, popup, R.id.btnSend);
        // A known email gets the reset toast and returns the pop-up to the login form.
        assertEquals("A new password has been sent to your email.", ShadowToast.getTextOfLatestToast());
        assertNotNull(popup.findViewById(R.id.btnLogin));
    }

    /** Adding an account from the system settings: the bound authenticator opens the login pop-up. */
    @Test
    public void authenticatorOpensLoginAndReportsTheAccount() throws Exception {
        AppHost host = new AppHost();
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Binding to the authenticator requires this permission.
        org.robolectric.Shadows.shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // Finds the authenticator service in this package by its action, then creates it and
        // binds, as the system does.
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
        Class<? extends android.app.Service> type = Class.forName(info.serviceInfo.name).asSubclass(android.app.Service.class);
        android.os.IBinder binder = Robolectric.buildService(type, bind).create().get().onBind(bind);

        List<Bundle> results = new ArrayList<>();
        // The response interface is hidden from apps, so a dynamic proxy implements it and
        // collects each onResult bundle in order; every call returns null.
        Class<?> responseType = Class.forName("android.accounts.IAccountAuthenticatorResponse");
        Object response = Proxy.newProxyInstance(responseType.getClassLoader(), new Class<?>[]{responseType},
                (proxy, method, args) -> {
                    if (method.getName().equals("onResult")) {
                        results.add((Bundle) args[0]);
                    }
                    return null;
                });
        // addAccount is called reflectively on the returned binder; its first result carries the
        // login intent under KEY_INTENT.
        binder.getClass().getMethod("addAccount", responseType, String.class, String.class, String[].class, Bundle.class)
                .invoke(binder, response, TYPE, null, null, new Bundle());
        Intent login = results.get(0).getParcelable(AccountManager.KEY_INTENT);

        Activity popup = host.launch(login);
        type(popup, R.id.etEmail, "demo@example.com");
        type(popup, R.id.etPassword, "password");
        click(host, popup, R.id.btnLogin);
        // A successful login finishes the pop-up and sends a second result with the account's name
        // and TYPE.
        assertTrue(popup.isDestroyed());
        assertEquals("demo@example.com", results.get(1).getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(TYPE, results.get(1).getString(AccountManager.KEY_ACCOUNT_TYPE));
        assertEquals(1, AccountManager.get(app).getAccountsByType(TYPE).length);
    }

    /** Another app (the system settings) removes the account: the app forgets the user and restarts. */
    @Test
    public void accountRemovedOutsideResetsPreferences() {
        AppHost host = new AppHost();
        DashboardActivity dashboard = LoginTest.loginFromDrawer(host, "demo@example.com", "password");
        assertTrue(UserPreferenceUtil.isUserLoggedIn(dashboard));
        // Removes the account the way another app would; pumping lets the app react to the change.
        AccountManager.get(RuntimeEnvironment.getApplication())
                .removeAccountExplicitly(new Account("demo@example.com", TYPE));
        host.pump();
        assertFalse(UserPreferenceUtil.isUserLoggedIn(dashboard));
        assertNull(UserPreferenceUtil.getUserId(dashboard));
        assertNull(UserPreferenceUtil.getUserLoginEmail(dashboard));
        // The app starts over from its launcher (the splash hands on to a new dashboard).
        assertTrue(host.current() instanceof DashboardActivity && host.current() != dashboard);
    }
}
