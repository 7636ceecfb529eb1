/*
 * Drives the dashboard's navigation drawer under Robolectric on a fixed phone-sized configuration.
 * A shared helper saves English and launches to the dashboard. The first test clicks each drawer
 * row in turn and reads the next started intent from the dashboard's shadow. It checks the target
 * class and, for rows that need an account, that the popup opens on the login fragment. The second
 * test picks a language in the selection dialog and waits for the splash to restart with the
 * language-change extra. It then checks the recreated dashboard's saved language, locale and
 * texts.
 */
package com.dormefen.android.apps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.agents.AgentCategoryActivity;
import com.dormefen.android.apps.ui.condo.AutoSuggestActivity;
import com.dormefen.android.apps.ui.login.LoginFragment;
import com.dormefen.android.apps.ui.mortgage.MortgageCalculatorActivity;
import com.dormefen.android.apps.ui.newprojects.NewProjectsListActivity;
import com.dormefen.android.apps.ui.news.NewsActivity;
import com.dormefen.android.apps.ui.overseas.OverseasPropertyListActivity;
import com.dormefen.android.apps.ui.search.CommercialSearchActivity;
import com.dormefen.android.apps.ui.search.PropertySearchActivity;
import com.dormefen.android.apps.ui.settings.LanguageSelectionDialogFragment;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** The drawer's rows start their screens; its language row restarts the splash in that language. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerTest {

    /**
     * Saves English before launching so the start goes straight to the dashboard rather than the
     * language list; each test passes in its own host.
     */
    private Activity dashboard(AppHost host) {
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        host.launcher();
        return host.waitFor(DashboardActivity.class);
    }

    @Test
    public void rowsStartTheirScreensAndLoginFirstWhenLoggedOut() {
        Activity dashboard = dashboard(new AppHost());
        // Each row pairs a drawer view id with the activity class its click must start; the last
        // three all expect PopUpActivity because this test runs logged out.
        Object[][] rows = {
                {R.id.drawer_residential, PropertySearchActivity.class},
                {R.id.drawer_condo_directory, AutoSuggestActivity.class},
                {R.id.drawer_new_projects, NewProjectsListActivity.class},
                {R.id.drawer_commercial, CommercialSearchActivity.class},
                {R.id.drawer_overseas_properties, OverseasPropertyListActivity.class},
                {R.id.drawer_property_news, NewsActivity.class},
                {R.id.drawer_calculator, MortgageCalculatorActivity.class},
                {R.id.drawer_find_agent, AgentCategoryActivity.class},
                {R.id.drawer_help_support, HelpSupportActivity.class},
                {R.id.drawer_login, PopUpActivity.class},
                {R.id.drawer_view_shortlist, PopUpActivity.class},
                {R.id.drawer_saved_searches, PopUpActivity.class},
        };
        for (Object[] row : rows) {
            dashboard.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each row is checked against
            // its own click; the for-result queue is drained too and its value ignored, keeping
            // both queues in step row by row.
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            shadowOf(dashboard).getNextStartedActivityForResult();
            // The row's resource entry name becomes the assertion message, so a failure names the
            // drawer row that went wrong.
            String name = dashboard.getResources().getResourceEntryName((Integer) row[0]);
            assertNotNull(name, started);
            assertEquals(name, ((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            // Rows that lead to the popup must also ask it, through the initial-fragment extra, to
            // open on the login fragment.
            if (row[1] == PopUpActivity.class) {
                assertEquals(name, LoginFragment.class.getName(), started.getStringExtra(PopUpActivity.EXTRA_INITIAL_FRAGMENT));
            }
        }
    }

    @Test
    public void languageRowRestartsSplashInThatLanguage() throws InterruptedException {
        AppHost host = new AppHost();
        Activity dashboard = dashboard(host);
        dashboard.findViewById(R.id.drawer_change_language).performClick();
        host.pump();
        // The dialog is found by the tag equal to its class name; child 1 of the radio group is
        // the second choice, which the later checks expect to be the code "in".
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) dashboard).getSupportFragmentManager()
                .findFragmentByTag(LanguageSelectionDialogFragment.class.getName());
        RadioGroup choices = dialog.getView().findViewById(R.id.radio_group);
        choices.getChildAt(1).performClick();
        dialog.getView().findViewById(R.id.ok_button).performClick();

        // The restart may come later than the click, so the loop idles the main looper and peeks
        // the application's started-activity queue up to 400 times with a 10 ms sleep, about four
        // seconds at most, stopping once an intent appears; peeking does not remove it.
        Intent restart = null;
        for (int i = 0; i < 400 && restart == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            restart = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(restart);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The extra marks this start as a language change rather than a fresh launch.
        assertTrue(restart.getBooleanExtra(BaseSplashActivity.EXTRA_LANGUAGE_CHANGE, false));

        Activity again = host.waitFor(DashboardActivity.class);
        // assertNotSame proves the dashboard was recreated rather than the old instance kept.
        assertNotSame(dashboard, again);
        assertEquals("in", UserPreferenceUtil.getDefaultLanguage(again));
        // The expected code comes from new Locale("in").getLanguage() rather than a literal, since
        // Java normalises the old and new codes for this language differently across runtimes.
        assertEquals(new Locale("in").getLanguage(), again.getResources().getConfiguration().locale.getLanguage());
        assertTrue(AppHost.visibleTexts(again).toString(), AppHost.visibleTexts(again).contains("Temukan rumah Anda"));
    }
}
