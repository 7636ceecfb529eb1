/*
 * Checks that a VIEW intent using the app's custom scheme, carrying the browsable category and
 * limited to the app's own package, ends on the listing details screen showing that listing's
 * title.
 */
package com.dormefen.android.apps.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.ui.listings.ListingDetailsActivity;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A link from outside opens its screen through the splash. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Test
    public void listingLinkOpensListingThroughSplash() {
        // English is saved first so the start skips the language list and can run on to the linked
        // screen.
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        AppHost host = new AppHost();
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("obrolio://listing/id/30001"))
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        ListingDetailsActivity details = host.waitFor(ListingDetailsActivity.class);
        // The full list of visible texts is the failure message, so a mismatch shows what the
        // screen held instead.
        assertTrue(AppHost.visibleTexts(details).toString(),
                AppHost.visibleTexts(details).toString().contains("Kemang Park Residence 1 BR"));
    }
}
