/*
 * The factory puts the listing id into the path and adds region and access token. CachableRequest
 * keeps the answer for DEFAULT_MAX_AGE_DAYS_SHORT. parseJson binds the body to MortgageInfo and
 * maps it into a MortgageItem.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.MortgageInfo;
import com.dormefen.android.apps.models.MortgageItem;

import java.io.IOException;
import java.util.Locale;

/**
 * Fetches the mortgage widget of one listing and maps it to a {@link MortgageItem}.
 */
public class MortgageCalculatorRequest extends CachableRequest<MortgageItem> {

    private static final String REGION = "region";
    private static final String ACCESS_TOKEN = "access_token";

    public static MortgageCalculatorRequest createInstance(Context context, String listingId,
            Response.Listener<MortgageItem> listener, Response.ErrorListener errorListener) {
        // The resource string is used as a format, with listingId as its argument. The id goes
        // into the path as given, without URL encoding.
        String url = ServerConfig.getApiHost() + String.format(
                context.getString(R.string.API_MORTGAGE_CALCULATOR), listingId);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Lowercasing with Locale.US gives, for example, "SG" to "sg" on any device locale.
        builder.appendQueryParameter(REGION, PGConfigApplication.getApplicationCountry(context)
                .toLowerCase(Locale.US));
        builder.appendQueryParameter(ACCESS_TOKEN, context.getString(
                R.string.APPLICATION_ACCESS_TOKEN));
        return new MortgageCalculatorRequest(builder.build().toString(), listener, errorListener);
    }

    private MortgageCalculatorRequest(String url, Response.Listener<MortgageItem> listener,
            Response.ErrorListener errorListener) {
        // MortgageItem.class is only nominal, since parseJson does its own binding.
        super(url, MortgageItem.class, listener, errorListener, DEFAULT_MAX_AGE_DAYS_SHORT);
    }

    @Override
    protected MortgageItem parseJson(String json) throws IOException {
        // The listener receives null when the body yields no MortgageInfo.
        MortgageInfo info = gson.fromJson(json, MortgageInfo.class);
        // Like ListingDetailsRequest, mapping needs the application for resources.
        return info != null && ObroLioApplication.getInstance() != null
                ? new MortgageItem(ObroLioApplication.getInstance(), new MortgageItem.Mapper(info))
                : null;
    }
}
