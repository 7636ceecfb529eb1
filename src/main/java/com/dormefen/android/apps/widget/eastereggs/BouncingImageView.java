/*
 * Draws a single bitmap, taken from the drawable styled attribute, centred horizontally and
 * resting on the bottom edge. Every tenth click throws it up to the top and lets it bounce back
 * down. The constructor decodes the bitmap and, on API 12 and above, installs an internal click
 * listener that counts clicks. onSizeChanged places the bitmap and onDraw paints it at mLeft/mTop.
 * bounce runs two sequential animators that both feed updateTop, which moves mTop and repaints
 * only the strip the bitmap crossed. Outside click listeners are ignored, so the counting listener
 * stays in place.
 */
package com.dormefen.android.apps.widget.eastereggs;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.dormefen.android.apps.R;

/**
 * A view that throws its bitmap up and lets it bounce back down after enough clicks.
 */
@SuppressLint("NewApi")
public class BouncingImageView extends View {

    private static final int DEFAULT_CLICK_THRESHOLD = 10;
    private static final int THROW_DURATION_MILLIS = 1000;
    private static final int BOUNCE_DURATION_MILLIS = 3000;

    private final Paint mPaint = new Paint();
    private Bitmap mBitmap;
    /**
     * Current top-left corner of the bitmap in view coordinates, set by onSizeChanged and moved by
     * updateTop while animating.
     */
    int mTop, mLeft;
    /**
     * Bitmap size cached at construction; both stay 0 when no drawable attribute is given.
     */
    int mWidth, mHeight;

    public BouncingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BouncingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {R.attr.drawable});

        try {
            // Resource id 0 means the attribute is absent, so no bitmap is loaded, onDraw paints
            // nothing and no click listener is installed.
            final int resource = a.getResourceId(0, 0);
            if (resource > 0) {
                mBitmap = BitmapFactory.decodeResource(getResources(), resource);
                mWidth = mBitmap.getWidth();
                mHeight = mBitmap.getHeight();

                // bounce relies on ValueAnimator and AnimatorSet, which need API 12, so below that
                // the view stays static.
                if (Build.VERSION.SDK_INT >= 12) {
                    // A single toast is reused, so each click replaces the previous text instead
                    // of queuing a new toast.
                    final Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
                    super.setOnClickListener(new OnClickListener() {
                        private int mClickCount = 0;

                        @Override
                        public void onClick(View v) {
                            mClickCount++;
                            // Every tenth click resets the counter and starts the animation.
                            // Clicks one to nine show "Gur" followed by that many "u" characters,
                            // so click 3 shows "Gur" plus "uuu".
                            if (mClickCount % 10 == 0) {
                                mClickCount = 0;
                                bounce();
                            } else {
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < mClickCount; i++) {
                                    sb.append("u");
                                }
                                toast.setText(String.format("Gur%s", sb.toString()));
                                toast.show();
                            }
                        }
                    });
                }
            }
        } finally {
            a.recycle();
        }

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Ignore outside listeners so they can't replace the internal click listener
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Centres the bitmap horizontally and rests it on the bottom edge. For example, a 100x60
        // bitmap in a 300x400 view gets left 100 and top 340.
        mLeft = (w - mWidth) / 2;
        mTop = h - mHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mLeft, mTop, mPaint);
        }
    }

    /**
     * Update the location of the bitmap and invalidate the affected region.
     *
     * @param newTop the new top of the bitmap
     */
    void updateTop(int newTop) {
        final int oldTokenTop = mTop;
        mTop = newTop;
        // The dirty rectangle covers both the old and the new position so the previous image is
        // erased. For example, an old top of 340, a new top of 200 and a height of 60 invalidate
        // rows 200 to 400.
        int top = Math.min(oldTokenTop, newTop);
        int bottom = Math.max(oldTokenTop + mHeight, newTop + mHeight);
        invalidate(mLeft, top, mLeft + mWidth, bottom);
    }

    /**
     * Start the animation.
     */
    @TargetApi(12)
    void bounce() {
        // Throw phase: as the fraction goes from 0 to 1, top goes from getHeight()-mHeight
        // (resting) to 0 (the top edge), slowing as it rises.
        ValueAnimator throwAnim = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(THROW_DURATION_MILLIS);
        throwAnim.setInterpolator(new DecelerateInterpolator());
        throwAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                updateTop((int) ((1 - fraction) * (getHeight() - mHeight)));
            }
        });

        // Fall phase mirrors the throw, moving top from 0 back to the resting position, with
        // BounceInterpolator making the bitmap rebound as it arrives.
        ValueAnimator bounceAnim = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(BOUNCE_DURATION_MILLIS);
        bounceAnim.setInterpolator(new BounceInterpolator());
        bounceAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateTop((int) ((getHeight() - mHeight) * animation.getAnimatedFraction()));

            }
        });
        AnimatorSet set = new AnimatorSet();
        // Sequential play makes the fall start only after the throw ends, so it begins exactly
        // where the throw finished, at top 0.
        set.playSequentially(throwAnim, bounceAnim);
        set.start();
    }
}
