/*
 * Draws its image as usual and then, only while both the checkable and the checked flags are set,
 * paints a semi-transparent accent rectangle over the whole view and a white two-stroke tick in
 * its centre. Each setter only stores its flag and invalidates, so the overlay appears or goes
 * away on the next draw.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.dormefen.android.apps.R;

/**
 * A thumbnail that, while checkable, shows its checked state as a tinted overlay with a tick.
 */
public class CheckedImageView extends AppCompatImageView implements Checkable {
    private final Paint mOverlayPaint = new Paint();
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mCheckable;
    private boolean mChecked;

    public CheckedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOverlayPaint.setColor(ContextCompat.getColor(context, R.color.accent));
        // An alpha of 0x99 is 153 of 255, about 60% opacity over the accent colour.
        mOverlayPaint.setAlpha(0x99);
        mTickPaint.setColor(0xFFFFFFFF);
        mTickPaint.setStyle(Paint.Style.STROKE);
        mTickPaint.setStrokeCap(Paint.Cap.ROUND);
        // The 4 dp stroke is converted to pixels; at a density of 2 the tick is drawn 8 px wide.
        mTickPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCheckable && mChecked) {
            final float w = getWidth();
            final float h = getHeight();
            canvas.drawRect(0, 0, w, h, mOverlayPaint);
            // For a 120x80 view, size is 20 and the centre is (60, 40). The first stroke runs from
            // (40, 40) to about (53.3, 53.3), and the second runs from there up to (80, 26.7).
            // Because y grows downward, the two strokes form a tick.
            final float size = Math.min(w, h) / 4;
            final float cx = w / 2;
            final float cy = h / 2;
            canvas.drawLine(cx - size, cy, cx - size / 3, cy + size * 2 / 3, mTickPaint);
            canvas.drawLine(cx - size / 3, cy + size * 2 / 3, cx + size, cy - size * 2 / 3, mTickPaint);
        }
    }
}
