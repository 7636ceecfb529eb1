/*
 * Walks the agent directory from the drawer through the category list, then regions, a region's
 * agent list, an agent's details and that agent's rental listings. It separately searches agents
 * by name and checks the licence-number helper. Helpers tap a list row by its text, find the first
 * RecyclerView in a view tree, and run a name search by calling the category fragment's query
 * handler directly. Each test gets a fresh AppHost with English saved.
 */
package com.dormefen.android.apps.ui.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.ui.ListingsActivity;
import com.dormefen.android.apps.util.AgentInfoUtils;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Agent directory: categories from the reference data, regions, search by name, agent details. */
@RunWith(RobolectricTestRunner.class)
public class AgentDirectoryTest {
    private AppHost host;

    @Before
    public void setUp() {
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        host = new AppHost();
    }

    /**
     * Finds the row whose text1 equals the text exactly and clicks it with its position and item
     * id, returning what host.pump() yields, which callers use as the newly shown screen; no match
     * throws an AssertionError naming the text.
     */
    private Activity tapRow(Activity activity, String text) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(
                    ((android.widget.TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return host.pump();
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search returning the first RecyclerView under the view, or null when there is
     * none.
     */
    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void agentOfARegionFromTheDrawer() {
        host.launcher();
        host.waitFor(DashboardActivity.class).findViewById(R.id.drawer_find_agent).performClick();
        Activity categories = host.waitFor(AgentCategoryActivity.class);
        assertTrue(AppHost.visibleTexts(categories).containsAll(List.of("Agen Unggulan", "Agen per Provinsi")));
        Activity regions = tapRow(categories, "Agen per Provinsi");
        // Choosing a category opens another instance of the same category activity, now listing
        // regions.
        assertTrue(regions instanceof AgentCategoryActivity && regions != categories);
        assertTrue(AppHost.visibleTexts(regions).containsAll(List.of("DKI Jakarta", "Bali")));

        Activity agents = tapRow(regions, "DKI Jakarta");
        assertTrue(agents instanceof AgentListActivity);
        assertTrue(AppHost.visibleTexts(agents).toString(), AppHost.visibleTexts(agents).contains("5 agents"));
        // Clicks the first agent row of the first list found anywhere in the window.
        recycler(agents.getWindow().getDecorView()).getChildAt(0).performClick();

        NewAgentDetailsActivity details = host.waitFor(NewAgentDetailsActivity.class);
        List<String> texts = AppHost.visibleTexts(details);
        assertTrue(texts.toString(), texts.containsAll(List.of("Andi Wijaya", "Griya Utama Realty",
                "AG-31000 / AREBI-0701", "Call", "Units for sale", "Units for rent")));
        // The value shown right after the "Units for rent" label must be 3, matching the three
        // results the rental list then reports.
        assertEquals("3", texts.get(texts.indexOf("Units for rent") + 1));
        details.findViewById(R.id.container_for_rent).performClick();
        Activity listings = host.waitFor(ListingsActivity.class);
        assertTrue(AppHost.visibleTexts(listings).contains("3 results"));
    }

    /**
     * Opens the category screen directly and submits the query to each AgentCategoryFragment
     * found, bypassing the search view, then returns the agent list's visible texts.
     */
    private List<String> search(String query) {
        Activity categories = host.launch(new Intent(RuntimeEnvironment.getApplication(), AgentCategoryActivity.class));
        for (Fragment f : ((FragmentActivity) categories).getSupportFragmentManager().getFragments()) {
            if (f instanceof AgentCategoryFragment) {
                ((AgentCategoryFragment) f).onQueryTextSubmit(query);
            }
        }
        return AppHost.visibleTexts(host.waitFor(AgentListActivity.class));
    }

    @Test
    public void searchByNameKeepsTheWordsAndTellsWhenNobodyMatches() {
        // Extra spaces around and between the words still find the agent, and a single match uses
        // the singular "1 agent".
        List<String> found = search("  citra   lestari ");
        assertTrue(found.toString(), found.containsAll(List.of("1 agent", "Citra Lestari")));
        // The first result list is closed so the second search begins from a fresh category
        // screen.
        host.current().finish();
        host.pump();
        List<String> none = search("nobody");
        // An empty result echoes the query in quotes.
        assertTrue(none.toString(), none.contains("No agents found for \"nobody\""));
    }

    @Test
    public void licenceNumbersJoin() {
        // The parts join with " / "; a null first part leaves "/ C2", and an empty second part
        // drops the separator.
        assertEquals("L1 / C2", AgentInfoUtils.getLicenseNumber("L1", "C2"));
        assertEquals("/ C2", AgentInfoUtils.getLicenseNumber(null, "C2"));
        assertEquals("L1", AgentInfoUtils.getLicenseNumber("L1", ""));
    }
}
