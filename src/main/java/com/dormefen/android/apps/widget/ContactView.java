/*
 * ContactView is a card that shows a contact's photo, up to three text lines, and email, SMS, call
 * and chat buttons, each of which starts an Android intent or popup. The constructors read the
 * compact-mode attribute first, then init inflates the pinned or the full layout and looks up the
 * child views. One of the ViewModel.from factories turns a listing, developer project, agent, or
 * property plus agent into display text and prefilled messages. bind then fills the view from that
 * model and a TrackableContact and wires each button. The optional OnActionListener is told after
 * each action starts.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.models.Campaign;
import com.dormefen.android.apps.models.IAgentInfo;
import com.dormefen.android.apps.models.IDeveloperProjectDetails;
import com.dormefen.android.apps.models.ListingDetailItem;
import com.dormefen.android.apps.models.PropertyDetails;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.ui.PopUpActivity;
import com.dormefen.android.apps.ui.agents.ContactFragmentDelegate;
import com.dormefen.android.apps.ui.agents.EmailAgentPopUpFragment;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.AnimUtils;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.ContactViewUtils;
import com.dormefen.android.apps.util.ViewUtils;
import com.dormefen.android.sdk.annotation.NonNull;
import com.obrolio.android.analytics.Gurulytics;

public class ContactView extends FrameLayout {

    /**
     * A definition of an action listener to be executed when an action has been clicked.
     */
    public interface OnActionListener {
        /**
         * Fired from the photo's click listener set in bindPhoto, on every photo tap once bind has
         * run.
         */
        void onPhotoClicked();

        /**
         * Fired only after the dialer intent has been started, so it never fires when the call
         * button was disabled during bind.
         */
        void onCallClicked();

        /**
         * Fired only after the SMS intent has been started from the SMS button; the chat button's
         * SMS fallback does not trigger it.
         */
        void onSmsClicked();

        /**
         * Fired after the email popup activity has been started from the email button.
         */
        void onEmailClicked();

        /**
         * Fired on every chat tap right after the alert dialog is shown, before the user confirms
         * or dismisses it.
         */
        void onChatClicked();
    }

    /**
     * No-op implementation of all five callbacks, so callers can subclass it and override only the
     * events they care about.
     */
    public static class SimpleOnActionListener implements OnActionListener {
        @Override
        public void onPhotoClicked() {
        }

        @Override
        public void onCallClicked() {
        }

        @Override
        public void onSmsClicked() {
        }

        @Override
        public void onEmailClicked() {
        }

        @Override
        public void onChatClicked() {
        }
    }

    /**
     * Read once from XML attributes before init runs; it picks the layout, skips the three text
     * lines and picks the photo size. Changing it later does not re-inflate anything.
     */
    private boolean compactMode;

    private ImageView photoImage;
    /**
     * The three line views stay null in compact mode because init never looks them up, and bind
     * skips them in that mode.
     */
    private TextView contactLine1;
    private TextView contactLine2;
    private TextView contactLine3;

    /**
     * Looked up in init and possibly null if the inflated layout lacks the id; tint walks them in
     * the order email, SMS, call, chat.
     */
    private View emailButton;
    private View smsButton;
    private View callButton;
    private View chatButton;

    /**
     * Optional listener on actions, such as on button click
     */
    OnActionListener onActionListener;

    /**
     * Plain holder filled only through the from factories; bind reads its package-private fields
     * directly.
     */
    public static class ViewModel {

        String contactPhotoUrl;
        String contactLine1;
        String contactLine2;
        String contactLine3;

        String smsMessage;
        String emailMessage;
        boolean isDeveloper;
        private String chatUserId;

        public String getSmsMessage() {
            return smsMessage;
        }

        public String getEmailMessage() {
            return emailMessage;
        }

        /**
         * Marks the model as a developer so bindPhoto keeps the logo at wrap-content width; the
         * email message gets null as its last argument, where the listing factory passes a postal
         * code.
         */
        public static ViewModel from(IContext context, IDeveloperProjectDetails developerProjectDetails) {
            Context androidContext = context.getAndroidContext();
            ViewModel viewModel = new ViewModel();

            viewModel.isDeveloper = true;
            viewModel.contactPhotoUrl = developerProjectDetails.getDeveloperDisplayLogo();
            viewModel.contactLine1 = developerProjectDetails.getContactInfo().getName();
            viewModel.contactLine2 = developerProjectDetails.getDeveloperName();
            viewModel.contactLine3 = developerProjectDetails.getDisplayedAddress();
            viewModel.smsMessage = ContactViewUtils.formatSmsMessage(
                    androidContext, developerProjectDetails.getListingType(androidContext), developerProjectDetails.getTitle(), developerProjectDetails.getWebpageUrl());
            viewModel.emailMessage = ContactViewUtils.formatEmailMessage(
                    androidContext, developerProjectDetails.getDeveloperName(),
                    developerProjectDetails.getListingType(androidContext), developerProjectDetails.getTitle(), developerProjectDetails.getPropertyTypeLabel(), developerProjectDetails.getDisplayedAddress(), null);
            viewModel.chatUserId = developerProjectDetails.getContactInfo().getAgentId();

            return viewModel;
        }

        public static ViewModel from(IContext context, ListingDetailItem listingDetailItem) {
            Context androidContext = context.getAndroidContext();
            ViewModel viewModel = new ViewModel();

            viewModel.isDeveloper = false;
            viewModel.contactPhotoUrl = listingDetailItem.getAgentInfo().getPhotoUrl();
            viewModel.contactLine1 = listingDetailItem.getAgentInfo().getName();
            viewModel.contactLine2 = listingDetailItem.getAgentInfo().getCompanyName();
            viewModel.contactLine3 = listingDetailItem.getAgentInfo().getLicenseNumber();
            // The shared link is built by formatting the SHARE_PROPERTY_URL string resource with
            // the listing id and then making it absolute.
            viewModel.smsMessage = ContactViewUtils.formatSmsMessage(
                    androidContext,
                    listingDetailItem.getTypeCode(),
                    listingDetailItem.getTitle(),
                    AppUtils.getAbsoluteUrl(String.format(context.getString(R.string.SHARE_PROPERTY_URL), listingDetailItem.getId())));
            viewModel.emailMessage = ContactViewUtils.formatEmailMessage(
                    androidContext,
                    listingDetailItem.getAgentInfo().getName(),
                    listingDetailItem.getType(),
                    listingDetailItem.getTitle(),
                    listingDetailItem.getPropertyType(),
                    listingDetailItem.getAddress(),
                    listingDetailItem.getPostalCode());
            viewModel.chatUserId = listingDetailItem.getAgentInfo().getAgentId();


            return viewModel;
        }

        /**
         * With no listing to describe, the SMS text is the generic contact_agent_sms string with
         * the agent's name, and the email message reuses that same string.
         */
        public static ViewModel from(IContext context, IAgentInfo agent) {
            Context androidContext = context.getAndroidContext();
            ViewModel viewModel = new ViewModel();

            viewModel.isDeveloper = false;
            viewModel.contactPhotoUrl = agent.getPhotoUrl();
            viewModel.contactLine1 = agent.getName();
            viewModel.contactLine2 = agent.getCompanyName();
            viewModel.contactLine3 = agent.getLicenseNumber();
            viewModel.smsMessage = androidContext.getString(R.string.contact_agent_sms, agent.getName());
            viewModel.emailMessage = viewModel.smsMessage;

            viewModel.chatUserId = agent.getAgentId();


            return viewModel;
        }

        /**
         * Photo, lines and chat id come from the agent factory; only the two messages are then
         * replaced with property-specific text.
         */
        public static ViewModel from(IContext context, PropertyDetails propertyDetails, IAgentInfo agent) {
            Context androidContext = context.getAndroidContext();
            ViewModel viewModel = from(context, agent);
            viewModel.smsMessage = ContactViewUtils.formatSmsMessage(
                    androidContext,
                    propertyDetails.getTypeCodeFullName(),
                    propertyDetails.getPropertyName(),
                    propertyDetails.getSharedUrl());
            viewModel.emailMessage = androidContext.getString(
                    R.string.condo_details_contact_agent_message,
                    agent.getName(),
                    propertyDetails.getPropertyName());
            return viewModel;
        }
    }

    /**
     * Without an AttributeSet there is nothing to read, so compactMode stays false and the full
     * layout is used.
     */
    public ContactView(Context context) {
        super(context);

        init();
    }

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must run before init, because init reads compactMode to choose which layout to inflate.
        retrieveCustomAttributes(attrs);
        init();
    }

    public ContactView(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);

        retrieveCustomAttributes(attrs);
        init();
    }

    /**
     * Tints the contact action buttons (email, sms, call, chat) and their caption (if any) with the given color.
     * Stops at the first button that is missing from the layout.
     *
     * @param color the color to tint to.
     */
    public void tint(int color) {
        // The loop breaks at the first null, so a missing email button leaves all four untinted,
        // and a missing call button leaves call and chat untinted.
        View[] buttons = new View[]{emailButton, smsButton, callButton, chatButton};

        for (View button : buttons) {
            if (button == null) {
                break;
            }

            // Image buttons are tinted with a MULTIPLY color filter. Any other button is cast to a
            // ViewGroup whose first child must be a TintableTextView, and a different structure
            // throws ClassCastException.
            if (button instanceof AppCompatImageButton) {
                ((AppCompatImageButton) button).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            } else {
                TintableTextView buttonCaption = (TintableTextView) ((ViewGroup) button).getChildAt(0);
                buttonCaption.setTextColor(color);
            }
        }
    }

    /**
     * Assigns an action listener.
     * Use this when simpler action-listener interfaces (such as OnClickListener) are not sufficient
     * i.e. you want to track onPhotoClicked.
     *
     * @param onActionListener the listener to notify, may be null
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * Null trackable arguments throw IllegalArgumentException, while vm and animationUtils are
     * used without checks. The bindX helpers only ever disable buttons or replace listeners, so a
     * second bind does not re-enable a button disabled by the first.
     */
    public void bind(final ViewModel vm, @NonNull final ContactFragmentDelegate.TrackableContact trackableContact,
                     @NonNull final Analytics.TrackableContext trackableContext, AnimUtils animationUtils) {
        if (trackableContact == null) {
            throw new IllegalArgumentException("Trackable contact cannot be null");
        }

        if (trackableContext == null) {
            throw new IllegalArgumentException("Trackable context cannot be null");
        }

        AppUtils appUtils = new AppUtils();

        // bind the lines
        if (!compactMode) {
            ViewUtils.initTextView(contactLine1, vm.contactLine1);
            ViewUtils.initTextView(contactLine2, vm.contactLine2);
            ViewUtils.initTextView(contactLine3, vm.contactLine3);
        }

        Gurulytics gurulytics = Gurulytics.getInstance(getContext());
        // Remote-config flag read on every bind with a default of false. When true the chat button
        // replaces SMS, otherwise SMS stays and chat is hidden.
        boolean enableChatValidation = gurulytics.getRemoteConfigUtil().getBooleanValue("ac_chat_validation", false);

        // hide the SMS button if chat button is visible or vice versa
        if (enableChatValidation) {
            // Only one of the two buttons is hidden here; the other keeps the visibility from the
            // layout, and both still get click handling below.
            smsButton.setVisibility(GONE);
        } else {
            chatButton.setVisibility(GONE);
        }

        // bind the photo
        bindPhoto(vm, animationUtils);

        // bind the call button
        bindCall(trackableContact.getPhoneNumber(), appUtils.isTelephoneServicesEnabled(getContext()));

        // bind the sms button
        bindSms(trackableContact.getPhoneNumber(), vm.smsMessage, appUtils.isSMSEnabled(getContext()));

        // bind the email button
        bindEmail(vm.emailMessage, trackableContact, trackableContext);

        // bind the chat button
        bindChat(trackableContact.getPhoneNumber(), vm.smsMessage, appUtils.isSMSEnabled(getContext()), vm.emailMessage, trackableContact, trackableContext);
    }

    private void bindPhoto(final ViewModel vm, AnimUtils animationUtils) {
        // check if it's a developer
        if (vm.isDeveloper) {
            // Developer logos keep their natural width instead of being forced into a round
            // thumbnail.
            photoImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

            animationUtils.fadeInImage(getContext(), photoImage, vm.contactPhotoUrl, false);
        } else {
            // photoSize holds a dimension resource id, not pixels. It is converted to pixels for
            // the width and passed as the id to fadeInRoundedImage.
            int photoSize = compactMode
                    ? R.dimen.agent_contact_bar_thumb_size
                    : R.dimen.fab_size;

            photoImage.getLayoutParams().width = getResources().getDimensionPixelSize(photoSize);

            animationUtils.fadeInRoundedImage(getContext(), photoImage, vm.contactPhotoUrl,
                    photoSize, false);
        }

        // add the listener
        photoImage.setOnClickListener(view -> {
            if (onActionListener != null) {
                onActionListener.onPhotoClicked();
            }
        });
    }

    private void bindCall(final String phoneNumber, boolean telephoneServicesEnabled) {
        // With no number the button is disabled and not clickable. With a number but no telephony
        // it is only disabled. In both cases no listener is set, so a tap starts nothing.
        if (TextUtils.isEmpty(phoneNumber)) {
            callButton.setEnabled(false);
            callButton.setClickable(false);
        } else if (!telephoneServicesEnabled) {
            callButton.setEnabled(false);
        } else {
            callButton.setOnClickListener(v -> {
                goToPhoneDialer(phoneNumber);

                if (onActionListener != null) {
                    onActionListener.onCallClicked();
                }
            });
        }
    }

    private void bindSms(final String phoneNumber, final String smsMessage, boolean smsEnabled) {
        if (TextUtils.isEmpty(phoneNumber)) {
            // Same three cases as bindCall, gated on the SMS capability check instead of
            // telephony.
            smsButton.setEnabled(false);
            smsButton.setClickable(false);
        } else if (!smsEnabled) {
            smsButton.setEnabled(false);
        } else {
            smsButton.setOnClickListener(v -> {
                goToSMSSending(phoneNumber, smsMessage);

                if (onActionListener != null) {
                    onActionListener.onSmsClicked();
                }
            });
        }
    }

    private void bindEmail(final String emailMessage, final ContactFragmentDelegate.TrackableContact trackableContact,
                           final Analytics.TrackableContext trackableContext) {
        // A null email bundle disables the button; otherwise the bundle is fetched again from the
        // contact at click time instead of being captured here.
        if (trackableContact.getEmailBundle() == null) {
            emailButton.setEnabled(false);
            emailButton.setClickable(false);
            return;
        }
        emailButton.setOnClickListener(view -> {
            openEmailAgent(emailMessage, trackableContact.getEmailBundle(), trackableContext.getCampaign());

            if (onActionListener != null) {
                onActionListener.onEmailClicked();
            }
        });
    }

    private void bindChat(final String phoneNumber, final String smsMessage, boolean smsEnabled, String emailMessage, final ContactFragmentDelegate.TrackableContact trackableContact,
                          final Analytics.TrackableContext trackableContext) {
        // Decided once at bind time. For example, an empty phone number gives false, so confirming
        // the dialog opens the email popup rather than the SMS app.
        boolean sendSMS = !TextUtils.isEmpty(phoneNumber) && smsEnabled;

        chatButton.setOnClickListener(view -> {

            Context context = getContext();
            AlertDialogBuilder alertDialogBuilder = ((ObroLioApplication) ObroLioApplication.getInstance()).getAlertDialogBuilder(context);
            // The error text names the fallback channel, SMS or email, matching what the OK button
            // will open.
            String alertMessage = context.getString(R.string.chat_error_unregistered_agent, sendSMS ? context.getString(R.string.SMS) : context.getString(R.string.email));
            alertDialogBuilder.setMessage(alertMessage)
                    .setPositiveButton(R.string.ok, (DialogInterface dialogInterface, int i) -> {

                        if (sendSMS) {
                            goToSMSSending(phoneNumber, smsMessage);
                        } else {
                            openEmailAgent(emailMessage, trackableContact.getEmailBundle(), trackableContext.getCampaign());
                        }
                    })
                    .create()
                    .show();


            if (onActionListener != null) {
                onActionListener.onChatClicked();
            }
        });
    }

    /**
     * Writes the message into the given bundle itself under the EXTRA_MESSAGE key. It then starts
     * PopUpActivity, which opens EmailAgentPopUpFragment with that bundle as its arguments and the
     * campaign attached.
     */
    void openEmailAgent(String emailMessage, Bundle emailBundle, Campaign trackableContextCampaign) {
        // set the message
        emailBundle.putString("com.dormefen.android.apps.extras.EXTRA_MESSAGE", emailMessage);

        Intent intent = new Intent(getContext(), PopUpActivity.class);
        intent.putExtra(PopUpActivity.EXTRA_INITIAL_FRAGMENT, EmailAgentPopUpFragment.class.getName());
        intent.putExtra(PopUpActivity.EXTRA_FRAGMENT_ARGUMENTS, emailBundle);
        intent.putExtra(GuruActivity.EXTRA_CAMPAIGN, trackableContextCampaign);
        getContext().startActivity(intent);
    }

    void goToPhoneDialer(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        getContext().startActivity(callIntent);
    }

    void goToSMSSending(String phoneNumber, String smsMessage) {
        // The sms: URI selects the recipient, and the sms_body extra pre-fills the text in the
        // messaging app.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber));
        smsIntent.putExtra("sms_body", smsMessage);
        getContext().startActivity(smsIntent);
    }

    private void retrieveCustomAttributes(AttributeSet attrs) {
        // attrs may be absent, in which case defaults apply; the TypedArray is recycled in finally
        // even if reading fails.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.ContactView, 0, 0);

        try {
            // index of the compact mode attribute within the ContactView styleable
            compactMode = typedArray.getBoolean(0, false);
        } finally {
            typedArray.recycle();
        }
    }

    private void init() {
        // Compact mode uses the pinned bar layout; otherwise the full contact card layout is
        // inflated into this FrameLayout.
        int layout = compactMode ? R.layout.listing_detail_contact_pinned
                : R.layout.listing_detail_contact;

        inflate(getContext(), layout, this);

        setBackgroundResource(R.color.cardview_light_background);

        // find the components
        photoImage = findViewById(R.id.agent_photo);

        emailButton = findViewById(R.id.contact_fragment_email);
        smsButton = findViewById(R.id.contact_fragment_sms);
        callButton = findViewById(R.id.contact_fragment_call);
        chatButton = findViewById(R.id.contact_fragment_chat);

        // The compact layout is not searched for the text lines, so they remain null there.
        if (!compactMode) {
            contactLine1 = findViewById(R.id.contact_line1);
            contactLine2 = findViewById(R.id.contact_line2);
            contactLine3 = findViewById(R.id.contact_line3);
        }
    }
}
