/*
 * Runs two lookups for each category list of nearby places around one fixed point. The first is a
 * places search that fills the list; the second is a distance request that replaces each place
 * with a copy carrying its distance. Each list index has its own pair of RequestState entries,
 * which keep a request from being sent twice and count the responses still due. Listeners get the
 * index back when a lookup completes, and saveState and restoreState carry the states through a
 * Bundle.
 */
package com.dormefen.android.apps.util;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pair;

import com.dormefen.android.apps.http.NearbyDistanceRequest;
import com.dormefen.android.apps.http.NearbyPlacesRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.NearbyDistance;
import com.dormefen.android.apps.models.NearbyPlace;
import com.dormefen.android.apps.models.NearbyPlaceList;
import com.dormefen.android.apps.ui.GuruActivity;

import java.util.ArrayList;
import java.util.List;

public class NearbyMapHelper {
    private static final String STATE_NEARBY_PLACES_REQUEST = NearbyMapHelper.class.getName() + ".STATE_NEARBY_PLACES_REQUEST";
    private static final String STATE_DISTANCES_REQUEST = NearbyMapHelper.class.getName() + ".STATE_DISTANCES_REQUEST";

    /**
     * Lists share their index with both state lists, which the constructor sizes to match, so an
     * index passed to the find methods must be valid for all three.
     */
    private final List<NearbyPlaceList> mNearbyPlacesList;
    private final List<RequestState> mDistancesRequestStates;
    private final List<RequestState> mNearbyPlacesRequestStates;
    private final double mLatitude;
    private final double mLongitude;

    public NearbyMapHelper(List<NearbyPlaceList> nearbyPlacesList, double latitude, double
            longitude) {
        mNearbyPlacesList = nearbyPlacesList;
        mNearbyPlacesRequestStates = new ArrayList<>();
        mDistancesRequestStates = new ArrayList<>();
        for (int i = 0; i < mNearbyPlacesList.size(); i++) {
            mNearbyPlacesRequestStates.add(new RequestState());
            mDistancesRequestStates.add(new RequestState());
        }
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public void findNearbyPlaces(final GuruActivity activity, final int index,
            final OnFindNearbyPlacesFinishedListener listener) {
        final RequestState requestState = mNearbyPlacesRequestStates.get(index);
        final NearbyPlaceList nearbyPlaces = mNearbyPlacesList.get(index);
        // An index that was already requested is skipped even while its response is pending, so
        // repeated calls send at most one search per index.
        if (requestState.mSent) {
            return;
        }
        if (nearbyPlaces.getType().equals("landmark")) {
            // landmarks are not looked up
            return;
        }
        requestState.mSent = true;
        NearbyPlacesRequest request = NearbyPlacesRequest.createInstance(activity, mLatitude,
                mLongitude, nearbyPlaces.getType(),
                new Response.Listener<List<NearbyPlace>>() {
                    @Override
                    public void onResponse(List<NearbyPlace> response) {
                        for (NearbyPlace nearbyPlace : response) {
                            nearbyPlaces.add(nearbyPlace);
                        }
                        // A count of zero marks the search finished, which saveState uses to tell
                        // finished searches from pending ones.
                        requestState.mRemaining = 0;
                        listener.onFinished(index);
                    }
                }, null);
        activity.addNewRequest(request);
        // One response is now due; saveState resets this state if the response has not arrived by
        // then.
        requestState.mRemaining = 1;
    }

    public void findDistances(final GuruActivity activity, final int listIndex, final OnFindDistancesFinishedListener listener) {
        final NearbyPlaceList nearbyPlaces = mNearbyPlacesList.get(listIndex);
        final RequestState distancesRequestState = mDistancesRequestStates.get(listIndex);
        // An empty list has no destinations, so no distance request is made and the listener is
        // not called for that index.
        if (distancesRequestState.mSent || nearbyPlaces.isEmpty()) {
            return;
        }
        String travelMode = "walking";
        // Landmarks are measured by driving, every other type by walking.
        if (nearbyPlaces.getType().equals("landmark")) {
            travelMode = "driving";
        }
        distancesRequestState.mSent = true;
        List<Pair<Double,Double>> destinations = new ArrayList<>();
        for (NearbyPlace nearbyPlace : nearbyPlaces) {
            destinations.add(new Pair<>(nearbyPlace.getLatitude(), nearbyPlace.getLongitude()));
        }
        NearbyDistanceRequest request = NearbyDistanceRequest.createInstance(
                mLatitude, mLongitude,
                destinations, travelMode,
                new Response.Listener<List<NearbyDistance>>() {
            @Override
            public void onResponse(List<NearbyDistance> response) {
                List<NearbyDistance> result = response;
                for (int i = 0; i < result.size(); i++) {
                    // The i-th distance belongs to the i-th place because destinations were built
                    // in list order; each place is rebuilt with its distance and put back at the
                    // same position.
                    NearbyPlace nearbyPlace = nearbyPlaces.get(i);
                    NearbyPlace newNearbyPlace = new NearbyPlace(
                            nearbyPlace.getLatitude(), nearbyPlace.getLongitude(), nearbyPlace.getName(),
                            nearbyPlace.getTypes(), result.get(i));
                    nearbyPlaces.set(i, newNearbyPlace);
                }
                // With one request per index the count goes from 0 to 1 when sent and back to 0
                // here, so the listener fires once.
                if (--distancesRequestState.mRemaining == 0) {
                    listener.onFinished(listIndex);
                }
            }
        }, null);
        activity.addNewRequest(request);
        distancesRequestState.mRemaining++;
    }

    public void saveState(Bundle outState) {
        // Places searches that were sent but not answered are marked unsent, so findNearbyPlaces
        // sends them again after a restore; distance states are saved unchanged.
        for (RequestState requestState : mNearbyPlacesRequestStates) {
            if (requestState.mSent && requestState.mRemaining > 0) {
                // reset states for requests that has not finished
                requestState.mSent = false;
                requestState.mRemaining = 0;
            }
        }
        // The casts hold because the constructor creates both lists as ArrayList and restoreState
        // refills them in place.
        outState.putParcelableArrayList(STATE_NEARBY_PLACES_REQUEST, (ArrayList) mNearbyPlacesRequestStates);
        outState.putParcelableArrayList(STATE_DISTANCES_REQUEST, (ArrayList) mDistancesRequestStates);
    }

    public void restoreState(Bundle savedState) {
        if (savedState == null) {
            return;
        }
        // A saved list replaces the current contents only when present, and the same list objects
        // are kept.
        List<RequestState> nearbyPlacesRequestStates = savedState.getParcelableArrayList(STATE_NEARBY_PLACES_REQUEST);
        if (nearbyPlacesRequestStates != null) {
            mNearbyPlacesRequestStates.clear();
            mNearbyPlacesRequestStates.addAll(nearbyPlacesRequestStates);
        }
        List<RequestState> distanceRequestState = savedState.getParcelableArrayList(STATE_DISTANCES_REQUEST);
        if (distanceRequestState != null) {
            mDistancesRequestStates.clear();
            mDistancesRequestStates.addAll(distanceRequestState);
        }
    }

    public interface OnFindNearbyPlacesFinishedListener {
        void onFinished(int listIndex);
    }

    public interface OnFindDistancesFinishedListener {
        void onFinished(int listIndex);
    }

    static class RequestState implements Parcelable {
        boolean mSent;
        int mRemaining;

        public RequestState() {
            mSent = false;
            mRemaining = 0;
        }

        protected RequestState(Parcel in) {
            // Fields are read in the order writeToParcel writes them, byte then int; changing one
            // order without the other garbles restored states.
            mSent = in.readByte() != 0;
            mRemaining = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (mSent ? 1 : 0));
            dest.writeInt(mRemaining);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<RequestState> CREATOR = new Creator<RequestState>() {
            @Override
            public RequestState createFromParcel(Parcel in) {
                return new RequestState(in);
            }

            @Override
            public RequestState[] newArray(int size) {
                return new RequestState[size];
            }
        };
    }
}
