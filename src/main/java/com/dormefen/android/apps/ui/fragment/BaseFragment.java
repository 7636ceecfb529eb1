package com.dormefen.android.apps.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.DynamicTitleCallbacks;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.util.AppUtils;

/**
 * Base fragment for sharing common functions
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * The flag is true only between onResume and onPause. openFragment and swap do nothing outside
	 * that window, so no transaction is committed after the state is saved.
	 */
	private boolean mResumed;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a GuruActivity, because getBaseActivity casts getActivity() without
		// checking.
		if (!(context instanceof GuruActivity)) {
			throw new IllegalArgumentException("Activity should be instance of " + GuruActivity.class.getName());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mResumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		mResumed = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// memory leak detector
		ObroLioApplication.getRefWatcher(getActivity()).watch(this);
	}

	protected void showToast(final String str) {
		if (getBaseActivity() != null) {
			AppUtils.showToast(getBaseActivity(), str);
		}
	}

	protected void dismissProgressDialog() {
		if (getBaseActivity() != null) {
			getBaseActivity().dismissLoadingDialog();
		}
	}

	protected GuruActivity getBaseActivity() {
		return (GuruActivity) getActivity();
	}

	protected void setTitle(CharSequence title) {
		// Hosts that handle dynamic titles receive this fragment's tag with the title. Other hosts
		// get their own title set directly.
		if (getActivity() instanceof DynamicTitleCallbacks) {
			((DynamicTitleCallbacks) getActivity()).onTitleChanged(title, getTag());
		} else {
			getBaseActivity().setTitle(title);
		}
	}

	/**
	 * Returns false and commits nothing when detached or not resumed. Any fragment already in
	 * containerId is replaced.
	 */
	protected boolean openFragment(int containerId, String fragName, Bundle extras) {
		boolean success = false;
		if (getBaseActivity() != null && mResumed) {
			Fragment fragment = instantiate(getActivity(), fragName, extras);
			final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// The tag is the fragment's class name, so it can be found again by that name.
			transaction.replace(containerId, fragment, fragment.getClass().getName());
			transaction.commit();
			success = true;
		}
		return success;
	}

	protected void onCreateShareMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.menu_share, menu);
	}

	/**
	 * Swap out this fragment for another fragment (with no arguments) while retaining its activity.
	 * 
	 * @param clazz - new fragment to show to replace current
	 */
	protected void swap(Class<? extends Fragment> clazz) {
		// The new fragment gets null arguments.
		swap(clazz, null);
	}

	/**
	 * Swap out this fragment for another fragment while retaining its activity.
	 * 
	 * @param clazz - new fragment to show to replace current
	 * @param args - new fragment's arguments
	 */
	protected void swap(Class<? extends Fragment> clazz, Bundle args) {
		// The request is silently dropped when detached or not resumed.
		if (getBaseActivity() != null && mResumed) {
			getBaseActivity().replaceFragment(getBaseActivity().getContentView().getId(), instantiate(getActivity(), clazz.getName(), args), R.anim.abc_fade_in,
					R.anim.abc_fade_out);
		}
	}
}
