package com.dormefen.android.apps.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring split into arcs whose lengths follow the bound values, starting at the top and going
 * clockwise.
 */
public class RingChartView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float[] mValues = new float[0];
    private int[] mColors = new int[0];

    public RingChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param values    the values, each drawn as an arc of its share of the total
     * @param colorRes  colour resources, paired with the values by index
     */
    public void bind(float[] values, int[] colorRes) {
        mValues = values;
        mColors = new int[colorRes.length];
        for (int i = 0; i < colorRes.length; i++) {
            mColors[i] = ContextCompat.getColor(getContext(), colorRes[i]);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (float value : mValues) {
            total += value;
        }
        if (total <= 0) {
            return;
        }
        final float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        final float stroke = size / 6;
        mPaint.setStrokeWidth(stroke);
        final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        final float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mBounds.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
        float start = -90;
        for (int i = 0; i < mValues.length; i++) {
            final float sweep = 360 * mValues[i] / total;
            mPaint.setColor(mColors[i]);
            canvas.drawArc(mBounds, start, sweep, false, mPaint);
            start += sweep;
        }
    }
}
