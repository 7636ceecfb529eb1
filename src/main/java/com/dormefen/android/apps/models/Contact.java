/*
 * Carries a sales contact's name, phone, email and website across Android parcels and exposes them
 * through getters. The name always passes through StringUtils.unescapeHtml with the same shared
 * StringRef: when read from a parcel, when written to one and in getSalesName. The other three
 * strings are copied as they are.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dormefen.android.apps.util.StringUtils;

public class Contact implements Parcelable {
    private String salesName;
    private String salesPhone, salesEmail;
    private String salesWebsite;
    /**
     * There is one StringRef per instance, and it is handed to every unescapeHtml call on the
     * name. It is final, so all three call sites share the same object.
     */
    private final StringUtils.StringRef unescapedName = new StringUtils.StringRef();

    /**
     * Fields are read in the order writeToParcel writes them: name, phone, email, website.
     */
    public Contact(Parcel in) {
        salesName = StringUtils.unescapeHtml(in.readString(), unescapedName);
        salesPhone = in.readString();
        salesEmail = in.readString();
        salesWebsite = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(StringUtils.unescapeHtml(salesName, unescapedName));
        dest.writeString(salesPhone);
        dest.writeString(salesEmail);
        dest.writeString(salesWebsite);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public String getSalesName() {
        return StringUtils.unescapeHtml(salesName, unescapedName);
    }

    public String getSalesPhone() {
        return salesPhone;
    }

    public String getSalesEmail() {
        return salesEmail;
    }

    public String getSalesWebsite() {
        return salesWebsite;
    }
}
