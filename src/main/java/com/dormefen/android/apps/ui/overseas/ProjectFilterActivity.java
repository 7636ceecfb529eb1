/*
 * Lets the user build a set of project search filters and hands them back to the calling screen as
 * a ProjectCriteria result. onCreate reads the overseas flag and the starting criteria, then
 * setupWidgets attaches a choice dialog to each SearchCriteriaWidget. Picking an option goes
 * through the setSelection overloads, which update the shared mProjectCriteria, refresh the widget
 * label and log an analytics save event. District options come from a CursorLoader that filters
 * reference data by the current region code and is restarted whenever the region changes. The
 * search button returns the criteria with RESULT_OK and closes the screen.
 */
package com.dormefen.android.apps.ui.overseas;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.DeveloperProjectFilter;
import com.dormefen.android.apps.models.IDeveloperProjectFilter;
import com.dormefen.android.apps.models.ProjectCriteria;
import com.dormefen.android.apps.models.ReferenceData;
import com.dormefen.android.apps.models.ReferenceDataArrayList;
import com.dormefen.android.apps.models.SimpleTrackable;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.ui.search.DialogSpinner;
import com.dormefen.android.apps.ui.search.SingleDialogSpinner;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.ReferenceDataUtil;
import com.dormefen.android.apps.widget.SearchCriteriaWidget;
import com.dormefen.android.sqlite.BaseContract;

import java.util.ArrayList;
import java.util.List;

/**
 * mProjectCriteria is the one mutable state that every widget reads from and writes to; it is kept
 * across recreation and returned to the caller.
 */
public class ProjectFilterActivity extends GuruActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * The same loader id serves the first district query and every restart after a region change,
	 * so a restart replaces the earlier query.
	 */
	private static final int LOADER_DISTRICT = 0;
	private static final String STATE_PROJECT_CRITERIA = "state:projectCriteria";

	public static final String EXTRA_OVERSEAS = ProjectFilterActivity.class.getName() + ".EXTRA_OVERSEAS";
	public static final String EXTRA_FILTER_OPTIONS = ProjectFilterActivity.class.getName() + ".EXTRA_FILTER_OPTIONS";
	public static final String EXTRA_CRITERIA = ProjectFilterActivity.class.getName() + ".EXTRA_CRITERIA";

	/**
	 * Chooses between the country layout and the region, price and district layout, and also picks
	 * the analytics object and owner type.
	 */
	boolean mIsOverseas;
	/**
	 * Stays false unless setupDistrictSpinner runs with the resource flag on, so region changes
	 * skip the district reset when no spinner was built.
	 */
	private boolean mDistrictEnabled;
	/**
	 * Assigned only when district is enabled, so it must be guarded by mDistrictEnabled before
	 * use.
	 */
	private DialogSpinner mDistrictSpinner;
	ProjectCriteria mProjectCriteria;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsOverseas = getIntent().getBooleanExtra(EXTRA_OVERSEAS, false);
		setContentView(R.layout.project_filter_activity);

		// Set up the toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Show home as up, with the title.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

		// Saved state wins over the intent extra so edits survive recreation; if both give null,
		// default criteria are used.
		if ( savedInstanceState == null ) {
			mProjectCriteria = getIntent().getParcelableExtra(EXTRA_CRITERIA);
		}
		else {
			mProjectCriteria = savedInstanceState.getParcelable(STATE_PROJECT_CRITERIA);
		}
		if ( mProjectCriteria == null ) {
			mProjectCriteria = new ProjectCriteria(this);
		}
		// Must run after mIsOverseas and mProjectCriteria are set, because every widget label and
		// choice list depends on them.
		setupWidgets();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_reset, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		final int itemId = item.getItemId();
		// Replacing the criteria and rerunning setupWidgets rewrites every label, reattaches the
		// listeners and, in region mode, rebuilds the district spinner and restarts its loader.
		if ( itemId == R.id.action_reset ) {
			// Reset the criteria and widgets.
			mProjectCriteria = new ProjectCriteria(this);
			setupWidgets();
			// Log reset event
			Analytics.Builder.createInstance(new SimpleTrackable() {

				@Override
				public Trackable.ObjectType getTrackedObjectType() {
					return mIsOverseas ? Trackable.ObjectType.overseas : Trackable.ObjectType.project;
				}

			}).addAnalyticsEvent(getTrackableContext(), Analytics.Event.reset).send(this);
			handled = true;
		}

		// Items other than reset, such as home-as-up, go to the superclass.
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_PROJECT_CRITERIA, mProjectCriteria);
	}

	@Override
	public ViewGroup getContentView() {
		return (ViewGroup) findViewById(R.id.content_frame);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// Selects district rows whose parent is the current region code, sorted case-insensitively
		// by description; an empty or null region is passed as "" rather than null.
		return new CursorLoader(this, BaseContract.ReferenceData.CONTENT_URI, DialogSpinner.LOADER_PROJECTION, "reference_data_type=? AND parent=?", new String[]{"RD_DISTRICT_CODE",
				TextUtils.isEmpty(mProjectCriteria.getRegionCode()) ? "" : mProjectCriteria.getRegionCode()}, "description COLLATE NOCASE ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The spinner takes the new cursor each time the district query finishes, including after
		// restarts.
		mDistrictSpinner.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void setupWidgets() {
		// Overseas mode labels the first widget as country and hides district and price, so only
		// country, property type and top year stay visible.
		if ( mIsOverseas ) {
			((SearchCriteriaWidget) findViewById(R.id.filter_options)).setLabel(getString(R.string.lst_country));
			setupWidget(R.id.filter_options, "RD_DEVELOPER_COUNTRY_CODE");
			findViewById(R.id.district).setVisibility(View.GONE);
			findViewById(R.id.price).setVisibility(View.GONE);
		}
		else {
			((SearchCriteriaWidget) findViewById(R.id.filter_options)).setLabel(getString(R.string.region));
			setupWidget(R.id.filter_options, "RD_DEVELOPER_REGION_CODE");
			setupWidget(R.id.price, "RD_DEVELOPER_MIN_PRICE");
			setupDistrictSpinner();
		}
		// These two filters are shown in both modes.
		setupWidget(R.id.property_type, "RD_DEVELOPER_PROPERTY_TYPE");
		setupWidget(R.id.top_year, "RD_DEVELOPER_TOP_YEAR");

		// Setting up search button.
		findViewById(R.id.search_button).setOnClickListener(view -> {
			// Return the criteria to the calling activity.
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_CRITERIA, mProjectCriteria));
			finish();
		});
	}

	private void setupDistrictSpinner() {
		// A boolean resource decides whether the district filter appears at all.
		mDistrictEnabled = getResources().getBoolean(R.bool.new_projects_district_enabled);
		if ( !mDistrictEnabled ) {
			findViewById(R.id.district).setVisibility(View.GONE);
		}
		else {
			// The map starts with the current district code and label; the change listener reads
			// entry 0 of this same map to store the choice.
			ArrayMap<String, String> selection = new ArrayMap<>();
			selection.put(mProjectCriteria.getDistrictCode(), mProjectCriteria.getDistrictCodeLabel());
			mDistrictSpinner = new SingleDialogSpinner(getAlertDialogBuilder(), findViewById(R.id.district), R.string.OVERSEAS_FILTERS_SHOW_ALL, R.string.district, selection);
			// Store the chosen district and track it.
			mDistrictSpinner.setSelectionChangeListener(() -> {
				mProjectCriteria.setDistrictCode(selection.keyAt(0), selection.valueAt(0));
				trackCriteria("RD_DEVELOPER_DISTRICT_CODE");
			});
			// restartLoader, not initLoader, so a rebuild after reset queries with the current
			// region instead of reusing an earlier result.
			getSupportLoaderManager().restartLoader(LOADER_DISTRICT, null, this);
		}
	}

	/**
	 * Shows the current label first, then attaches choices. Country and region options come from
	 * the intent; other types load asynchronously from reference data, so their click listener is
	 * set only once the callback runs.
	 */
	private void setupWidget(int viewId, String dataType) {
		final SearchCriteriaWidget criteria = (SearchCriteriaWidget) findViewById(viewId);
		setSelection(criteria, dataType);

		switch ( dataType ) {
		case "RD_DEVELOPER_COUNTRY_CODE":
		case "RD_DEVELOPER_REGION_CODE":
			ArrayList<IDeveloperProjectFilter> filterOptions = getIntent().getParcelableArrayListExtra(EXTRA_FILTER_OPTIONS);
			// Capacity is size + 1 for the leading "show all" entry, whose code is null.
			List<IDeveloperProjectFilter> items = new ArrayList<>(filterOptions.size() + 1);
			items.add(new DeveloperProjectFilter(getString(R.string.OVERSEAS_FILTERS_SHOW_ALL), null));
			items.addAll(filterOptions);
			setupWidget(criteria, dataType, items);
			break;
		default:
			boolean isIntegerValue = false;
			// Price and top year are flagged as integer values for the reference data loader;
			// property type is not.
			if ( "RD_DEVELOPER_MIN_PRICE".equals(dataType) || "RD_DEVELOPER_TOP_YEAR".equals(dataType) ) {
				// These are integer values.
				isIntegerValue = true;
			}
			// Load the values asynchronously.
			ReferenceDataUtil.getArrayListAsync(this, dataType, isIntegerValue, arrayList -> setupWidget(criteria, dataType, arrayList));
		}
	}

	/**
	 * The choices array follows the order of items, so the dialog index "which" maps straight back
	 * to items.get(which).
	 */
	private void setupWidget(final SearchCriteriaWidget criteria, final String dataType, List<IDeveloperProjectFilter> items) {
		String[] choices = new String[items.size()];
		for ( int i = 0; i < items.size(); i++ ) {
			choices[i] = items.get(i).getFilterName();
		}
		criteria.setOnClickListener(
				v -> getAlertDialogBuilder().setTitle(criteria.getLabel()).setItems(choices, (dialogInterface, which) -> {
					// Update the display value.
					setSelection(criteria, dataType, items.get(which));
					// Track selection
					trackCriteria(dataType);
				}).create().show());
	}

	void setupWidget(final SearchCriteriaWidget criteria, final String dataType, final ReferenceDataArrayList arrayList) {
		// Puts an "any" entry with a null key at index 0, so dialog index 0 clears the filter and
		// the real values start at index 1.
		arrayList.add(0, new ReferenceData(null, getString(R.string.ANDROID_ANY)));
		criteria.setOnClickListener(
				v -> getAlertDialogBuilder().setTitle(criteria.getLabel())
						.setItems(arrayList.getValueStringArray(), (dialogInterface, which) -> {
							// Update the display value.
							setSelection(criteria, dataType, arrayList.get(which));
							// Track selection
							trackCriteria(dataType);
						}).create().show());
	}

	/**
	 * Only property type, price and top year are stored here; any other type just refreshes the
	 * label.
	 */
	void setSelection(SearchCriteriaWidget criteria, String dataType, ReferenceData filter) {
		switch ( dataType ) {
		case "RD_DEVELOPER_PROPERTY_TYPE":
			mProjectCriteria.setPropertyType(filter.key, filter.value);
			break;
		case "RD_DEVELOPER_MIN_PRICE":
			mProjectCriteria.setMinPrice(filter.key, filter.value);
			break;
		case "RD_DEVELOPER_TOP_YEAR":
			mProjectCriteria.setTopYear(filter.key, filter.value);
			break;
		}
		setSelection(criteria, dataType);
	}

	void setSelection(SearchCriteriaWidget criteria, String dataType, IDeveloperProjectFilter filter) {
		final String code;
		final String label;
		// A null filter means "show all": the code is cleared and the "show all" text becomes the
		// label.
		if ( filter == null ) {
			code = null;
			label = getString(R.string.OVERSEAS_FILTERS_SHOW_ALL);
		}
		else {
			code = filter.getFilterCode();
			label = filter.getFilterName();
		}
		switch ( dataType ) {
		case "RD_DEVELOPER_REGION_CODE":
			mProjectCriteria.setRegionCode(code, label);
			// Clear the district when the region changes.
			if ( mDistrictEnabled ) {
				mDistrictSpinner.clearSelection();
				mProjectCriteria.setDistrictCode(null, getString(R.string.OVERSEAS_FILTERS_SHOW_ALL));
				getSupportLoaderManager().restartLoader(LOADER_DISTRICT, null, this);
			}
			break;
		case "RD_DEVELOPER_COUNTRY_CODE":
			mProjectCriteria.setCountryCode(code, label);
			break;
		}
		setSelection(criteria, dataType);
	}

	/**
	 * The label always comes from mProjectCriteria rather than the picked item, so after a reset
	 * each widget shows the default labels of the new criteria.
	 */
	private void setSelection(SearchCriteriaWidget criteria, String dataType) {
		switch ( dataType ) {
		case "RD_DEVELOPER_REGION_CODE":
			criteria.setText(mProjectCriteria.getRegionCodeLabel());
			break;
		case "RD_DEVELOPER_COUNTRY_CODE":
			criteria.setText(mProjectCriteria.getCountryCodeLabel());
			break;
		case "RD_DEVELOPER_PROPERTY_TYPE":
			criteria.setText(mProjectCriteria.getPropertyTypeLabel());
			break;
		case "RD_DEVELOPER_MIN_PRICE":
			criteria.setText(mProjectCriteria.getPriceRangeLabel());
			break;
		case "RD_DEVELOPER_TOP_YEAR":
			criteria.setText(mProjectCriteria.getTopyearLabel());
			break;
		}
	}

	/**
	 * Maps the reference data type to an analytics id; an unknown type is sent with a null id.
	 */
	void trackCriteria(String dataType) {
		final String id;
		switch ( dataType ) {
		case "RD_DEVELOPER_REGION_CODE":
			id = TrackableCriteria.ID_REGION_CODE;
			break;
		case "RD_DEVELOPER_DISTRICT_CODE":
			id = TrackableCriteria.ID_DISTRICT_CODE;
			break;
		case "RD_DEVELOPER_COUNTRY_CODE":
			id = TrackableCriteria.ID_COUNTRY_CODE;
			break;
		case "RD_DEVELOPER_PROPERTY_TYPE":
			id = TrackableCriteria.ID_PROPERTY_TYPE;
			break;
		case "RD_DEVELOPER_MIN_PRICE":
			id = TrackableCriteria.ID_PRICE;
			break;
		case "RD_DEVELOPER_TOP_YEAR":
			id = TrackableCriteria.ID_TOP_YEAR;
			break;
		default:
			id = null;
			break;
		}
		// Every selection, including district changes, is logged as a save event.
		Analytics.Builder.createInstance(new TrackableCriteria(id, mIsOverseas))
				.addAnalyticsEvent(getTrackableContext(), Analytics.Event.save)
				.send(this);
	}

	/**
	 * Analytics payload for one criterion change: the object type is always criteria, the id names
	 * the field and the owner is overseas or project.
	 */
	@SuppressLint("ParcelCreator")
	private static class TrackableCriteria extends SimpleTrackable {

		static final String ID_REGION_CODE = "regionCode";
		static final String ID_DISTRICT_CODE = "districtCode";
		static final String ID_COUNTRY_CODE = "countryCode";
		static final String ID_PROPERTY_TYPE = "propertyType";
		static final String ID_PRICE = "price";
		static final String ID_TOP_YEAR = "topYear";

		private final String id;
		private final boolean isOverseas;

		public TrackableCriteria(String id, boolean isOverseas) {
			this.id = id;
			this.isOverseas = isOverseas;
		}

		@Override
		public String getTrackedObjectId() {
			return id;
		}

		@Override
		public Trackable.ObjectType getTrackedObjectType() {
			return Trackable.ObjectType.criteria;
		}

		@Override
		public Trackable.OwnerType getTrackedOwnerType() {
			return isOverseas ? Trackable.OwnerType.overseas : Trackable.OwnerType.project;
		}
	}

}
