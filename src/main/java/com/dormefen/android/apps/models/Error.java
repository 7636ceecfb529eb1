/*
 * Parcelable bag of error strings: a general action error and its message, login and role errors,
 * listing and property identifiers, per-field property input errors, and login field errors. All
 * seventeen fields are copied one by one to and from a parcel.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Error implements Parcelable {

    private String action_error;
    private String action_error_message;
    private String Login;
    private String role_error;
    private String listing_id;
    private String listing_type;
    private String property_id;

    //field errors
    private String property_type_group;
    private String property_type_code;
    private String property_name;
    private String hdb_estate;
    private String district_code;
    private String floorarea;
    private String landarea;

    private String input_error;


    //login errors
    private String password;
    private String email;

    /**
     * The read order here must match writeToParcel field for field. If a field were added at
     * different positions on the two sides, every later value would land in the wrong field; for
     * example, email would receive password's string.
     */
    public Error(Parcel in) {
        action_error = in.readString();
        action_error_message = in.readString();
        this.Login = in.readString();
        role_error = in.readString();
        listing_id = in.readString();
        listing_type = in.readString();
        property_id = in.readString();
        property_type_group = in.readString();
        property_type_code = in.readString();
        property_name = in.readString();
        hdb_estate = in.readString();
        district_code = in.readString();
        floorarea = in.readString();
        landarea = in.readString();
        input_error = in.readString();
        this.password = in.readString();
        this.email = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action_error);
        dest.writeString(action_error_message);
        dest.writeString(Login);
        dest.writeString(role_error);
        dest.writeString(listing_id);
        dest.writeString(listing_type);
        dest.writeString(property_id);
        dest.writeString(property_type_group);
        dest.writeString(property_type_code);
        dest.writeString(property_name);
        dest.writeString(hdb_estate);
        dest.writeString(district_code);
        dest.writeString(floorarea);
        dest.writeString(landarea);
        dest.writeString(input_error);
        dest.writeString(password);
        dest.writeString(email);
    }

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel parcel) {
            return new Error(parcel);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };

    /**
     * This is the only accessor; the other fields travel through parcels but are not exposed by
     * this class.
     */
    public String getActionError() {
        return this.action_error;
    }
}
