/*
 * Holds the agent profile that the login response is parsed into. LoginAgentRequestBuilder passes
 * AgentImpl.class to JsonResponseCallback, whose Gson creates an instance and fills its fields.
 * Callers then read it only through the AgentModel getters.
 */
package com.dormefen.android.sdk.agent;

/**
 * Implementation of {@link AgentModel} populated from the JSON response.
 */
class AgentImpl implements AgentModel {
    /**
     * Gson, as created by JsonResponseCallback's default constructor, matches JSON keys to these
     * field names exactly, so renaming a field stops that key from being read.
     */
    final String token;
    final String expiryDate;
    final String fullname;
    final int userId;
    final String role;
    final String accountType;
    final String accountRulesDescription;
    final String agentCeaSalespersonNo;
    final int agentSubscription;
    final String agentPhoto;
    final String agency;
    final String agencyCeaLicenseNo;
    final String agencyLogo;
    final String mobile;
    final String email;

    /**
     * Gson calls this no-argument constructor and then sets the final fields by reflection, so any
     * key missing from the response leaves its null or zero here.
     */
    AgentImpl() {
        token = null;
        expiryDate = null;
        fullname = null;
        userId = 0;
        role = null;
        accountType = null;
        accountRulesDescription = null;
        agentCeaSalespersonNo = null;
        agentSubscription = 0;
        agentPhoto = null;
        agency = null;
        agencyCeaLicenseNo = null;
        agencyLogo = null;
        mobile = null;
        email = null;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getExpiryDate() {
        return expiryDate;
    }

    @Override
    public String getFullName() {
        return fullname;
    }

    @Override
    public int getId() {
        return userId;
    }

    @Override
    public String getRole() {
        return role;
    }

    @Override
    public String getAccountType() {
        return accountType;
    }

    @Override
    public String getAccountRules() {
        return accountRulesDescription;
    }

    @Override
    public String getLicenseNumber() {
        // The getter and field names differ here, and only the field name is tied to the JSON key.
        return agentCeaSalespersonNo;
    }

    @Override
    public int getSubscription() {
        return agentSubscription;
    }

    @Override
    public String getPhoto() {
        return agentPhoto;
    }

    @Override
    public String getAgency() {
        return agency;
    }

    @Override
    public String getAgencyLicenseNumber() {
        return agencyCeaLicenseNo;
    }

    @Override
    public String getAgencyLogo() {
        return agencyLogo;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public String getEmail() {
        return email;
    }
}
