package com.dormefen.android.apps.models;

/**
 * A language the app offers: its code (e.g. "en") and the name shown to the user.
 */
public class Language {

    private final String code;
    private final String description;

    public Language(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * List adapters show the description.
     */
    @Override
    public String toString() {
        return description;
    }
}
