package com.obrolio.android.chat;

/**
 * A node under "users", keyed by the chat user id. Firebase fills the fields through the
 * no-argument constructor.
 */
class ChatUserModel {
    private String name;
    private String email;
    private String avatar;

    public ChatUserModel() {
    }

    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getAvatar() { return avatar; }
}
