package com.obrolio.android.chat.models;

/**
 * A chat participant. The fourth value is the avatar address for users read from the chat
 * database, and the contact number for the user that logs in.
 */
public class ChatUser {
    private final String id;
    private final String name;
    private final String email;
    private final String avatar;

    public ChatUser(String id, String name, String email, String avatar) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.avatar = avatar;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getAvatar() { return avatar; }
}
