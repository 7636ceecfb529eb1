/*
 * Shows a dialog with one radio button per supported language, with the stored default language
 * pre-checked. OK stays disabled until a radio check event occurs, and each check records the
 * chosen language code. Pressing OK hides the dialog. If the choice equals the starting language
 * (case-insensitively), the dialog is dismissed. Otherwise the app language is changed, and its
 * callback finishes the activity and restarts through SplashActivity, passing on any forward
 * intent from the arguments.
 */
package com.dormefen.android.apps.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.content.ContextWrapper;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.models.Language;
import com.dormefen.android.apps.ui.SplashActivity;
import com.dormefen.android.apps.ui.fragment.BaseDialogFragment;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.LanguagesManager;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import java.util.List;

public class LanguageSelectionDialogFragment extends BaseDialogFragment {

    View mButtonPositive;
    String mChosenLang;
    private ContextWrapper mContext;
    private String mPreChosenLang;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.language_selection_dialog, container, false);
        mContext = new ContextWrapper(getActivity());
        final List<Language> languages = getSupportedLanguages(mContext);
        // Both fields start at the stored default. Pressing OK without changing anything compares
        // equal and just dismisses.
        mPreChosenLang = mChosenLang = UserPreferenceUtil.getDefaultLanguage(getActivity());
        createRadioGroup((RadioGroup) view.findViewById(R.id.radio_group), languages);
        mButtonPositive = view.findViewById(R.id.ok_button);
        // Checked state is set inside createRadioGroup before its listener is attached. The
        // pre-checked button therefore does not enable OK, and the button stays disabled until the
        // user checks a button.
        mButtonPositive.setEnabled(false);
        mButtonPositive.setOnClickListener(v -> {
            // The dialog is hidden, not dismissed, so the fragment stays attached while
            // onLanguageChosen and its callback call getActivity and getArguments.
            if (getDialog() != null) getDialog().hide();
            onLanguageChosen(mChosenLang);
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Drops the context wrapper created in onCreateView once the dialog closes.
        mContext = null;
    }

    private void createRadioGroup(final RadioGroup radioGroup, final List<Language> languages) {
        for (final Language language : languages) {
            final RadioButton rb = new RadioButton(getActivity(), null, R.attr.languageRadioButtonStyle);
            rb.setText(language.getDescription());
            // A button's id is its index in the list, so the listener maps checkedId straight back
            // with languages.get.
            rb.setId(languages.indexOf(language));
            rb.setChecked(language.getCode().equals(mPreChosenLang));
            radioGroup.addView(rb);
        }
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            mButtonPositive.setEnabled(true);
            mChosenLang = languages.get(checkedId).getCode();
        });
    }

    void onLanguageChosen(final String curSelectedLang) {
        if (curSelectedLang.equalsIgnoreCase(mPreChosenLang)) {
            dismissAllowingStateLoss();
        } else {
            // The callback finishes the current activity, marks the new intent as the main
            // activity and starts it. Passing 0, 0 to overridePendingTransition removes the
            // transition animation.
            AppUtils.changeLanguage(getActivity().getBaseContext(), curSelectedLang, () -> {
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                intent.putExtra("com.dormefen.android.apps.ui.SplashActivity.EXTRA_LANGUAGE_CHANGE", true);
                if (getArguments() != null && getArguments().containsKey(SplashActivity.EXTRA_FORWARD_INTENT)) {
                    intent.putExtra(SplashActivity.EXTRA_FORWARD_INTENT, (Parcelable) getArguments().getParcelable(SplashActivity.EXTRA_FORWARD_INTENT));
                }
                getActivity().finish();
                getBaseActivity().makeMainActivity(intent);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            });
        }
    }

    /**
     * A protected hook, so subclasses can supply a different language list.
     */
    protected List<Language> getSupportedLanguages(final IContext context) {
        return LanguagesManager.getSupportedLanguages(context);
    }

}
