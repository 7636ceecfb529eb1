/*
 * Helpers for showing agent data and for handing an agent's details to the device contacts app.
 * getLicenseNumber joins two identifiers into one display string, and getMultiLevelAgentCategories
 * pairs two string-array resources by index into a map. createAddContactIntent cleans the phone
 * number through getPhoneNumber and fills a show-or-create contact intent. On Honeycomb and later
 * it also attaches website and photo data rows built by the private helpers. It then passes the
 * intent to the callback, either directly or from inside the bitmap-load callback.
 */
package com.dormefen.android.apps.util;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IContactInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AgentInfoUtils {

    /**
     * Either part may be empty, and the separator depends on which parts are present: ("L1","C2")
     * gives "L1 / C2", (null,"C2") gives "/ C2", ("L1",null) gives "L1", and two empty values give
     * "".
     */
    public static String getLicenseNumber(String licenseNumber, String ceaNumber) {

        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(licenseNumber)) {
            builder.append(licenseNumber);
        }
        if (!TextUtils.isEmpty(ceaNumber)) {

            if (builder.length() > 0) {
                builder.append(" / ");
            } else {
                builder.append("/ ");
            }
            builder.append(ceaNumber);
        }

        return builder.toString();
    }

    /**
     * Each category id is paired with the subcategory at the same index. A missing or empty array
     * yields an empty map, arrays of different lengths throw InvalidResourceException, and a
     * duplicate id keeps the value at its last index.
     */
    public static Map<String, String> getMultiLevelAgentCategories(Context context) throws InvalidResourceException {
        Map<String, String> categories;
        String[] id = context.getResources().getStringArray(R.array.multi_level_agent_categories);
        String[] value = context.getResources().getStringArray(R.array.multi_level_agent_subcategories);

        if (id == null || id.length == 0 || value == null || value.length == 0) {
            categories = new HashMap<String, String>();
        } else if (id.length != value.length) {
            throw new InvalidResourceException("Multi level agent categories and subcategories do not match");
        } else {
            categories = new HashMap<String, String>();
            for (int i = 0; i < id.length; i++) {
                categories.put(id[i], value[i]);
            }
        }

        return categories;
    }

    /**
     * Returns true for a null or empty role and for every role except "RD_AGENT_CATEGORY",
     * compared ignoring case.
     */
    public static boolean isSubCategory(String role) {
        return TextUtils.isEmpty(role) || !role.equalsIgnoreCase("RD_AGENT_CATEGORY");
    }

    /**
     * Builds an Intent that shows or creates a contact. From Honeycomb onward the
     * website and the photo are attached as extra data rows.
     *
     * @param context   The Android Context
     * @param animUtils Used to load the contact photo
     * @param contact   The Contact to show
     * @param callback  The Callback when the Intent is built
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void createAddContactIntent(Context context, AnimUtils animUtils, IContactInfo contact,
                                              AddContactIntentCallbacks callback) {

        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                Uri.parse("tel:" + getPhoneNumber(context, contact.getPhoneNumber())));
        // When no activity can handle the intent, nothing further happens and the callback is
        // never invoked.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getName());
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getCompanyName());

            // When AppUtils.isHoneycomb() is false, the intent is delivered with only the phone
            // number, name and company.
            if (!AppUtils.isHoneycomb()) {
                callback.onIntentCreated(intent);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Bundle bundle = new Bundle();
                ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
                bundle.putSerializable(ContactsContract.Intents.Insert.DATA, contentValuesList);
                intent.putExtras(bundle);

                // A blank website produces no row, so the data list can stay empty.
                final ContentValues websiteContentValues = getWebsiteContentValues(contact.getWebsite());
                if (websiteContentValues != null) {
                    contentValuesList.add(websiteContentValues);
                }

                // Without a photo URL the intent is delivered at once and no bitmap load is
                // started.
                if(TextUtils.isEmpty(contact.getPhotoUrl())) {
                    callback.onIntentCreated(intent);
                    return;
                }

                // The intent is delivered from inside the loadBitmap callback. A null bitmap or
                // empty PNG data adds no photo row, but the callback still receives the intent.
                animUtils.loadBitmap(context,
                    contact.getPhotoUrl(), bitmap -> {
                    ContentValues photoContentValues = getPhotoContentValues(bitmap);
                    if (photoContentValues != null) {
                        contentValuesList.add(photoContentValues);
                    }
                    callback.onIntentCreated(intent);
                });
            } else {
                // Reached only when isHoneycomb() is true but the running SDK is below Honeycomb;
                // in that case the website and photo rows are not attached.
                callback.onIntentCreated(intent);
            }
        }
    }

    private static ContentValues getWebsiteContentValues(String websiteUrl) {

        ContentValues websiteContentValues = null;
        if (!TextUtils.isEmpty(websiteUrl)) {
            websiteContentValues = new ContentValues();
            websiteContentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            websiteContentValues.put(ContactsContract.CommonDataKinds.Website.URL, websiteUrl);
            websiteContentValues.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOME);
        }

        return websiteContentValues;
    }

    /**
     * Returns null for a null bitmap or when the encoded bytes are empty, and callers skip a null
     * row.
     */
    static ContentValues getPhotoContentValues(Bitmap bitmap) {

        ContentValues photoContentValues = null;
        if (bitmap != null) {
            byte[] data = toByteArray(bitmap);
            if (data != null && data.length != 0) {
                photoContentValues = new ContentValues();
                photoContentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                photoContentValues.put(ContactsContract.CommonDataKinds.Photo.PHOTO, data);
            }
        }

        return photoContentValues;
    }

    private static byte[] toByteArray(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] data = baos.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so the bytes are already captured and
            // the catch does nothing.
            baos.close();
        } catch (IOException e) {
        }

        return data;
    }

    /**
     * Returns null for null or empty input. Otherwise it returns the cleaned number, prefixed with
     * the country mobile code when the agent_profile_append_country_code boolean resource is true.
     */
    public static String getPhoneNumber(Context context, String phoneNumber) {

        String result = null;
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = StringUtils.cleanPhoneNumber(phoneNumber);
            if (context.getResources().getBoolean(R.bool.agent_profile_append_country_code)) {

                String countryMobileCode = context.getString(R.string.country_mobile_code);
                phoneNumber = StringUtils.getPhoneNumberWithCountryCode(countryMobileCode, phoneNumber);
            }

            result = phoneNumber;
        }

        return result;
    }

    /**
     * Invoked at most once per createAddContactIntent call, with the finished intent.
     */
    public static interface AddContactIntentCallbacks {
        void onIntentCreated(Intent i);
    }
}
