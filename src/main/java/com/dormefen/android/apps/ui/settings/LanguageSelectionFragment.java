/*
 * Lists the supported languages, and tapping any row changes the app language to that row's code.
 * Once the change completes, the activity finishes and SplashActivity starts with the
 * language-change flag, with no transition animation. A forward intent found in the arguments is
 * passed on. The forward extra bundle is copied as well, but only when a forward intent is
 * present.
 */
package com.dormefen.android.apps.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.models.Language;
import com.dormefen.android.apps.ui.BaseArrayAdapter;
import com.dormefen.android.apps.ui.SplashActivity;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.LanguagesManager;

import java.util.List;

public class LanguageSelectionFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.language_selection_fragment, container, false);
        // The list is captured by the adapter and the click listener, so rows and positions index
        // the same list.
        final List<Language> languages = getSupportedLanguages(getBaseActivity().getContextWrapper());

        final ListView listView = (ListView) view.findViewById(R.id.list_view);

        // getItem and getCount read the captured list directly, so the adapter holds no copy of
        // its own.
        listView.setAdapter(new BaseArrayAdapter<Language>(getActivity(), R.layout.list_item_language, R.id.text_view) {

            @Override
            public Language getItem(int position) {
                return languages.get(position);
            }

            @Override
            public int getCount() {
                return languages.size();
            }
        });

        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // No same-language check is made here: tapping the current language still changes it
            // and restarts.
            AppUtils.changeLanguage(getActivity(), languages.get(position).getCode(),
                    () -> {
                        Intent intent = new Intent(getActivity(), SplashActivity.class);
                        intent.putExtra("com.dormefen.android.apps.ui.SplashActivity.EXTRA_LANGUAGE_CHANGE", true);
                        if (getArguments() != null && getArguments().containsKey(SplashActivity.EXTRA_FORWARD_INTENT)) {
                            intent.putExtra(SplashActivity.EXTRA_FORWARD_INTENT, (Parcelable) getArguments().getParcelable(SplashActivity.EXTRA_FORWARD_INTENT));
                            // This check is nested inside the forward-intent check. A forward
                            // extra with no forward intent is dropped.
                            if (getArguments().containsKey(SplashActivity.EXTRA_FORWARD_EXTRA)) {
                                intent.putExtra(SplashActivity.EXTRA_FORWARD_EXTRA, getArguments().getBundle(SplashActivity.EXTRA_FORWARD_EXTRA));
                            }
                        }
                        // The activity finishes before the new one starts, and passing 0, 0 to
                        // overridePendingTransition removes the switch animation.
                        getActivity().finish();
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                    }
            );
        });
        return view;
    }

    /**
     * A protected hook, so subclasses can supply a different language list.
     */
    protected List<Language> getSupportedLanguages(final IContext context) {
        return LanguagesManager.getSupportedLanguages(context);
    }
}
