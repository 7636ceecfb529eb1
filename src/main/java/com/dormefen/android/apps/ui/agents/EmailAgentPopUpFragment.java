/*
 * Shows a contact form for an agent enquiry, checks its input and sends it as a request. onCreate
 * reads and checks the launch arguments, and onCreateView builds the form. Field names from the
 * arguments that appear in the static SUPPORTED_FIELDS table each add an extra input. For a
 * logged-in user, the identity fields are filled from saved preferences and locked. Tapping send
 * clears old errors, reads every value, runs checkForm, adds the listing ID and URL to the message
 * and hands it to sendFeedback. sendFeedback queues a ContactAgentRequest on the host activity,
 * and its two listener classes handle the reply.
 */
package com.dormefen.android.apps.ui.agents;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.http.ContactAgentRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.service.ClickStreamService;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.ui.login.AskForLoginFragment;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.StringUtils;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.dormefen.android.apps.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import org.apache.commons.validator.routines.EmailValidator;

public final class EmailAgentPopUpFragment extends BaseFragment {
	/**
	 * Argument keys for the bundle that opens this fragment; the enquiry type must be one of PROF,
	 * LIST, CSA or DEV, or onCreate throws.
	 */
	public static final String EXTRA_ENQUIRY_TYPE = "com.dormefen.android.apps.extras.EXTRA_ENQUIRY_TYPE";
    public static final String EXTRA_AGENT_ID = "com.dormefen.android.apps.extras.EXTRA_AGENT_ID";
    public static final String EXTRA_LISTING_ID = "com.dormefen.android.apps.extras.EXTRA_LISTING_ID";
    public static final String EXTRA_LISTING_URL = "com.dormefen.android.apps.extras.EXTRA_LISTING_URL";
    public static final String EXTRA_MESSAGE = "com.dormefen.android.apps.extras.EXTRA_MESSAGE";
    public static final String EXTRA_TRACKABLE = "com.dormefen.android.apps.ui.agents.EXTRA_TRACKABLE";
    /**
     * Read as an int index into ClickStreamService.Section values; when the key is absent the
     * index is 0, the first section.
     */
    public static final String EXTRA_TRACKABLE_SECTION = "com.dormefen.android.apps.ui.agents.EXTRA_TRACKABLE_SECTION";
    /**
     * A string ArrayList of field names; only names that are keys of SUPPORTED_FIELDS produce a
     * view, and the rest are ignored.
     */
    public static final String EXTRA_CUSTOM_FIELDS = "com.dormefen.android.apps.ui.agents.EXTRA_CUSTOM_FIELDS";

    /**
     * Maps a custom field name to its view settings and check; each regex is a string resource
     * that is compiled on first use and then kept in the static model, so it is shared by every
     * instance of this fragment.
     */
    private static final Map<String, CustomFieldViewModel> SUPPORTED_FIELDS = new HashMap<String, CustomFieldViewModel>() {
        {
            put("NRIC",
                    new CustomFieldViewModel(R.id.et_nric, R.drawable.ic_account_box, R.string.ANDROID_HINT_NRIC, InputType.TYPE_CLASS_TEXT, R.string.nric_validation_regex, R.string.please_enter_a_valid_nric));
            // The home address field accepts multi-line postal text and is checked with the
            // non-empty regex.
            put("HOMEADDR",
                    new CustomFieldViewModel(R.id.et_home_address, R.drawable.ic_assignment, R.string.ANDROID_HINT_HOME_ADDRESS, InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, R.string.non_empty_validation_regex, R.string.please_enter_home_address));
        }
    };

	/**
	 * Set only when a user is logged in; the getUserName, getUserEmail and getUserMobile getters
	 * then return these instead of reading the disabled views.
	 */
	private String mUserName;
    private String mUserEmail;
    private String mUserMobile;
    private boolean mIsUserLoggedIn;
	String mListingId;
    String mListingUrl;
    TextInputLayout mEmail;
    TextInputLayout mName;
    TextInputLayout mMobile;
    TextInputLayout mContent;
    Trackable mTrackable;
    ClickStreamService.Section mTrackableSection;
	private String mEnquiryType;
    private String mAgentId;
	private ScrollView mScrollView;
    private List<String> mCustomFields;
    private LinearLayout customFieldsContainer;
    /**
     * Keyed by field name; filled by addCustomFieldView and read by the send handler, checkForm
     * and getCustomData, so it holds only supported fields.
     */
    Map<String, TextInputLayout> customFieldViews = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A null or empty bundle is rejected outright, since the agent and enquiry type cannot be
        // known without it.
        if (args == null || args.isEmpty()) {
            throw new IllegalArgumentException("No argument is used to open this fragment.");
        } else {
            mAgentId = args.getString(EXTRA_AGENT_ID);
            mListingId = args.getString(EXTRA_LISTING_ID);
            mListingUrl = args.getString(EXTRA_LISTING_URL);
            mEnquiryType = getEnquiryType(args.getString(EXTRA_ENQUIRY_TYPE));
            mCustomFields = args.getStringArrayList(EXTRA_CUSTOM_FIELDS);
            if (mCustomFields == null) {
                mCustomFields = new ArrayList<>();
            }

            // A missing agent ID finishes the host activity, but this method keeps going and still
            // reads the rest of the arguments.
            if (TextUtils.isEmpty(mAgentId)) {
                getBaseActivity().finish();
            }

            mTrackable = args.getParcelable(EXTRA_TRACKABLE);
            // An index outside the Section range throws ArrayIndexOutOfBoundsException here.
            mTrackableSection = ClickStreamService.Section.values()[args.getInt(EXTRA_TRACKABLE_SECTION, 0)];
        }
    }

    /**
     * Whitelist of enquiry types: a known code is returned unchanged, and null or any other value
     * throws IllegalArgumentException.
     */
    private String getEnquiryType(String enquiryTypeArgument) {
        if (enquiryTypeArgument == null) {
            throw new IllegalArgumentException("Invalid enquiry type");
        }

        switch (enquiryTypeArgument) {
            case "PROF":
            case "LIST":
            case "CSA":
            case "DEV":
                return enquiryTypeArgument;
            default:
                throw new IllegalArgumentException("Invalid enquiry type");
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_agent_fragment, container, false);
        mName = (TextInputLayout) view.findViewById(R.id.etName);
        mEmail = (TextInputLayout) view.findViewById(R.id.etEmail);
        mMobile = (TextInputLayout) view.findViewById(R.id.etMobile);
        mContent = (TextInputLayout) view.findViewById(R.id.etContent);

        customFieldsContainer = (LinearLayout) view.findViewById(R.id.custom_fields_container);
        // Any supported custom field hides the plain message box, which in turn switches off the
        // message check in checkForm.
        for (String field : mCustomFields) {
            addCustomFieldView(inflater, field);
        }

        // Logged-in status is taken as a non-null stored user ID.
        mIsUserLoggedIn = UserPreferenceUtil.getUserId(getActivity()) != null;
        if (mIsUserLoggedIn) {
            FragmentActivity activity = getActivity();
            mUserName = UserPreferenceUtil.getUserName(activity);
            mUserEmail = UserPreferenceUtil.getUserLoginEmail(activity);
            mUserMobile = UserPreferenceUtil.getUserMobile(activity);

            mName.getEditText().setText(mUserName);
            mEmail.getEditText().setText(mUserEmail);
            mMobile.getEditText().setText(mUserMobile);

            mName.getEditText().setEnabled(false);
            mEmail.getEditText().setEnabled(false);
            mMobile.getEditText().setEnabled(false);

            mContent.getEditText().requestFocus();
        }

		View sendButton = view.findViewById(R.id.contact_agent_send);
		sendButton.setOnClickListener(v -> {
            // Errors are cleared first so that only failures from this attempt stay shown.
            mName.setError(null);
            mEmail.setError(null);
            mMobile.setError(null);
            mContent.setError(null);
            for (Entry<String, TextInputLayout> field : customFieldViews.entrySet()) {
                field.getValue().setError(null);
            }

            String name = getUserName();
            String email = getUserEmail();
            String mobile = getUserMobile();
            String content = getContent();
            Map<String, String> customData = getCustomData();

            boolean isValid = checkForm(name, email, mobile, content, customData);
            if (isValid) {
                // For example, content "Hi" with listing ID "123" and URL "u" becomes "Hi\nID:
                // 123\nURL: u"; empty parts are left out.
                StringBuilder sb = new StringBuilder(content);
                if (!TextUtils.isEmpty(mListingId)) {
                    sb.append('\n').append(String.format("ID: %s", mListingId));
                }
                if (!TextUtils.isEmpty(mListingUrl)) {
                    sb.append('\n').append(String.format("URL: %s", mListingUrl));
                }
                sendFeedback(name, email, mobile, sb.toString(), mListingId, customData);
            }
        });

        // Assigned after the listener is set, but checkForm only runs on a click, by which time
        // the field is set.
        mScrollView = (ScrollView) view.findViewById(R.id.scrollView);
        return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so any message passed in replaces the box text even when the
        // box is hidden.
        super.onActivityCreated(savedInstanceState);

        //prefill the message only if one was passed in
        mContent.getEditText().setText(getArguments().containsKey(EXTRA_MESSAGE)
                ? getArguments().getString(EXTRA_MESSAGE)
                : "");
    }

    /**
     * Inflates the shared field template and gives its edit text the model's own view ID, so
     * several custom fields do not share one ID. A repeated name adds a second view, but the map
     * keeps only the last one, so only that view is read and checked.
     */
    private void addCustomFieldView(LayoutInflater inflater, String fieldName) {
        if (SUPPORTED_FIELDS.containsKey(fieldName)) {
            CustomFieldViewModel vm = SUPPORTED_FIELDS.get(fieldName);
            TextInputLayout customFieldView = (TextInputLayout) inflater.inflate(R.layout.contact_agent_custom_field, customFieldsContainer, false);
            EditText customFieldEditText = (EditText) customFieldView.findViewById(R.id.custom_field_edit_text);

            customFieldView.setHint(getString(vm.hintResId));
            customFieldEditText.setId(vm.viewId);
            customFieldEditText.setCompoundDrawablesWithIntrinsicBounds(vm.inputDrawableResId, 0, 0, 0);
            customFieldEditText.setInputType(vm.inputType);

            customFieldViews.put(fieldName, customFieldView);
            customFieldsContainer.addView(customFieldView);

            //hide original comment box
            mContent.setVisibility(View.GONE);
        }

    }

	/**
	 * Sets an error on each failing field, checking custom fields, then message, mobile, email and
	 * name. Every failure overwrites focusedView, so focus goes to the last failing check; for
	 * example, with a bad email and a bad mobile both show errors, but email gets focus.
	 */
	boolean checkForm(String name, String email, String mobile, String content, Map<String, String> customData) {
		boolean isValid = true;
		TextInputLayout focusedView = null;
        if (customData != null) {
            for (Entry<String, String> data : customData.entrySet()) {
                if (SUPPORTED_FIELDS.containsKey(data.getKey())) {
                    CustomFieldViewModel vm = SUPPORTED_FIELDS.get(data.getKey());
                    // The regex must match the whole trimmed value, not just part of it.
                    if (!vm.validate(getBaseActivity().getContextWrapper(), data.getValue())) {
                        TextInputLayout fieldView = customFieldViews.get(data.getKey());

                        fieldView.setError(getString(vm.errorMessage));
                        isValid = false;
                        focusedView = fieldView;
                    }
                }
            }
        }

		// The message is required only while its box is visible, that is, when no supported custom
		// field was added.
		if (mContent.getVisibility() == View.VISIBLE && TextUtils.isEmpty(content)) {
            mContent.setError(getString(R.string.please_enter_message));
            isValid = false;
            focusedView = mContent;
        }

		if (TextUtils.isEmpty(mobile) || !StringUtils.isValidPhoneNumber(mobile)) {
            mMobile.setError(getString(R.string.Register_PleaseEnterAValidPhoneNumber));
            isValid = false;
            focusedView = mMobile;
        }

		if (TextUtils.isEmpty(email) || !EmailValidator.getInstance().isValid(email)) {
            mEmail.setError(getString(R.string.Enquiry_PleaseEnterAValidEmailAddress));
            isValid = false;
            focusedView = mEmail;
        }

		if (TextUtils.isEmpty(name)) {
            mName.setError(getString(R.string.please_enter_name));
            isValid = false;
            focusedView = mName;
        }

		if (!isValid) {
            // focusedView is non-null here, since every branch that clears isValid also sets it;
            // the scroll uses the view's top within its parent.
            focusedView.requestFocus();
            mScrollView.scrollTo(0, focusedView.getTop());
		}

		return isValid;
	}

    /**
     * The listing ID is sent as its own field as well as inside the message text. The name and
     * email are saved to preferences as soon as the request is queued, before any reply, and the
     * loading dialog stays up until a listener dismisses it.
     */
    void sendFeedback(String name, String email, String phone, String content, String listingId, Map<String, String> customData) {
        ResponseListener responseListener = new ResponseListener();
        ErrorResponseListener errorListener = new ErrorResponseListener();

		ContactAgentRequest contactAgentRequest = new ContactAgentRequest.Builder(getActivity(), mEnquiryType)
				.setAgentId(mAgentId)
                .setName(name)
                .setEmail(email)
                .setTelephone(phone)
                .setMessage(content)
                .setListingId(listingId)
                .addCustomData(customData)
                .setListener(responseListener)
                .setErrorListener(errorListener)
                .build();

		getBaseActivity().addNewRequest(contactAgentRequest);

		UserPreferenceUtil.setUserName(getActivity(), name);
        UserPreferenceUtil.setEnquiryEmail(getActivity(), email);

		getBaseActivity().showLoadingDialog(false);
	}

	/**
	 * A logged-in user gets the stored value untrimmed; otherwise the view text is trimmed.
	 */
	String getUserName() {
        return mIsUserLoggedIn ? mUserName : mName.getEditText().getText().toString().trim();
    }

    String getUserEmail() {
        return mIsUserLoggedIn ? mUserEmail : mEmail.getEditText().getText().toString().trim();
    }

    String getUserMobile() {
        return mIsUserLoggedIn ? mUserMobile : mMobile.getEditText().getText().toString().trim();
    }

    String getContent() {
        return mContent.getEditText().getText().toString().trim();
    }

    /**
     * Returns trimmed text keyed by field name; with no supported fields the map is empty, so
     * checkForm has nothing to check.
     */
    Map<String, String> getCustomData() {
        Map<String, String> data = new HashMap<>();

        for (Entry<String, TextInputLayout> entry : customFieldViews.entrySet()) {
            data.put(entry.getKey(), entry.getValue().getEditText().getText().toString().trim());
        }

        return data;
    }

    /**
     * On success it dismisses the dialog and does nothing more if the fragment has lost its
     * activity. Otherwise it sends analytics when a trackable was given and counts the enquiry. It
     * then either swaps to the login prompt or shows a toast and closes the activity.
     */
    private class ResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            dismissProgressDialog();

            GuruActivity activity = getBaseActivity();
            if (activity != null) {
                if (mTrackable != null) {
                    Analytics.Builder.createInstance(mTrackable, getBaseActivity().getTrackableContext().getCampaign())
                            .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.email)
                            .addLeadInsightInfo(mTrackableSection, ClickStreamService.Channel.app_form)
                            .send(getActivity());
                }

                UserPreferenceUtil.increaseEnquiryCount(activity);
                if (UserPreferenceUtil.isNeedAsking(activity)) {
                    swap(AskForLoginFragment.class);
                } else {
                    showToast(getString(R.string.message_has_been_sent));
                    activity.finish();
                }
            }
        }
    }

    /**
     * On failure it dismisses the dialog and, if still attached, shows a toast; the form stays
     * filled in so the user can send again.
     */
    private class ErrorResponseListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(Throwable volleyError) {
            dismissProgressDialog();
            if (getActivity() != null) {
                showToast(getString(R.string.ANDROID_NOTIFICATION_SEND_MESSAGE_FAIL));
            }
        }
    }

    /**
     * View settings for one custom field, stored as resource IDs; the pattern is compiled from the
     * regex string on the first call to validate and reused after that.
     */
    private static class CustomFieldViewModel {
        int viewId;
        int inputDrawableResId;
        int hintResId;
        int inputType;
        private int validationRegex;
        private Pattern validationPattern;
        int errorMessage;

        CustomFieldViewModel(int viewId, int inputDrawableResId, int hintResId, int inputType, int validationRegex, int errorMessage) {
            this.viewId = viewId;
            this.inputDrawableResId = inputDrawableResId;
            this.hintResId = hintResId;
            this.inputType = inputType;
            this.validationRegex = validationRegex;
            this.errorMessage = errorMessage;
        }

        boolean validate(IContext context, String value) {
            if (validationPattern == null) {
                validationPattern = Pattern.compile(context.getString(validationRegex));
            }
            return validationPattern.matcher(value).matches();
        }
    }
}
