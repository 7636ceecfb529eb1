package com.dormefen.android.apps.ui.agents;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.service.ClickStreamService;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.ui.PopUpActivity;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.AppUtils;

/**
 * Common interactions between multiple contact control fragments.
 * <p/>
 * In onCreateView: return delegate.onCreateView(inflater, container, savedInstanceState); and
 * call delegate.onActivityCreated(savedInstanceState); in onActivityCreated()
 * <p/>
 * In onAttach call delegate.onAttach(activity, callbacks);
 * <p/>
 * In onDetach call delegate.onDetach();
 */
public class ContactFragmentDelegate {

    @SuppressWarnings("WeakerAccess")
    public interface Callbacks {
        void onEmail();

        void onCall();

        void onSms();
    }

    /**
     * Parcelable of data required to track inquiry on an object.
     */
    public static class TrackableContact implements Trackable {

        public static final Parcelable.Creator<TrackableContact> CREATOR =
                new Parcelable.Creator<TrackableContact>() {
                    public TrackableContact createFromParcel(Parcel in) {
                        return new TrackableContact(in);
                    }

                    public TrackableContact[] newArray(int size) {
                        return new TrackableContact[size];
                    }
                };

        private ClickStreamService.Section mSection;
        private String mPhoneNumber;
        private Bundle mEmailBundle;
        private String mTrackedObjectId;
        private String mTrackedObjectName;
        private ObjectType mTrackedObjectType;
        private String mTrackedOwnerId;
        private InsightTrackedType mInsightTrackedType;
        private OwnerType mTrackedOwnerType;
        private String mTrackedOwnerName;

        /**
         * Copies the data required for use by a contact options fragment from its source.
         *
         * @param source      the trackable object that knows about tracking.
         * @param section     analytics section the contacts are used in.
         * @param phoneNumber the agent phone number
         * @param emailBundle the bundle containing the parcel required to email the agent.
         */
        public TrackableContact(Trackable source, ClickStreamService.Section section, String phoneNumber, Bundle emailBundle) {
            // Only the source is checked here; section, phone number and email bundle are stored
            // as given.
            if (source == null) {
                throw new IllegalArgumentException("Trackable cannot be null");
            }

            mSection = section;
            mPhoneNumber = phoneNumber;
            mEmailBundle = emailBundle;

            mTrackedObjectId = source.getTrackedObjectId();
            mTrackedObjectName = source.getTrackedObjectName();
            mTrackedObjectType = source.getTrackedObjectType();

            mTrackedOwnerId = source.getTrackedOwnerId();
            mTrackedOwnerName = source.getTrackedOwnerName();
            mTrackedOwnerType = source.getTrackedOwnerType();

            mInsightTrackedType = source.getInsightTrackedType();
        }

        @SuppressLint("ParcelClassLoader")
        TrackableContact(Parcel in) {
            // Fields are read in exactly the order writeToParcel writes them, so a change on one
            // side must be mirrored on the other. Enums travel as ordinals, so reordering or
            // inserting constants in Section, InsightTrackedType, ObjectType or OwnerType misreads
            // parcels written before that change.
            mSection = ClickStreamService.Section.values()[in.readInt()];
            mPhoneNumber = in.readString();
            // This class name is written ahead of the bundle, or null when there is no bundle or
            // no trackable in it. Its class loader lets the bundle unparcel that trackable. If the
            // class cannot be found, the bundle is still read with the default loader, which keeps
            // the parcel position aligned.
            String emailBundleParcelableClasspath = in.readString();
            if (emailBundleParcelableClasspath != null) {
                try {
                    mEmailBundle = in.readBundle(Class.forName(emailBundleParcelableClasspath).getClassLoader());
                } catch (ClassNotFoundException e) {
                    mEmailBundle = in.readBundle();
                }
            } else {
                mEmailBundle = in.readBundle();
            }

            mTrackedObjectId = in.readString();
            mTrackedOwnerId = in.readString();
            mInsightTrackedType = InsightTrackedType.values()[in.readInt()];
            mTrackedObjectType = ObjectType.values()[in.readInt()];
            mTrackedObjectName = in.readString();
            mTrackedOwnerType = OwnerType.values()[in.readInt()];
            mTrackedOwnerName = in.readString();
        }

        public ClickStreamService.Section getTrackableSection() {
            return mSection;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }

        public Bundle getEmailBundle() {
            return mEmailBundle;
        }

        @Override
        public String getTrackedObjectId() {
            return mTrackedObjectId;
        }

        @Override
        public String getTrackedOwnerId() {
            return mTrackedOwnerId;
        }

        @Override
        public InsightTrackedType getInsightTrackedType() {
            return mInsightTrackedType;
        }

        @Override
        public String getTrackedObjectName() {
            return mTrackedObjectName;
        }

        @Override
        public ObjectType getTrackedObjectType() {
            return mTrackedObjectType;
        }

        @Override
        public String getTrackedOwnerName() {
            return mTrackedOwnerName;
        }

        @Override
        public OwnerType getTrackedOwnerType() {
            return mTrackedOwnerType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Every enum field must be non-null here because ordinal() is called on each one. The
         * write order must match TrackableContact(Parcel).
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mSection.ordinal());
            dest.writeString(mPhoneNumber);
            // The class name of the bundled trackable lets the reader pick the right class loader
            String parcelableClassname = null;
            if (mEmailBundle != null) {
                // This key must match the one under which the email bundle stores its trackable.
                // Otherwise null is written and the reader falls back to the default loader.
                Parcelable parcelable = mEmailBundle.getParcelable("com.dormefen.android.apps.ui.agents.EXTRA_TRACKABLE");
                if (parcelable != null) {
                    parcelableClassname = parcelable.getClass().getName();
                }
            }
            dest.writeString(parcelableClassname);
            dest.writeBundle(mEmailBundle);

            dest.writeString(mTrackedObjectId);
            dest.writeString(mTrackedOwnerId);
            dest.writeInt(mInsightTrackedType.ordinal());
            dest.writeInt(mTrackedObjectType.ordinal());
            dest.writeString(mTrackedObjectName);
            dest.writeInt(mTrackedOwnerType.ordinal());
            dest.writeString(mTrackedOwnerName);
        }

    }


    private final String mPhoneNumber;

    private final String mSmsText;

    private final String mEmailText;

    private final int mLayoutResId;

    private TrackableContact mTrackable;
    private View mEmail;
    private View mCall;
    private View mSms;
    private GuruActivity mActivity;
    Callbacks mCallbacks;

    /**
     * Constructs a delegate with the given parameters.
     *
     * @param trackable    parcelable of data required to track inquiry on an object.
     * @param smsText      prefilled sms text.
     * @param emailText    prefilled email text.
     * @param layoutResId  the layout resource to inflate for the fragment.
     * @throws IllegalArgumentException if the trackable is null.
     */
    public ContactFragmentDelegate(TrackableContact trackable, String smsText, String emailText, int layoutResId) {
        mTrackable = trackable;
        if (mTrackable == null) {
            throw new IllegalArgumentException("Trackable contact cannot be null");
        }
        mPhoneNumber = mTrackable.getPhoneNumber();
        mSmsText = smsText;
        mEmailText = emailText;
        mLayoutResId = layoutResId;
    }

    /**
     * Called at the start of the onAttach of the fragment using this delegate so that shared
     * code between fragments can reference the activity and callbacks.
     *
     * @param activity the containing activity.
     * @param callbacks the callbacks for the fragment.
     */
    public void onAttach(GuruActivity activity, Callbacks callbacks) {
        mActivity = activity;
        mCallbacks = callbacks;
    }

    /**
     * Called at the beginning of the onCreateView() of the fragment using this delegate to
     * set up shared UI code.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and its container adds it.
        View view = inflater.inflate(mLayoutResId, container, false);
        // Get all the views
        mEmail = view.findViewById(R.id.contact_fragment_email);
        mCall = view.findViewById(R.id.contact_fragment_call);
        mSms = view.findViewById(R.id.contact_fragment_sms);

        return view;
    }

    /**
     * Called at the beginning of onActivityCreated() of the fragment using this delegate to add
     * contact options to the fragment view.
     */
    public void onActivityCreated(Bundle savedInstanceState) {

        AppUtils appUtils = new AppUtils();

        // Setup the call feature
        populateCall(mPhoneNumber, appUtils.isTelephoneServicesEnabled(mActivity));

        // Setup the send SMS feature
        populateSms(mPhoneNumber, appUtils.isSMSEnabled(mActivity));

        // Setup the email agent
        populateEmail();
    }

    /**
     * Called at the beginning of onDetach() of the fragment using this delegate to remove the
     * references to the activity and callbacks.
     */
    public void onDetach() {
        mActivity = null;
        mCallbacks = null;
    }

    private void populateEmail() {
        if (mTrackable.getEmailBundle() == null) {
            mEmail.setEnabled(false);
            mEmail.setClickable(false);
            return;
        }
        // Callbacks are notified after the intent is started, and only while attached, since
        // onDetach clears them.
        mEmail.setOnClickListener(v -> {
            emailAgent();
            if (mCallbacks != null) {
                mCallbacks.onEmail();
            }
        });
    }

    private void populateCall(final String mobile, boolean isTelephoneServicesEnabled) {
        // Without a number the button is disabled and made non-clickable, and no listener is
        // attached.
        if (TextUtils.isEmpty(mobile)) {
            mCall.setEnabled(false);
            mCall.setClickable(false);
            return;
        }

        // With a number but no telephony, the button is only disabled. No listener is set, so a
        // click does nothing.
        if (!isTelephoneServicesEnabled) {
            mCall.setEnabled(false);
        } else {
            mCall.setOnClickListener(v -> {
                    goToPhoneDialer(mobile);
                    if (mCallbacks != null) {
                        mCallbacks.onCall();
                    }
            });
        }
    }

    private void populateSms(final String mobile, boolean isSMSEnabled) {
        if (TextUtils.isEmpty(mobile)) {
            mSms.setEnabled(false);
            mSms.setClickable(false);
            return;
        }

        // This mirrors populateCall: the button is disabled and no listener is set when SMS is
        // unavailable.
        if (!isSMSEnabled) {
            mSms.setEnabled(false);
        } else {
            mSms.setOnClickListener(v -> {
                    goToSMSSending(mobile);
                    if (mCallbacks != null) {
                        mCallbacks.onSms();
                    }
            });
        }
    }

    void goToPhoneDialer(String number) {
        track(Analytics.Event.call);

        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + number));
        mActivity.startActivity(intent);
    }

    void goToSMSSending(String number) {
        track(Analytics.Event.sms);
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("sms:" + number));
        // "sms_body" is the extra that SMS apps commonly read as prefilled message text.
        intent.putExtra("sms_body", mSmsText);
        mActivity.startActivity(intent);
    }

    private void track(Analytics.Event event) {
        // The channel is call for the call event and sms for any other event, so only these two
        // events are expected here.
        Analytics.Builder.createInstance(mTrackable, mActivity.getTrackableContext().getCampaign())
                .addAnalyticsEvent(mActivity.getTrackableContext(), event)
                .addLeadInsightInfo(
                        mTrackable.getTrackableSection(),
                        event.equals(Analytics.Event.call) ? ClickStreamService.Channel.call : ClickStreamService.Channel.sms)
                .send(mActivity);
    }


    void emailAgent() {
        // The message is written into the trackable's own email bundle, so it stays there for
        // later emails and later parcels.
        Bundle emailArgs = mTrackable.getEmailBundle();
        emailArgs.putString("com.dormefen.android.apps.extras.EXTRA_MESSAGE", mEmailText);
        Intent intent = new Intent(mActivity, PopUpActivity.class);
        // PopUpActivity is told which fragment to show and receives the email bundle as that
        // fragment's arguments.
        intent.putExtra(PopUpActivity.EXTRA_INITIAL_FRAGMENT, EmailAgentPopUpFragment.class.getName());
        intent.putExtra(PopUpActivity.EXTRA_FRAGMENT_ARGUMENTS, emailArgs);
        // The campaign from the current activity is passed on so the pop-up can keep tracking
        // under it.
        intent.putExtra(GuruActivity.EXTRA_CAMPAIGN, mActivity.getTrackableContext().getCampaign());
        mActivity.startActivity(intent);
    }

}
