/*
 * Narrows a search to a location with cascading region, district and optional area pickers, which
 * stay hidden behind a link until opened. All choices live in mCriteriaLocation, whose region,
 * district and area maps are given to the spinners. On recreation those maps come back from
 * parallel key and value string arrays in the saved Bundle. Three loaders query reference data,
 * and the district and area queries filter by the criteria's current region and district. A change
 * in one picker therefore clears and reloads the pickers below it through the handle*Changed
 * chain, which ends by notifying the parent ItemChangeListener. An empty area result for a chosen
 * district starts a sync service.
 */
package com.dormefen.android.apps.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.SearchCriteriaLocation;
import com.dormefen.android.apps.models.SimpleTrackable;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.service.DeveloperConstantsSyncService;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.FragmentUtils;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.dormefen.android.sqlite.BaseContract;

/**
 * There are 3 drop-down fields: <ul>
 *
 * <li><b>Region</b></li>
 * <li><b>District</b> - filtered based on the current selected
 * region &amp; reloaded when region is changed</li>
 * <li><b>Area</b> - filtered based on the current selected district &amp; reloaded when
 * district is changed, only displayed if area is enabled in the resources.</li>
 * </ul>
 */
public class LocationPickerFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    public static final String EXTRA_CRITERIA_LOCATION =
            LocationPickerFragment.class.getName() + ".EXTRA_CRITERIA_LOCATION";

    /**
     * Holds a SearchCriteria.GroupType ordinal; when it is absent, Residential is used.
     */
    public static final String EXTRA_GROUP_TYPE = LocationPickerFragment.class.getName() + ".EXTRA_GROUP_TYPE";

    private static final int LOADER_REGION = 0;

    private static final int LOADER_DISTRICT = 1;

    private static final int LOADER_AREA = 2;

    private static final String STATE_REGIONS = "state:regions";

    private static final String STATE_DISTRICTS = "state:districts";

    private static final String STATE_AREAS = "state:areas";

    /**
     * Combined with a prefix this gives Bundle keys such as "state:regions_keys", with
     * "state:regions_values" from the next constant.
     */
    private static final String STATE_KEYS_SUFFIX = "_keys";

    private static final String STATE_VALUES_SUFFIX = "_values";

    private static final String STATE_TOGGLE = "state:toggle";

    /**
     * The choose-area text is wrapped in an anchor with an empty href so it renders as a link.
     * Taps on it are handled by the click listener in onCreateView, not by the URL.
     */
    private static final String LINK = "<a href=\"\">%s</a>";

    private static final String TYPE_REGION = "dropdown_region";

    private static final String TYPE_DISTRICTS = "dropdown_districts";

    private static final String TYPE_AREAS = "dropdown_areas";

    /**
     * Its regions, districts and areas maps are the same instances passed to the spinners, and
     * they are what saveLocationState writes out.
     */
    SearchCriteriaLocation mCriteriaLocation;

    String mGroupType;

    ItemChangeListener mListener;

    private boolean mAreaEnabled;

    private boolean mMultipleDistrictEnabled;

    private TextView mTextView;

    private View mPickerContainer;

    private DialogSpinner mRegionSpinner;

    private DialogSpinner mDistrictSpinner;

    private DialogSpinner mAreaSpinner;

    /**
     * True while the pickers are shown instead of the link; it is saved under STATE_TOGGLE so a
     * recreated fragment shows the same view.
     */
    private boolean mToggle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both flags are resource booleans. They decide whether the area spinner and area loader
        // exist and which district spinner type is built.
        mAreaEnabled = getResources().getBoolean(R.bool.location_area_enabled);
        mMultipleDistrictEnabled = getResources().getBoolean(R.bool.multiple_district_enabled);
        mListener = FragmentUtils.getParent(this, ItemChangeListener.class);
        if (mListener == null) {
            throw new IllegalArgumentException(
                    "Parent must implement " + ItemChangeListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start reads the criteria argument; after recreation the saved maps replace
        // it.
        if (savedInstanceState == null) {
            mCriteriaLocation = getArguments().getParcelable(EXTRA_CRITERIA_LOCATION);
        } else {
            restoreLocationState(savedInstanceState);
            mToggle = savedInstanceState.getBoolean(STATE_TOGGLE);
        }
        // If there is no argument, the pickers start from empty criteria.
        if (mCriteriaLocation == null) {
            mCriteriaLocation = new SearchCriteriaLocation();
        }
        // Turns the stored ordinal into the lower-cased enum name, so Residential becomes
        // "residential". track later sends that name as the owner id.
        mGroupType = SearchCriteria.GroupType.values()[getArguments().getInt(EXTRA_GROUP_TYPE, SearchCriteria.GroupType.Residential.ordinal())].name().toLowerCase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_picker_fragment, container, false);
        // Setup displays.
        mTextView = (TextView) view.findViewById(R.id.text_view);
        mTextView.setText(Html.fromHtml(String.format(LINK, getString(R.string.choose_area))));
        // Opening the pickers also sends the current criteria to the listener.
        mTextView.setOnClickListener(v -> {
            togglePickers(true);
            mListener.onItemChanged(mCriteriaLocation);
        });
        mPickerContainer = view.findViewById(R.id.pickers);
        // Setup region spinner.
        mRegionSpinner = new SingleDialogSpinner(getBaseActivity().getAlertDialogBuilder(),
                view.findViewById(R.id.region), R.string.all_regions, R.string.region,
                mCriteriaLocation.getRegions());
        mRegionSpinner.setSelectionChangeListener(this::handleRegionChanged);
        // Setup district spinner.
        mDistrictSpinner = (mMultipleDistrictEnabled) ? new ArrayDialogSpinner(getBaseActivity().getAlertDialogBuilder(),
                view.findViewById(R.id.district), R.string.all_districts, R.string.district,
                mCriteriaLocation.getDistricts()) :
                new SingleDialogSpinner(getBaseActivity().getAlertDialogBuilder(),
                        view.findViewById(R.id.district), R.string.all_districts, R.string.district,
                        mCriteriaLocation.getDistricts());

        // The district spinner built above is an ArrayDialogSpinner when multiple districts are
        // enabled, and a SingleDialogSpinner otherwise.
        mDistrictSpinner.setSelectionChangeListener(this::handleDistrictChanged);
        // Setup area spinner if enabled.
        if (mAreaEnabled) {
            // mAreaSpinner is created only when areas are enabled and stays null otherwise. Every
            // use of it, including the area loader that feeds it, is guarded by mAreaEnabled.
            mAreaSpinner = new ArrayDialogSpinner(getBaseActivity().getAlertDialogBuilder(),
                    view.findViewById(R.id.area), R.string.all_areas, R.string.area,
                    mCriteriaLocation.getAreas());
            mAreaSpinner.setSelectionChangeListener(this::handleAreaChanged);
        } else {
            view.findViewById(R.id.area).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated fragment restores the saved open or closed state; a fresh one opens the
        // pickers only when the criteria already has a location.
        if (savedInstanceState != null) {
            togglePickers(mToggle);
        } else {
            if (mCriteriaLocation.hasLocation()) {
                togglePickers(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initialize region loader.
        getLoaderManager().restartLoader(LOADER_REGION, null, this);
        // Initialize district loader.
        getLoaderManager().restartLoader(LOADER_DISTRICT, null, this);
        // Initialize area loader.
        if (mAreaEnabled) {
            // restartLoader drops any existing loader of that id, so each query is rebuilt from
            // the current criteria instead of reusing an old cursor.
            getLoaderManager().restartLoader(LOADER_AREA, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_TOGGLE, mToggle);
        saveLocationState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than district or area falls through to the unfiltered region query below.
        switch (id) {
            case LOADER_DISTRICT:
                // An empty or null region is bound as "", so the argument is never null; with no
                // region, parent=? matches only districts whose parent is "".
                return new CursorLoader(getActivity(), BaseContract.ReferenceData.CONTENT_URI,
                        DialogSpinner.LOADER_PROJECTION,
                        "reference_data_type=? AND parent=?",
                        new String[]{"RD_DISTRICT_CODE", TextUtils.isEmpty(mCriteriaLocation.getRegion())
                                ? "" : mCriteriaLocation.getRegion()},
                        "description COLLATE NOCASE ASC");
            case LOADER_AREA:
                // Areas are filtered by the current district the same way, with "" standing in for
                // none.
                return new CursorLoader(getActivity(), BaseContract.ReferenceData.CONTENT_URI,
                        DialogSpinner.LOADER_PROJECTION,
                        "reference_data_type=? AND parent=?",
                        new String[]{"RD_AREA_CODE", TextUtils.isEmpty(mCriteriaLocation.getDistrict())
                                ? "" : mCriteriaLocation.getDistrict()},
                        "description COLLATE NOCASE ASC");
        }
        return new CursorLoader(getActivity(), BaseContract.ReferenceData.CONTENT_URI,
                DialogSpinner.LOADER_PROJECTION,
                "reference_data_type=?",
                new String[]{"RD_REGION_CODE"},
                "description COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_REGION:
                mRegionSpinner.swapCursor(data);
                break;

            case LOADER_DISTRICT:
                mDistrictSpinner.swapCursor(data);
                break;

            case LOADER_AREA:
                // moveToFirst returning false means the cursor has no rows. A sync is requested
                // only when a district is chosen and the fragment is still attached, since
                // onDetach clears mListener.
                if (!data.moveToFirst() && !TextUtils.isEmpty(mCriteriaLocation.getDistrict())
                        && mListener != null) {
                    // No areas stored for the selected district, request a sync.
                    getActivity()
                            .startService(DeveloperConstantsSyncService.createSyncIntent(getActivity(),
                                    "RD_AREA_CODE", mCriteriaLocation.getDistrict(),
                                    UserPreferenceUtil.getDefaultLanguage(getActivity())));
                }
                mAreaSpinner.swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    void togglePickers(boolean visible) {
        mToggle = visible;
        if (visible) {
            mTextView.setVisibility(View.GONE);
            mPickerContainer.setVisibility(View.VISIBLE);
        } else {
            mTextView.setVisibility(View.VISIBLE);
            mPickerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A single region change runs the whole chain: it tracks the region event, clears and reloads
     * districts, then does the same for areas, tracking each step. The listener is notified only
     * once, in handleAreaChanged.
     */
    void handleRegionChanged() {
        track(TYPE_REGION);
        // Clear district values.
        mDistrictSpinner.clearSelection();
        // Restart districts loader so it can filter appropriately.
        getLoaderManager().restartLoader(LOADER_DISTRICT, null, this);
        // Reset district and area fields and notify listener.
        handleDistrictChanged();
    }

    void handleDistrictChanged() {
        track(TYPE_DISTRICTS);
        // Clear area values.
        if (mAreaEnabled) {
            // Clearing comes before the restart so old area choices do not carry over to the new
            // district's list.
            mAreaSpinner.clearSelection();
            // Restart areas loader so it can filter appropriately.
            getLoaderManager().restartLoader(LOADER_AREA, null, this);
        }
        // Reset area field and notify listener.
        handleAreaChanged();
    }

    /**
     * This is the last step of every change chain. The area event is tracked only when areas
     * exist, but the listener is always notified.
     */
    void handleAreaChanged() {
        if (mAreaEnabled) {
            track(TYPE_AREAS);
        }
        mListener.onItemChanged(mCriteriaLocation);
    }

    private void saveLocationState(Bundle outState) {
        saveArrayMap(outState, STATE_REGIONS, mCriteriaLocation.getRegions());
        saveArrayMap(outState, STATE_DISTRICTS, mCriteriaLocation.getDistricts());
        saveArrayMap(outState, STATE_AREAS, mCriteriaLocation.getAreas());
    }

    /**
     * Builds new criteria and fills only the three maps from the Bundle; the argument criteria is
     * not read on this path.
     */
    private void restoreLocationState(Bundle savedInstanceState) {
        mCriteriaLocation = new SearchCriteriaLocation();
        mCriteriaLocation.getRegions().putAll(restoreArrayMap(savedInstanceState, STATE_REGIONS));
        mCriteriaLocation.getDistricts().putAll(restoreArrayMap(savedInstanceState, STATE_DISTRICTS));
        mCriteriaLocation.getAreas().putAll(restoreArrayMap(savedInstanceState, STATE_AREAS));
    }

    /**
     * Writes the map as two parallel arrays in index order; for example, {A=x, B=y} becomes keys
     * [A, B] and values [x, y].
     */
    private void saveArrayMap(Bundle outState, String prefix, ArrayMap<String, String> arrayMap) {
        String[] keys = new String[arrayMap.size()];
        String[] values = new String[arrayMap.size()];
        for (int i = 0; i < arrayMap.size(); i++) {
            keys[i] = arrayMap.keyAt(i);
            values[i] = arrayMap.valueAt(i);
        }
        outState.putStringArray(prefix + STATE_KEYS_SUFFIX, keys);
        outState.putStringArray(prefix + STATE_VALUES_SUFFIX, values);
    }

    /**
     * If either array is missing or their lengths differ, an empty map is returned, so a partial
     * save restores nothing. A repeated key keeps its last value.
     */
    private SimpleArrayMap<String, String> restoreArrayMap(Bundle savedInstanceState, String prefix) {
        String[] keys = savedInstanceState.getStringArray(prefix + STATE_KEYS_SUFFIX);
        String[] values = savedInstanceState.getStringArray(prefix + STATE_VALUES_SUFFIX);
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        if (keys != null && values != null && keys.length == values.length) {
            for (int i = 0; i < keys.length; i++) {
                arrayMap.put(keys[i], values[i]);
            }
        }
        return arrayMap;
    }

    /**
     * Each call sends one save event for a search-criteria object whose id is the dropdown type
     * and whose owner id is the group type name.
     */
    private void track(String objectId) {
        Analytics.Builder.createInstance(new SimpleTrackable() {
            @Override
            public String getTrackedObjectId() {
                return objectId;
            }

            @Override
            public Trackable.ObjectType getTrackedObjectType() {
                return Trackable.ObjectType.criteria;
            }

            @Override
            public Trackable.OwnerType getTrackedOwnerType() {
                return Trackable.OwnerType.search;
            }

            @Override
            public String getTrackedOwnerId() {
                return mGroupType;
            }
        }).addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.save)
                .send(getActivity());
    }
}
