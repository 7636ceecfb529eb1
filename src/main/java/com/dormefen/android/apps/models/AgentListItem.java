/*
 * Holds the shorter agent record shown in lists; it is passed between components as a Parcel and
 * read through IAgentInfo. The agency name and the agent name pass through
 * StringUtils.unescapeHtml, each with its own StringRef holder, when read from the parcel, when
 * written and in the getters. Fields this record does not hold, such as email, the license numbers
 * and website, are reported as null, and the tracking methods describe an agent with no owner.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dormefen.android.apps.util.StringUtils;

public class AgentListItem implements Parcelable, IAgentInfo {
    private final StringUtils.StringRef unescapedName = new StringUtils.StringRef();
    private final StringUtils.StringRef unescapedAgencyName = new StringUtils.StringRef();
    private String agentId;
    private String agencyName;
    private String name;
    private String mobile;
    private String logoUrl;
    private String photoUrl;
    private String headline;
    private String lineOne;
    private String lineTwo;
    private String bottomTwo;
    private String description;

    /**
     * Here the agency name is read before the agent name, unlike Agent. The order must match
     * writeToParcel position by position, or every later field shifts.
     */
    public AgentListItem(final Parcel src) {
        agentId = src.readString();
        agencyName = StringUtils.unescapeHtml(src.readString(), unescapedAgencyName);
        name = StringUtils.unescapeHtml(src.readString(), unescapedName);
        mobile = src.readString();
        logoUrl = src.readString();
        photoUrl = src.readString();
        headline = src.readString();
        lineOne = src.readString();
        lineTwo = src.readString();
        bottomTwo = src.readString();
        description = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the agency name and the agent name after passing them through unescapeHtml, in the
     * positions where the constructor reads them.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(agentId);
        dest.writeString(StringUtils.unescapeHtml(agencyName, unescapedAgencyName));
        dest.writeString(StringUtils.unescapeHtml(name, unescapedName));
        dest.writeString(mobile);
        dest.writeString(logoUrl);
        dest.writeString(photoUrl);
        dest.writeString(headline);
        dest.writeString(lineOne);
        dest.writeString(lineTwo);
        dest.writeString(bottomTwo);
        dest.writeString(description);
    }

    @Override
    public String getAgentId() {
        return agentId;
    }

    @Override
    public String getName() {
        return StringUtils.unescapeHtml(name, unescapedName);
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public String getCompanyName() {
        return StringUtils.unescapeHtml(agencyName, unescapedAgencyName);
    }

    @Override
    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getCompanyLogo() {
        return logoUrl;
    }

    @Override
    public String getPhoneNumber() {
        return mobile;
    }

    /**
     * This record carries no license data, so all three license getters return null and callers
     * must handle null.
     */
    @Override
    public String getAgentLicenseNumber() {
        return null;
    }

    @Override
    public String getAgencyLicenseNumber() {
        return null;
    }

    @Override
    public String getLicenseNumber() {
        return null;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getWebsite() {
        return null;
    }

    /**
     * Replaces photoUrl, the value that getPhotoUrl returns; it is the only field that changes
     * after construction.
     */
    public void setAgentPhoto(final String agentPhoto) {
        this.photoUrl = agentPhoto;
    }

    /* Parcelable interface implementation */

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AgentListItem> CREATOR = new Creator<AgentListItem>() {
        // createFromParcel hands the parcel to the constructor, which expects the order used by
        // writeToParcel.
        @Override
        public AgentListItem createFromParcel(final Parcel source) {
            return new AgentListItem(source);
        }

        @Override
        public AgentListItem[] newArray(final int size) {
            return new AgentListItem[size];
        }
    };

    /**
     * Tracking reports the agent id and the unescaped name, with a null owner id and owner name
     * and an owner type of none.
     */
    @Override
    public String getTrackedObjectId() {
        return getAgentId();
    }

    @Override
    public String getTrackedOwnerId() {
        return null;
    }

    @Override
    public InsightTrackedType getInsightTrackedType() {
        return InsightTrackedType.Agent;
    }

    @Override
    public String getTrackedObjectName() {
        return this.getName();
    }

    @Override
    public ObjectType getTrackedObjectType() {
        return ObjectType.agent;
    }

    @Override
    public String getTrackedOwnerName() {
        return null;
    }

    @Override
    public OwnerType getTrackedOwnerType() {
        return OwnerType.none;
    }
}
