/*
 * Holds an agent's agency, account type, account rule and expiry date on top of the user fields of
 * GurulyticsUser. The nested Builder extends the user builder, so one builder object collects both
 * sets of values. build passes that builder to the constructor, where the superclass copies its
 * part first and then the four agent fields are copied.
 */
package com.obrolio.android.analytics.models;

import java.util.Date;

/**
 * An agent user: the user fields plus the agency and account details that are reported as extra
 * user properties.
 */
public class GurulyticsAgent extends GurulyticsUser {
    private final String agency;
    private final String accountType;
    private final String accountRule;
    /**
     * The Date reference is stored as given, so later changes to that Date object show through
     * getExpiryDate.
     */
    private final Date expiryDate;

    /**
     * Protected, so instances come from Builder.build or from subclasses.
     */
    protected GurulyticsAgent(Builder builder) {
        super(builder);
        this.agency = builder.agency;
        this.accountType = builder.accountType;
        this.accountRule = builder.accountRule;
        this.expiryDate = builder.expiryDate;
    }

    public String getAgency() {
        return agency;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccountRule() {
        return accountRule;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    /**
     * In a chained call, the agent setters must come before the inherited ones, because those
     * return GurulyticsUser.Builder, a type that has no agent setters. build is overridden, so
     * even through that type it returns a GurulyticsAgent.
     */
    public static class Builder extends GurulyticsUser.Builder {
        String agency;
        String accountType;
        String accountRule;
        Date expiryDate;

        public Builder agency(String agency) {
            this.agency = agency;
            return this;
        }

        public Builder accountType(String accountType) {
            this.accountType = accountType;
            return this;
        }

        public Builder accountRule(String accountRule) {
            this.accountRule = accountRule;
            return this;
        }

        public Builder expiryDate(Date expiryDate) {
            this.expiryDate = expiryDate;
            return this;
        }

        /**
         * The covariant return type lets callers that hold this Builder type get a GurulyticsAgent
         * without a cast.
         */
        @Override
        public GurulyticsAgent build() {
            return new GurulyticsAgent(this);
        }
    }
}
