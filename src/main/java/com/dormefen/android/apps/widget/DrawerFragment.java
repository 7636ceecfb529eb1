/*
 * The navigation drawer: it maps each drawer row to an action, routes taps to activities or
 * dialogs, and reflects the login state. onCreateView inflates the views and onActivityCreated
 * wires the rows, which needs the view to exist; onResume refreshes the login state each time the
 * fragment returns. Destinations that need an account are redirected to a login popup, and the
 * intended activity is remembered in mPostLoginActivity and started by handleUserLogin once the
 * user comes back logged in. Logout asks for confirmation, clears the session and preferences,
 * resets the drawer, and announces the change with a local broadcast.
 */
package com.dormefen.android.apps.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.content.ContextWrapper;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.http.LogoutRequest;
import com.dormefen.android.apps.models.TrackableUser;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.ui.HelpSupportActivity;
import com.dormefen.android.apps.ui.IFragmentActivity;
import com.dormefen.android.apps.ui.PopUpActivity;
import com.dormefen.android.apps.ui.SlidingMenuActivity;
import com.dormefen.android.apps.ui.SplashActivity;
import com.dormefen.android.apps.ui.WhatsNewFragment;
import com.dormefen.android.apps.ui.agents.AgentCategoryActivity;
import com.dormefen.android.apps.ui.chat.ChatsActivity;
import com.dormefen.android.apps.ui.condo.AutoSuggestActivity;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.ui.login.LoginFragment;
import com.dormefen.android.apps.ui.mortgage.MortgageCalculatorActivity;
import com.dormefen.android.apps.ui.newprojects.NewProjectsListActivity;
import com.dormefen.android.apps.ui.news.NewsActivity;
import com.dormefen.android.apps.ui.overseas.OverseasPropertyListActivity;
import com.dormefen.android.apps.ui.savedproperties.SavedPropertiesActivity;
import com.dormefen.android.apps.ui.savedsearches.SavedSearchesActivity;
import com.dormefen.android.apps.ui.search.CommercialSearchActivity;
import com.dormefen.android.apps.ui.search.PropertySearchActivity;
import com.dormefen.android.apps.ui.settings.LanguageSelectionDialogFragment;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.LanguagesManager;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.obrolio.android.analytics.Gurulytics;

import java.util.HashMap;
import java.util.Map;

public class DrawerFragment extends BaseFragment {
    /**
     * Action of the in-process broadcast sent after a confirmed logout, for other components to
     * reset their logged-in state.
     */
    public static final String ACTION_LOGOUT = "com.dormefen.android.apps.widget.ACTION_LOGOUT";

    private ContextWrapper mContext;
    private boolean mLoggedIn;
    /**
     * Destination chosen while logged out; consumed or discarded by the next handleUserLogin call.
     */
    private Class<? extends Activity> mPostLoginActivity;

    private TextView mUsernameText;
    private ViewSwitcher mProfileSwitcher;

    /**
     * Toggled by tapping the profile header, and reset to its first child when the user is logged
     * out.
     */
    ViewSwitcher mSwitcher;

    @Override
    public void onDetach() {
        mContext = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer_fragment, container, false);
        // The wrapper is released again in onDetach, so it exists only between view creation and
        // detach.
        mContext = new ContextWrapper(getActivity());

        mUsernameText = (TextView) view.findViewById(R.id.username);
        mSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);
        mProfileSwitcher = (ViewSwitcher) view.findViewById(R.id.profile_switcher);

        if (!isMultipleLanguageSupported(mContext)) {
            view.findViewById(R.id.drawer_change_language).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setDrawerItemClicks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after returning from the login popup too, which is what resumes a pending protected
        // destination.
        handleUserLogin(UserPreferenceUtil.isUserLoggedIn(getActivity()));
    }

    /**
     * The update row shows only when the installed app is not the latest version, and the profile
     * area shows child 1 when logged in and child 0 otherwise. Example: tapping Saved properties
     * while logged out stores SavedPropertiesActivity and opens login; after a successful login,
     * onResume arrives here with true and starts that activity. If login is cancelled, the value
     * arrives false and the pending destination is dropped by the reset at the end.
     */
    void handleUserLogin(boolean loggedIn) {
        mLoggedIn = loggedIn;
        getView().findViewById(R.id.drawer_update_app).setVisibility(AppUtils.isLatestVersion(getActivity()) ? View.GONE : View.VISIBLE);

        mProfileSwitcher.setDisplayedChild(loggedIn ? 1 : 0);

        if (mLoggedIn) {
            if (mPostLoginActivity != null) {
                getBaseFragmentActivity().startActivityWithNoTransition(new Intent(getActivity(), mPostLoginActivity));
            }

            mUsernameText.setText(UserPreferenceUtil.getUserName(getActivity()));
        } else {
            // Back to the first child with no animation, so a logged-out drawer never stays on the
            // profile panel.
            mSwitcher.reset();
            mSwitcher.setAnimateFirstView(false);
            mSwitcher.setDisplayedChild(0);
            setDrawerItemClicks();
        }

        // Cleared on every call so a remembered destination is used at most once.
        mPostLoginActivity = null;
    }

    private void setDrawerItemClicks() {
        // Drawer rows keyed by item; the loop below binds each row's view, and calling this again
        // replaces the listeners.
        final HashMap<DrawerItems, Integer> items = new HashMap<>();
        items.put(DrawerItems.Home, R.id.drawer_home);
        items.put(DrawerItems.UpdateApp, R.id.drawer_update_app);
        items.put(DrawerItems.Residential, R.id.drawer_residential);
        items.put(DrawerItems.CondoDirectory, R.id.drawer_condo_directory);
        items.put(DrawerItems.NewProjects, R.id.drawer_new_projects);
        items.put(DrawerItems.Commercial, R.id.drawer_commercial);
        items.put(DrawerItems.OverseasProperties, R.id.drawer_overseas_properties);
        items.put(DrawerItems.PropertyNews, R.id.drawer_property_news);
        items.put(DrawerItems.LogIn, R.id.drawer_login);
        items.put(DrawerItems.SavedProperties, R.id.drawer_view_shortlist);
        items.put(DrawerItems.MyAlerts, R.id.drawer_saved_searches);
        items.put(DrawerItems.Chat, R.id.drawer_chat);
        items.put(DrawerItems.Calculator, R.id.drawer_calculator);
        items.put(DrawerItems.FindAgent, R.id.drawer_find_agent);
        items.put(DrawerItems.HelpSupport, R.id.drawer_help_support);
        items.put(DrawerItems.WhatsNew, R.id.drawer_whats_new);
        items.put(DrawerItems.Language, R.id.drawer_change_language);
        items.put(DrawerItems.Logout, R.id.drawer_logout);

        for (final Map.Entry<DrawerItems, Integer> entry : items.entrySet()) {
            View itemView = getView().findViewById(entry.getValue());

            // The chat row is hidden and never gets a listener.
            if (entry.getKey() == DrawerItems.Chat) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // entry is final, so each listener keeps its own item.
                        handleDrawerItemClick(entry.getKey());
                    }
                });
            }
        }

        getView().findViewById(R.id.drawer_profile).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSwitcher.showNext();
            }
        });

        // The logo behaves like the Home row.
        getView().findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleDrawerItemClick(DrawerItems.Home);
            }
        });
    }

    void handleDrawerItemClick(DrawerItems item) {
        Class<? extends Activity> nextActivity = null;
        Bundle args = new Bundle();
        // When true, an existing instance of the target activity is brought forward instead of a
        // new one being created; news and alerts opt out.
        boolean reuseInstance = true;

        switch (item) {
            case Home :
                nextActivity = DashboardActivity.class;
                break;

            // Actions that show a dialog or leave the app return here and skip the activity
            // navigation below.
            case UpdateApp :
                AppUtils.goToPlayStore(mContext);
                return;

            case Residential :
                nextActivity = PropertySearchActivity.class;
                break;

            case Commercial :
                nextActivity = CommercialSearchActivity.class;
                break;

            case CondoDirectory :
                nextActivity = AutoSuggestActivity.class;
                break;

            case NewProjects :
                nextActivity = NewProjectsListActivity.class;
                break;

            case OverseasProperties :
                nextActivity = OverseasPropertyListActivity.class;
                break;

            case PropertyNews :
                nextActivity = NewsActivity.class;
                reuseInstance = false;
                break;

            case LogIn :
                nextActivity = PopUpActivity.class;
                args.putString(PopUpActivity.EXTRA_INITIAL_FRAGMENT, LoginFragment.class.getName());
                break;

            case SavedProperties :
                nextActivity = SavedPropertiesActivity.class;
                break;

            case MyAlerts :
                nextActivity = SavedSearchesActivity.class;
                reuseInstance = false;
                break;

            case Chat :
                nextActivity = ChatsActivity.class;
                break;

            case Calculator :
                nextActivity = MortgageCalculatorActivity.class;
                break;

            case FindAgent :
                nextActivity = AgentCategoryActivity.class;
                break;

            case HelpSupport :
                nextActivity = HelpSupportActivity.class;
                break;

            case WhatsNew:
                showWhatsNew();
                return;

            case Language :
                changeLanguage();
                return;

            case Logout :
                logout();
                return;
            default:
        }

        // Tapping the screen already in front only closes the drawer.
        if (getActivity().getClass().equals(nextActivity)) {
            if (getActivity() instanceof SlidingMenuActivity) {
                ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawers();
            }

            return;
        }

        // Saved properties, alerts and chat need an account: while logged out the target is
        // swapped for the login popup and remembered for handleUserLogin.
        if ((nextActivity.equals(SavedPropertiesActivity.class)
                || nextActivity.equals(SavedSearchesActivity.class)
                || nextActivity.equals(ChatsActivity.class)) && !mLoggedIn) {
            mPostLoginActivity = nextActivity;
            nextActivity = PopUpActivity.class;
            args.putString(PopUpActivity.EXTRA_INITIAL_FRAGMENT, LoginFragment.class.getName());
        }

        Intent intent = new Intent(getActivity(), nextActivity);

        if (nextActivity.equals(SplashActivity.class)) {
            getBaseActivity().makeMainActivity(intent);
        }

        // The property search screen is opened with the main action.
        if (nextActivity.equals(PropertySearchActivity.class)) {
            intent.setAction(Intent.ACTION_MAIN);
        }

        if (reuseInstance) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        intent.putExtras(args);
        // Extras are copied in last, so the login fragment name set above travels with the intent.
        getBaseFragmentActivity().startActivityWithNoTransition(intent);
    }

    private void changeLanguage() {
        DialogFragment changeLanguageFragment = (DialogFragment) Fragment.instantiate(getActivity(), LanguageSelectionDialogFragment.class.getName());
        // The dialog is tagged with its class name in the fragment manager.
        changeLanguageFragment.show(getFragmentManager(), LanguageSelectionDialogFragment.class.getName());
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process get it.
     */
    void sendLogoutLocalBroadcast() {
        Intent intent = new Intent(ACTION_LOGOUT);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.sendBroadcast(intent);
    }

    private void logout() {
        getBaseActivity().getAlertDialogBuilder()
                .setMessage(R.string.SpringBoard_AreYouSureYouWantToLogout)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    // Order: the logout event is tracked and the server request queued, then local
                    // preferences and the analytics identifier are cleared. Only after that does
                    // the drawer close and reset, before the success message and broadcast, so
                    // listeners see a logged-out state.
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.Builder
                                .createInstance(new TrackableUser())
                                .addAnalyticsEvent(getBaseActivity().getTrackableContext(),
                                        Analytics.Event.logout)
                                .send(getActivity());

                        getBaseActivity().addNewSessionRequest(LogoutRequest.createInstance(getActivity()));
                        UserPreferenceUtil.resetUserPreference(getActivity(), true);
                        Gurulytics.getInstance(getActivity()).removeUserIdentifier();

                        if (getActivity() instanceof SlidingMenuActivity) {
                            ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawers();
                        }

                        handleUserLogin(false);
                        getBaseActivity().getAlertDialogBuilder()
                                .setMessage(R.string.Login_LogoutSuccessful)
                                .setPositiveButton(R.string.ok, null)
                                .create()
                                .show();

                        sendLogoutLocalBroadcast();
                    }
                }).create().show();
    }

    private void showWhatsNew() {
        // The drawer is closed first so the dialog opens over the page rather than the drawer.
        if (getActivity() instanceof SlidingMenuActivity) {
            ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawers();
        }

        WhatsNewFragment whatsNewFragment = new WhatsNewFragment();
        whatsNewFragment.show(getBaseActivity().getSupportFragmentManager(),
                WhatsNewFragment.class.getName());
    }

    /**
     * Assumes the host activity implements IFragmentActivity; any other host fails on this cast.
     */
    private IFragmentActivity getBaseFragmentActivity() {
        return ((IFragmentActivity) getActivity());
    }

    /**
     * Protected so subclasses can choose whether the language row is shown.
     */
    protected boolean isMultipleLanguageSupported(IContext context) {
        return LanguagesManager.isMultipleLanguagesSupported(context);
    }

    /**
     * Keys for the row map and the click switch; declaration order does not set the drawer's
     * display order.
     */
    public enum DrawerItems {
        Home, UpdateApp, Residential, CondoDirectory, NewProjects, Commercial, OverseasProperties, FindAgent, SavedProperties, MyAlerts, Chat, Logout, PropertyNews, Calculator, Language, LogIn, WhatsNew, HelpSupport
    }
}
