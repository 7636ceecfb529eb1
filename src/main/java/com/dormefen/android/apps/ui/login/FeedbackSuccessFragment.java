/*
 * Reads the rating passed under EXTRA_RATING. At 4 or above, it switches the ViewSwitcher to its
 * second child and wires a rate button to AppUtils.goToPlayStore and a later button to dismiss;
 * otherwise the first child stays. The close button is shown and dismisses in every case.
 */
package com.dormefen.android.apps.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ViewSwitcher;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.fragment.BaseDialogFragment;
import com.dormefen.android.apps.util.AppUtils;

/**
 * Shows a dialog when the user has sent feedback.
 */
public final class FeedbackSuccessFragment extends BaseDialogFragment {

  /**
   * Prefixed with the class name so the key cannot clash with other bundle entries;
   * FeedbackFragment writes it.
   */
  public static final String EXTRA_RATING =
      FeedbackSuccessFragment.class.getName() + ".EXTRA_RATING";

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.popup_feedback_success_fragment, container, false);

    if (getArguments() != null) {
      // Missing arguments or a missing key both leave the first child. A rating of 3.5 keeps it,
      // while 4.0 switches to the second.
      final float rating = getArguments().getFloat(EXTRA_RATING, 0);
      if (rating >= 4) {
        ((ViewSwitcher) view.findViewById(R.id.view_switcher)).setDisplayedChild(1);

        view.findViewById(R.id.button_rate)
            .setOnClickListener(v -> AppUtils.goToPlayStore(getBaseActivity().getContextWrapper()));
        view.findViewById(R.id.button_later).setOnClickListener(v -> dismiss());
      }
    }

    final View closeButton = view.findViewById(R.id.close_button);
    closeButton.setVisibility(View.VISIBLE);
    closeButton.setOnClickListener(v -> dismiss());

    return view;
  }


  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    final InputMethodManager inputMethodManager =
        (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    // FeedbackFragment shows the keyboard for its message field, so it is hidden once this
    // dialog's view exists.
    inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
  }
}
