/*
 * Holds the detail view of a new development project, adding to the shared developer-project
 * details a list of contact custom-field strings. That list travels through the Parcel after the
 * base fields. The displayed address is computed lazily from the inherited location and then
 * cached. It is not parceled, so a restored instance computes it again on its first call.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dormefen.android.apps.util.StringUtils;

import java.util.ArrayList;

public class NewProjectDetails extends BaseDeveloperProjectDetails {
    public static final String CUSTOM_FIELD_NRIC_KEY = "NRIC";
    public static final String CUSTOM_FIELD_HOME_ADDRESS_KEY = "HOMEADDR";
    private String locationString;
    private StringUtils.StringRef unescapedLocationString = new StringUtils.StringRef();
    private ArrayList<String> contactCustomFields;

    /**
     * Reads the base fields first and the string list second, matching the order used in
     * writeToParcel.
     */
    NewProjectDetails(Parcel parcel) {
        super(parcel);
        contactCustomFields = parcel.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(contactCustomFields);
    }

    @Override
    public String getDeveloperDisplayLogo() {
        // There is no fallback to the developer logo here: when images are present, a null sales
        // logo is returned as null.
        return developerImages == null ? "" : developerImages.getSalesLogo();
    }

    @Override
    public Trackable.ObjectType getTrackedObjectType() {
        return Trackable.ObjectType.project;
    }

    @Override
    public String getDisplayedAddress() {
        // Once computed, the address is cached and returned directly. A null location returns null
        // without being cached, so that check runs again on each call.
        if (locationString != null) {
            return locationString;
        }
        if (location == null) {
            return null;
        }
        locationString = location.getDisplayedAddress();
        // An empty or null displayed address falls back to the district text before unescaping.
        if (TextUtils.isEmpty(locationString)) {
            locationString = location.districtText;
        }
        locationString = StringUtils.unescapeHtml(locationString, unescapedLocationString);
        return locationString;
    }

    @Override
    public IDeveloperProjectDetails.DeveloperProjectType getType() {
        return IDeveloperProjectDetails.DeveloperProjectType.NewProject;
    }

    public ArrayList<String> getContactCustomFields() {
        return contactCustomFields;
    }

    public static final Parcelable.Creator<NewProjectDetails> CREATOR = new Parcelable.Creator<NewProjectDetails>() {
        public NewProjectDetails createFromParcel(Parcel source) {
            return new NewProjectDetails(source);
        }

        public NewProjectDetails[] newArray(int size) {
            return new NewProjectDetails[size];
        }
    };
}
