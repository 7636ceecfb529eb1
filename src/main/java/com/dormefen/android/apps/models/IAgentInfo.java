/*
 * Contact info for an agent that is also trackable, adding license numbers, a company logo and a
 * description.
 */
package com.dormefen.android.apps.models;

public interface IAgentInfo extends IContactInfo, Trackable {
    String getAgentLicenseNumber();

    String getAgencyLicenseNumber();

    String getCompanyLogo();

    String getLicenseNumber();

    String getDescription();
}
