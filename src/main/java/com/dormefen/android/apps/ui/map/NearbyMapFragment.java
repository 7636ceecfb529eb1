/*
 * Shows a map centred on one coordinate, with a tab and pager page for each category of nearby
 * place. onCreate builds two index-aligned lists, one of place types and one of place lists: an
 * optional landmark list filled from resources, then one empty list per configured type. On
 * recreation both lists come back from saved state instead, and the lists are handed to
 * NearbyMapHelper. Selecting a tab asks the helper to search or measure distances for that list.
 * The helper's callbacks refresh the pager and redraw markers while that tab stays selected. The
 * map's lifecycle calls are forwarded from the fragment's own.
 */
package com.dormefen.android.apps.ui.map;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IMapMarker;
import com.dormefen.android.apps.models.NearbyPlace;
import com.dormefen.android.apps.models.NearbyPlaceList;
import com.dormefen.android.apps.models.SimpleTrackable;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.MapUtils;
import com.dormefen.android.apps.util.NearbyMapHelper;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class NearbyMapFragment extends BaseMapFragment implements GoogleMapWrapper.MapReadyCallback, NearbyPlaceListFragment.OnLocationSelectedListener {
	/**
	 * Padding passed to zoomToMarkers so fitted markers are not drawn at the very edge of the map.
	 */
	private static final int MAP_PADDING = 80;

	public static final String EXTRA_INFO = NearbyMapFragment.class.getName() + ".EXTRA_INFO";
	            /**
	             * Keys for the place lists, place types and selected tab kept across recreation.
	             */
	            private static final String STATE_LIST = NearbyMapFragment.class.getName() + ".STATE_LIST";
	private static final String STATE_TYPES = NearbyMapFragment.class.getName() + ".STATE_TYPES";
   private static final String STATE_TAB   = NearbyMapFragment.class.getName() + ".STATE_TAB";

	TabLayout mTabLayout;
	ViewPager mViewPager;

	/**
	 * mNearbyPlaceTypes, mNearbyPlacesList and the tabs share one index, so position i in any of
	 * them is the same category.
	 */
	NearbyMapInfo mInfo;
	List<NearbyPlaceType> mNearbyPlaceTypes;
	List<NearbyPlaceList> mNearbyPlacesList;
   NearbyMapHelper mNearbyMapHelper;
   /**
    * Names sent to analytics by track; built on every onCreate, with "landmark" first under the
    * same condition as the lists, so its indexes match the tabs.
    */
   List<String> mTypesNames;

   NearbyPlacesPagerAdapter mPagerAdapter;

   /**
    * Runs when a nearby search for list listIndex ends; ignored once the fragment is no longer
    * added, since views and activity would be unavailable.
    */
   final NearbyMapHelper.OnFindNearbyPlacesFinishedListener mOnFindNearbyPlacesFinishedListener = new NearbyMapHelper.OnFindNearbyPlacesFinishedListener() {
      @Override
      public void onFinished(final int listIndex) {
         if (isAdded()) {
            mPagerAdapter.notifyDataSetChanged();
            // Redraws only if the finished list is the visible tab, so a late result never
            // replaces another tab's markers.
            if (mTabLayout.getSelectedTabPosition() == listIndex) {
               updateMarkersByTabIndex(listIndex);
            }
            // Chains a distance lookup for the same list; its callback refreshes again so info
            // windows can show travel duration and distance.
            mNearbyMapHelper.findDistances(getBaseActivity(), listIndex, mOnFindDistancesFinishedListener);
         }
      }
   };

   final NearbyMapHelper.OnFindDistancesFinishedListener mOnFindDistancesFinishedListener = new NearbyMapHelper.OnFindDistancesFinishedListener() {
      @Override
      public void onFinished(final int listIndex) {
         if (isAdded()) {
            mPagerAdapter.notifyDataSetChanged();
            if (mTabLayout.getSelectedTabPosition() == listIndex) {
               updateMarkersByTabIndex(listIndex);
            }
         }
      }
   };

   @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The info is required; without it there is no centre coordinate for the map or the
		// property marker.
		if (getArguments() == null || getArguments().getParcelable(EXTRA_INFO) == null) {
			throw new IllegalArgumentException("EXTRA_INFO cannot be null");
		}

		mInfo = getArguments().getParcelable(EXTRA_INFO);

      // Read before the saved-state branch because mTypesNames needs it on both paths.
      String[] landmarks = getResources().getStringArray(R.array.nearby_landmarks_location);
      mTypesNames = new ArrayList<>();
      // Same condition as below, keeping "landmark" at index 0 in both lists whenever the landmark
      // tab exists.
      if (mInfo.mShowLandmarks && landmarks.length > 0) {
         mTypesNames.add("landmark");
      }
      mTypesNames.addAll(Arrays.asList(getResources().getStringArray(R.array.nearby_types_names)));

		if (savedInstanceState == null) {
			mNearbyPlaceTypes = new ArrayList<>();
			mNearbyPlacesList = new ArrayList<>();

         if (mInfo.mShowLandmarks && landmarks.length > 0) {
            mNearbyPlaceTypes.add(new NearbyPlaceType("landmark", getResources().getString(R.string.nearby_landmark), R.drawable.ic_tab_landmark, R.drawable.ic_landmark_circle));
            NearbyPlaceList nearbyPlacelist = new NearbyPlaceList("landmark");
            String[] locationTitles = getResources().getStringArray(R.array.nearby_landmarks);
            // Stops at the shorter of the coordinate and title arrays. Each coordinate entry is
            // "lat,lng": "48.85,2.35" gives 48.85 and 2.35. An entry without a comma or with
            // non-numeric text throws.
            for (int i = 0;  i < landmarks.length && i < locationTitles.length; i++) {
               String[] loc = landmarks[i].split(",");
               NearbyPlace location = new NearbyPlace(Double.valueOf(loc[0]).doubleValue(), Double.valueOf(loc[1]).doubleValue(), locationTitles[i], new String[]{"landmark"}, null);
               nearbyPlacelist.add(location);
            }
            mNearbyPlacesList.add(nearbyPlacelist);
         }

         String[] types = getResources().getStringArray(R.array.nearby_types);
         String[] nearbyTitles = getResources().getStringArray(R.array.nearby_types_titles);
         TypedArray nearbyIcons = getResources().obtainTypedArray(R.array.nearby_types_icons);
         TypedArray nearbyMarkers = getResources().obtainTypedArray(R.array.nearby_types_markers);
         // The four arrays are read by the same index, so each must have count entries.
         int count = Math.max(Math.max(Math.max(types.length, nearbyTitles.length), nearbyIcons.length()), nearbyMarkers.length());
  				for (int i = 0; i < count; i++) {
				// -1 is returned when an entry is not a resource reference.
				mNearbyPlaceTypes.add(new NearbyPlaceType(types[i], nearbyTitles[i], nearbyIcons.getResourceId(i, -1), nearbyMarkers.getResourceId(i, -1)));
				mNearbyPlacesList.add(new NearbyPlaceList(types[i]));
			}

         // TypedArrays must be recycled once read.
         nearbyIcons.recycle();
         nearbyMarkers.recycle();
		} else {
			// Restored lists keep any places and distances already found, so tabs need no new
			// search to show them.
			mNearbyPlacesList = savedInstanceState.getParcelableArrayList(STATE_LIST);
			mNearbyPlaceTypes = savedInstanceState.getParcelableArrayList(STATE_TYPES);
		}

      // The helper gets the current lists and centre. restoreState then applies whatever saveState
      // wrote in onSaveInstanceState.
      mNearbyMapHelper = new NearbyMapHelper(mNearbyPlacesList, mInfo.mLatitude, mInfo.mLongitude);
      mNearbyMapHelper.restoreState(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.nearby_map_fragment, container, false);

		// Passing this as the ready callback makes the wrapper call onMapReady once the map can
		// take markers.
		mMap = createMapView((MapView)rootView.findViewById(R.id.map_view));

		createViews(rootView, savedInstanceState);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// MapView needs each lifecycle event forwarded to it.
		mMap.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMap.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		mMap.onSaveInstanceState(outState);
      mNearbyMapHelper.saveState(outState);


      // Both creation paths produce ArrayList instances, so these casts hold.
      outState.putParcelableArrayList(STATE_LIST, (ArrayList<? extends Parcelable>)mNearbyPlacesList);
		outState.putParcelableArrayList(STATE_TYPES, (ArrayList<? extends Parcelable>)mNearbyPlaceTypes);

      // Read back in createViews to reselect the same tab.
      outState.putInt(STATE_TAB, mTabLayout.getSelectedTabPosition());
	}

	@Override
	public void onPause() {
		// Pause, stop and destroy reach the map before super, the reverse of start and resume.
		mMap.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		mMap.onStop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		mMap.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onMapReady() {
      // Markers drawn before the map was ready are redrawn here for the current tab.
      updateMarkersByTabIndex(mTabLayout.getSelectedTabPosition());

      // One info-window view is inflated here and refilled for every marker.
      final View view = LayoutInflater.from(getActivity()).inflate(R.layout.nearby_place_info_window, (ViewGroup)getView(), false);

      mMap.setInfoWindowAdapter(new IMapView.InfoWindowAdapter() {
         @Override
         public View getInfoWindow(IMapMarker mapMarker) {
            return null;
         }

         @Override
         public View getInfoContents(IMapMarker mapMarker) {
            View result = null;

            // Only NearbyPlace markers get contents; the property marker yields null.
            if (mapMarker instanceof NearbyPlace) {
               final NearbyPlace place = (NearbyPlace)mapMarker;

               final TextView name = (TextView)view.findViewById(R.id.nearby_name);
               final TextView duration = (TextView)view.findViewById(R.id.travel_duration);
               final TextView distance = (TextView)view.findViewById(R.id.travel_distance);

               name.setText(place.getName());
               // Distance stays null until the distance lookup for that list has finished.
               if (place.getDistance() != null) {
                  duration.setText(place.getDistance().getDuration());
                  distance.setText(place.getDistance().getDistance());
                  duration.setVisibility(View.VISIBLE);
                  distance.setVisibility(View.VISIBLE);
               } else {
                  duration.setVisibility(View.GONE);
                  distance.setVisibility(View.GONE);
               }

               View container = NearbyMapFragment.this.getView().findViewById(R.id.map_view);
               // Caps the name at 70% of the map width, e.g. a 1000-pixel map allows 700 pixels.
               name.setMaxWidth((int)(container.getWidth() * 0.7));
               result = view;
            }

            return result;
         }
      });

      // Tells the pager which marker was tapped and centres on it; returning true marks the click
      // as handled.
      mMap.setOnMarkerClickListener(marker -> {
         mPagerAdapter.notifyMarkerClick(marker);
         mMap.goToLocation(marker.getLatitude(), marker.getLongitude());
         return true;
      });
	}

	@Override
	public void onLocationSelected(final int i) {
		int selectedTab = mTabLayout.getSelectedTabPosition();
		NearbyPlaceList placeList = mNearbyPlacesList.get(selectedTab);
		NearbyPlace place = placeList.get(i);

		mMap.goToLocation(place.getLatitude(), place.getLongitude());
		mMap.showInfoWindow(place);
	}

	protected IMapView createMapView(MapView mapView) {
		return new GoogleMapWrapper(getActivity(), mapView, this, true);
	}

	private void createViews(View rootView, Bundle savedInstanceState) {
		// Rebuilt with each view, over the same type and place lists.
		mPagerAdapter = new NearbyPlacesPagerAdapter(getChildFragmentManager(), mNearbyPlaceTypes, mNearbyPlacesList);

		mTabLayout = (TabLayout)rootView.findViewById(R.id.nearby_tab);
		mViewPager = (ViewPager)rootView.findViewById(R.id.nearby_pager);

		if (mViewPager != null) {
			mViewPager.setAdapter(mPagerAdapter);
			// Swiping the pager selects the matching tab, and the tab listener below moves the
			// pager.
			mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
		}

		mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
            final int index = tab.getPosition();

            NearbyPlaceType type = mNearbyPlaceTypes.get(index);
            // Landmark places come from resources, so only distances are fetched. Every other type
            // is searched first.
            if (type.getType().equals("landmark")) {
               mNearbyMapHelper.findDistances(getBaseActivity(), index, mOnFindDistancesFinishedListener);
            } else {
               mNearbyMapHelper.findNearbyPlaces(getBaseActivity(), index, mOnFindNearbyPlacesFinishedListener);
            }

            updateMarkersByTabIndex(index);

            // After a swipe the pager is already on index, so this runs, and tracks the view, only
            // when the tab itself was chosen.
            if (mViewPager != null && mViewPager.getCurrentItem() != index) {
               mViewPager.setCurrentItem(index);
               track(index);
            }
         }

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
		});

      // Defaults to the first tab on a fresh start.
      int index = 0;

      if (savedInstanceState != null) {
			index = savedInstanceState.getInt(STATE_TAB, 0);
		}

		// Tabs follow type order; selecting the saved index fires onTabSelected, which loads and
		// draws that tab.
		for (int i = 0; i < mNearbyPlaceTypes.size(); i++) {
			NearbyPlaceType nearByType = mNearbyPlaceTypes.get(i);
			TabLayout.Tab tab = mTabLayout.newTab();
			tab.setIcon(nearByType.getIcon());

			mTabLayout.addTab(tab);

			if (i == index) {
				tab.select();
			}
		}
	}

	void updateMarkersByTabIndex(final int tabIndex) {
		NearbyPlaceList placeList = mNearbyPlacesList.get(tabIndex);
		// An empty list still clears the last tab's markers and centres the map on the property.
		NearbyPlaceType nearbyPlaceType = mNearbyPlaceTypes.get(tabIndex);
		setMarkers(placeList, nearbyPlaceType.getMarker());
	}

	/**
	 * Clears the map, always adds the property marker from mInfo, then adds every given marker
	 * with the category icon.
	 */
	void setMarkers(final Collection<? extends IMapMarker> markers, final int icon) {
		mMap.clear();

		final List<IMapMarker> locationMarkers = new ArrayList<>();

		// Built each time from mInfo's coordinates, with an empty id.
		SimpleMapMarker propertyMarker = new SimpleMapMarker() {
			@Override
			public String getId() {
				return "";
			}

			@Override
			public Double getLatitude() {
				return mInfo.mLatitude;
			}

			@Override
			public Double getLongitude() {
				return mInfo.mLongitude;
			}
		};
		locationMarkers.add(propertyMarker);

		mMap.addMarker(propertyMarker, R.drawable.ic_location_single);

		if (markers != null && !markers.isEmpty()) {
			for (IMapMarker m : markers) {
				locationMarkers.add(m);
				mMap.addMarker(m, icon);
			}

			// The property marker is included, so the fitted view always keeps it in sight.
			mMap.zoomToMarkers(locationMarkers.toArray(new IMapMarker[locationMarkers.size()]), true, MAP_PADDING);
		} else {
			// With no places, the map centres on the property at the default property zoom.
			mMap.goToLocation(mInfo.mLatitude, mInfo.mLongitude, MapUtils.getDefaultZoomProperty(getActivity()), true);
		}
	}

   /**
    * Track tab switching
    *
    * @param index index of tab position
    */
   void track(final int index) {
      // Reports a nearby view named after the tab's type, e.g. "landmark" for index 0 when
      // landmarks are shown.
      Trackable trackable = new SimpleTrackable() {
         @Override
         public ObjectType getTrackedObjectType() {
            return ObjectType.nearby;
         }

         @Override
         public String getTrackedObjectName() {
            return mTypesNames.get(index);
         }
      };

      Analytics.Builder.createInstance(trackable)
              .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.view)
              .send(getBaseActivity());
   }

   /**
    * Nearby Map info
    */
   public static class NearbyMapInfo implements Parcelable {
      // coordinate
      final double mLatitude, mLongitude;
      // option, flag to show the landmarks tab, or not.
      final boolean mShowLandmarks;

      public NearbyMapInfo(final double latitude, final double longitude, final boolean showLandmarks) {
         this.mLatitude = latitude;
         this.mLongitude = longitude;

         this.mShowLandmarks = showLandmarks;
      }

      /**
       * Reads fields in the order writeToParcel writes them: latitude, longitude, then the flag as
       * an int where 1 means true.
       */
      public NearbyMapInfo(final Parcel source) {
         this.mLatitude = source.readDouble();
         this.mLongitude = source.readDouble();
         this.mShowLandmarks = source.readInt() == 1;
      }

      @Override
      public int describeContents() {
         return 0;
      }

      @Override
      public void writeToParcel(final Parcel dest, final int flags) {
         dest.writeDouble(this.mLatitude);
         dest.writeDouble(this.mLongitude);
         // Parcel has no boolean field, so the flag travels as 1 or 0.
         dest.writeInt(this.mShowLandmarks ? 1 : 0);
      }

      /**
       * Lets intents and bundles rebuild the info, as getParcelableExtra and getParcelable do
       * above.
       */
      public static final Parcelable.Creator<NearbyMapInfo> CREATOR = new Parcelable.Creator<NearbyMapInfo>() {
         @Override
         public NearbyMapInfo createFromParcel(final Parcel source) {
            return new NearbyMapInfo(source);
         }

         @Override
         public NearbyMapInfo[] newArray(final int size) {
            return new NearbyMapInfo[size];
         }
      };
   }

}
