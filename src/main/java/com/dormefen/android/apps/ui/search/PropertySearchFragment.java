/*
 * Builds and runs the search form for one group (residential or commercial) and one listing type,
 * keeping all the user's choices in a single SearchCriteria object. That object comes from the
 * last saved search or from saved instance state. onCreateView connects each row through range,
 * choice and rooms, which also record in mRows which option types each row serves. Reference data
 * for the multiple-choice rows arrives later into mChoices. The dialogs, the location picker and
 * the more-options toggle write into mCriteria and then call updateViews, which relabels every row
 * and shows only the rows whose option types the config combination lists.
 */
package com.dormefen.android.apps.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.AutoSuggestRequest;
import com.dormefen.android.apps.models.ISearchCriteriaLocation;
import com.dormefen.android.apps.models.ReferenceData;
import com.dormefen.android.apps.models.ReferenceDataArrayList;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.SearchCriteria.MinMaxCriteriaType;
import com.dormefen.android.apps.models.SearchCriteria.MultiChoiceCriteriaType;
import com.dormefen.android.apps.models.SearchCriteria.OptionType;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.ui.listings.SearchResultActivity;
import com.dormefen.android.apps.util.ReferenceDataUtil;
import com.dormefen.android.apps.widget.SearchCriteriaRadioGroup;
import com.dormefen.android.apps.widget.SearchCriteriaWidget;

/**
 * The search form of one listing type (a page of {@link BaseSearchActivity}): location, property
 * type, and the filters that pg_config's OPTIONS_DEFAULT (or, with more options, OPTIONS_MORE)
 * list names for the property type and listing type: sub type, price, bedrooms, bathrooms, sizes,
 * price per area, completion year, tenure, furnishing and lease term. The form starts from the
 * criteria last searched for its group and listing type, and {@link #goToPropertyListing()}
 * saves them and opens the results.
 */
public class PropertySearchFragment extends BaseFragment
        implements ItemChangeListener, FromToSelectionDialogFragment.FromToSelectionCallbacks {

    /**
     * Ordinals of {@link SearchCriteria.ListingType} and {@link SearchCriteria.GroupType}.
     */
    public static final String EXTRA_LISTING_TYPE = PropertySearchFragment.class.getName() + ".EXTRA_LISTING_TYPE";
    public static final String EXTRA_GROUP_TYPE = PropertySearchFragment.class.getName() + ".EXTRA_GROUP_TYPE";

    /**
     * Key under which the whole criteria object is parceled in onSaveInstanceState and read back
     * in onCreate.
     */
    private static final String STATE_CRITERIA = "state:criteria";
    /**
     * One tag shared by the location and from-to dialogs, both shown through the child fragment
     * manager.
     */
    private static final String TAG_DIALOG = PropertySearchFragment.class.getName() + ".TAG_DIALOG";

    SearchCriteria.GroupType mGroupType;
    SearchCriteria.ListingType mListingType;
    /**
     * The single state of the form: every handler writes here and updateViews only reads it.
     */
    SearchCriteria mCriteria;

    private TextView mLocation;
    private SearchCriteriaWidget mPropertyType;
    private TextView mMoreOptions;
    /** The row of each option; options that share a row (residential/commercial) map to the same view. */
    private final Map<OptionType, View> mRows = new EnumMap<>(OptionType.class);
    /**
     * Range widgets by type; updateViews relabels every entry from the criteria's min/max label.
     */
    private final Map<MinMaxCriteriaType, SearchCriteriaWidget> mRanges = new EnumMap<>(MinMaxCriteriaType.class);
    /**
     * Multiple-choice widgets by type; their labels need the matching mChoices list, which may
     * still be loading.
     */
    private final Map<MultiChoiceCriteriaType, SearchCriteriaWidget> mChoiceRows = new EnumMap<>(MultiChoiceCriteriaType.class);
    /** The reference data of each multiple choice, loaded for its label and its dialog. */
    private final Map<MultiChoiceCriteriaType, ReferenceDataArrayList> mChoices = new EnumMap<>(MultiChoiceCriteriaType.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments hold enum ordinals and must lie within values(); a missing argument falls
        // back to Residential and sale.
        mGroupType = SearchCriteria.GroupType.values()[getArguments().getInt(EXTRA_GROUP_TYPE,
                SearchCriteria.GroupType.Residential.ordinal())];
        mListingType = SearchCriteria.ListingType.values()[getArguments().getInt(EXTRA_LISTING_TYPE,
                SearchCriteria.ListingType.sale.ordinal())];
        // A fresh start takes the last search saved for this group and listing type, while a
        // restore reuses the parceled criteria so unsaved edits survive recreation.
        if (savedInstanceState == null) {
            mCriteria = PGConfigSearchFilter.getSavedSearchCriteria(getActivity(), mGroupType, mListingType);
        } else {
            mCriteria = savedInstanceState.getParcelable(STATE_CRITERIA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.property_search_fragment, container, false);
        // Computed once, so the commercial or residential reference types below are fixed for this
        // view.
        final boolean commercial = isCommercial();
        mLocation = (TextView) view.findViewById(R.id.search_location);
        mLocation.setOnClickListener(v -> showLocationSearch());
        mPropertyType = (SearchCriteriaWidget) view.findViewById(R.id.search_property_type);
        mPropertyType.setOnClickListener(v -> showPropertyTypes());
        mMoreOptions = (TextView) view.findViewById(R.id.search_more_options);
        // The flag lives in the criteria, so it is kept with instance state and with the saved
        // search; updateViews then re-filters the rows.
        mMoreOptions.setOnClickListener(v -> {
            mCriteria.setIsMoreOptions(!mCriteria.isMoreOptions());
            updateViews();
        });

        // Sale uses RD_MIN_MAX_PRICE_SALE; any other listing type uses the rent list.
        range(view, R.id.search_price, MinMaxCriteriaType.price,
                isSale() ? "RD_MIN_MAX_PRICE_SALE" : "RD_MIN_MAX_PRICE_RENT", R.string.search_form_price,
                OptionType.price);
        // Both the residential and the commercial option names map to this one row, so either name
        // in the config combination shows it.
        range(view, R.id.search_size, MinMaxCriteriaType.size, commercial ? "RD_MIN_MAX_SIZE_COMM" : "RD_MIN_MAX_SIZE",
                R.string.lst_size, OptionType.floorsize, OptionType.floorsizecommercial);
        range(view, R.id.search_land_size, MinMaxCriteriaType.landSize, "RD_MIN_MAX_SIZE_LAND", R.string.lst_land_area,
                OptionType.landsize, OptionType.landsizecommercial);
        // psm and psf have separate rows with the same label resource; which one shows depends
        // only on the config combination.
        range(view, R.id.search_psm, MinMaxCriteriaType.psm, "RD_MIN_MAX_PRICE_PSM", R.string.listing_psf, OptionType.psm);
        range(view, R.id.search_psf, MinMaxCriteriaType.psf, "RD_MIN_MAX_PRICE_PSF", R.string.listing_psf, OptionType.psf);
        range(view, R.id.search_constructed, MinMaxCriteriaType.constructed, ReferenceDataUtil.TYPE_CONSTRUCTED,
                R.string.ANDROID_LABEL_CONSTRUCTED, OptionType.constructed);

        // No reference type here, because the sub types depend on the chosen property type and are
        // loaded by loadPropertySubTypes.
        choice(view, R.id.search_property_subtype, MultiChoiceCriteriaType.propertysubtype, null,
                R.string.ANDROID_LABEL_SUB_TYPE, OptionType.propertysubtype);
        choice(view, R.id.search_tenure, MultiChoiceCriteriaType.tenure, commercial ? "RD_TENURE_COMM" : "RD_TENURE",
                R.string.lst_tenure, OptionType.tenure, OptionType.tenurecommercial);
        choice(view, R.id.search_furnishing, MultiChoiceCriteriaType.furnishing,
                commercial ? "RD_FURNISHING_COMM" : "RD_FURNISHING", R.string.lst_furnishing, OptionType.furnishing);
        choice(view, R.id.search_lease_term, MultiChoiceCriteriaType.leasetermresidential,
                commercial ? "RD_LEASE_TERM_COMM" : "RD_LEASE_TERM", R.string.lst_lease_term,
                OptionType.leasetermresidential, OptionType.leasetermcommercial);
        // Runs after the sub type row is registered, so its callback's updateViews finds the row
        // in mChoiceRows.
        loadPropertySubTypes();

        // Bedroom and bathroom changes copy the values into a new list in the criteria and need no
        // updateViews, since no other label depends on them.
        final SearchCriteriaRadioGroup bedrooms = rooms(view, R.id.search_bedrooms, mCriteria.getBeds(), OptionType.bedrooms);
        bedrooms.setOnValueChangedListener(values -> mCriteria.setBeds(new ArrayList<>(values)));
        final SearchCriteriaRadioGroup bathrooms = rooms(view, R.id.search_bathrooms, mCriteria.getBaths(), OptionType.bathrooms);
        bathrooms.setOnValueChangedListener(values -> mCriteria.setBaths(new ArrayList<>(values)));
        // First pass with whatever is loaded so far; each async load calls updateViews again when
        // it completes.
        updateViews();
        return view;
    }

    /**
     * Registers a range row: a click opens the from-to dialog with this reference type and label,
     * and each given option type maps to this widget, e.g. floorsize and floorsizecommercial both
     * point to search_size.
     */
    private void range(View view, int id, MinMaxCriteriaType type, String referenceType, int labelResId,
            OptionType... options) {
        final SearchCriteriaWidget widget = (SearchCriteriaWidget) view.findViewById(id);
        widget.setOnClickListener(v -> showFromTo(type, referenceType, labelResId));
        mRanges.put(type, widget);
        for (OptionType option : options) {
            mRows.put(option, widget);
        }
    }

    /**
     * Registers a multiple-choice row like range does, and when a reference type is given starts
     * loading its list; the callback stores it and refreshes the labels.
     */
    private void choice(View view, int id, MultiChoiceCriteriaType type, String referenceType, int titleResId,
            OptionType... options) {
        final SearchCriteriaWidget widget = (SearchCriteriaWidget) view.findViewById(id);
        widget.setOnClickListener(v -> showChoices(type, titleResId));
        mChoiceRows.put(type, widget);
        for (OptionType option : options) {
            mRows.put(option, widget);
        }
        if (referenceType != null) {
            ReferenceDataUtil.getArrayListAsync(getActivity(), referenceType, false, list -> {
                mChoices.put(type, list);
                updateViews();
            });
        }
    }

    /**
     * The saved values are checked one by one; a null list leaves nothing checked.
     */
    private SearchCriteriaRadioGroup rooms(View view, int id, java.util.List<String> selected, OptionType option) {
        final SearchCriteriaRadioGroup group = (SearchCriteriaRadioGroup) view.findViewById(id);
        if (selected != null) {
            for (String value : selected) {
                group.setCheckedValue(value);
            }
        }
        // The parent view is the row that updateViews shows or hides, not the radio group alone.
        mRows.put(option, (View) group.getParent());
        return group;
    }

    private void loadPropertySubTypes() {
        // The old list is dropped first, so while the new one loads the sub type dialog does not
        // open and the label cannot name sub types of the previous property type.
        mChoices.remove(MultiChoiceCriteriaType.propertysubtype);
        ReferenceDataUtil.getPropertyTypeListAsync(getActivity(), mCriteria.getPropertyType(), list -> {
            mChoices.put(MultiChoiceCriteriaType.propertysubtype, list);
            updateViews();
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore edits that were not yet searched.
        outState.putParcelable(STATE_CRITERIA, mCriteria);
    }

    /**
     * Drops the filters this form does not offer, saves the criteria as this form's last search
     * and shows the listings that match.
     */
    public void goToPropertyListing() {
        // Trimming comes first, so both the saved search and the results screen get the trimmed
        // criteria.
        mCriteria.trim(getActivity());
        PGConfigSearchFilter.saveSearchCriteria(getActivity(), mGroupType, mListingType, mCriteria);
        final Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        intent.putExtra(SearchResultActivity.EXTRA_SEARCH_CRITERIA, mCriteria);
        intent.putExtra(SearchResultActivity.EXTRA_IS_FROM_NORMAL_SEARCH, true);
        startActivity(intent);
    }

    @Override
    public void onItemChanged(ISearchCriteriaLocation item) {
        // Recent items wrap a location and are unwrapped so the criteria store the location
        // itself; anything else, including null, is passed as is.
        mCriteria.setLocation(getActivity(), item instanceof AutoSuggestAdapter.RecentItem
                ? ((AutoSuggestAdapter.RecentItem) item).getLocation() : item);
        updateViews();
    }

    @Override
    public void onFromToSelected(MinMaxCriteriaType type, String referenceType,
            ReferenceData from, ReferenceData to) {
        // The pair stores the chosen from and to bounds; the label then comes from getMinMaxLabel
        // in updateViews.
        mCriteria.setMinMaxValue(getActivity(), type, new Pair<>(from, to));
        updateViews();
    }

    boolean isSale() {
        return SearchCriteria.ListingType.sale.equals(mListingType);
    }

    boolean isCommercial() {
        return SearchCriteria.GroupType.Commercial.equals(mGroupType);
    }

    void showLocationSearch() {
        final Bundle args = new Bundle();
        // The request type travels as an ordinal, with commercial groups asking for commercial
        // suggestions.
        args.putInt(LocationSearchDialogFragment.EXTRA_REQUEST_TYPE,
                (isCommercial()
                        ? AutoSuggestRequest.RequestType.CommercialSearch
                        : AutoSuggestRequest.RequestType.ResidentialSearch).ordinal());
        // The current location is passed so the dialog can start from it.
        args.putParcelable(LocationSearchDialogFragment.EXTRA_SELECTED_ITEM, mCriteria.getAutoSuggestItem());
        ((DialogFragment) instantiate(getActivity(), LocationSearchDialogFragment.class.getName(), args))
                .show(getChildFragmentManager(), TAG_DIALOG);
    }

    void showPropertyTypes() {
        final String referenceType = isCommercial() ? "RD_PROPERTYTYPE_GROUP_COMM" : "RD_PROPERTYTYPE_GROUP_RES";
        ReferenceDataUtil.getArrayListAsync(getActivity(), referenceType, false, list -> {
            // The list loads asynchronously and the fragment may be detached by then, and
            // getString and the dialog need the activity.
            if (getActivity() == null) {
                return;
            }
            // "All" is the whole market, which pg_config lists as ALL_R or ALL_C.
            list.add(0, new ReferenceData(isCommercial() ? SearchCriteria.PROPERTY_TYPE_GROUP_ALL_COMMERCIAL
                    : SearchCriteria.PROPERTY_TYPE_GROUP_ALL_RESIDENTIAL, getString(R.string.all_property_types)));
            getBaseActivity().getAlertDialogBuilder()
                    .setTitle(R.string.lst_property_type)
                    .setItems(list.getValueStringArray(), (dialog, which) -> {
                        // A new group changes the property type, so the sub type choices are
                        // reloaded and the visible rows recomputed.
                        mCriteria.onPropertyGroupSelected(list.get(which).key, list.get(which).value);
                        loadPropertySubTypes();
                        updateViews();
                    })
                    .create()
                    .show();
        });
    }

    void showFromTo(MinMaxCriteriaType type, String referenceType, int labelResId) {
        // The current bounds preselect the dialog's from and to values.
        final Pair<String, String> minMax = mCriteria.getMinMaxValue(type);
        FromToSelectionDialogFragment.createInstance(type, referenceType, labelResId, minMax.first, minMax.second)
                .show(getChildFragmentManager(), TAG_DIALOG);
    }

    void showChoices(MultiChoiceCriteriaType type, int titleResId) {
        final ReferenceDataArrayList list = mChoices.get(type);
        // No dialog while the list is still loading or when it has no entries.
        if (list == null || list.isEmpty()) {
            return;
        }
        final Set<String> selection = mCriteria.getSelection(type);
        // One flag per list position, e.g. keys [A, B, C] with selection {B} give [false, true,
        // false]; the dialog edits this array in place.
        final boolean[] checked = new boolean[list.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = selection.contains(list.get(i).key);
        }
        getBaseActivity().getAlertDialogBuilder()
                .setTitle(titleResId)
                .setMultiChoiceItems(list.getValueStringArray(), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Only OK turns the flags back into keys, e.g. [true, false, true] gives {A,
                    // C}; Cancel leaves the criteria untouched.
                    final Set<String> chosen = new HashSet<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            chosen.add(list.get(i).key);
                        }
                    }
                    mCriteria.setSelection(type, chosen);
                    updateViews();
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    void updateViews() {
        // Async callbacks can arrive before the view exists or after the fragment is detached.
        if (mLocation == null || getActivity() == null) {
            return;
        }
        final String location = mCriteria.getLocationLabel();
        // An empty label is set as null rather than as an empty string.
        mLocation.setText(TextUtils.isEmpty(location) ? null : location);
        mPropertyType.setText(mCriteria.getPropertyTypeLabel(getActivity()));
        for (Map.Entry<MinMaxCriteriaType, SearchCriteriaWidget> range : mRanges.entrySet()) {
            // A range with no label shows the localized "any".
            range.getValue().setText(labelOrAny(mCriteria.getMinMaxLabel(range.getKey())));
        }
        for (Map.Entry<MultiChoiceCriteriaType, SearchCriteriaWidget> choice : mChoiceRows.entrySet()) {
            // Until the list loads, an empty list is passed so the label is built without names.
            final ReferenceDataArrayList list = mChoices.get(choice.getKey());
            choice.getValue().setText(ReferenceDataUtil.getMultiChoiceLabel(mCriteria.getSelection(choice.getKey()),
                    list == null ? new ReferenceDataArrayList() : list, getString(R.string.ANDROID_ANY)));
        }
        // Rows show as pg_config lists them; no entry for the combination shows none.
        final OptionType[] options = PGConfigSearchFilter.getOptionCombination(getActivity(), mCriteria.getListingType(),
                mCriteria.getPropertyType(), mCriteria.isMoreOptions(), mCriteria.isRoomRental());
        // A set of views, since one row can serve several options and must be counted once.
        final Set<View> shown = new HashSet<>();
        if (options != null) {
            for (OptionType option : options) {
                // Options with no row on this form are skipped.
                if (mRows.containsKey(option)) {
                    shown.add(mRows.get(option));
                }
            }
        }
        // Rows listed under several keys get the same visibility each time, so repeats do no harm.
        for (View row : mRows.values()) {
            row.setVisibility(shown.contains(row) ? View.VISIBLE : View.GONE);
        }
        // The text names what the next tap will do.
        mMoreOptions.setText(mCriteria.isMoreOptions() ? R.string.search_form_fewer_options
                : R.string.search_form_more_options);
    }

    private String labelOrAny(String label) {
        // Null and empty labels both become "any".
        return TextUtils.isEmpty(label) ? getString(R.string.ANDROID_ANY) : label;
    }
}
