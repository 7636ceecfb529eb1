/*
 * Shows condo search results on a map, driven by an auto-suggest input that is added as a child
 * fragment. The input is added only once, after both onResume and onMapReady have run. Whichever
 * of the two runs last adds it. Picking a property suggestion opens its details screen. Any other
 * suggestion sets mQueryUpdated and runs a search, so buildRequest leaves out the map location and
 * radius. When that search succeeds, handleResponse clears the flag, draws a POI marker for the
 * suggestion and moves the camera to the middle result. Later camera-driven searches then send
 * location and radius again.
 */
package com.dormefen.android.apps.ui.condo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.http.CondoSearchRequest;
import com.dormefen.android.apps.http.GsonRequest;
import com.dormefen.android.apps.models.AutoSuggestItem;
import com.dormefen.android.apps.models.CondoList;
import com.dormefen.android.apps.models.IMapMarker;
import com.dormefen.android.apps.models.PropertyDetails;
import com.dormefen.android.apps.ui.map.CompositeMapFragment;
import com.dormefen.android.apps.ui.map.SimpleMapMarker;
import com.dormefen.android.apps.ui.search.AutoSuggestFragment;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.MapUtils;
import com.dormefen.android.apps.util.StringUtils;
import com.dormefen.android.apps.util.ViewUtils;
import com.google.android.gms.maps.model.LatLng;

public class MapSearchFragment extends CompositeMapFragment<PropertyDetails, CondoList> implements AutoSuggestFragment.AutoSuggestCallbacks {

	public static final String EXTRA_AUTO_SUGGEST = "com.dormefen.android.apps.ui.condo.MapSearchFragment.EXTRA_AUTO_SUGGEST";

	private LatLng mAutoSuggestLatLng;

	private AutoSuggestItem mAutoSuggestItem;

	private boolean mQueryUpdated;

	private boolean mAutoSuggestShown;

	private boolean mMapReady;

	@Override
	public void onResume() {
		super.onResume();
		showAutoSuggestInput();
	}

	@Override
	public void onMapReady() {
		// The lock is raised before the superclass sets up the map, as it is before the recentring
		// move in handleResponse, to skip the camera-change search behaviour.
		mCameraChangeLock = true;
		super.onMapReady();
		// An item passed in the arguments is applied once the map exists, so its search results
		// can be placed as markers.
		if (getArguments() != null && getArguments().getParcelable(EXTRA_AUTO_SUGGEST) != null) {
			onAutoSuggestItemSelected((AutoSuggestItem) getArguments().getParcelable(EXTRA_AUTO_SUGGEST));
		}
		// Set after the argument item is applied, so showAutoSuggestInput can prefill the input
		// with that item's display text.
		mMapReady = true;
		showAutoSuggestInput();
	}

	@Override
	protected View inflateDetailsView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
			final PropertyDetails item) {
		final View view = inflater.inflate(R.layout.condo_list_item, container, false);
		getBaseActivity().getAnimUtils().fadeInImage(getActivity(), (ImageView) view.findViewById(R.id.condo_list_item_imageview), item.getCoverImage());
		((TextView) view.findViewById(R.id.condo_list_item_line_1)).setText(item.getPropertyName());
		//line address
		((TextView) view.findViewById(R.id.condo_list_item_line_5)).setText(item.getFullAddress());
		// An empty value is passed through unformatted. Otherwise the currency sign is prefixed,
		// so a sign of "$" and "1200" become "$1200" inside the string resource.
		String avgPsf = item.getAverageTransactorPsf();
		if (!TextUtils.isEmpty(avgPsf)) {
			String currencySign = PGConfigApplication.getCurrencySign(getActivity());
			avgPsf = getString(R.string.condo_search_result_average_psf, new StringBuilder(currencySign).append(avgPsf).toString());
		}
		//Average PSF line
		ViewUtils.initTextView((TextView) view.findViewById(R.id.condo_list_item_line_2), avgPsf);
		String line = StringUtils.join(", ", new String[]{item.getTypeName(), null});
		//Type and Tenure line
		ViewUtils.initTextView((TextView) view.findViewById(R.id.condo_list_item_line_3), line);
		// Reset so that a year of 0 or less leaves the line empty. A year of 2015 is formatted
		// into the resource instead.
		line = "";
		//Year Top or year Build line
		if (item.getCompletedYear() > 0) {
			line = getString(R.string.condo_search_result_contructed_year, String.valueOf(item.getCompletedYear()));
		}
		ViewUtils.initTextView((TextView) view.findViewById(R.id.condo_list_item_line_4), line);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToCondoDetails(String.valueOf(item.getCondoProfileId()), item.isExternalPropertyId());
			}
		});
		return view;
	}

	@Override
	protected void handleErrorResponse() {
		// The snackbar appears only for searches started by a new suggestion. mQueryUpdated stays
		// true after an error, so Retry again searches without location and radius.
		if (mQueryUpdated) {
			AppUtils.showSnackbar(getView(), R.string.ANDROID_ERROR_PLS_TRY_AGAIN, R.string.photo_retry, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchByVisibleRegion();
				}
			});
		}
	}

	@Override
	protected void handleResponse(CondoList result) {
		// Responses that arrive while the fragment is not resumed are dropped.
		if (mIsResumed) {
			setTitle(getString(R.string.ANDROID_ACTIVITY_NAME_CONDO_SEARCH));
			mMarkerManager.init(result.getResponse(), mMap);
			mAdapter.notifyDataSetChanged();

			//draw poi icon
			if (mAutoSuggestLatLng != null) {
				// The POI marker is added after the result markers are set up. Its id is the
				// object type name, which handleMarkerClick checks.
				PoiMarker marker = new PoiMarker(mAutoSuggestItem, mAutoSuggestLatLng);
				mMap.addMarker(marker, marker.getIcon());
			}

			if (mQueryUpdated) {
				// Cleared so that buildRequest sends location and radius again for the searches
				// that follow.
				mQueryUpdated = false;
				// This takes the middle index. For example, 5 results give 2, 4 results give 2,
				// and 1 result gives 0.
				IMapMarker center = mMarkerManager.getItem(mMarkerManager.getCount() / 2);
				if (center != null) {
					mCameraChangeLock = true; //Skip behaviour for searchByVisibleRegion for this call
					mMap.goToLocation(center.getLatitude(), center.getLongitude(), MapUtils.getDefaultZoomCondoSearch(getActivity()), true);
					// The lock stays raised until the camera change from this move is handled, so
					// later user-driven camera changes search again.
				}
			}
		}
	}

	@Override
	protected GsonRequest buildRequest(double latitude, double longitude, double distance) {
		CondoSearchRequest.Builder builder = new CondoSearchRequest.Builder(getActivity());
		// The returned position is kept for the POI marker in handleResponse. When it is null, no
		// POI marker is drawn.
		mAutoSuggestLatLng = builder.setAutoSuggestData(mAutoSuggestItem);
		// When the query was just updated, or the distance is 0 or less, the request carries no
		// location or radius and relies on the suggestion data alone.
		if (!mQueryUpdated && distance > 0) {
			builder.setLocation(latitude, longitude);
			builder.setRadius(distance);
		}
		return builder.createRequest(getResponseListener(), getErrorResponseListener());
	}

	@Override
	public void onAutoSuggestItemSelected(AutoSuggestItem autoSuggestItem) {
		mAutoSuggestItem = autoSuggestItem;
		// Property suggestions skip the search and open the details screen directly.
		if (AutoSuggestItem.ObjectType.PROPERTY.equals(mAutoSuggestItem.getObjectType())) {
			goToCondoDetails(mAutoSuggestItem.getObjectId(), false);
		} else {
			mQueryUpdated = true;
			searchByVisibleRegion();
		}
	}

	@Override
	public void onAutoSuggestFocussed(boolean isFocussed) {
		if (isFocussed) {
			toggleDetailsView(false);
		}
	}

	@Override
	protected void searchByVisibleRegion() {
		setTitle(getString(R.string.loading));
		super.searchByVisibleRegion();
	}

	@Override
	protected boolean handleMarkerClick(IMapMarker item) {
		//do not trigger details if it's a MRT/School marker
		if (AutoSuggestItem.ObjectType.MRT_STATION.name().equals(item.getId()) || AutoSuggestItem.ObjectType.SCHOOL.name().equals(item.getId())) {
			return false;
		}
		return super.handleMarkerClick(item);
	}

	void goToCondoDetails(final String objectId, boolean isExternalId) {
		final Intent intent = CondoDetailsActivity.newIntent(getActivity(), objectId, isExternalId);
		getBaseActivity().startActivityWithNoTransition(intent);
	}

	private void showAutoSuggestInput() {
		// mAutoSuggestShown is never reset here, so each fragment instance adds the input at most
		// once.
		if (mIsResumed && mMapReady && !mAutoSuggestShown) {
			mAutoSuggestShown = true;
			final Bundle extras = new Bundle();
			//set auto suggest data if possible
			if (mAutoSuggestItem != null) {
				// Prefills the input with the current suggestion's display text.
				extras.putString("com.dormefen.android.apps.ui.search.AutoSuggestFragment.EXTRA_AUTOSUGGEST_STRING", mAutoSuggestItem.getDisplayText());
			}
			getChildFragmentManager().beginTransaction()
					.add(R.id.composite_map_layout,
							Fragment.instantiate(getActivity(), AutoSuggestFragment.class.getName(), extras),
							AutoSuggestFragment.class.getName())
					.commit();
		}
	}

	/**
	 * Map marker for the chosen suggestion, with its id set to the object type name and its icon
	 * chosen by type. PROPERTY and any unlisted type use the selected-condo icon.
	 */
	private class PoiMarker extends SimpleMapMarker {

		private final String mId;

		private final LatLng mLatLng;

		private final int mIcon;

		PoiMarker(AutoSuggestItem item, LatLng latLng) {
			mId = item.getObjectType().name();
			mLatLng = latLng;
			switch (item.getObjectType()) {
				case MRT_STATION:
					mIcon = R.drawable.mrt;
					break;
				case SCHOOL:
					mIcon = R.drawable.school;
					break;
				case PROPERTY:
				default:
					mIcon = R.drawable.condo_selected;
			}
		}

		@Override
		public String getId() {
			return mId;
		}

		@Override
		public Double getLatitude() {
			return mLatLng.latitude;
		}

		@Override
		public Double getLongitude() {
			return mLatLng.longitude;
		}

		int getIcon() {
			return mIcon;
		}

	}
}
