/*
 * Read-only agent profile that loginAgent delivers to its GuruCallback, with values supplied by
 * AgentImpl.
 */
package com.dormefen.android.sdk.agent;

/**
 * Represents an agent's profile information.
 */
public interface AgentModel {
    /**
     * With AgentImpl, a value is null, or 0 for the ints, when the response lacked it.
     */
    public String getToken();
    public String getExpiryDate();
    public String getFullName();
    public int getId();
    public String getRole();
    public String getAccountType();
    public String getAccountRules();
    public String getLicenseNumber();
    public int getSubscription();
    public String getPhoto();
    public String getAgency();
    public String getAgencyLicenseNumber();
    public String getAgencyLogo();
    public String getMobile();
    public String getEmail();
}
