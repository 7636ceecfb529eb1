/*
 * Shows a prompt with three choices. Sign up and log in each pass a fragment class to the
 * inherited swap. The third records a not-ask-again preference through UserPreferenceUtil and
 * finishes the host activity. Once the activity is created, the soft keyboard is hidden.
 */
package com.dormefen.android.apps.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.util.UserPreferenceUtil;

public class AskForLoginFragment extends BaseFragment {

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.popup_ask_login_fragment, container, false);
    view.findViewById(R.id.btnSignup).setOnClickListener(v -> swap(RegisterFragment.class));
    view.findViewById(R.id.btnLogin).setOnClickListener(v -> swap(LoginFragment.class));
    view.findViewById(R.id.btnNotAgain).setOnClickListener(v -> {
      UserPreferenceUtil.setNotAskAgain(getBaseActivity());
      getBaseActivity().finish();
    });
    return view;
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    final InputMethodManager inputMethodManager =
        (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    // getView() is non-null here because onCreateView has already returned the inflated view; flag
    // 0 hides the keyboard however it was opened.
    inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
  }
}
