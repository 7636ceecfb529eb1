/*
 * Helpers for contact UI: SMS and email bodies built from string templates, and a fade that shows
 * a second contact bar only while the first is off screen. A ContactView can also be tinted with a
 * color taken from remote config. Every method is static and stateless.
 */
package com.dormefen.android.apps.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.widget.ContactView;
import com.obrolio.android.analytics.Gurulytics;

public class ContactViewUtils {

    public static String formatSmsMessage(
            Context context, String operation, String title, String propertyUrl) {
        // The title is shortened by StringUtils.ellipsize with limit 22. The operation gets a
        // trailing " - " and goes into the template ahead of that title and the URL.
        return String.format(
                context.getString(R.string.listing_details_sms_message),
                operation + " - ",
                StringUtils.ellipsize(title, 22),
                propertyUrl
        );
    }

    public static String formatEmailMessage(
            Context context, String name, String operation, String title, String category,
            String address, String postalCode) {
        // The body is three lines joined by newlines: operation and title joined by " - ", then
        // the category, then address, country name and postal code joined by spaces. The name and
        // this body fill the contact_agent_message template.
        return context.getString(R.string.contact_agent_message, name,
                StringUtils.join("\n", new String[]{StringUtils.join(" - ", new String[]{operation, title}),
                        category, StringUtils.join(" ", new String[]{address,
                                context.getString(R.string.APPLICATION_COUNTRY_NAME), postalCode})})
        );
    }

    public static void coordinateContactBars(
            final ViewGroup scrollView,
            final ViewGroup contactView1,
            final ViewGroup contactView2) {
        Rect bounds = new Rect();
        scrollView.getHitRect(bounds);
        // True while contactView1 is at least partly visible. In that case the second bar fades
        // out over 200 ms and becomes GONE at the end. Otherwise it is made VISIBLE first and
        // fades in.
        if (contactView1.getLocalVisibleRect(bounds)) {
            // The alpha checks skip the animation when the bar is already fully transparent or
            // fully opaque, so repeated scroll callbacks do nothing at rest.
            if (Float.compare(ViewCompat.getAlpha(contactView2), 0.0f) > 0) {
                contactView2.clearAnimation();
                ViewCompat.animate(contactView2)
                        .alpha(0.0f)
                        .setDuration(200)
                        .withEndAction(() -> contactView2.setVisibility(View.GONE))
                        .start();
            }
        } else {
            if (Float.compare(ViewCompat.getAlpha(contactView2), 1.0f) < 0) {
                contactView2.clearAnimation();
                ViewCompat.animate(contactView2)
                        .alpha(1.0f)
                        .setDuration(200)
                        .withStartAction(() -> contactView2.setVisibility(View.VISIBLE))
                        .start();
            }
        }
    }

    public static void tintContactView(final Context context, final ContactView contactView) {
        String hex = Gurulytics.getInstance(context)
                .getRemoteConfigUtil()
                .getStringValue("ac_contact_button_color", "");
        // An empty remote value or a string Color.parseColor rejects leaves the view's tint
        // unchanged.
        if (!TextUtils.isEmpty(hex)) {
            try {
                int color = Color.parseColor(hex);
                contactView.tint(color);
            } catch (IllegalArgumentException e) {
                // parsing exception, fail silently
            }
        }
    }

}
