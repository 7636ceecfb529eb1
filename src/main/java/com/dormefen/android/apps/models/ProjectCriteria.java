/*
 * Holds a set of project search filters, each stored as a code paired with a display label, and
 * carries them between Android components as a Parcelable. Building one from a Context fills every
 * label with a localized default string and leaves all codes null. The chained setters then
 * replace a code and its label together. The Parcel constructor reads back exactly the fourteen
 * strings that writeToParcel writes, in the same order, so the two must always change in step.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormefen.android.apps.R;

import java.util.Locale;

public class ProjectCriteria implements Parcelable {

    /**
     * Has no label and no default; it stays null until setExcludeId is called.
     */
    private String excludeId;

    private String countryCode;

    private String countryCodeLabel;

    private String regionCode;

    private String regionCodeLabel;

    /**
     * This is the code half of the price filter; its label is held in priceRangeLabel.
     */
    private String minPrice;

    private String priceRangeLabel;

    private String propertyType;

    private String propertyTypeLabel;

    private String topYear;

    private String topyearLabel;

    private String districtCode;

    private String districtCodeLabel;

    private String developerCode;

    public ProjectCriteria(Context ctx) {
        // The region, district and country labels all get the "show all" resource string, read
        // once and assigned through the chained assignments.
        this.districtCodeLabel = this.regionCodeLabel = this.countryCodeLabel = ctx.getString(
                R.string.OVERSEAS_FILTERS_SHOW_ALL);
        // The other three labels get the "any" resource. Every code, including excludeId and
        // developerCode, is left null.
        this.propertyTypeLabel = this.topyearLabel = this.priceRangeLabel = ctx.getString(R.string.ANDROID_ANY);
    }

    public static final Creator<ProjectCriteria> CREATOR = new Creator<ProjectCriteria>() {
        @Override
        public ProjectCriteria createFromParcel(Parcel source) {
            return new ProjectCriteria(source);
        }

        @Override
        public ProjectCriteria[] newArray(int size) {
            return new ProjectCriteria[size];
        }
    };

    /**
     * Package-private and reached through CREATOR. Each read must sit at the same position as its
     * write: propertyType is sixth and minPrice eighth in both. A shifted read would put values
     * into the wrong fields without any error.
     */
    ProjectCriteria(Parcel in) {
        this.excludeId = in.readString();
        this.countryCode = in.readString();
        this.countryCodeLabel = in.readString();
        this.regionCode = in.readString();
        this.regionCodeLabel = in.readString();
        this.propertyType = in.readString();
        this.propertyTypeLabel = in.readString();
        this.minPrice = in.readString();
        this.priceRangeLabel = in.readString();
        this.topYear = in.readString();
        this.topyearLabel = in.readString();
        this.developerCode = in.readString();
        this.districtCode = in.readString();
        this.districtCodeLabel = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor exactly; a new field has to be added at the same
        // position in both methods.
        dest.writeString(this.excludeId);
        dest.writeString(this.countryCode);
        dest.writeString(this.countryCodeLabel);
        dest.writeString(this.regionCode);
        dest.writeString(this.regionCodeLabel);
        dest.writeString(this.propertyType);
        dest.writeString(this.propertyTypeLabel);
        dest.writeString(this.minPrice);
        dest.writeString(this.priceRangeLabel);
        dest.writeString(this.topYear);
        dest.writeString(this.topyearLabel);
        dest.writeString(this.developerCode);
        dest.writeString(this.districtCode);
        dest.writeString(this.districtCodeLabel);
    }

    public String getExcludeId() {
        return excludeId;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getCountryCodeLabel() {
        return countryCodeLabel;
    }

    public String getRegionCodeLabel() {
        return regionCodeLabel;
    }

    public String getDistrictCodeLabel() {
        return districtCodeLabel;
    }

    public String getPropertyTypeLabel() {
        return propertyTypeLabel;
    }

    public String getPriceRangeLabel() {
        return priceRangeLabel;
    }

    public String getTopyearLabel() {
        return topyearLabel;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public String getMinPrice() {
        return this.minPrice;
    }

    public String getTopYear() {
        return this.topYear;
    }

    public String getDeveloperCode() {
        return this.developerCode;
    }

    /**
     * Each setter returns this so calls can be chained, e.g. new
     * ProjectCriteria(ctx).setCountryCode(c, l).setRegionCode(r, l2).
     */
    public ProjectCriteria setExcludeId(String excludeId) {
        this.excludeId = excludeId;
        return this;
    }

    /**
     * A non-null code is lower-cased with Locale.US, so the result does not depend on the device
     * locale: "MY" becomes "my". A null code clears the filter. The label is stored as given, so a
     * null label replaces the default text.
     */
    public ProjectCriteria setCountryCode(String code, String label) {
        if (code != null) {
            this.countryCode = code.toLowerCase(Locale.US);
        } else {
            this.countryCode = null;
        }
        this.countryCodeLabel = label;
        return this;
    }

    /**
     * Unlike the country code, the region code is stored without any case change. Passing a null
     * label overwrites the default label.
     */
    public ProjectCriteria setRegionCode(String code, String label) {
        this.regionCode = code;
        this.regionCodeLabel = label;
        return this;
    }

    public ProjectCriteria setPropertyType(String code, String label) {
        this.propertyType = code;
        this.propertyTypeLabel = label;
        return this;
    }

    public ProjectCriteria setMinPrice(String code, String label) {
        this.minPrice = code;
        this.priceRangeLabel = label;
        return this;
    }

    public ProjectCriteria setTopYear(String code, String label) {
        this.topYear = code;
        this.topyearLabel = label;
        return this;
    }

    /**
     * The developer code has no paired label and gets no default value.
     */
    public ProjectCriteria setDeveloperCode(String code) {
        this.developerCode = code;
        return this;
    }

    public ProjectCriteria setDistrictCode(String code, String label) {
        this.districtCode = code;
        this.districtCodeLabel = label;
        return this;
    }
}
