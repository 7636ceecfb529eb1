// Stand-in for MPAndroidChart 3.0.x (a chart renderer): a y axis, left or right; its data range is
// padded by 10% above and below unless a bound is set by hand.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private static final float SPACE_PERCENT = 10f;

    private final AxisDependency axisDependency;

    public YAxis(AxisDependency position) {
        axisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = dataMin;
        float max = dataMax;
        if (Math.abs(max - min) == 0f) {
            max = max + 1f;
            min = min - 1f;
        }
        float range = Math.abs(max - min);
        mAxisMinimum = mCustomAxisMin ? mAxisMinimum : min - range / 100f * SPACE_PERCENT;
        mAxisMaximum = mCustomAxisMax ? mAxisMaximum : max + range / 100f * SPACE_PERCENT;
    }

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
