/*
 * Holds the chosen regions, districts and areas, each as a map from location id to display label.
 * The label and type come from the most specific level that has a selection, in the order area,
 * district, region. For parceling, the three maps are written in that fixed order, each as a keys
 * array then a values array. The Parcel constructor reads them back in the same order.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.StringUtils;

public class SearchCriteriaLocation implements ISearchCriteriaLocation {

	// map of selected location ids to their labels
    private final ArrayMap<String, String> regions = new ArrayMap<>();
    private final ArrayMap<String, String> districts = new ArrayMap<>();
    private final ArrayMap<String, String> areas = new ArrayMap<>();

	public SearchCriteriaLocation() {
	}

	/**
	 * The read order must match the write order in writeToParcel, or districts and areas would
	 * load into the wrong maps.
	 */
	SearchCriteriaLocation(Parcel in) {
        readArrayMap(in, regions);
        readArrayMap(in, districts);
        readArrayMap(in, areas);
	}

    // derive label from selected areas/districts/regions
    @Override
	public String getLabel() {
		String label;
		// Areas take priority, so two selected areas give a label like "A, B" even when regions
		// are also set.
		if (hasArea()) {
			label = StringUtils.join(", ", areas.values());
		} else if (hasDistrict()) {
			label = StringUtils.join(", ", districts.values());
		} else if (hasRegion()) {
			label = StringUtils.join(", ", regions.values());
		} else {
			label = "";
		}
		return label;
	}

    // get the type name of this location (for display to user)
    @Override
    public String getType(Context context) {
        // Uses the same precedence as getLabel, so the type name matches the level the label came
        // from.
        if (hasArea()) {
            return context.getString(R.string.area);
        } else if (hasDistrict()) {
            return context.getString(R.string.district);
        } else if (hasRegion()) {
            return context.getString(R.string.region);
        }
        // Null, not an empty string, when nothing is selected.
        return null;
    }

    public String getRegion() {
        // Index 0 is the first key in the ArrayMap's own order, which need not be the first one
        // added.
        return regions.isEmpty() ? null : regions.keyAt(0);
    }

    public String getDistrict() {
        return districts.isEmpty() ? null : districts.keyAt(0);
    }

    public ArrayMap<String, String> getRegions() {
        return regions;
    }

    public ArrayMap<String, String> getDistricts() {
        return districts;
    }

    public ArrayMap<String, String> getAreas() {
        return areas;
    }

	public boolean hasLocation() {
		return hasRegion() || hasDistrict() || hasArea();
	}

	private boolean hasRegion() {
		// A region counts only if its first key is non-empty. hasArea has no such check, so an
		// empty area id still counts as a selection.
		return !regions.isEmpty() && !TextUtils.isEmpty(regions.keyAt(0));
	}

	private boolean hasDistrict() {
		return !districts.isEmpty() && !TextUtils.isEmpty(districts.keyAt(0));
	}

	private boolean hasArea() {
		return !areas.isEmpty();
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeArrayMap(dest, regions);
        writeArrayMap(dest, districts);
        writeArrayMap(dest, areas);
    }

    private void readArrayMap(Parcel in, ArrayMap<String, String> arrayMap) {
        String[] keys = in.createStringArray();
        String[] values = in.createStringArray();
        // Arrays that are missing or differ in length are skipped, leaving the map unchanged.
        if (keys != null && values != null && keys.length == values.length) {
            for (int i = 0; i < keys.length; i++) {
                arrayMap.put(keys[i], values[i]);
            }
        }
    }

    private void writeArrayMap(Parcel dest, ArrayMap<String, String> arrayMap) {
        String[] keys = new String[arrayMap.size()];
        String[] values = new String[arrayMap.size()];
        for (int i = 0; i < arrayMap.size(); i++) {
            keys[i] = arrayMap.keyAt(i);
            values[i] = arrayMap.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeStringArray(values);
    }

	/**
	 * Android uses CREATOR to rebuild instances from a Parcel, through the Parcel constructor.
	 */
	public static final Parcelable.Creator<SearchCriteriaLocation> CREATOR = new Parcelable.Creator<SearchCriteriaLocation>() {
		public SearchCriteriaLocation createFromParcel(Parcel in) {
			return new SearchCriteriaLocation(in);
		}

		public SearchCriteriaLocation[] newArray(int size) {
			return new SearchCriteriaLocation[size];
		}
	};
}
