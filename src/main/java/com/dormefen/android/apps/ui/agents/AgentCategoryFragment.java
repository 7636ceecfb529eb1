/*
 * Lists reference-data categories from the content provider and routes a tapped row either to a
 * deeper category screen or to an agent list. onCreate sets mCategory from the arguments, and
 * onActivityCreated then binds a cursor adapter and starts a loader that filters reference data by
 * that category. A tap reads the row's abbreviation, description and parent, then checks the
 * multi-level category map. A match reopens AgentCategoryActivity with the mapped key, a combined
 * title and a URL template; otherwise AgentListActivity receives a URL built from the template.
 * Top-level screens also offer a search box whose submitted text becomes an agent search URL.
 */
package com.dormefen.android.apps.ui.agents;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.AgentInfoUtils;
import com.dormefen.android.apps.util.InvalidResourceException;
import com.dormefen.android.apps.util.LogUtils;
import com.dormefen.android.sqlite.BaseContract;

import java.util.Map;

public class AgentCategoryFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	private static final String TAG = AgentCategoryFragment.class.getSimpleName();

	public static final String EXTRA_CATEGORY = "referenceDataToBeLoaded";
	public static final String EXTRA_TITLE = "titleToBeLoaded";
	public static final String EXTRA_URL = "encodedUrl";

	protected String mCategory;
	private String mTitle;
	private String mEncodedUrl;
	private CursorAdapter mAdapter;

	private SearchView mSearchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		Bundle args = getArguments();

		if (args != null && args.containsKey(EXTRA_CATEGORY)) {
			mCategory = args.getString(EXTRA_CATEGORY);
		}
		// A missing or empty category argument falls back to the root category type, so the first
		// screen needs no extras.
		if (TextUtils.isEmpty(mCategory)) {
			mCategory = "RD_AGENT_CATEGORY";
		}
		// The title is taken only when it is non-empty; it is shown now and kept to prefix the
		// titles of deeper screens.
		if (args != null && args.containsKey(EXTRA_TITLE) && !TextUtils.isEmpty(args.getString(EXTRA_TITLE))) {
			mTitle = args.getString(EXTRA_TITLE);
			getActivity().setTitle(mTitle);
		}
		// A non-empty URL template from a parent screen takes precedence over each row's parent
		// column in gotoAgentList.
		if (args != null && args.containsKey(EXTRA_URL) && !TextUtils.isEmpty(args.getString(EXTRA_URL))) {
			mEncodedUrl = args.getString(EXTRA_URL);
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setCacheColorHint(0);

		// The adapter starts with no cursor, and onLoadFinished supplies one. Only the description
		// column is shown, in text1.
		mAdapter = new SimpleCursorAdapter(
				getActivity(),
				R.layout.agent_category_item,
				null,	// no initial cursor
				new String[] { "description" },
				new int[] { android.R.id.text1 },
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
		);

		setListAdapter(mAdapter);
		// The args are null because onCreateLoader reads mCategory directly.
		getLoaderManager().initLoader(CategoryLoader._TOKEN_CATEGORY, null,	this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// For a cursor adapter the item is the cursor moved to the clicked row, so the reads below
		// come from that row.
		final Cursor mCursor = (Cursor) l.getItemAtPosition(position);
		final String code = mCursor.getString(mCursor
				.getColumnIndexOrThrow("abbreviation"));
		final String desc = mCursor.getString(mCursor
				.getColumnIndexOrThrow("description"));
		final String path = mCursor.getString(mCursor
				.getColumnIndexOrThrow("parent"));
		LogUtils.v(TAG, "onListItemClick: code[" + code + "] path["	+ path + "] desc[" + desc + "]");
		Map<String, String> categories = null;
		// If the category map cannot be loaded, the tap is logged and nothing opens.
		try {
			categories = AgentInfoUtils.getMultiLevelAgentCategories(getActivity());
		} catch (InvalidResourceException ie) {
			LogUtils.e(TAG, ie.getMessage());
			return;
		}
		handleCategory(code, desc, path, categories);
	}

	/**
	 * Codes found as keys in the map have subcategories, and other codes are leaves that open the
	 * agent list. For example, code X mapped to key Y reopens this screen loading
	 * reference_data_type Y.
	 */
	protected void handleCategory(String code, String desc, String path,
			Map<String, String> categories) {
		if (categories.containsKey(code)) {
			gotoSubCategory(categories.get(code), path, desc);
		} else {
			gotoAgentList(code, path, desc);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The search menu is added only on top-level screens, matching the activity's
		// drawer-indicator rule.
		if (!AgentInfoUtils.isSubCategory(mCategory)) {
			inflater.inflate(R.menu.menu_agent_search, menu);
			MenuItem searchItem = menu.findItem(R.id.action_agent_search);
			mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			mSearchView.setOnQueryTextListener(this);
			mSearchView.setOnCloseListener(this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null projection returns all columns. The single selection argument is mCategory, and
		// rows come back in ascending sort_order.
		return new CursorLoader(
				getActivity(),
				BaseContract.ReferenceData.CONTENT_URI,
				// Specify the columns to return.
				null,
				// Specify the search criteria.
				"reference_data_type=?",
				// Specify the search parameters.
				new String[] { mCategory },
				// Specify how to sort the resulting Cursor
				"sort_order ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor does not close the old cursor, because the loader owns and closes it.
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Returning false leaves typing to the SearchView's default handling, so a search happens
		// only on submit.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The query is trimmed, runs of whitespace collapse to single spaces, and the result is
		// percent-encoded before it fills the search URL format. For example, "  red   hill "
		// becomes "red%20hill".
		String searchTerm = query.trim();
		LogUtils.v(TAG, "searchTerm:" + searchTerm);
		searchTerm = Uri.encode(searchTerm.replaceAll("\\s+", " "));
		LogUtils.v(TAG, "searchTerm:" + searchTerm);
		String url = String.format(
				getString(R.string.API_AGENT_SEARCH), searchTerm);
		// The display text is only trimmed, not collapsed or encoded.
		goToSearchAgentListActivity(url, query.trim());
		return true;
	}

	@Override
	public boolean onClose() {
		// When the close button is pressed while text is present, the query is cleared and the
		// close is consumed. With no text, the default close proceeds.
		if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
			mSearchView.setQuery(null, true);
			return true;
		}
		return false;
	}

	private void goToSearchAgentListActivity(String url, String searchTerm) {
		Bundle bundle = new Bundle();
		bundle.putString(AgentListActivity.EXTRA_URL, url);
		bundle.putString(AgentListActivity.EXTRA_QUERY, searchTerm);
		Intent intent = new Intent(getActivity(), AgentListActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void gotoAgentList(final String code, final String path,
			final String desc) {
		// The endpoint is a format template whose placeholder takes the row code. For example,
		// "list/%s" with code "A1" gives "list/A1".
		final String endpoint = !TextUtils.isEmpty(mEncodedUrl)? mEncodedUrl : path;
		final String url = String.format(endpoint, code);
		Bundle bundle = new Bundle();
		bundle.putString(AgentListActivity.EXTRA_URL, url);
		bundle.putString(AgentListActivity.EXTRA_CATEGORY, desc);
		Intent intent = new Intent(getActivity(), AgentListActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The row's parent value becomes the child screen's URL template, and the mapped key becomes
	 * its category.
	 */
	private void gotoSubCategory(String key, String encodedUrl, String desc) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, key);
		bundle.putString(EXTRA_TITLE, generateListTitle(desc));
		bundle.putString(EXTRA_URL, encodedUrl);
		Intent intent = new Intent(getActivity(), AgentCategoryActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Nested screens join the current title and the tapped description through a formatted string,
	 * while a screen without a title uses the description alone.
	 */
	private String generateListTitle(String desc) {
		if (!TextUtils.isEmpty(mTitle)) {
			return getString(R.string.agent_category_title, mTitle, desc);
		} else {
			return desc;
		}
	}

	/**
	 * Holds the loader id passed to initLoader.
	 */
	private interface CategoryLoader {
		int _TOKEN_CATEGORY = 49;
	}
}
