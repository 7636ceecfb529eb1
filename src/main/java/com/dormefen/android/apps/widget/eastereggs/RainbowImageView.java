/*
 * On a long click (API 12 and above), tints the image with a multiply colour filter whose colour
 * slides from blue to red over five seconds and then back again. The constructor fills the shared
 * from/to HSV arrays and installs the long-click listener. changeColor reloads those arrays and
 * runs the animation. Outside long-click listeners are ignored so the internal one stays.
 */
package com.dormefen.android.apps.widget.eastereggs;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Very simple {@link ImageView} that can slide colors.
 */
@SuppressLint("NewApi")
public class RainbowImageView extends ImageView {

    private static final String RED_500 = "#F44336";
    private static final String BLUE_500 = "#2196F3";
    private static final int DURATION_MILLIS = 5000;

    /**
     * Hue, saturation and value endpoints of the slide, read by every update callback.
     */
    final float[] from = new float[3];
    final float[] to = new float[3];

    public RainbowImageView(Context context) {
        this(context, null);
    }

    public RainbowImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RainbowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (Build.VERSION.SDK_INT >= 12) {
            Color.colorToHSV(Color.parseColor(BLUE_500), from);
            Color.colorToHSV(Color.parseColor(RED_500), to);
            super.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    changeColor();
                    return true;
                }
            });
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Stop anybody else from overriding our LongClickListener
    }

    /**
     * Start the animation.
     */
    @TargetApi(12)
    void changeColor() {
        // Scratch array reused for every frame of this run.
        final float[] hsv = new float[3];
        // Endpoints are reloaded on each start, so every run slides between these two colours.
        Color.colorToHSV(Color.parseColor(RED_500), to);
        Color.colorToHSV(Color.parseColor(BLUE_500), from);

        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setDuration(DURATION_MILLIS);
        // One repeat in REVERSE mode plays the fraction 0 to 1 and then 1 to 0, so the whole
        // effect lasts ten seconds.
        anim.setRepeatCount(1);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float frac = animation.getAnimatedFraction();
                // Each HSV component is interpolated linearly, and hue is not wrapped, so it
                // travels the plain numeric distance between the two hues. At a fraction of 0.5
                // every component sits at the midpoint of its endpoints.
                hsv[0] = from[0] + (to[0] - from[0]) * frac;
                hsv[1] = from[1] + (to[1] - from[1]) * frac;
                hsv[2] = from[2] + (to[2] - from[2]) * frac;
                // MULTIPLY scales the drawable's pixels by the colour, tinting and darkening them
                // rather than replacing them.
                setColorFilter(Color.HSVToColor(hsv), PorterDuff.Mode.MULTIPLY);
            }
        });
        anim.start();
    }
}
