package com.dormefen.android.apps.ui.agents;

/**
 * Required data for contact options fragments as well as callback for contact options.
 */
public interface ContactOptionsCallback {

    /**
     * Extra key for the bundle holding trackable contact data.
     */
    String EXTRA_TRACKABLE_CONTACT = ContactOptionsCallback.class.getName() + ".EXTRA_TRACKABLE_CONTACT";

    /**
     * Extra key for the bundle holding SMS text.
     */
    String EXTRA_SMS_TEXT = ContactOptionsCallback.class.getName() + ".EXTRA_SMS_TEXT";

    /**
     * Extra key for the bundle holding email text.
     */
    String EXTRA_EMAIL_TEXT = ContactOptionsCallback.class.getName() + ".EXTRA_EMAIL_TEXT";

    /**
     * @return prefilled text for SMS.
     */
    String getSMSMessage();

    /**
     * @return prefilled text for email.
     */
    String getTextMessage();
}
