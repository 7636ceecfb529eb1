package com.dormefen.android.apps.models;

/**
 * The signed-in user as the legacy login and register answers give it (snake_case keys).
 */
public class User {

    private String user_id;
    private String full_name;
    private String role;
    private String mobile;
    private String email;

    public String getUserId() {
        return user_id;
    }

    public String getFullName() {
        return full_name;
    }

    public String getRole() {
        return role;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }
}
