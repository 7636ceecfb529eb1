package com.dormefen.android.apps.config;

import android.content.Context;

import com.dormefen.android.apps.R;

public class PGConfigApplication {

    public static String getApplicationCountry(Context mContext) {
        return mContext.getString(R.string.APPLICATION_COUNTRY);
    }

    public static String getCurrencySign(Context mContext) {
        return mContext.getString(R.string.APPLICATION_CURRENCY_SIGN);
    }

    public static String getAreaUnit(Context mContext) {
        // Area unit goes through the name-indirection lookup, unlike country and currency, which
        // are read directly.
        return getStringForLabel(mContext, R.string.APPLICATION_AREA_UNIT);
    }

    /**
     * Finds a string resource for a label from string.xml
     *
     * @param labelId resource id of a string holding the name of the wanted string resource
     * @return the string of the named resource
     */
    public static String getStringForLabel(Context context, int labelId) {
        String actualStringLabel = context.getString(labelId);
        // The id comes from the name stored in the label string. For example, if the label text is
        // "foo", this looks up R.string.foo. If no such resource exists, getIdentifier returns 0
        // and the getString below throws Resources.NotFoundException.
        int resId = context.getResources().getIdentifier(actualStringLabel, "string", context.getPackageName());
        return context.getString(resId);
    }
}
