/*
 * Tests the transactions screen, which holds a sale and a rent TransactionsFragment found by the
 * tags "sale" and "rent". Each fragment draws its rows into a TableLayout whose first child is the
 * header row. The helpers open property 1001 directly, read one cell id from every data row, and
 * choose a filter option by its position in the menu dialog. The tests cover the first row order,
 * the floor and bedroom filters, sorting by header, and how a page that promises more data is
 * followed up and survives recreation.
 */
package com.dormefen.android.apps.ui.transactions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.Transactions;
import com.dormefen.android.apps.ui.listings.ListingDetailsActivity;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sale and rent transactions of a condo, with paging, floor and bedroom filters and sorting. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {
    private AppHost host;

    @Before
    public void setUp() {
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        host = new AppHost();
    }

    private TransactionsActivity open() {
        return (TransactionsActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(),
                TransactionsActivity.class).putExtra(TransactionsActivity.EXTRA_PROPERTY_ID, "1001"));
    }

    private static TransactionsFragment fragment(TransactionsActivity activity, String type) {
        return (TransactionsFragment) activity.getSupportFragmentManager().findFragmentByTag(type);
    }

    /** One cell of each data row (the header row left out). */
    private static List<String> column(TransactionsFragment fragment, int cell) {
        List<String> values = new ArrayList<>();
        TableLayout table = fragment.mTableLayout;
        // The loop starts at 1 because child 0 is the header. A row without the cell adds null, so
        // the list keeps one entry per row and a missing cell shows up in the comparison.
        for (int i = 1; i < table.getChildCount(); i++) {
            TextView view = table.getChildAt(i).findViewById(cell);
            values.add(view == null ? null : view.getText().toString());
        }
        return values;
    }

    private void chooseFilter(TransactionsActivity activity, int position) {
        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        host.pump();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position is passed as the item id too. For example, option 2 of the sale filter
        // leaves only #7-05.
        options.performItemClick(options.getChildAt(position), position, position);
        host.pump();
    }

    @Test
    public void listingShowsTheCondosSaleThenRentTransactions() {
        ListingDetailsActivity listing = (ListingDetailsActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(),
                ListingDetailsActivity.class).putExtra(ListingDetailsActivity.EXTRA_ID, "30001"));
        listing.findViewById(R.id.transactions).performClick();
        TransactionsActivity activity = host.waitFor(TransactionsActivity.class);

        assertEquals(Arrays.asList("#4-02", "#4-09", "#5-04", "#21-02", "#15-01", "#7-05", "#20-11", "#20-12"),
                column(fragment(activity, "sale"), R.id.transactions_unit));
        // The rent button shows the rent table; the view_switcher's current view id confirms this
        // below.
        activity.findViewById(R.id.buttonRent).performClick();
        host.pump();
        assertEquals(Arrays.asList("9,000,000", "13,000,000", "9,500,000", "19,600,000", "7,600,000", "7,800,000"),
                column(fragment(activity, "rent"), R.id.transactions_rent));
        assertEquals(R.id.transactions_rent, ((android.widget.ViewSwitcher) activity.findViewById(R.id.view_switcher))
                .getCurrentView().getId());
    }

    @Test
    public void saleFiltersByFloorAndRentByBedroomsWithoutStudio() {
        TransactionsActivity activity = open();
        // Sale option 2 keeps one of the sale rows, unit #7-05.
        chooseFilter(activity, 2);
        assertEquals(Arrays.asList("#7-05"), column(fragment(activity, "sale"), R.id.transactions_unit));

        activity.findViewById(R.id.buttonRent).performClick();
        host.pump();
        // For rent, the dialog offers 5 options, and option 2 keeps only the row with 2 bedrooms.
        chooseFilter(activity, 2);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(5, options.getAdapter().getCount());
        assertEquals(Arrays.asList("2"), column(fragment(activity, "rent"), R.id.transactions_bedrooms));
    }

    @Test
    public void headerSortsByItsColumnDescendingThenAscending() {
        TransactionsActivity activity = open();
        TransactionsFragment sale = fragment(activity, "sale");
        // The first click on the price header sorts descending, putting 3,767,000,000 on top. A
        // second click on the same header flips to ascending, putting 1,395,000,000 first.
        sale.mTableLayout.getChildAt(0).findViewById(R.id.transactions_price_title).performClick();
        host.pump();
        assertEquals("3,767,000,000", column(sale, R.id.transactions_price).get(0));
        sale.mTableLayout.getChildAt(0).findViewById(R.id.transactions_price_title).performClick();
        host.pump();
        assertEquals("1,395,000,000", column(sale, R.id.transactions_price).get(0));
    }

    @Test
    public void aPageWithMoreToComeAsksForTheNextPageNotTheFirstAgain() {
        TransactionsActivity activity = open();
        TransactionsFragment sale = fragment(activity, "sale");
        // reset is called first so the table shows only the hand-built page fed to onResponse.
        sale.reset();
        // Total 60 against page 1 with limit 50 means 60 > 1 × 50, so more rows remain and a
        // loading row follows the single data row.
        sale.onResponse(new Gson().fromJson("{\"metadata\":{\"total\":60,\"page\":1,\"limit\":50},"
                + "\"response\":[{\"unitNumber\":\"#1-01\"}]}", Transactions.class));
        // header, the row and a loading row for the next page
        assertEquals(3, sale.mTableLayout.getChildCount());

        // loadMore should request the page after the last one received, here page 2. Asking for
        // page 1 again would show #1-01 twice.
        sale.loadMore();
        host.pump();
        // page 2 of this condo is empty: the loading row goes, nothing is added
        assertEquals(Arrays.asList("#1-01"), column(sale, R.id.transactions_unit));

        // turning the device rebuilds the rows of every page loaded, not only of the last one
        host.stack.get(host.stack.size() - 1).recreate();
        host.pump();
        // host.current() is used because recreation replaces the activity and its fragments, so
        // the earlier references no longer show the live table.
        assertEquals(Arrays.asList("#1-01"), column(fragment((TransactionsActivity) host.current(), "sale"),
                R.id.transactions_unit));
    }
}
