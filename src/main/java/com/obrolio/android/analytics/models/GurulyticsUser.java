/*
 * Holds five string fields for the signed-in user and can only be filled through the nested
 * Builder. Each setter stores one value and returns the same builder, and build hands the builder
 * to the protected constructor, which copies the values. Fields that were never set stay null.
 * GurulyticsAgent extends both the protected constructor and the package-private builder fields.
 */
package com.obrolio.android.analytics.models;

/**
 * The signed-in user as reported to the analytics services. Built with {@link Builder}.
 */
public class GurulyticsUser {
    private final String id;
    private final String email;
    private final String name;
    private final String phone;
    private final String role;

    /**
     * The values are copied at build time, so changing the builder afterwards does not affect this
     * instance, and one builder can build several users.
     */
    protected GurulyticsUser(Builder builder) {
        this.id = builder.id;
        this.email = builder.email;
        this.name = builder.name;
        this.phone = builder.phone;
        this.role = builder.role;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRole() {
        return role;
    }

    /**
     * Non-final, with package-private fields, so a subclass builder in this package can add fields
     * and override build.
     */
    public static class Builder {
        String id;
        String email;
        String name;
        String phone;
        String role;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder role(String role) {
            this.role = role;
            return this;
        }

        public GurulyticsUser build() {
            return new GurulyticsUser(this);
        }
    }
}
