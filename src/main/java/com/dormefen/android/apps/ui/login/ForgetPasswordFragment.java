/*
 * Lets the user ask for a password reset by email. The send button trims and checks the address,
 * then queues a reset request whose success and failure come back to this fragment's two listener
 * methods. A loading dialog is shown while the request runs and is dismissed in either callback.
 * On a non-null user it records an analytics event, shows a confirmation and swaps back to the
 * login screen.
 */
package com.dormefen.android.apps.ui.login;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.ForgetPasswordRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.TrackableUser;
import com.dormefen.android.apps.models.User;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.AppUtils;

import org.apache.commons.validator.routines.EmailValidator;

public final class ForgetPasswordFragment extends BaseFragment
        implements Response.ErrorListener, Response.Listener<User>
{
    TextInputLayout mEmailEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.forget_password_fragment, container, false);
        // The listener reads mEmailEditText, which is assigned below; this works because the
        // lambda runs only on a click, after onCreateView has returned.
        view.findViewById(R.id.btnSend).setOnClickListener(view1 -> {
            mEmailEditText.setErrorEnabled(false);
            String email = mEmailEditText.getEditText().getText().toString().trim();
            if (validate(email)) {
                onResetPasswordClick(email);
            }
        });
        mEmailEditText = (TextInputLayout) view.findViewById(R.id.etEmail);
        return view;
    }

    /**
     * Checks emptiness before format, so only one error is shown: "" gets the enter-address
     * message, "abc" gets the valid-address message, and only a well-formed address returns true.
     */
    boolean validate(String email)
    {
        if (TextUtils.isEmpty(email)) {
            mEmailEditText.setError(getString(R.string.ForgetPassword_PleaseEnterYourEmailAddress));
        } else if (!EmailValidator.getInstance().isValid(email)) {
            mEmailEditText.setError(getString(R.string.ForgetPassword_PleaseEnterValidEmailAddress));
        } else {
            return true;
        }

        return false;
    }

    private void gotoLogin()
    {
        swap(LoginFragment.class);
    }

    void onResetPasswordClick(String email)
    {
        // The loading dialog is shown only when the host activity accepts the request; a false
        // return leaves the screen as it is.
        if (getBaseActivity().addNewSessionRequest(
                ForgetPasswordRequest.createInstance(getActivity(), email, this, this)))
        {
            getBaseActivity().showLoadingDialog(false);
        }
    }

    @Override
    public void onErrorResponse(Throwable volleyError)
    {
        // The host may be gone when the callback arrives, so the dialog is dismissed only while
        // the fragment is still attached.
        if (getBaseActivity() != null) {
            getBaseActivity().dismissLoadingDialog();
        }

        AppUtils.showToast(getActivity(),
                volleyError != null ? volleyError.getMessage()
                        : getString(R.string.ANDROID_ERROR_PLS_TRY_AGAIN));
    }

    @Override
    public void onResponse(User user)
    {
        if (getBaseActivity() != null) {
            getBaseActivity().dismissLoadingDialog();
            if (user != null) {
                Analytics.Builder.createInstance(new TrackableUser())
                        .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.forget)
                        .send(getActivity());

                AppUtils.showToast(getActivity(), R.string.ANDROID_MESSAGE_NEW_PASSWORD_SENT);
                gotoLogin();
            } else {
                AppUtils.showToast(getActivity(),
                        getString(R.string.ANDROID_ERROR_PLS_TRY_AGAIN));
            }
        }
    }
}
