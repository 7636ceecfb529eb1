/*
 * Parcelable base for response objects carrying an id, a status string and an Error. The Parcel
 * constructor reads the three fields in the order writeToParcel writes them.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseObject implements Parcelable {
	public int json_id;
	public String stat;
	public Error errors;

	public BaseObject(Parcel src) {
		json_id = src.readInt();
		stat = src.readString();
		// A null errors value is written and read back as null.
		errors = src.readParcelable(Error.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(json_id);
		dest.writeString(stat);
		dest.writeParcelable(errors, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	public static final Parcelable.Creator<BaseObject> CREATOR = new Parcelable.Creator<BaseObject>() {

		@Override
		public BaseObject createFromParcel(Parcel source) {
			return new BaseObject(source);
		}

		@Override
		public BaseObject[] newArray(int size) {
			return new BaseObject[size];
		}

	};
}
