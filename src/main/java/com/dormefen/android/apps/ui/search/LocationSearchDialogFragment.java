/*
 * Runs a full-screen, top-aligned dialog for picking a search location. Typing into the edit text
 * drives a debounced auto-suggest list. Buttons and a preselected item instead open a district or
 * HDB estate options list, or a map picker, as a child fragment. The ViewSwitcher shows child 0
 * for the typed list and child 1 while a child fragment is on the back stack; switchView and
 * popBackStack move between the two and toggle whether the edit text accepts input. The chosen
 * item lives in mSelectedItem, is reported to the parent ItemChangeListener found in onAttach, and
 * survives recreation through saved state.
 */
package com.dormefen.android.apps.ui.search;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.AutoSuggestRequest;
import com.dormefen.android.apps.models.AutoSuggestItem;
import com.dormefen.android.apps.models.ISearchCriteriaLocation;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.SimpleTrackable;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.ui.fragment.BaseDialogFragment;
import com.dormefen.android.apps.ui.map.GoogleMapWrapper;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.FragmentUtils;

public class LocationSearchDialogFragment extends BaseDialogFragment implements SelectionChangeListener {
    /**
     * Argument keys: the request type is passed as the int ordinal of
     * AutoSuggestRequest.RequestType, and the preselected item as a parcelable.
     */
    public static final String EXTRA_REQUEST_TYPE = LocationSearchDialogFragment.class.getName() + ".EXTRA_REQUEST_TYPE";
    public static final String EXTRA_SELECTED_ITEM = LocationSearchDialogFragment.class.getName() + ".EXTRA_SELECTED_ITEM";

    /**
     * Debounce window between the first keystroke of a burst and the filter run.
     */
    private static final int TYPING_DELAY_MILLIS = 300;
    private static final String STATE_SELECTED_ITEM = "state:selectedItem";
    private static final String STATE_CURRENT_TEXT = "state:currentText";
    /**
     * Request code checked in onRequestPermissionsResult for the location permission prompt.
     */
    static final int REQUEST_LOCATION_PERMISSION = 0;

    ViewSwitcher mViewSwitcher;
    AutoSuggestAdapter mAdapter;
    AutoSuggestRequest.RequestType mRequestType;
    CharSequence mCurrentText;

    private ItemChangeListener mListener;
    private EditText mEditText;
    /**
     * Original window dim amount, captured in onCreateDialog so switchView can restore it after
     * zeroing it for the map.
     */
    private float mDimAmount;
    private AutoSuggestItem mSelectedItem;
    /**
     * Set by onRequestPermissionsResult and consumed in onResume, which opens the map there once
     * the fragment is resumed.
     */
    private boolean mReceivedPermission;

    /**
     * Deadline for the pending filter run, where 0 means none is pending. Later keystrokes do not
     * push the deadline back; for example, a first key at t=1000 sets 1300, and a key at 1200
     * reposts with a 100 ms delay, so filtering still happens at 1300.
     */
    long mFutureMillis = 0;

    final Handler mHandler = new Handler();

    /**
     * Filters the adapter with the latest text and clears the deadline, so the next keystroke
     * opens a fresh window.
     */
    final Runnable mRunnable = new Runnable() {
        public void run() {
            mFutureMillis = 0;
            mAdapter.getFilter().filter(mCurrentText);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent must implement ItemChangeListener or attaching throws, so mListener is
        // non-null from here until onDismiss.
        mListener = FragmentUtils.getParent(this, ItemChangeListener.class);
        if (mListener == null) {
            throw new IllegalArgumentException("Parent should implement " + ItemChangeListener.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The stored int is used as an index into values(), so it must be an ordinal of this enum;
        // when the argument is absent, ResidentialSearch is used.
        mRequestType = AutoSuggestRequest.RequestType.values()[
                getArguments().getInt(EXTRA_REQUEST_TYPE,
                        AutoSuggestRequest.RequestType.ResidentialSearch.ordinal())
                ];
        // On first creation the item comes from the arguments; after recreation both the item and
        // the typed text come from saved state.
        if (savedInstanceState == null) {
            mSelectedItem = getArguments().getParcelable(EXTRA_SELECTED_ITEM);
        } else {
            mSelectedItem = savedInstanceState.getParcelable(STATE_SELECTED_ITEM);
            mCurrentText = savedInstanceState.getCharSequence(STATE_CURRENT_TEXT);
        }

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final WindowManager.LayoutParams attributes =
                dialog.getWindow().getAttributes();
        mDimAmount = attributes.dimAmount;
        dialog.getWindow().setGravity(Gravity.TOP);

        // The keyboard is forced visible unless the preselected item is a district, HDB estate or
        // location, since those open a child view rather than the typed list.
        boolean showKeyboard = true;
        if (mSelectedItem != null) {
            switch (mSelectedItem.getObjectType()) {
                case ANDROID_DISTRICTS:
                case ANDROID_HDB_ESTATES:
                case LOCATION:
                    showKeyboard = false;
            }
        }

        if (showKeyboard) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // Pop the child back stack on the back key
        dialog.setOnKeyListener(
                (dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && popBackStack());
        return dialog;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The child fragment manager restores its back stack, so the switcher is moved to child 1
        // to match a restored child fragment.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            mViewSwitcher.setDisplayedChild(1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Overlay the entire screen
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is opened here rather than in the permission callback; the flag is cleared first
        // so later resumes do not open it again.
        if (mReceivedPermission) {
            mReceivedPermission = false;
            // Set keyboard hidden
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            switchView(createMap(null));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancels any pending filter run so it cannot fire after the dialog is gone, and drops the
        // parent reference.
        mHandler.removeCallbacks(mRunnable);
        mListener = null;
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.location_search_fragment, container, false);

        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);
        final View options = view.findViewById(R.id.options);
        view.findViewById(R.id.close_button).setOnClickListener(v -> {
            if (!popBackStack()) {
                dismiss();
            }
        });

        final View districtButton = view.findViewById(R.id.district_button);
        if (districtButton != null) {
            // The district button is optional in the layout.
            districtButton.setOnClickListener(v -> switchView(createOptionsList("RD_DISTRICT_CODE")));
        }

        final View hdbButton = view.findViewById(R.id.hdb_button);
        if (hdbButton != null) {
            // The HDB estate button is only wired for residential search and is hidden for every
            // other request type.
            if (mRequestType == AutoSuggestRequest.RequestType.ResidentialSearch) {
                hdbButton.setOnClickListener(v -> switchView(createOptionsList("RD_HDB_ESTATE")));
            } else {
                hdbButton.setVisibility(View.GONE);
            }
        }

        final View locationBtn = view.findViewById(R.id.location_button);
        locationBtn.setOnClickListener(v -> {
            // Does nothing when map prerequisites are missing. Without the permission it only asks
            // for fine location; the map then opens from onResume after a grant.
            if (getBaseActivity().hasMapPrerequisites()) {
                if (GoogleMapWrapper.hasLocationPermissions(getActivity())) {
                    switchView(createMap(null));
                } else {
                    requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                            REQUEST_LOCATION_PERMISSION);
                }
            }
        });

        mEditText = (EditText) view.findViewById(R.id.edit_text);
        final ListView listView = (ListView) view.findViewById(R.id.list_view);
        mAdapter = new AutoSuggestAdapter(getActivity(), mRequestType);
        listView.setAdapter(mAdapter);
        // Popular and recent entries are tracked by their local type before handleItemClick
        // reports the item and dismisses.
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            final ISearchCriteriaLocation item = mAdapter.getItem(position);
            if (item instanceof AutoSuggestAdapter.PopularItem) {
                trackLocalItem(((AutoSuggestAdapter.PopularItem) item).getLocalType());
            } else if (item instanceof AutoSuggestAdapter.RecentItem) {
                trackLocalItem(((AutoSuggestAdapter.RecentItem) item).getLocalType());
            }
            handleItemClick(item);
        });

        // Debounce watcher, active only in list mode. Empty text clears the selection and filters
        // at once; otherwise the runnable is reposted with the time remaining until mFutureMillis,
        // floored at 0.
        mEditText.addTextChangedListener(new ChangeWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mViewSwitcher.getDisplayedChild() == 0) {
                    mCurrentText = s;
                    if (TextUtils.isEmpty(s)) {
                        setSelectedItem(null);
                        mRunnable.run();
                    } else {
                        mHandler.removeCallbacks(mRunnable);
                        long now = System.currentTimeMillis();
                        // Only the first keystroke after a run sets the deadline.
                        if (mFutureMillis == 0) {
                            mFutureMillis = now + TYPING_DELAY_MILLIS;
                        }
                        mHandler.postDelayed(mRunnable, Math.max(mFutureMillis - now, 0));
                    }
                }
            }
        });
        // The option buttons show only while the typed text is empty in list mode.
        mEditText.addTextChangedListener(new ChangeWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mViewSwitcher.getDisplayedChild() == 0) {
                    options.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
        // In child mode, clearing the text clears the selection. An options list clears its own
        // selection, while any other child, such as the map, is popped; popBackStack can pop
        // because setSelectedItem(null) has just emptied mSelectedItem.
        mEditText.addTextChangedListener(new ChangeWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mViewSwitcher.getDisplayedChild() == 1 && TextUtils.isEmpty(s)) {
                    setSelectedItem(null);
                    // Clear current options
                    LocationOptionsFragment fragment = (LocationOptionsFragment) getChildFragmentManager()
                            .findFragmentByTag(LocationOptionsFragment.class.getName());
                    if (fragment != null) {
                        fragment.clearSelection();
                    } else {
                        popBackStack();
                    }
                }
            }
        });

        // set selected item
        if (mSelectedItem != null) {
            // The text is set while child 0 is still displayed, so the list-mode watchers run:
            // they store the text, schedule a filter and hide the options before any switch below.
            mEditText.setText(mSelectedItem.getDisplayText());
            if (mSelectedItem != null) switch (mSelectedItem.getObjectType()) {
                case ANDROID_DISTRICTS:
                    switchView(createOptionsList("RD_DISTRICT_CODE"));
                    break;
                case ANDROID_HDB_ESTATES:
                    switchView(createOptionsList("RD_HDB_ESTATE"));
                    break;
                case LOCATION: {
                    final Bundle args = new Bundle();
                    // Builds a location from the item's coordinates with a fixed 100 m accuracy,
                    // to seed the map picker.
                    final Location location = new Location("?");
                    location.setLatitude(mSelectedItem.getLatitude());
                    location.setLongitude(mSelectedItem.getLongitude());
                    location.setAccuracy(100f);
                    args.putParcelable(PickMapLocationFragment.EXTRA_LOCATION, location);
                    switchView(createMap(args));
                    break;
                }
            }
        } else {
            // Setting null text runs the list-mode watchers with empty text, which notify the
            // listener with null and filter immediately.
            mEditText.setText(null);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The typed text is saved alongside the item so the next onCreateDialog can restore both.
        outState.putParcelable(STATE_SELECTED_ITEM, mSelectedItem);
        outState.putCharSequence(STATE_CURRENT_TEXT, mCurrentText);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only raises the flag for a grant; an empty result array, as when the prompt is
        // interrupted, is ignored.
        if (requestCode == REQUEST_LOCATION_PERMISSION &&
                grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mReceivedPermission = true;
        }
    }

    @Override
    public void onSelectionChange(AutoSuggestItem item) {
        mSelectedItem = item;
        mEditText.setText(mSelectedItem != null ? mSelectedItem.getDisplayText() : null);
    }

    @Override
    public void onSelectionDone() {
        mListener.onItemChanged(mSelectedItem);
        dismiss();
    }

    @Override
    public void onSelectionCancel() {
        if (!popBackStack()) {
            dismiss();
        }
    }

    /**
     * Reports the clicked item through setSelectedItem and closes the dialog.
     */
    void handleItemClick(ISearchCriteriaLocation item) {
        setSelectedItem(item);
        dismiss();
    }

    /**
     * Shows child 1 and blocks typing with TYPE_NULL, which also keeps the keyboard away. The
     * fragment is tagged with its class name so the third watcher can find an options list, and a
     * back stack entry is added so popBackStack can undo the switch.
     */
    void switchView(Fragment fragment) {
        mViewSwitcher.setDisplayedChild(1);

        // Block text input and hide keyboard
        mEditText.setHint(null);
        mEditText.setInputType(InputType.TYPE_NULL);

        // remove background fade for legacy map
        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Dimming is turned off only for the map on platforms older than Ice Cream Sandwich; every
        // other case restores the captured amount.
        if (fragment instanceof PickMapLocationFragment
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            params.dimAmount = 0;
        } else {
            params.dimAmount = mDimAmount;
        }
        getDialog().getWindow().setAttributes(params);

        getChildFragmentManager().beginTransaction()
                .replace(R.id.loader_container, fragment, fragment.getClass().getName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * The args may be null, which opens the map with no starting location.
     */
    Fragment createMap(Bundle args) {
        return Fragment.instantiate(getActivity(), PickMapLocationFragment.class.getName(), args);
    }

    /**
     * The options list receives the reference key and the current selection so it can show that
     * selection as chosen.
     */
    Fragment createOptionsList(String referenceKey) {
        final Bundle bundle = new Bundle();
        bundle.putString(LocationOptionsFragment.EXTRA_REFERENCE_KEY, referenceKey);
        bundle.putParcelable(LocationOptionsFragment.EXTRA_ITEM, mSelectedItem);
        return Fragment.instantiate(getActivity(), LocationOptionsFragment.class.getName(), bundle);
    }

    /**
     * Pops only when a child entry exists and nothing is selected, restoring list mode and an
     * editable, empty field. Otherwise it returns false and callers dismiss instead; for example,
     * after a district is chosen, the close button closes the dialog rather than returning to the
     * list.
     */
    boolean popBackStack() {
        boolean handled = false;
        // Not allowing pop menu back if user already selected item
        if (getChildFragmentManager().getBackStackEntryCount() != 0 && mSelectedItem == null) {
            getChildFragmentManager().popBackStack();
            mViewSwitcher.setDisplayedChild(0);
            mEditText.setHint(R.string.search_form_location_hint);
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            mEditText.setText(null);
            mEditText.setEnabled(true);
            mSelectedItem = null;
            handled = true;
        }
        return handled;
    }

    /**
     * Only null or an AutoSuggestItem replaces mSelectedItem; other location types leave it
     * unchanged but are still reported to the listener.
     */
    void setSelectedItem(ISearchCriteriaLocation item) {
        if (item == null || item instanceof AutoSuggestItem) {
            mSelectedItem = (AutoSuggestItem) item;
        }
        mListener.onItemChanged(item);
    }

    /**
     * Sends a save event with object type criteria and owner type search. The owner id is
     * "commercial" for commercial search and "residential" for any other request type.
     */
    void trackLocalItem(final String localType) {
        Analytics.Builder.createInstance(new SimpleTrackable() {
            @Override
            public String getTrackedObjectId() {
                return localType;
            }

            @Override
            public Trackable.ObjectType getTrackedObjectType() {
                return Trackable.ObjectType.criteria;
            }

            @Override
            public Trackable.OwnerType getTrackedOwnerType() {
                return Trackable.OwnerType.search;
            }

            @Override
            public String getTrackedOwnerId() {
                return mRequestType.equals(AutoSuggestRequest.RequestType.CommercialSearch) ?
                        SearchCriteria.GroupType.Commercial.name().toLowerCase() :
                        SearchCriteria.GroupType.Residential.name().toLowerCase();
            }
        })
                .addAnalyticsEvent(getBaseActivity().getTrackableContext(),
                        Analytics.Event.save)
                .send(getActivity());
    }

    /**
     * Stubs the two unused TextWatcher callbacks so each watcher above only implements
     * afterTextChanged.
     */
    private abstract static class ChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // NOOP
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // NOOP
        }
    }


}
