/*
 * Adapts a Contact and a company name to IContactInfo for developer projects, and parcels both of
 * them. Every getter except getAgentId turns a missing contact or a missing value into an empty
 * string, so callers can display the results without null checks.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DeveloperProjectContactInfo implements IContactInfo {
    private Contact mContact;
    private String mCompanyName;

    public DeveloperProjectContactInfo(Contact contactPerson, String companyName) {
        this.mContact = contactPerson;
        this.mCompanyName = companyName;
    }

    /**
     * Reads the contact before the company name, the same order writeToParcel writes them.
     * Contact's class loader is passed so the nested parcelable can be rebuilt.
     */
    DeveloperProjectContactInfo(Parcel in) {
        mContact = (Contact) in.readParcelable(Contact.class.getClassLoader());
        mCompanyName = in.readString();
    }

    public static Parcelable.Creator<DeveloperProjectContactInfo> CREATOR = new Parcelable.Creator<DeveloperProjectContactInfo>() {

        @Override
        public DeveloperProjectContactInfo createFromParcel(Parcel parcel) {
            return new DeveloperProjectContactInfo(parcel);
        }

        @Override
        public DeveloperProjectContactInfo[] newArray(int size) {
            return new DeveloperProjectContactInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mContact, flags);
        dest.writeString(mCompanyName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Developers do not have agent id
     *
     * @return null
     */
    @Override
    public String getAgentId() {
        return null;
    }

    @Override
    public String getName() {
        // Example: if mContact is null, or the contact's sales name is null, this returns "".
        // Otherwise it returns whatever Contact.getSalesName gives.
        String ret = mContact != null ? mContact.getSalesName() : null;
        return ret == null ? "" : ret;
    }

    @Override
    public String getEmail() {
        String ret = mContact != null ? mContact.getSalesEmail() : null;
        return ret == null ? "" : ret;
    }

    @Override
    public String getPhoneNumber() {
        String ret = mContact != null ? mContact.getSalesPhone() : null;
        return ret == null ? "" : ret;
    }

    @Override
    public String getWebsite() {
        String ret = mContact != null ? mContact.getSalesWebsite() : null;
        return ret == null ? "" : ret;
    }

    @Override
    public String getCompanyName() {
        return mCompanyName == null ? "" : mCompanyName;
    }

    @Override
    public String getPhotoUrl() {
        // No photo source is held, so this always returns an empty string.
        return "";
    }
}
