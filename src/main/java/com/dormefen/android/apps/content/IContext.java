/*
 * Lets modules read strings, string arrays, integers, the version, app name and package name
 * without holding an Android Context directly.
 */
package com.dormefen.android.apps.content;

import android.content.Context;

/**
 * Abstraction to be used in modules.
 */
public interface IContext {

    public String getString(int id);

    public String[] getStringArray(int id);

    public String getVersion();

    public String getAppName();

    public String getPackageName();

    public Context getAndroidContext();

    public int getInteger(int id, int def);
}
