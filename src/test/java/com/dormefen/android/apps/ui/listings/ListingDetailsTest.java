/*
 * Opens listing 30001 for sale through ListingScreens and checks what its details screen shows and
 * where its links go. One test reads the texts, the trend chart and the recorded view event, then
 * returns to the dashboard's recommendations. The other opens the photo showcase, the video,
 * sharing and three linked screens in turn, closing each and pumping before the next.
 */
package com.dormefen.android.apps.ui.listings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.ui.ListingsActivity;
import com.dormefen.android.apps.ui.mortgage.MortgageCalculatorActivity;
import com.dormefen.android.apps.ui.photos.MediaPlayerActivity;
import com.dormefen.android.apps.ui.photos.ShowcaseImagePagerActivity;
import com.dormefen.android.apps.ui.transactions.TransactionsActivity;
import com.dormefen.android.apps.widget.TrendsChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Both tests start their own AppHost, so each one begins with a fresh launch.
 */
@RunWith(RobolectricTestRunner.class)
public class ListingDetailsTest {

    @Test
    public void showsTheListingAndRecordsTheView() {
        AppHost host = new AppHost();
        // The "SALE" type asks for the sale form of the listing, whose price is "Rp 1,36 M".
        ListingDetailsActivity details = ListingScreens.openListing(host, "30001", "SALE");

        List<String> texts = AppHost.visibleTexts(details);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Kemang Park Residence 1 BR", "Rp 1,36 M",
                "Jl. Mampang Raya No. 125, Mampang Prapatan, Jakarta Selatan, DKI Jakarta", "36 m² (built-up)",
                "Apartemen & Kondominium", "Sauna", "Andi Wijaya", "Mortgage", "20% down payment, 20 year loan at 8.5%",
                "Price trend in Jakarta Selatan", "Senayan Sky Tower 2 BR")));
        assertTrue(texts.toString(), texts.contains("Kondominium di Mampang Prapatan, Jakarta Selatan, DKI Jakarta. "
                + "Dekat MRT dan pusat perbelanjaan."));
        TrendsChart chart = details.findViewById(R.id.trends_chart);
        // The price trend chart holds two data sets.
        assertEquals(2, chart.getData().getDataSetCount());
        // the month axis names each point's own month: 650 months after January 1970 is March 2024
        assertEquals("Mar 24", chart.getXAxis().getValueFormatter().getFormattedValue(650, chart.getXAxis()));

        // OR-accumulates over every recorded click event, so one listing-view event for 30001 is
        // enough.
        boolean viewTracked = false;
        for (Map<String, String> event : AppHost.server().getClickEvents()) {
            viewTracked |= "listing-view".equals(event.get("event_type")) && "30001".equals(event.get("listing_id"));
        }
        assertTrue(viewTracked);

        // back on the dashboard, the recommendations follow the listing just viewed
        details.finish();
        // pump returns the activity now in front, which after finish should be the dashboard.
        Activity dashboard = host.pump();
        assertTrue(String.valueOf(dashboard), dashboard instanceof DashboardActivity);
        assertTrue(AppHost.visibleTexts(dashboard).contains("Recommended for you"));
        assertTrue(AppHost.visibleTexts(dashboard).contains("Senayan Sky Tower 2 BR"));
    }

    @Test
    public void photosVideoShareAndLinksOpen() {
        AppHost host = new AppHost();
        ListingDetailsActivity details = ListingScreens.openListing(host, "30001", "SALE");

        // The slider is looked up before the showcase opens, because its page is changed after the
        // showcase closes.
        ViewPager slider = details.findViewById(R.id.photos_pager);
        details.findViewById(R.id.original_image).performClick();
        ShowcaseImagePagerActivity showcase = host.waitFor(ShowcaseImagePagerActivity.class);
        ViewPager pager = showcase.findViewById(R.id.pager);
        // The showcase pager has 7 pages, and moving it to page 3 takes effect after a pump.
        assertEquals(7, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        host.pump();
        assertEquals(3, pager.getCurrentItem());
        showcase.finish();
        host.pump();

        // the last page of the slider is the listing's video
        slider.setCurrentItem(6, false);
        host.pump();
        // A ViewPager also keeps neighbouring pages as children, so the loop clicks the image of
        // whichever child shows its play icon rather than a fixed index.
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (slider.getChildAt(i).findViewById(R.id.play).getVisibility() == android.view.View.VISIBLE) {
                slider.getChildAt(i).findViewById(R.id.original_image).performClick();
            }
        }
        MediaPlayerActivity player = host.waitFor(MediaPlayerActivity.class);
        // The player gets the media as a string extra whose path contains the listing id.
        assertTrue(player.getIntent().getStringExtra(MediaPlayerActivity.EXTRA_MEDIA).contains("/web/video/30001"));
        player.finish();
        host.pump();

        shadowOf(details).clickMenuItem(R.id.menu_share);
        host.pump();
        // The last intent sent outside the app carries the share intent in EXTRA_INTENT, as a
        // chooser does, so the inner intent is checked.
        Intent share = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("30001"));

        // Each link must open its screen; finishing it and pumping returns to the details screen
        // before the next click.
        ListingScreens.click(details, "View transactions");
        host.waitFor(TransactionsActivity.class).finish();
        host.pump();
        ListingScreens.click(details, "Other properties in this development");
        host.waitFor(ListingsActivity.class).finish();
        host.pump();
        details.findViewById(R.id.mortgage_calculator).performClick();
        host.waitFor(MortgageCalculatorActivity.class);
    }
}
