package com.dormefen.android.apps.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Passes intercepted touches to an optional gesture detector without ever taking them from
 * children.
 */
public class TouchDetectionLinearLayout extends LinearLayout {

	private GestureDetectorCompat mDetector;
	private boolean mIsTouchEnabled = true;

	public TouchDetectionLinearLayout(Context context) {
		super(context);
	}

	public TouchDetectionLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetectorCompat(GestureDetectorCompat gestureDectorCompat) {
		mDetector = gestureDectorCompat;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDetector != null && mIsTouchEnabled) mDetector.onTouchEvent(ev);
		// The layout only observes, so children always get the full touch stream.
		return false;
	}

	/**
	 * This method disable or enable tracking touch event.
	 *
	 * @param isTouchDetectionEnabled
	 * 			set {@code false} for disabling detection.
	 * 			set {@code true} for enabling detection.
	 */
	public void setTouchEventDetectionEnabled(boolean isTouchDetectionEnabled) {
		mIsTouchEnabled = isTouchDetectionEnabled;
	}
}
