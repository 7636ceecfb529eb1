/*
 * Runs the residential search form end to end, finding views by their visible text. click climbs
 * from the matching TextView to the nearest clickable ancestor, clickItem and clickRow choose a
 * row from a dialog's list, and titles reads the result titles after forcing a layout. The form is
 * filled and searched, and sorting by highest price must reverse the two results. The location is
 * then chosen again from the recent entries, and the same search must give the same titles. The
 * configuration service runs first, before the form is opened.
 */
package com.dormefen.android.apps.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.service.ConfigDataService;
import com.dormefen.android.apps.ui.listings.SearchResultActivity;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.dormefen.android.apps.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A person fills the residential search form (apartments and condos, sale, Jakarta
 * Pusat from the autosuggest, up to Rp 3 M, 2 or 3 bedrooms), searches and sorts the results.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertySearchFlowTest {

    @Test
    public void formToSortedResults() {
        AppHost host = new AppHost();
        Context app = RuntimeEnvironment.getApplication();
        UserPreferenceUtil.setDefaultLanguage(app, "en");
        // what the splash does before the dashboard: pg_config and the reference data
        app.startService(new Intent(ConfigDataService.ACTION_LOAD_CONFIGURATION, null, app, ConfigDataService.class));
        host.pump();
        Activity form = host.launch(new Intent(app, PropertySearchActivity.class));

        click(form, "Property type");
        clickItem(host, "Apartemen & Kondominium");
        click(form, "Price");
        host.pump();
        NumberPicker to = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_to);
        // The picker is set by index, so the position of the Rp 3 M label among its displayed
        // values is looked up.
        to.setValue(Arrays.asList(to.getDisplayedValues()).indexOf("Rp 3 M"), true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        host.pump();
        // Tapping 2 and then 3 selects both bedroom counts.
        click(form, "2");
        click(form, "3");
        form.findViewById(R.id.search_location).performClick();
        host.pump();
        Dialog location = ShadowDialog.getLatestDialog();
        ((EditText) location.findViewById(R.id.edit_text)).setText("Jakarta Pusat");
        // Advancing the main looper's clock by one second lets work posted with a delay after
        // typing run before the suggestion list is searched.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        host.pump();
        clickRow((ListView) location.findViewById(R.id.list_view), "Jakarta Pusat");
        host.pump();
        List<String> texts = AppHost.visibleTexts(form);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Jakarta Pusat", "Apartemen & Kondominium")));

        form.findViewById(R.id.btnSearch).performClick();
        SearchResultActivity results = host.waitFor(SearchResultActivity.class);
        List<String> found = titles(results);
        // These two listings are the only matches for all the chosen filters, shown in the list's
        // order before any sorting.
        assertEquals(Arrays.asList("Apartemen Strategis Kemayoran", "Menteng Heritage Suites 3 BR"), found);

        click(results, "Sort");
        clickItem(host, "Highest price");
        // Highest price swaps them, so Menteng Heritage Suites is the pricier of the two.
        assertEquals(Arrays.asList("Menteng Heritage Suites 3 BR", "Apartemen Strategis Kemayoran"), titles(results));

        // the same location again, from the recent list
        results.finish();
        host.pump();
        form.findViewById(R.id.search_location).performClick();
        host.pump();
        location = ShadowDialog.getLatestDialog();
        ((EditText) location.findViewById(R.id.edit_text)).setText("");
        host.pump();
        ListView recents = (ListView) location.findViewById(R.id.list_view);
        assertTrue(recents.getAdapter().getItem(1) instanceof AutoSuggestAdapter.RecentItem);
        clickRow(recents, "Jakarta Pusat");
        host.pump();
        form.findViewById(R.id.btnSearch).performClick();
        // A search from the recent entry must give the same titles, in the same order, as the
        // first search before it was sorted.
        assertEquals(found, titles(host.waitFor(SearchResultActivity.class)));
    }

    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue(text + " not in " + AppHost.visibleTexts(activity), view != null);
        // A visible text often sits inside a clickable row or button, so the loop climbs parents
        // until one accepts clicks.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static void clickItem(AppHost host, String text) {
        host.pump();
        clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), text);
        host.pump();
    }

    static void clickRow(ListView list, String text) {
        // A measure spec of 0 means UNSPECIFIED, and the layout then uses a fixed size. Rows are
        // built through the adapter's getView rather than read from the list's children, so rows
        // outside the laid-out area can still match.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                // The freshly built row, its position and the adapter's id are what the list's
                // OnItemClickListener receives.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    static View find(View view, String text) {
        // Hidden subtrees are skipped, so text in a gone or invisible view never matches. The
        // search is depth-first and returns the first match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the CharSequence directly, so styled text matches its
        // plain content.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Listing titles shown in the results list, in order. */
    static List<String> titles(Activity activity) {
        // The results RecyclerView is looked up inside list_container and given the same large
        // layout as firstRow, so its rows exist as children. Children without a listing_title are
        // skipped.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_container).findViewById(R.id.result_item_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.listing_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
