/*
 * Models an agent profile that is passed through a Parcel and read through the IAgentInfo getters
 * and tracking methods. The agent name and company name go through StringUtils.unescapeHtml, each
 * with its own StringRef holder, when read from the parcel, when written back and on every getter
 * call, while the other fields are stored and returned as they arrive. License data is combined
 * through AgentInfoUtils, and toString lists the declared fields by reflection.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dormefen.android.apps.util.AgentInfoUtils;
import com.dormefen.android.apps.util.StringUtils;

import java.lang.reflect.Field;

public class Agent implements IAgentInfo {
    /**
     * Each holder is always passed to unescapeHtml together with its own field, the first with
     * agentName and the second with companyName; the two are never swapped or shared.
     */
    private final StringUtils.StringRef unescapedAgentName = new StringUtils.StringRef();
    private final StringUtils.StringRef unescapedCompanyName = new StringUtils.StringRef();
    private String agentId;
    private String agentName;
    private String contactNumber;
    private String logoUrl;
    private String photoUrl;
    private String agentCeaSalespersonNo;
    private String jobTitle;
    private String website;
    private String companyName;
    private String agencyCeaLicenseNo;
    private String description;

    /**
     * Reads the fields in the same order writeToParcel writes them; the two display names are
     * stored after passing through unescapeHtml.
     */
    public Agent(final Parcel src) {
        agentId = src.readString();
        agentName = StringUtils.unescapeHtml(src.readString(), unescapedAgentName);
        contactNumber = src.readString();
        logoUrl = src.readString();
        photoUrl = src.readString();
        agentCeaSalespersonNo = src.readString();
        jobTitle = src.readString();
        website = src.readString();
        companyName = StringUtils.unescapeHtml(src.readString(), unescapedCompanyName);
        agencyCeaLicenseNo = src.readString();
        description = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(agentId);
        // The name goes through unescapeHtml again before writing, so the next constructor
        // receives that output and runs it through unescapeHtml once more.
        dest.writeString(StringUtils.unescapeHtml(agentName, unescapedAgentName));
        dest.writeString(contactNumber);
        dest.writeString(logoUrl);
        dest.writeString(photoUrl);
        dest.writeString(agentCeaSalespersonNo);
        dest.writeString(jobTitle);
        dest.writeString(website);
        dest.writeString(StringUtils.unescapeHtml(companyName, unescapedCompanyName));
        dest.writeString(agencyCeaLicenseNo);
        dest.writeString(description);
    }
    
    @Override
    public String getName() {
        return StringUtils.unescapeHtml(agentName, unescapedAgentName);
    }

    /**
     * Always null, because this model holds no email field.
     */
    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public String getCompanyName() {
        return StringUtils.unescapeHtml(companyName, unescapedCompanyName);
    }

    @Override
    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getAgentId() {
        return agentId;
    }

    @Override
    public String getCompanyLogo() {
        return logoUrl;
    }

    @Override
    public String getPhoneNumber() {
        return contactNumber;
    }

    @Override
    public String getAgentLicenseNumber() {
        return agentCeaSalespersonNo;
    }

    @Override
    public String getAgencyLicenseNumber() {
        return agencyCeaLicenseNo;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Delegates to AgentInfoUtils with the salesperson number first and the agency license second;
     * either one may be null if the parcel held null.
     */
    @Override
    public String getLicenseNumber() {
        return AgentInfoUtils.getLicenseNumber(getAgentLicenseNumber(), getAgencyLicenseNumber());
    }

    /**
     * This is the only setter, so the photo URL is the only field that can change after
     * construction.
     */
    public void setPhotoUrl(String newPhotoUrl) {
        photoUrl = newPhotoUrl;
    }

    @Override
    public String getWebsite() {
        return website;
    }

    /**
     * Reflection runs on the runtime class, so the static CREATOR field, and any fields a subclass
     * adds, are listed too. Each field becomes "[name:value] ", for example "[agentId:A1] ". A
     * field whose read throws one of the caught exceptions is left out without notice.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        Field[] fields = getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                buf.append("[" + fields[i].getName() + ":" + fields[i].get(this) + "] ");
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
        }
        return buf.toString();
    }

    public static final Parcelable.Creator<Agent> CREATOR = new Parcelable.Creator<Agent>() {
        @Override
        public Agent createFromParcel(final Parcel source) {
            return new Agent(source);
        }

        @Override
        public Agent[] newArray(final int size) {
            return new Agent[size];
        }
    };

    /**
     * The tracking methods identify this object by agent id and name, with no owner: owner id and
     * owner name are null and the owner type is none.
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
