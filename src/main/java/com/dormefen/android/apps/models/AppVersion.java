package com.dormefen.android.apps.models;

import com.dormefen.android.apps.util.LogUtils;
import com.dormefen.android.apps.util.StringUtils;

/**
 * Version of the form "app.sprint.week", with three numeric parts compared as numbers. For
 * example, "3.12.2" is greater than "3.9.5" because 12 > 9, although it would sort lower as text.
 */
public class AppVersion implements Comparable<AppVersion> {

    public static String INVALID_VERSION = "INVALID_VERSION";

    private static String TAG = AppVersion.class.getSimpleName();

    int appVersion;
    int sprintNumber;
    int week;

    private String versionString;

    private final boolean isValid;

    private Throwable invalidException;

    /**
     * Creates a version object which is either valid or invalid
     */
    public AppVersion(final String versionString) {
        // fail fast if any of the mandatory parameters are null
        if (versionString == null) {
            throw new NullPointerException("Version string is empty");
        }

        // if the string equals INVALID_VERSION, we're finished here
        if (INVALID_VERSION.equals(versionString)) {
            // The numeric parts stay 0, so compareTo treats an invalid version like 0.0.0.
            this.isValid = false;
            this.versionString = INVALID_VERSION;
            return;
        }

        // now check if we have a valid version string
        if (isValid(versionString)) {

            this.isValid = true;
            this.versionString = versionString;

            // split the version into it's parts
            String[] split = versionString.split("\\.");
            this.appVersion = Integer.parseInt(split[0]);
            this.sprintNumber = Integer.parseInt(split[1]);
            this.week = Integer.parseInt(split[2]);
        } else {
            throw new IllegalArgumentException("cannot be parsed to a valid version");
        }
    }

    /**
     * Creates an invalid version
     */
    public static AppVersion createInvalid(final Throwable invalidException) {
        // Passing INVALID_VERSION takes the early return, so this never throws.
        AppVersion version = new AppVersion(INVALID_VERSION);
        version.setInvalidException(invalidException);
        return version;
    }

    private void setInvalidException(final Throwable invalidException) {
        this.invalidException = invalidException;
    }

    public Throwable getInvalidException() {
        if (isValid()) {
            return null;
        } else {
            return invalidException;
        }
    }

    public boolean isValid() {
        return this.isValid;
    }

    public String getVersionString() {
        return versionString;
    }

    /**
     * Returns true if the input string represents a valid version number
     */
    public static boolean isValid(final String version) {
        // Throws NullPointerException on null. split drops trailing empty strings, so "1.2." gives
        // two parts and is rejected.
        String[] split = version.split("\\.");

        // a version string is considered valid, if it contains 3 elements
        if (split.length != 3) {
            return false;
        }

        // furthermore, all three elements have to be numeric values
        for (int i = 0; i < 3; i++) {
            if (!StringUtils.isNumeric(split[i])) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int compareTo(final AppVersion another) {
        // Logs on every call, which means once per comparison during a sort.
        LogUtils.v(TAG, "comparing " + this.getVersionString() + " and " + another.getVersionString());

        // Most significant part first; a later part is only reached when all earlier parts are
        // equal.
        if (this.appVersion > another.appVersion) {
            return 1;
        } else if (this.appVersion < another.appVersion) {
            return -1;
        }

        if (this.sprintNumber > another.sprintNumber) {
            return 1;
        } else if (this.sprintNumber < another.sprintNumber) {
            return -1;
        }

        if (this.week > another.week) {
            return 1;
        } else if (this.week < another.week) {
            return -1;
        }

        return 0;
    }
}
