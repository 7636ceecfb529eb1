/*
 * Parcelable wrapper pairing a Metadata object with an array of PropertyDetails. The constructor
 * reads metadata first and then the typed array, matching the order writeToParcel uses.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CondoList implements Parcelable {
	private Metadata metadata;
	private PropertyDetails[] response;

	public static final Parcelable.Creator<CondoList> CREATOR = new Creator<CondoList>() {

		@Override
		public CondoList createFromParcel(Parcel source) {
			return new CondoList(source);
		}

		@Override
		public CondoList[] newArray(int size) {
			return new CondoList[size];
		}

	};

	public CondoList(Parcel source) {
		this.metadata = source.readParcelable(Metadata.class.getClassLoader());
		// createTypedArray returns null when a null array was written.
		response = source.createTypedArray(PropertyDetails.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(metadata, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		// The array is written with writeTypedArray, so the constructor must read it with
		// createTypedArray and PropertyDetails.CREATOR.
		dest.writeTypedArray(response, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	public Metadata getMetaData() {
		return metadata;
	}

	public void setMetaData(Metadata metadata) {
		this.metadata = metadata;
	}

	public PropertyDetails[] getResponse() {
		return response;
	}
}
