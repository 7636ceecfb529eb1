/*
 * Base dialog fragment that accepts only a GuruActivity host and applies a no-title alert theme
 * when attached. It shows a dialog that passes each touch event to AppUtils.dispatchTouchEvent,
 * along with the focused view, before normal dispatch. It stretches the window to full width on
 * start and hands itself to the leak watcher on destroy.
 */
package com.dormefen.android.apps.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.widget.AlertDialogBuilder;

/**
 * Base dialog fragment for sharing common functions
 */
public class BaseDialogFragment extends AppCompatDialogFragment {

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Failing here keeps the casts in getBaseActivity valid for the life of the fragment.
		if (!(context instanceof GuruActivity)) {
			throw new IllegalArgumentException("Activity should be an instance of GuruActivity");
		}
		// The style is set in onAttach, before onCreateDialog runs, so getTheme returns this theme
		// when the dialog is built.
		setStyle(STYLE_NO_TITLE, R.style.Theme_ObroLio_AlertDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new TouchDetectableDialog(getActivity(), getTheme());
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog is null when the fragment is not shown as a dialog, so the window is left
		// alone in that case.
		if (getDialog() != null) {
			// force to full width
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// memory leak detector
		ObroLioApplication.getRefWatcher(getActivity()).watch(this);
	}

	protected AlertDialogBuilder getBuilder() {
		return getBaseActivity().getAlertDialogBuilder();
	}

	protected GuruActivity getBaseActivity() {
		return (GuruActivity) getActivity();
	}

	protected void showToast(final String str) {
		// The activity is null once the fragment is detached, and then no toast is shown.
		if (getBaseActivity() != null) {
			AppUtils.showToast(getBaseActivity(), str);
		}
	}

	private static class TouchDetectableDialog extends AppCompatDialog {

		public TouchDetectableDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// dismiss keyboard on touch
			AppUtils.dispatchTouchEvent(ev, getCurrentFocus());
			return super.dispatchTouchEvent(ev);
		}
	}
}
