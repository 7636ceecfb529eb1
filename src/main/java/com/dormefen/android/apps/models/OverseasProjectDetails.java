/*
 * Holds the detail view of an overseas development project on top of the shared developer-project
 * details. It adds an overseas tracked type, an address taken from the location or the country,
 * and a logo with a fallback. The address is cached in a field that is not parceled, so a restored
 * instance computes it again.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dormefen.android.apps.util.StringUtils;

public class OverseasProjectDetails extends BaseDeveloperProjectDetails {
    private String locationString;
    private StringUtils.StringRef unescapedLocationString = new StringUtils.StringRef();

    OverseasProjectDetails(Parcel parcel) {
        super(parcel);
    }

    @Override
    public Trackable.ObjectType getTrackedObjectType() {
        return Trackable.ObjectType.overseas;
    }

    @Override
    public String getDisplayedAddress() {
        // A null location falls back to getCountry(). The chosen text is then unescaped and
        // cached. If the result is null, the computation runs again on the next call.
        if (locationString != null) {
            return locationString;
        }
        if (location == null) {
            locationString = getCountry();
        } else {
            locationString = location.getDisplayedAddress();
        }
        locationString = StringUtils.unescapeHtml(locationString, unescapedLocationString);
        return locationString;
    }

    @Override
    public IDeveloperProjectDetails.DeveloperProjectType getType() {
        return IDeveloperProjectDetails.DeveloperProjectType.Overseas;
    }

    @Override
    public String getDeveloperDisplayLogo() {
        if (developerImages == null) {
            return "";
        }
        String url = developerImages.getSalesLogo();
        // The sales logo is preferred; the developer logo is used only when the sales logo is
        // null.
        return url == null ? developerImages.getDeveloperLogo() : url;
    }

    public static final Parcelable.Creator<OverseasProjectDetails> CREATOR = new Parcelable.Creator<OverseasProjectDetails>() {
        public OverseasProjectDetails createFromParcel(Parcel source) {
            return new OverseasProjectDetails(source);
        }

        public OverseasProjectDetails[] newArray(int size) {
            return new OverseasProjectDetails[size];
        }
    };
}
