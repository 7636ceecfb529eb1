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

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.AutoSuggestRequest;
import com.dormefen.android.apps.models.ISearchCriteriaLocation;
import com.dormefen.android.apps.models.ReferenceData;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.ui.listings.SearchResultActivity;
import com.dormefen.android.apps.util.ReferenceDataUtil;
import com.dormefen.android.apps.widget.SearchCriteriaWidget;

/**
 * The search form of one listing type (a page of {@link BaseSearchActivity}): location, property
 * type, price and size. The form starts from the criteria last searched for its group and listing
 * type, and {@link #goToPropertyListing()} saves them and opens the results.
 */
public class PropertySearchFragment extends BaseFragment
        implements ItemChangeListener, FromToSelectionDialogFragment.FromToSelectionCallbacks {

    /**
     * Ordinals of {@link SearchCriteria.ListingType} and {@link SearchCriteria.GroupType}.
     */
    public static final String EXTRA_LISTING_TYPE = PropertySearchFragment.class.getName() + ".EXTRA_LISTING_TYPE";
    public static final String EXTRA_GROUP_TYPE = PropertySearchFragment.class.getName() + ".EXTRA_GROUP_TYPE";

    private static final String STATE_CRITERIA = "state:criteria";
    private static final String TAG_DIALOG = PropertySearchFragment.class.getName() + ".TAG_DIALOG";

    SearchCriteria.GroupType mGroupType;
    SearchCriteria.ListingType mListingType;
    SearchCriteria mCriteria;

    private TextView mLocation;
    private SearchCriteriaWidget mPropertyType;
    private SearchCriteriaWidget mPrice;
    private SearchCriteriaWidget mSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroupType = SearchCriteria.GroupType.values()[getArguments().getInt(EXTRA_GROUP_TYPE,
                SearchCriteria.GroupType.Residential.ordinal())];
        mListingType = SearchCriteria.ListingType.values()[getArguments().getInt(EXTRA_LISTING_TYPE,
                SearchCriteria.ListingType.sale.ordinal())];
        if (savedInstanceState == null) {
            mCriteria = PGConfigSearchFilter.getSavedSearchCriteria(getActivity(), mGroupType, mListingType);
        } else {
            mCriteria = savedInstanceState.getParcelable(STATE_CRITERIA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.property_search_fragment, container, false);
        mLocation = (TextView) view.findViewById(R.id.search_location);
        mLocation.setOnClickListener(v -> showLocationSearch());
        mPropertyType = (SearchCriteriaWidget) view.findViewById(R.id.search_property_type);
        mPropertyType.setOnClickListener(v -> showPropertyTypes());
        mPrice = (SearchCriteriaWidget) view.findViewById(R.id.search_price);
        mPrice.setOnClickListener(v -> showFromTo(SearchCriteria.MinMaxCriteriaType.price, isSale()
                ? "RD_MIN_MAX_PRICE_SALE" : "RD_MIN_MAX_PRICE_RENT", R.string.search_form_price));
        mSize = (SearchCriteriaWidget) view.findViewById(R.id.search_size);
        mSize.setOnClickListener(v -> showFromTo(SearchCriteria.MinMaxCriteriaType.size,
                SearchCriteria.GroupType.Commercial.equals(mGroupType) ? "RD_MIN_MAX_SIZE_COMM" : "RD_MIN_MAX_SIZE",
                R.string.lst_size));
        updateViews();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CRITERIA, mCriteria);
    }

    /**
     * Saves the criteria as this form's last search and shows the listings that match.
     */
    public void goToPropertyListing() {
        PGConfigSearchFilter.saveSearchCriteria(getActivity(), mGroupType, mListingType, mCriteria);
        final Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        intent.putExtra(SearchResultActivity.EXTRA_SEARCH_CRITERIA, mCriteria);
        intent.putExtra(SearchResultActivity.EXTRA_IS_FROM_NORMAL_SEARCH, true);
        startActivity(intent);
    }

    @Override
    public void onItemChanged(ISearchCriteriaLocation item) {
        mCriteria.setLocation(getActivity(), item);
        updateViews();
    }

    @Override
    public void onFromToSelected(SearchCriteria.MinMaxCriteriaType type, String referenceType,
            ReferenceData from, ReferenceData to) {
        mCriteria.setMinMaxValue(getActivity(), type, new Pair<>(from, to));
        updateViews();
    }

    boolean isSale() {
        return SearchCriteria.ListingType.sale.equals(mListingType);
    }

    void showLocationSearch() {
        final Bundle args = new Bundle();
        args.putInt(LocationSearchDialogFragment.EXTRA_REQUEST_TYPE,
                (SearchCriteria.GroupType.Commercial.equals(mGroupType)
                        ? AutoSuggestRequest.RequestType.CommercialSearch
                        : AutoSuggestRequest.RequestType.ResidentialSearch).ordinal());
        args.putParcelable(LocationSearchDialogFragment.EXTRA_SELECTED_ITEM, mCriteria.getAutoSuggestItem());
        ((DialogFragment) instantiate(getActivity(), LocationSearchDialogFragment.class.getName(), args))
                .show(getChildFragmentManager(), TAG_DIALOG);
    }

    void showPropertyTypes() {
        final String referenceType = SearchCriteria.GroupType.Commercial.equals(mGroupType)
                ? "RD_PROPERTYTYPE_GROUP_COMM" : "RD_PROPERTYTYPE_GROUP_RES";
        ReferenceDataUtil.getArrayListAsync(getActivity(), referenceType, false, list -> {
            if (getActivity() == null) {
                return;
            }
            // "All" with a null key clears the property type.
            list.add(0, new ReferenceData(null, getString(R.string.all_property_types)));
            getBaseActivity().getAlertDialogBuilder()
                    .setTitle(R.string.lst_property_type)
                    .setItems(list.getValueStringArray(), (dialog, which) -> {
                        mCriteria.onPropertyGroupSelected(list.get(which).key, list.get(which).value);
                        updateViews();
                    })
                    .create()
                    .show();
        });
    }

    void showFromTo(SearchCriteria.MinMaxCriteriaType type, String referenceType, int labelResId) {
        final Pair<String, String> minMax = mCriteria.getMinMaxValue(type);
        FromToSelectionDialogFragment.createInstance(type, referenceType, labelResId, minMax.first, minMax.second)
                .show(getChildFragmentManager(), TAG_DIALOG);
    }

    void updateViews() {
        final String location = mCriteria.getLocationLabel();
        mLocation.setText(TextUtils.isEmpty(location) ? null : location);
        mPropertyType.setText(mCriteria.getPropertyTypeLabel(getActivity()));
        mPrice.setText(labelOrAny(mCriteria.getMinMaxLabel(SearchCriteria.MinMaxCriteriaType.price)));
        mSize.setText(labelOrAny(mCriteria.getMinMaxLabel(SearchCriteria.MinMaxCriteriaType.size)));
    }

    private String labelOrAny(String label) {
        return TextUtils.isEmpty(label) ? getString(R.string.ANDROID_ANY) : label;
    }
}
