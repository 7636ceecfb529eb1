package com.dormefen.android.apps.models;

import android.os.Parcelable;

/**
 * Contacts are objects for a specific person or company.
 * So for example, an Agent is a Contact
 * an Agency is a Contact
 * a sales representative is a Contact
 * The point is that wherever you need to show contact info,
 * you show a Contact.
 */
public interface IContactInfo extends Parcelable{
    /**
     * May return null. DeveloperProjectContactInfo does so, while its other getters return empty
     * strings.
     */
    String getAgentId();
    String getName();
    String getEmail();
    String getPhoneNumber();
    String getWebsite();
    String getCompanyName();
    String getPhotoUrl();
}
