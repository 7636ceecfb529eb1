/*
 * Answers the system AccountManager for the app's account type. addAccount does not create the
 * account itself; it returns an intent for PopUpActivity showing LoginFragment, carrying the
 * authenticator response. The system starts that screen and waits until PopUpActivity reports the
 * new account or a cancel when it finishes. The token and credential operations throw, and
 * hasFeatures always answers false.
 */
package com.dormefen.android.apps.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormefen.android.apps.ui.PopUpActivity;
import com.dormefen.android.apps.ui.login.LoginFragment;

/**
 * Authenticator for the app's account type. The account only stores the login email and password
 * (see UserPreferenceUtil.storeUserDetails); adding an account from the system settings opens the
 * login screen, which creates it.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public AccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) {
        // The fragment is named by its class, so PopUpActivity can create it from the name.
        final Intent intent = new Intent(mContext, PopUpActivity.class);
        intent.putExtra(PopUpActivity.EXTRA_INITIAL_FRAGMENT, LoginFragment.class.getName());
        // PopUpActivity.finish reads this response to report the account name and type after a
        // login, or a cancel.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        // A bundle holding KEY_INTENT tells AccountManager to start this screen rather than treat
        // the call as finished.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // The account has no editable properties, so any request fails with an exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    /**
     * The backend keeps a cookie session instead of tokens, so no token is issued.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // Every feature query answers false, so lookups that filter accounts by feature never
        // match this account.
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
