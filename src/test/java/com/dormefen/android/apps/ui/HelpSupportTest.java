/*
 * Exercises the help and support screen with a fresh AppHost per test and English saved
 * beforehand. Helpers open the screen, open the feedback form and set its rating, fill and send
 * the form, and find the feedback the test server received by email address. The tests cover
 * several areas: sending feedback with high and low ratings, the form's validation and the web
 * pages with their URLs. They also cover the licence dialog, the rate link, Back while offline,
 * and the what's-new prompt. That prompt appears on exactly the fifth listing details launch and
 * can be reopened from the help screen.
 */
package com.dormefen.android.apps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.listings.ListingDetailsActivity;
import com.dormefen.android.apps.ui.login.FeedbackFragment;
import com.dormefen.android.apps.ui.login.FeedbackSuccessFragment;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Help and support, its web pages, licence, rate app, feedback and its prompt, what's new. */
@RunWith(RobolectricTestRunner.class)
public class HelpSupportTest {
    /**
     * Replaced in setUp before every test; server data reached through the static AppHost.server()
     * is not reset there, which is why lookups go by an email address each test uses only once.
     */
    private AppHost host;

    @Before
    public void setUp() {
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        host = new AppHost();
    }

    /**
     * Opens the help screen directly rather than through the drawer; the cast is needed for its
     * support fragment manager.
     */
    private FragmentActivity help() {
        return (FragmentActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), HelpSupportActivity.class));
    }

    /**
     * Opens the feedback form, finds it by the tag equal to its class name and sets its rating
     * bar; the rating decides the success page, as the tests show with 5 giving switcher child 1
     * and 2 giving child 0.
     */
    private FeedbackFragment feedback(FragmentActivity help, float rating) {
        help.findViewById(R.id.feedback).performClick();
        host.pump();
        FeedbackFragment form = (FeedbackFragment) help.getSupportFragmentManager()
                .findFragmentByTag(FeedbackFragment.class.getName());
        ((RatingBar) form.getView().findViewById(R.id.rating_bar)).setRating(rating);
        // Pumped again after the rating change, before the caller inspects the form, which the
        // first test then expects to be visible.
        host.pump();
        return form;
    }

    private static TextInputLayout field(FeedbackFragment form, int id) {
        return form.getView().findViewById(id);
    }

    /**
     * Fills all three fields, blank ones included, then presses send; any errors stay on the
     * TextInputLayouts for the caller to read.
     */
    private void send(FeedbackFragment form, String name, String email, String message) {
        field(form, R.id.feedbackName).getEditText().setText(name);
        field(form, R.id.feedbackEmail).getEditText().setText(email);
        field(form, R.id.etContent).getEditText().setText(message);
        form.getView().findViewById(R.id.btnSend).performClick();
        host.pump();
    }

    /**
     * Returns the first received feedback whose email matches exactly, or null when none does.
     */
    private static Map<String, String> sentBy(String email) {
        for (Map<String, String> sent : AppHost.server().getFeedback()) {
            if (email.equals(sent.get("email"))) {
                return sent;
            }
        }
        return null;
    }

    @Test
    public void drawerHelpSendsFeedbackAndAHighRatingOffersToRateTheApp() {
        host.launcher();
        host.waitFor(DashboardActivity.class).findViewById(R.id.drawer_help_support).performClick();
        FragmentActivity help = host.waitFor(HelpSupportActivity.class);
        // Rating 5 is the high-rating path: after sending, the success switcher shows child 1, the
        // page with the rate button.
        FeedbackFragment form = feedback(help, 5);
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.form).getVisibility());
        send(form, "Ann Lee", "ann.help@example.com", "Very handy");

        Map<String, String> sent = sentBy("ann.help@example.com");
        assertEquals("Ann Lee", sent.get("name"));
        assertEquals("Very handy", sent.get("message"));
        assertEquals("5", sent.get("rating"));
        Fragment success = help.getSupportFragmentManager().findFragmentByTag(FeedbackSuccessFragment.class.getName());
        assertEquals(1, ((ViewSwitcher) success.getView().findViewById(R.id.view_switcher)).getDisplayedChild());
        success.getView().findViewById(R.id.button_rate).performClick();
        host.pump();
        // The last recorded external intent must be the store link built from the app's package
        // name.
        assertEquals("market://details?id=" + help.getPackageName(),
                host.external.get(host.external.size() - 1).getDataString());
    }

    @Test
    public void feedbackIsSentOnlyWithNameValidEmailAndMessage() {
        FragmentActivity help = help();
        FeedbackFragment form = feedback(help, 2);
        // A single space counts as no name, and the empty email and message also fail, so all
        // three fields carry an error.
        send(form, " ", "", "");
        assertNotNull(field(form, R.id.feedbackName).getError());
        assertNotNull(field(form, R.id.feedbackEmail).getError());
        assertNotNull(field(form, R.id.etContent).getError());

        // With name and message present only the email error remains, and the address without a
        // domain never reaches the server.
        send(form, "Bo", "bo.help@", "Slow maps");
        assertNull(field(form, R.id.feedbackName).getError());
        assertNotNull(field(form, R.id.feedbackEmail).getError());
        assertNull(sentBy("bo.help@"));

        send(form, "Bo", "bo.help@example.com", "Slow maps");
        // The rating arrives as the string "2", and the success switcher stays on child 0, so no
        // rate offer is shown.
        assertEquals("2", sentBy("bo.help@example.com").get("rating"));
        Fragment success = help.getSupportFragmentManager().findFragmentByTag(FeedbackSuccessFragment.class.getName());
        assertEquals(0, ((ViewSwitcher) success.getView().findViewById(R.id.view_switcher)).getDisplayedChild());
    }

    @Test
    public void pagesOpenInTheWebScreenAndLicenceAndRateWork() {
        FragmentActivity help = help();
        // Each pair is a help row id and the string resource holding the URL its web screen must
        // load.
        int[][] pages = {{R.id.about_us, R.string.about_us_url}, {R.id.terms_of_use, R.string.termofservice_url},
                {R.id.privacy_policy, R.string.privacypolicy_url}};
        for (int[] page : pages) {
            help.findViewById(page[0]).performClick();
            Activity web = host.waitFor(WebActivity.class);
            // The loaded URL is read from the shadow of the first WebView found in the web
            // screen's view tree.
            assertEquals(help.getString(page[1]), shadowOf(find(web.getWindow().getDecorView())).getLastLoadedUrl());
            // The web screen is finished and pumped away before the next row is clicked, so each
            // waitFor meets the newly opened one.
            web.finish();
            host.pump();
        }

        help.findViewById(R.id.license).performClick();
        host.pump();
        // The licence text is read from the most recently shown dialog.
        TextView licence = ShadowDialog.getLatestDialog().findViewById(R.id.license_text);
        assertTrue(licence.getText().toString().startsWith("This app uses the following open-source libraries."));

        help.findViewById(R.id.rate).performClick();
        host.pump();
        assertEquals("market://details?id=" + help.getPackageName(),
                host.external.get(host.external.size() - 1).getDataString());

        // offline the web screen shows no page, and Back still leaves it
        shadowOf((ConnectivityManager) help.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        help.findViewById(R.id.about_us).performClick();
        Activity web = host.waitFor(WebActivity.class);
        // A full key press, down then up, is dispatched; isFinishing is checked because finish
        // only marks the activity rather than destroying it at once.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }

    /**
     * Depth-first search returning the first WebView under the view, or null; a non-group view
     * ends the loop at once through the instanceof check in its condition.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = find(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    @Test
    public void fifthDetailsScreenPromptsWithWhatsNewOnceAndTheDrawerShowsIt() {
        // Six launches of the same listing: the prompt must be present on launch 5 only, so launch
        // 4 shows it is not early and launch 6 that it does not repeat.
        for (int launch = 1; launch <= 6; launch++) {
            FragmentActivity listing = (FragmentActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(),
                    ListingDetailsActivity.class).putExtra(ListingDetailsActivity.EXTRA_ID, "30001"));
            boolean prompted = listing.getSupportFragmentManager()
                    .findFragmentByTag(WhatsNewFragment.class.getName()) != null;
            // The message carries the launch number so a failure names the launch that broke the
            // rule.
            assertEquals("launch " + launch, launch == 5, prompted);
            listing.finish();
            host.pump();
        }

        FragmentActivity help = help();
        help.findViewById(R.id.drawer_whats_new).performClick();
        host.pump();
        WhatsNewFragment whatsNew = (WhatsNewFragment) help.getSupportFragmentManager()
                .findFragmentByTag(WhatsNewFragment.class.getName());
        // The expected title text contains the app's version string, so this assertion changes
        // whenever that version does.
        assertEquals("What's new in 2.116.2", ((TextView) whatsNew.getView().findViewById(R.id.title)).getText().toString());
        whatsNew.getView().findViewById(R.id.no_thanks).performClick();
        host.pump();
        // Tapping no thanks removes the fragment, so isAdded turns false.
        assertFalse(whatsNew.isAdded());
    }
}
