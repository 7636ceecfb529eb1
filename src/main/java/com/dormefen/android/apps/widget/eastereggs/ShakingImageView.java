/*
 * Swings the image like a pendulum whenever the device is shaken. Each instance creates a
 * ShakeDetector with itself as the listener and starts it against the sensor service when attached
 * to a window. It stops the detector on detach, so detection runs only while the view is attached.
 * hearShake is the detector's callback and plays the swing.
 */
package com.dormefen.android.apps.widget.eastereggs;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.squareup.seismic.ShakeDetector;

/**
 * Very simple {@link ImageView} that swings when the device is shaken.
 */
public class ShakingImageView extends ImageView implements ShakeDetector.Listener {

    private static final float SWING_DEGREES = 15;
    private static final int DURATION_MILLIS = 1000;

    private final ShakeDetector shakeDetector;
    private final SensorManager sensorManager;

    public ShakingImageView(Context context) {
        this(context, null);
    }

    public ShakingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShakingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each instance owns its own ShakeDetector with this view as the listener; it runs while attached.
        shakeDetector = new ShakeDetector(this);
        // Looked up once here because start needs it again on every attach.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        shakeDetector.start(sensorManager);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach ends shake callbacks for a view that is no longer on screen.
        shakeDetector.stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void hearShake() {
        // Rotates from +15 to -15 degrees about the bottom centre (pivot 0.5, 1.0), so the top
        // swings while the base stays fixed.
        RotateAnimation anim = new RotateAnimation(
            SWING_DEGREES,
            -SWING_DEGREES,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f,
            RotateAnimation.RELATIVE_TO_SELF,
            1.0f);
        // Four repeats in REVERSE mode give five one-second sweeps (+15 to -15, back to +15, and
        // so on), lasting five seconds in total.
        anim.setRepeatCount(4);
        anim.setRepeatMode(RotateAnimation.REVERSE);
        anim.setDuration(DURATION_MILLIS);
        startAnimation(anim);
    }
}
