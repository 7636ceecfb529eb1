/*
 * Signs a user in with email and password. The login button trims and validates both fields,
 * stores the email, then queues a login request whose result returns to onResponse or
 * onErrorResponse. On success the email, password and user details are saved to preferences, an
 * analytics event is sent, a welcome toast is shown and the host activity finishes with RESULT_OK.
 * Two other buttons swap the host to the registration or password-reset fragments.
 */
package com.dormefen.android.apps.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.LoginRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.TrackableUser;
import com.dormefen.android.apps.models.User;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.obrolio.android.analytics.Gurulytics;
import com.obrolio.android.analytics.models.GurulyticsUser;

public final class LoginFragment extends BaseFragment
        implements Response.ErrorListener, Response.Listener<User>
{
    /**
     * Both layouts are looked up after the click listeners are attached; the listeners read them
     * only on a click.
     */
    TextInputLayout mEmail;
    TextInputLayout mPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        view.findViewById(R.id.btnLogin).setOnClickListener(view1 -> {
            mEmail.setErrorEnabled(false);
            mPassword.setErrorEnabled(false);
            String email = mEmail.getEditText().getText().toString().trim();
            String password = mPassword.getEditText().getText().toString().trim();
            if (validate(email, password)) {
                login(email, password);
            }
        });
        view.findViewById(R.id.btnCreateAccount).setOnClickListener(view1 -> goToRegister());
        view.findViewById(R.id.btnForgetPassword).setOnClickListener(view1 -> goToForgetPassword());
        mEmail = (TextInputLayout) view.findViewById(R.id.etEmail);
        mPassword = (TextInputLayout) view.findViewById(R.id.etPassword);
        // Prefills only on first creation, so a restored state keeps whatever the user typed. The
        // saved login email wins, and the enquiry email is the fallback when none is stored.
        if (savedInstanceState == null) {
            String email = UserPreferenceUtil.getUserLoginEmail(getActivity());
            if (email != null) {
                mEmail.getEditText().setText(email);
            } else {
                mEmail.getEditText().setText(UserPreferenceUtil.getEnquiryEmail(getActivity()));
            }
        }
        return view;
    }

    /**
     * Checks every field instead of stopping at the first failure, so an empty email and an empty
     * password both show their errors at once. Whitespace-only input has already been trimmed to
     * empty by the caller.
     */
    boolean validate(String email, String password)
    {
        boolean isValid = true;
        if (TextUtils.isEmpty(password)) {
            mPassword.setError(getString(R.string.Register_PleaseEnterAPassword));
            isValid = false;
        }

        if (TextUtils.isEmpty(email)) {
            mEmail.setError(getString(R.string.Register_PleaseEnterAnEmailAddress));
            isValid = false;
        }
        return isValid;
    }

    void login(String email, String password)
    {
        // The email is saved before the request is sent, so it is prefilled next time even if the
        // login fails.
        UserPreferenceUtil.setUserLoginEmail(getActivity(), email);
        if (getBaseActivity().addNewSessionRequest(
                LoginRequest.createInstance(getActivity(), email, password, this, this)))
        {
            getBaseActivity().showLoadingDialog(false);
        }
    }

    void goToRegister()
    {
        swap(RegisterFragment.class);
    }

    void goToForgetPassword()
    {
        swap(ForgetPasswordFragment.class);
    }

    @Override
    public void onErrorResponse(Throwable volleyError)
    {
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
        }

        if (user != null) {
            // The saved credentials come from the fields as they are now, trimmed the same way as
            // in the click handler, not from the values that were sent.
            String email = mEmail.getEditText().getText().toString().trim();
            String password = mPassword.getEditText().getText().toString().trim();
            UserPreferenceUtil.setUserLoginEmail(getActivity(), email);
            UserPreferenceUtil.storeUserDetails(getActivity(), user, email, password);
            // Analytics, the welcome toast and finishing the activity need an attached activity,
            // so they are skipped once the fragment has been detached.
            if (getActivity() != null) {
                Analytics.Builder.createInstance(new TrackableUser())
                        .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.login)
                        .send(getActivity());
                // The welcome string is a format string filled with the user's full name.
                showToast(String.format(getString(R.string.ANDROID_WELCOME_NAME),
                        user.getFullName()));
                getBaseActivity().setResult(Activity.RESULT_OK);
                getBaseActivity().finish();
            }
            // The user is also identified to a second analytics client with id, email, name, phone
            // and role; the numeric id is turned into a string first.
            Gurulytics.getInstance(getActivity())
                    .identifyUser(new GurulyticsUser.Builder().id(String.valueOf(user.getUserId()))
                            .email(user.getEmail())
                            .name(user.getFullName())
                            .phone(user.getMobile())
                            .role(user.getRole())
                            .build());
        } else {
            AppUtils.showToast(getActivity(), R.string.ANDROID_ERROR_PLS_TRY_AGAIN);
        }
    }
}
