/*
 * Collects a star rating plus a name, email and message, and submits them as a FeedbackRequest
 * through the host activity's addNewRequest. The form stays hidden behind the logo until the first
 * rating of at least 1 reveals it, once. mRating and mRated survive recreation through the
 * saved-state bundle. Name and email are prefilled and locked for a user with a stored id. Success
 * logs an analytics event, dismisses this dialog and opens FeedbackSuccessFragment with the
 * rating; a failed or error response shows a retry toast.
 */
package com.dormefen.android.apps.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RatingBar;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.FeedbackRequest;
import com.dormefen.android.apps.models.GenericResponse;
import com.dormefen.android.apps.models.TrackableUser;
import com.dormefen.android.apps.ui.fragment.BaseDialogFragment;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.apache.commons.validator.routines.EmailValidator;

public final class FeedbackFragment extends BaseDialogFragment {

  private static final String STATE_RATING = "state:rating";
  private static final String STATE_RATED = "state:rated";

  /**
   * Latest accepted rating, never below 1 once set; 0 means nothing rated yet, which
   * onActivityCreated uses to decide whether to reopen the form.
   */
  float mRating = 0;
  /**
   * Becomes true on the first accepted rating so the listener calls showForm only once.
   */
  boolean mRated = false;

  private View mLogo;
  private View mForm;
  private View mSubmitButton;
  private View mCloseButton;
  TextInputLayout mContent;
  TextInputLayout mName;
  TextInputLayout mEmail;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Restored here, before onCreateView, so the rating bar is set from the saved value.
    if (savedInstanceState != null) {
      mRating = savedInstanceState.getFloat(STATE_RATING);
      mRated = savedInstanceState.getBoolean(STATE_RATED);
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.feedback_fragment, container, false);

    mLogo = view.findViewById(R.id.logo);
    mForm = view.findViewById(R.id.form);
    mSubmitButton = view.findViewById(R.id.btnSend);

    final RatingBar ratingBar = view.findViewById(R.id.rating_bar);
    ratingBar.setRating(mRating);
    // setRating above runs before this listener is attached, so restoring a saved rating does not
    // fire it. A rating below 1 is forced back to 1, which fires the listener again with 1, so 0
    // is never stored.
    ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
      if (rating < 1) {
        ratingBar1.setRating(1);
      } else {
        mRating = rating;
        if (!mRated) {
          mRated = true;
          showForm();
        }
      }
    });

    mName = view.findViewById(R.id.feedbackName);
    mEmail = view.findViewById(R.id.feedbackEmail);
    mContent = view.findViewById(R.id.etContent);

    // A stored user id means the account's name and email are used and cannot be edited.
    if (UserPreferenceUtil.getUserId(getActivity()) != null) {
      mName.getEditText().setText(UserPreferenceUtil.getUserName(getActivity()));
      mEmail.getEditText().setText(UserPreferenceUtil.getUserLoginEmail(getActivity()));
      mName.getEditText().setEnabled(false);
      mEmail.getEditText().setEnabled(false);
    }

    // Old errors are cleared first so only the current validation failures stay visible.
    mSubmitButton.setOnClickListener(view1 -> {
      mName.setErrorEnabled(false);
      mEmail.setErrorEnabled(false);
      mContent.setErrorEnabled(false);

      final String enteredEmail = mEmail.getEditText().getText().toString().trim();
      final String enteredName = mName.getEditText().getText().toString().trim();
      final String enteredContent = mContent.getEditText().getText().toString().trim();

      final boolean isValidated = validate(enteredName, enteredEmail, enteredContent);
      if (isValidated) {
        send(enteredName, enteredEmail, enteredContent, mRating);
      }
    });

    view.findViewById(R.id.button_later).setOnClickListener(v -> dismiss());

    mCloseButton = view.findViewById(R.id.close_button);
    mCloseButton.setOnClickListener(v -> dismiss());

    return view;
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // After recreation the form must be reopened here, because the restored rating never reached
    // the listener.
    if (mRating > 0) {
      showForm();
    }
  }

  void showForm() {
    mSubmitButton.setEnabled(true);
    mLogo.setVisibility(View.GONE);
    mForm.setVisibility(View.VISIBLE);

    // Posted to the handler so focus and the keyboard request run after the current message, once
    // the form has been made visible.
    new Handler().post(() -> {
      mContent.getEditText().requestFocus();

      final InputMethodManager inputMethodManager =
          (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

      inputMethodManager.showSoftInput(mContent.getEditText(), InputMethodManager.SHOW_IMPLICIT);
    });

    mCloseButton.setVisibility(View.VISIBLE);
  }


  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putFloat(STATE_RATING, mRating);
    outState.putBoolean(STATE_RATED, mRated);
  }

  /**
   * The rating travels with the message via addMessage. The success callback casts the response to
   * GenericResponse and passes its status flag to handleResponse.
   */
  void send(final String name, final String email, final String content, final float rating) {
    getBaseActivity()
        .addNewRequest(
            new FeedbackRequest(getActivity(),
                response -> handleResponse(((GenericResponse) response).isStatOk()),
                error -> handleErrorResponse())
                .addName(name)
                .addEmail(email)
                .addMessage(content, rating)
                .create());
  }

  void handleResponse(final boolean isSuccess) {
    if (isSuccess) {
      // The callback can arrive after the dialog is detached, when there is no activity to log
      // against or show from.
      if (getBaseActivity() != null) {
        Analytics.Builder.createInstance(new TrackableUser())
            .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.feedback)
            .send(getActivity());

        final Bundle args = new Bundle();
        args.putFloat(FeedbackSuccessFragment.EXTRA_RATING, mRating);
        final FeedbackSuccessFragment fragment = new FeedbackSuccessFragment();
        fragment.setArguments(args);
        dismiss();

        fragment.show(getFragmentManager(), FeedbackSuccessFragment.class.getName());
      }
    } else {
      handleErrorResponse();
    }
  }

  /**
   * Skipped when detached, since getString and the toast need an activity.
   */
  void handleErrorResponse() {
    if (getActivity() != null) {
      showToast(getString(R.string.ANDROID_ERROR_PLS_TRY_AGAIN));
    }
  }

  /**
   * Every check runs without stopping early, so all field errors show at once. For example, empty
   * content and a blank name both get errors and false is returned. The email must be non-empty
   * and pass the commons EmailValidator.
   */
  boolean validate(String name, String email, String content) {
    boolean isValid = true;

    if (TextUtils.isEmpty(content)) {
      mContent.setError(getString(R.string.please_enter_message));
      isValid = false;
    }

    if (TextUtils.isEmpty(name)) {
      mName.setError(getString(R.string.please_enter_name));
      isValid = false;
    }

    if (TextUtils.isEmpty(email) || !EmailValidator.getInstance().isValid(email)) {
      mEmail.setError(getString(R.string.Enquiry_PleaseEnterAValidEmailAddress));
      isValid = false;
    }

    return isValid;
  }

}
