/*
 * Creates an account. The register button reads five fields, checks them all and, if they pass,
 * queues a registration request that carries the state of an on/off control; the result arrives at
 * onResponse or onErrorResponse. That control is a SwitchCompat or a ToggleButton under the same
 * view id, depending on the API level, so isSwitchAvailable must give the same answer when the
 * control is bound and when it is read. Success shows a toast, sends an analytics event and swaps
 * to the login screen. Failures show the server message or a generic one.
 */
package com.dormefen.android.apps.ui.login;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.RegisterRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.TrackableUser;
import com.dormefen.android.apps.models.User;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.StringUtils;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import java.util.StringTokenizer;

import org.apache.commons.validator.routines.EmailValidator;

public class RegisterFragment extends BaseFragment
        implements Response.ErrorListener, Response.Listener<User>
{
    TextInputLayout mFirstName;
    TextInputLayout mLastName;
    TextInputLayout mEmail;
    TextInputLayout mPhone;
    TextInputLayout mPassword;
    /**
     * Only one of these two is set in onCreateView; the other stays null.
     */
    private SwitchCompat mSwitch;
    private ToggleButton mToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.register_fragment, container, false);
        // Both branches cast the same view id, so its type must match the API level picked by
        // isSwitchAvailable. The switch starts checked, while the toggle keeps its layout state.
        if (!isSwitchAvailable()) {
            mToggle = (ToggleButton) view.findViewById(R.id.toggleButton);
        } else {
            mSwitch = (SwitchCompat) view.findViewById(R.id.toggleButton);
            mSwitch.setChecked(true);
        }

        view.findViewById(R.id.btnRegister).setOnClickListener(view12 -> {
            mFirstName.setErrorEnabled(false);
            mLastName.setErrorEnabled(false);
            mEmail.setErrorEnabled(false);
            mPhone.setErrorEnabled(false);
            mPassword.setErrorEnabled(false);
            // Unlike the login screen, these values are not trimmed, so leading or trailing spaces
            // reach validation and the request exactly as typed.
            String firstName = mFirstName.getEditText().getText().toString();
            String lastName = mLastName.getEditText().getText().toString();
            String email = mEmail.getEditText().getText().toString();
            String phone = mPhone.getEditText().getText().toString();
            String password = mPassword.getEditText().getText().toString();
            if (isValid(firstName, lastName, email, phone, password)) {
                register(firstName, lastName, email, phone, password);
            }
        });
        mFirstName = (TextInputLayout) view.findViewById(R.id.etFirstName);
        mLastName = (TextInputLayout) view.findViewById(R.id.etLastName);
        if (savedInstanceState == null) {
            // First token of the stored name is the first name, the rest the last name
            String fullName = UserPreferenceUtil.getUserName(getActivity());
            // Example: a stored name of "A B C" gives first name "A" and last name "B C", with the
            // remaining tokens rejoined by single spaces; a one-word name leaves the last name
            // empty.
            if (!TextUtils.isEmpty(fullName)) {
                StringTokenizer st = new StringTokenizer(fullName);
                if (st.hasMoreTokens()) {
                    mFirstName.getEditText().setText(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    String lastName = st.nextToken();
                    while (st.hasMoreTokens()) {
                        lastName = lastName.concat(" " + st.nextToken());
                    }
                    mLastName.getEditText().setText(lastName);
                }
            }
        }
        mEmail = (TextInputLayout) view.findViewById(R.id.etEmail);
        mEmail.getEditText().setText(UserPreferenceUtil.getEnquiryEmail(getActivity()));
        mPassword = (TextInputLayout) view.findViewById(R.id.etPassword);
        mPhone = (TextInputLayout) view.findViewById(R.id.etPhone);
        view.findViewById(R.id.linkLogin).setOnClickListener(view1 -> gotoLogin());
        return view;
    }

    /**
     * Checks every field without stopping at the first failure, so each bad field shows its own
     * error at once; it returns true only if all of them pass.
     */
    boolean isValid(String firstName, String lastName, String email, String phone, String password)
    {
        boolean isValid = true;
        if (TextUtils.isEmpty(firstName)) {
            mFirstName.setError(getString(R.string.Register_PleaseEnterAFirstName));
            isValid = false;
        }

        if (TextUtils.isEmpty(lastName)) {
            mLastName.setError(getString(R.string.Register_PleaseEnterALastName));
            isValid = false;
        }

        // Email and phone each use one message for both the empty and the malformed case; the
        // phone rule also depends on the activity passed to StringUtils.
        if (TextUtils.isEmpty(email) || !EmailValidator.getInstance().isValid(email)) {
            mEmail.setError(getString(R.string.Enquiry_PleaseEnterAValidEmailAddress));
            isValid = false;
        }

        if (TextUtils.isEmpty(phone)
                || !StringUtils.isValidPhoneNumber(getActivity(), phone))
        {
            mPhone.setError(getString(R.string.Register_PleaseEnterAValidPhoneNumber));
            isValid = false;
        }

        // A 5-character password such as "abc12" gets the not-long-enough error, while a
        // 6-character one such as "abc123" passes.
        if (TextUtils.isEmpty(password)) {
            mPassword.setError(getString(R.string.Register_PleaseEnterAPassword));
            isValid = false;
        } else if (password.length() < 6) {
            mPassword.setError(getString(R.string.Register_YourPasswordIsNotLongEnough));
            isValid = false;
        }
        return isValid;
    }

    void register(String firstName, String lastName, String email, String phone, String password)
    {
        // Reads whichever control was bound, using the same API check as onCreateView.
        boolean switchChecked = isSwitchAvailable() ? mSwitch.isChecked() : mToggle.isChecked();
        // The loading dialog is shown only when the host activity accepts the request.
        if (getBaseActivity().addNewSessionRequest(
                RegisterRequest.createInstance(getBaseActivity(), firstName, lastName,
                        email, phone, password, switchChecked, this, this)))
        {
            getBaseActivity().showLoadingDialog(false);
        }
    }

    private boolean isSwitchAvailable()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    public void onErrorResponse(Throwable volleyError)
    {
        if (getBaseActivity() != null) {
            getBaseActivity().dismissLoadingDialog();
        }

        // An error without a throwable, or with an empty message, falls back to the generic retry
        // text in showError.
        showError(volleyError != null ? volleyError.getMessage() : null);
    }

    @Override
    public void onResponse(User user)
    {
        if (getBaseActivity() != null) {
            getBaseActivity().dismissLoadingDialog();
        }

        // A null user is treated as a failure, the same as an error response.
        if (user == null) {
            showError(null);
        } else {
            if (getActivity() != null) {
                showToast(getString(R.string.Register_RegistrationSuccessful));
                Analytics.Builder.createInstance(new TrackableUser())
                        .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.register)
                        .send(getActivity());
                gotoLogin();

            }
        }
    }

    void gotoLogin()
    {
        swap(LoginFragment.class);
    }

    /**
     * Does nothing once the fragment is detached, since getString and the toast need an activity.
     */
    private void showError(String message)
    {
        if (getActivity() == null) {
            return;
        }
        showToast(TextUtils
                .isEmpty(message) ? getString(R.string.ANDROID_ERROR_PLS_TRY_AGAIN) : message);
    }
}
