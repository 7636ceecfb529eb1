/*
 * Builds the help-and-support screen. onCreateView inflates the layout, wires each row to an
 * action, and fills in the app name and build summary. onResume then checks whether the installed
 * app is the latest and switches the status text and update button to match. The about, terms and
 * privacy rows all go through openUrl, which starts WebActivity with a title and a URL from string
 * resources. Feedback opens FeedbackFragment as a dialog, both rate and update go to the store
 * page, and the license row shows a raw resource as HTML in an alert dialog.
 */
package com.dormefen.android.apps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.ui.login.FeedbackFragment;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.JsonUtils;

import java.io.IOException;

public class HelpSupportFragment extends BaseFragment {

    private View mAboutUsView;
    private View mTermsOfUseView;
    private View mPrivacyPolicyView;
    private View mFeedbackView;
    private TextView mAppNameTextView;
    private TextView mAppBuildNumberTextView;
    private TextView mAppVersionStatusTextView;
    private Button mUpdateAppButton;

    private final AppUtils appUtils = new AppUtils();

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the status is rechecked each time the screen returns, not only
        // at creation. The fields it touches are set in onCreateView, which the fragment lifecycle
        // runs first.
        showAppUpdateUi(! isLatestVersion());
    }

    /**
     * Protected so a subclass can replace the version check; here it delegates to AppUtils with
     * the host activity.
     */
    protected boolean isLatestVersion() {
        return AppUtils.isLatestVersion(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.help_support_fragment, container, false);
        mAboutUsView = view.findViewById(R.id.about_us);
        mAboutUsView.setOnClickListener(v -> gotoAboutUs());
        mTermsOfUseView = view.findViewById(R.id.terms_of_use);
        mTermsOfUseView.setOnClickListener(v -> gotoTermsOfUse());
        mPrivacyPolicyView = view.findViewById(R.id.privacy_policy);
        mPrivacyPolicyView.setOnClickListener(v -> goToPrivacyPolicy());
        mFeedbackView = view.findViewById(R.id.feedback);
        mFeedbackView.setOnClickListener(v -> sendFeedback());
        view.findViewById(R.id.rate).setOnClickListener(v -> AppUtils.goToPlayStore(getBaseActivity().getContextWrapper()));
        mAppNameTextView = view.findViewById(R.id.app_name);
        mAppNameTextView.setText(getBaseActivity().getContextWrapper().getAppName());
        mAppBuildNumberTextView = view.findViewById(R.id.build_number);
        mAppBuildNumberTextView.setText(appUtils.getBuildVersionSummary(getBaseActivity().getContextWrapper()));
        mAppVersionStatusTextView = view.findViewById(R.id.app_version_status);
        mUpdateAppButton = view.findViewById(R.id.app_update);
        mUpdateAppButton.setOnClickListener(v -> AppUtils.goToPlayStore(getBaseActivity().getContextWrapper()));
        // Kept hidden until onResume has decided whether the app is out of date.
        mUpdateAppButton.setVisibility(View.GONE);
        view.findViewById(R.id.license).setOnClickListener(v -> {
            String licenseText;
            // If the raw license resource cannot be read, the click does nothing and no dialog
            // appears.
            try {
                licenseText = JsonUtils.toString(getResources(), R.raw.license);
            } catch (IOException e) {
                return;
            }

            final View alerDialogView = inflater.inflate(R.layout.license, container, false);
            TextView textView = alerDialogView.findViewById(R.id.license_text);
            // Scrolling movement lets long license text scroll inside the dialog, and parsing it
            // as HTML renders markup in the resource instead of showing it as tags.
            textView.setMovementMethod(new ScrollingMovementMethod());
            textView.setText(Html.fromHtml(licenseText));

            getBaseActivity().getAlertDialogBuilder()
                    .setView(alerDialogView)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        });
        return view;
    }

    void goToPrivacyPolicy() {
        openUrl(getString(R.string.ANDROID_LABEL_HELPANDSUPPORTMENU_GENERAL_PRIVACYPOLICY), getResources().getString(R.string.privacypolicy_url));
    }

    void gotoTermsOfUse() {
        openUrl(getString((R.string.HelpAndSupportMenu_TermsOfService)), getResources().getString(R.string.termofservice_url));
    }

    void gotoAboutUs() {
        openUrl(getString((R.string.HelpAndSupportMenu_AboutUs)), getResources().getString(R.string.about_us_url));
    }

    /**
     * The title goes under EXTRA_TITLE and the URL under EXTRA_TEXT, so WebActivity must read them
     * under those same keys.
     */
    private void openUrl(String title, String path) {
        final Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, path);
        startActivity(intent);
    }

    void sendFeedback() {
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        // The class name serves as the fragment manager tag for the dialog.
        feedbackFragment.show(getBaseActivity().getSupportFragmentManager(), FeedbackFragment.class.getName());
    }

    /**
     * True means the app is not current, so the out-of-date text appears and the update button is
     * shown. False restores the latest-version text and hides the button.
     */
    private void showAppUpdateUi(boolean show) {
        if (!show) {
            mAppVersionStatusTextView.setText(getActivity().getString(R.string.latest_version_status));
            mUpdateAppButton.setVisibility(View.GONE);
        } else {
            mAppVersionStatusTextView.setText(getActivity().getString(R.string.app_not_uptodate));
            mUpdateAppButton.setVisibility(View.VISIBLE);
        }
    }
}
