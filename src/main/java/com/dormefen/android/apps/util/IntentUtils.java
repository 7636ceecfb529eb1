/*
 * Static helpers that build Android intents: one checks whether the device can show or create a
 * contact, and the other wraps plain-text sharing in a chooser.
 */
package com.dormefen.android.apps.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dormefen.android.apps.R;

public final class IntentUtils {

    /**
     * Checks whether an activity is available to show or create a contact.
     */
    public static boolean isAddContactAvailable(PackageManager packageManager) {
        // The number only gives the probe intent a tel: data URI to resolve against;
        // resolveActivity returns null when no installed activity handles it.
        Intent addContactIntent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                Uri.parse("tel:80000008"));
        addContactIntent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
        return addContactIntent.resolveActivity(packageManager) != null;
    }

    public static Intent buildShareTextIntent(Context context, String subject, String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // The subject extra is left out when subject is null or empty; the text is added as given.
        if (!TextUtils.isEmpty(subject)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        String title = context.getResources().getString(R.string.menu_share);
        return Intent.createChooser(shareIntent, title);
    }
}
