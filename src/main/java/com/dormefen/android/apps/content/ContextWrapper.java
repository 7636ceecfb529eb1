/*
 * Adapts an Android Context to IContext by forwarding each call to the wrapped context or its
 * resources. Two methods turn lookup failures into fallback values: getVersion yields null when
 * the package cannot be found, and getInteger yields the caller's default when the resource id is
 * missing.
 */
package com.dormefen.android.apps.content;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.eldelor.android.R;

public final class ContextWrapper implements IContext {

    private Context mContext;

    public ContextWrapper(Context context) {
        mContext = context;
    }

    @Override
    public String getString(int resId) {
        return mContext.getString(resId);
    }

    @Override
    public String[] getStringArray(int resId) {
        return mContext.getResources().getStringArray(resId);
    }

    @Override
    public String getVersion() {
        String version = null;

        try {
            // Flags 0 asks only for basic package information, which already includes versionName.
            // A NameNotFoundException leaves version null, and that null is returned.
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    @Override
    public String getAppName() {
        return getString(R.string.APPLICATION_NAME);
    }

    @Override
    public String getPackageName() {
        return mContext.getPackageName();
    }

    @Override
    public Context getAndroidContext() {
        return mContext;
    }

    @Override
    public int getInteger(int id, int def) {
        try {
            // A missing resource id falls back to def. For example, getInteger(id, 3) returns 3
            // when id does not exist.
            return mContext.getResources().getInteger(id);
        } catch (Resources.NotFoundException e) {
            return def;
        }
    }
}
