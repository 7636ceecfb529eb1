/*
 * Spins the image one full turn about its centre on each click, alternating clockwise and
 * counterclockwise. init installs the only click listener, which holds the direction state.
 * setOnClickListener is overridden to ignore other listeners, so that state keeps control of every
 * click.
 */
package com.dormefen.android.apps.widget.eastereggs;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * Very simple {@link ImageView} that can rotate in either direction.
 */
public class RotatingImageView extends AppCompatImageView {

    private static final int ROTATION_DURATION_MILLIS = 1000;

    public RotatingImageView(Context context) {
        this(context, null);
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnClickListener(new OnClickListener() {
            // The direction flag lives inside the listener and flips after every click, so
            // successive clicks rotate 0 to 360 degrees, then 360 to 0.
            private boolean mClockwise = true;

            @Override
            public void onClick(View v) {
                // A pivot of 0.5, 0.5 relative to the view's own size places the rotation centre
                // in the middle of the view.
                Animation anim = new RotateAnimation(
                        mClockwise ? 0.0f : 360.0f,
                        mClockwise ? 360.0f : 0.0f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f);
                anim.setDuration(ROTATION_DURATION_MILLIS);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                // startAnimation replaces any rotation still running, so a quick second click
                // begins the next turn from its start angle.
                v.startAnimation(anim);
                mClockwise = !mClockwise;
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stop anybody else from overriding our ClickListener
    }
}
