/*
 * Shows one category of nearby places as a vertical list and links that list to the map around it.
 * The type and the place list arrive through the arguments Bundle built by createInstance, and
 * onCreate throws if either is missing. onCreate also reads the landmark marker icons, takes the
 * place list from saved state if there is one, and builds the adapter with the parent fragment as
 * its click listener. A tapped row reports its position to that parent. In the other direction,
 * onNearbyPlaceClick scrolls the list to a place that was picked elsewhere.
 */
package com.dormefen.android.apps.ui.map;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.NearbyPlace;
import com.dormefen.android.apps.models.NearbyPlaceList;
import com.dormefen.android.apps.ui.fragment.BaseFragment;

public class NearbyPlaceListFragment extends BaseFragment {

    /**
     * Place type keys that onBindViewHolder looks for in each place's getTypes() to choose a row
     * icon in non-landmark lists.
     */
    private static final String TYPE_SUBWAY_STATION = "subway_station";
    private static final String TYPE_TRAIN_STATION = "train_station";
    private static final String TYPE_BUS_STATION = "bus_station";
    private static final String TYPE_AIRPORT = "airport";

    /**
     * EXTRA_LIST is used both as an argument key and as the saved-state key, so a saved list
     * replaces the argument list when the fragment is recreated.
     */
    public static final String EXTRA_TYPE = NearbyPlaceListFragment.class.getName() + ".EXTRA_TYPE";
    public static final String EXTRA_LIST = NearbyPlaceListFragment.class.getName() + ".EXTRA_LIST";

    private NearbyPlaceAdapter mNearbyPlaceAdapter;
    private NearbyPlaceList mNearbyPlaces;
    private NearbyPlaceType mType;
    private RecyclerView mList;

    /**
     * Arguments are the only way the type and the list reach the fragment; onCreate rejects an
     * instance that was not built here.
     */
    public static NearbyPlaceListFragment createInstance(NearbyPlaceType type, NearbyPlaceList nearbyPlaces) {
        NearbyPlaceListFragment fragment = new NearbyPlaceListFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_TYPE, type);
        args.putParcelable(EXTRA_LIST, nearbyPlaces);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() == null || getArguments().getParcelable(EXTRA_TYPE) == null || getArguments().getParcelable(EXTRA_LIST) == null) {
            throw new IllegalArgumentException("Missing arguments");
        }

        // Copies the resource ids of the landmark marker array into a plain int array; an entry
        // with no resource id becomes 0, the default passed to getResourceId.
        TypedArray landmarkMarkersRes = getResources().obtainTypedArray(R.array.nearby_landmarks_markers);
        int[] landmarkMarkers = new int[landmarkMarkersRes.length()];
        for (int i = 0; i < landmarkMarkersRes.length(); i++) {
            landmarkMarkers[i] = landmarkMarkersRes.getResourceId(i, 0);
        }
        // The TypedArray must be recycled once it has been read, so only the copied ids are kept.
        landmarkMarkersRes.recycle();

        // Saved state wins over the arguments so the list written by onSaveInstanceState survives
        // recreation; the type is not saved and is always read from the arguments.
        if (savedInstanceState == null) {
            mNearbyPlaces = getArguments().getParcelable(EXTRA_LIST);
        } else {
            mNearbyPlaces = savedInstanceState.getParcelable(EXTRA_LIST);
        }
        mType = getArguments().getParcelable(EXTRA_TYPE);

        // The cast requires any parent fragment to implement OnLocationSelectedListener, or a
        // ClassCastException is thrown; with no parent the listener is null and row clicks do
        // nothing.
        mNearbyPlaceAdapter = new NearbyPlaceAdapter(mNearbyPlaces,
                mType.getIcon(),
                landmarkMarkers,
                (OnLocationSelectedListener) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nearby_place_list_fragment, container, false);

        TextView titleText = (TextView) view.findViewById(R.id.nearby_title);
        titleText.setText(mType.getTitle());

        mList = (RecyclerView) view.findViewById(R.id.nearby_list);
        // A vertical LinearLayoutManager gives one row per place, and the row positions are the
        // list indexes used by onNearbyPlaceClick and onLocationSelected.
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(lm);
        mList.setAdapter(mNearbyPlaceAdapter);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the list is saved, because the type can always be read again from the arguments.
        outState.putParcelable(EXTRA_LIST, mNearbyPlaces);
    }

    /**
     * Looks the place up in the adapter's own list; -1 means this page does not hold it (for
     * example, a marker from another category), so only the pages that contain the place scroll.
     */
    public void onNearbyPlaceClick(NearbyPlace nearbyPlace) {
        int index = mNearbyPlaceAdapter.mNearbyPlaces.indexOf(nearbyPlace);
        if (index != -1) {
            mList.smoothScrollToPosition(index);
        }
    }

    /**
     * Binds each place in the list to a row showing its name with an icon, its travel duration and
     * its distance, and reports clicks by position.
     */
    static class NearbyPlaceAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Package-visible so the enclosing fragment can search it in onNearbyPlaceClick.
         */
        final NearbyPlaceList mNearbyPlaces;
        private final int mIcon;
        private final int[] mLandmarkMarkers;
        /**
         * Not final because onDetachedFromRecyclerView clears it.
         */
        OnLocationSelectedListener mOnLocationSelectedListener;

        /**
         * Set in onAttachedToRecyclerView, so onCreateViewHolder depends on the adapter being
         * attached first, which RecyclerView does before it creates holders.
         */
        private LayoutInflater mInflater;

        public NearbyPlaceAdapter(NearbyPlaceList nearbyPlaces,
                                  int icon,
                                  int[] landmarkMarkers,
                                  OnLocationSelectedListener onLocationSelectedListener) {
            mNearbyPlaces = nearbyPlaces;
            mIcon = icon;
            mLandmarkMarkers = landmarkMarkers;
            mOnLocationSelectedListener = onLocationSelectedListener;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            mInflater = LayoutInflater.from(recyclerView.getContext());
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            // Once the listener is null, clicks on rows of a detached list are dropped by the null
            // check in the click handler.
            mOnLocationSelectedListener = null; // clear parent listener
            super.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.list_item_nearby_place, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            NearbyPlace nearbyPlace = mNearbyPlaces.get(position);
            holder.mName.setText(nearbyPlace.getName());

            // In a non-landmark list, the first of the place's types that matches a known key
            // picks the icon; for types ["bus_station", "airport"] the bus icon wins because it
            // comes first. If no type matches, the category icon is used.
            if (!mNearbyPlaces.getType().equals("landmark")) {
                boolean iconSet = false;
                for (String type : nearbyPlace.getTypes()) {
                    if (type.equals(TYPE_AIRPORT)) {
                        holder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_airport, 0, 0, 0);
                        iconSet = true;
                        break;
                    } else if (type.equals(TYPE_TRAIN_STATION) || type.equals(TYPE_SUBWAY_STATION)) {
                        holder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_transport_grey, 0, 0, 0);
                        iconSet = true;
                        break;
                    } else if (type.equals(TYPE_BUS_STATION)) {
                        holder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bus_grey, 0, 0, 0);
                        iconSet = true;
                        break;
                    }
                }
                if (!iconSet) {
                    holder.mName.setCompoundDrawablesWithIntrinsicBounds(mIcon, 0, 0, 0);
                }
            } else {
                // Landmark lists take their icon from the marker array by row position, so row 0
                // gets the first marker id.
                holder.mName.setCompoundDrawablesWithIntrinsicBounds(mLandmarkMarkers[position], 0, 0, 0);
            }

            // With no distance both texts are cleared, so a recycled row does not keep the
            // previous place's values.
            if (nearbyPlace.getDistance() != null) {
                holder.mDuration.setText(nearbyPlace.getDistance().getDuration());
                holder.mDistance.setText(nearbyPlace.getDistance().getDistance());
            } else {
                holder.mDuration.setText(null);
                holder.mDistance.setText(null);
            }

            // The position captured at bind time is what the listener receives.
            holder.itemView.setOnClickListener(v -> {
                if (mOnLocationSelectedListener != null) {
                    mOnLocationSelectedListener.onLocationSelected(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mNearbyPlaces.size();
        }
    }

    /**
     * Holds the row's child views so binding does not look them up again.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mName;
        private final ImageView mTravelMode;
        private final TextView mDuration;
        private final TextView mDistance;

        public ViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.place_name);
            mTravelMode = (ImageView) itemView.findViewById(R.id.travel_mode);
            mDuration = (TextView) itemView.findViewById(R.id.travel_duration);
            mDistance = (TextView) itemView.findViewById(R.id.travel_distance);
        }
    }

    /**
     * The parent fragment implements this; see the cast in onCreate.
     */
    public interface OnLocationSelectedListener {
        /**
         * Invoked when a place in the list is clicked, with its position in the list.
         */
        void onLocationSelected(int position);
    }
}
