/*
 * Holds one location suggestion for a search: a typed id with display text, optional coordinates
 * in a nested Properties object, weights and an array of codes. Items come either from the three
 * static factories or from a Parcel. The factories set only the fields they need, and the rest
 * stay null or zero. writeToParcel and the Parcel constructor must read and write the fields in
 * the same order.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import com.dormefen.android.apps.util.StringUtils;

public class AutoSuggestItem implements ISearchCriteriaLocation {

	/**
	 * The constant's ordinal is what goes into the Parcel. Reordering or inserting constants
	 * changes which type a written ordinal maps back to.
	 */
	public static enum ObjectType {
		NONE, REGION, DISTRICT, HDB_ESTATE, AREA, NEIGHBOURHOOD, SUBNEIGHBOURHOOD, PROPERTY, STREET, MRT_STATION, SCHOOL,
		ANDROID_DISTRICTS, ANDROID_HDB_ESTATES, LOCATION, TRANSPORTATION;
	}

	protected ObjectType objectType = ObjectType.NONE;
	protected String objectId;
	protected String displayText;
	protected String displayType;
	private String displayDescription;
	private Properties properties;
	private int basicWeight;
	private int extraWeight;
	private int totalWeight;
	private String[] androidValues;

	public static AutoSuggestItem fromDistricts(ArrayMap<String, String> districts) {
		AutoSuggestItem result = new AutoSuggestItem();
		result.objectType = ObjectType.ANDROID_DISTRICTS;
		if (districts != null) {
			// For a null map, both displayText and androidValues stay null. For keys "D01" and
			// "D02", the text becomes "D01, D02" and the values become the same two keys.
			result.displayText = StringUtils.join(", ", districts.keySet());
			result.androidValues = districts.keySet().toArray(new String[districts.size()]);
		}
		return result;
	}

	public static AutoSuggestItem fromHdbEstates(ArrayMap<String, String> hdbEstates) {
		AutoSuggestItem result = new AutoSuggestItem();
		result.objectType = ObjectType.ANDROID_HDB_ESTATES;
		if (hdbEstates != null) {
			// The text is built from the map's values but androidValues from its keys. Both
			// iterate the ArrayMap in index order, so the nth name lines up with the nth code.
			result.displayText = StringUtils.join(", ", hdbEstates.values());
			result.androidValues = hdbEstates.keySet().toArray(new String[hdbEstates.size()]);
		}
		return result;
	}

	public static AutoSuggestItem fromLocation(String label, Double latitude, Double longitude) {
		AutoSuggestItem result = new AutoSuggestItem();
		result.objectType = ObjectType.LOCATION;
		result.displayText = label;
		// A Properties object is always created here, even when both coordinates are null, so
		// getLatitude and getLongitude return those nulls rather than falling through to the
		// no-Properties case.
		result.properties = new Properties();
		result.properties.latitude = latitude;
		result.properties.longitude = longitude;
		return result;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// A null type is written as NONE's ordinal, so the reading constructor always gets a valid
		// index from this writer.
		dest.writeInt((objectType == null) ? ObjectType.NONE.ordinal() : objectType.ordinal());
		dest.writeString(objectId);
		dest.writeString(displayText);
		dest.writeString(displayType);
		dest.writeString(displayDescription);
		dest.writeParcelable(properties, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeInt(basicWeight);
		dest.writeInt(extraWeight);
		dest.writeInt(totalWeight);
		dest.writeStringArray(androidValues);
	}

	public static final Parcelable.Creator<AutoSuggestItem> CREATOR = new Parcelable.Creator<AutoSuggestItem>() {
		public AutoSuggestItem createFromParcel(Parcel in) {
			return new AutoSuggestItem(in);
		}

		public AutoSuggestItem[] newArray(int size) {
			return new AutoSuggestItem[size];
		}
	};

	protected AutoSuggestItem(Parcel in) {
		// Reads mirror writeToParcel field for field. An ordinal outside the enum's range would
		// throw here.
		objectType = ObjectType.values()[in.readInt()];
		objectId = in.readString();
		displayText = in.readString();
		displayType = in.readString();
		displayDescription = in.readString();
		// properties may be null, for example on district and estate items, and readParcelable
		// then returns null.
		properties = in.readParcelable(Properties.class.getClassLoader());
		basicWeight = in.readInt();
		extraWeight = in.readInt();
		totalWeight = in.readInt();
		androidValues = in.createStringArray();
	}

	public AutoSuggestItem() {
	}

	@Override
	public String getLabel() {
		return getDisplayText();
	}

	@Override
	public String getType(Context context) {
		return getDisplayType();
	}

	public ObjectType getObjectType() {
		return (objectType == null) ? ObjectType.NONE : objectType;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getDisplayText() {
		return displayText;
	}

	public String getDisplayType() {
		return displayType;
	}

	public String[] getValues() {
		return androidValues;
	}

	public Double getLatitude() {
		// Returns null when there are no Properties, which is the case for items built by
		// fromDistricts or fromHdbEstates.
		return (properties == null) ? null : properties.latitude;
	}

	public Double getLongitude() {
		return (properties == null) ? null : properties.longitude;
	}

	@Override
	public String toString() {
		return displayText;
	}

	/**
	 * Only latitude and longitude are set in this file. propertyTypeGroup and district get values
	 * only when read from a Parcel.
	 */
	private static class Properties implements Parcelable {

		public static final Parcelable.Creator<Properties> CREATOR = new Parcelable.Creator<Properties>() {
			public Properties createFromParcel(Parcel in) {
				return new Properties(in);
			}

			public Properties[] newArray(int size) {
				return new Properties[size];
			}
		};
		private String propertyTypeGroup;
		private String district;
		Double latitude;
		Double longitude;

		public Properties() {
		}

		Properties(Parcel in) {
			propertyTypeGroup = in.readString();
			district = in.readString();
			// readValue and writeValue are used instead of readDouble and writeDouble so that a
			// null coordinate survives the round trip as null.
			latitude = (Double) in.readValue(Double.class.getClassLoader());
			longitude = (Double) in.readValue(Double.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(propertyTypeGroup);
			dest.writeString(district);
			dest.writeValue(latitude);
			dest.writeValue(longitude);
		}

	}
}
