package com.dormefen.android.apps.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.dormefen.android.apps.BuildConfig;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.UserPreferenceUtil;

/**
 * Hosts a single pop-up fragment, named by {@link #EXTRA_INITIAL_FRAGMENT} and given
 * {@link #EXTRA_FRAGMENT_ARGUMENTS}. The login fragments swap each other in this same container,
 * and LoginFragment sets RESULT_OK and finishes once the user is logged in.
 */
public class PopUpActivity extends GuruActivity {

    public static final String EXTRA_INITIAL_FRAGMENT = PopUpActivity.class.getName() + ".EXTRA_INITIAL_FRAGMENT";
    public static final String EXTRA_FRAGMENT_ARGUMENTS = PopUpActivity.class.getName() + ".EXTRA_FRAGMENT_ARGUMENTS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_activity);

        // On recreation the fragment manager restores the fragment that was showing.
        if (savedInstanceState == null) {
            final String fragmentName = getIntent().getStringExtra(EXTRA_INITIAL_FRAGMENT);
            if (fragmentName == null) {
                finish();
            } else {
                replaceFragment(getContentView().getId(), Fragment.instantiate(this, fragmentName,
                        getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS)), 0, 0);
            }
        }
    }

    @Override
    public ViewGroup getContentView() {
        return (ViewGroup) findViewById(R.id.popup_content);
    }

    /**
     * When opened by the account authenticator, the system waits for the account that the login
     * made, or for a cancel.
     */
    @Override
    public void finish() {
        final AccountAuthenticatorResponse response =
                getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (response != null) {
            if (UserPreferenceUtil.isUserLoggedIn(this)) {
                final Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, UserPreferenceUtil.getUserLoginEmail(this));
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, BuildConfig.ACCOUNT_TYPE);
                response.onResult(result);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
        }
        super.finish();
    }
}
