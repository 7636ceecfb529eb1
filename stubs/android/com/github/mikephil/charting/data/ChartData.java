// Stand-in for MPAndroidChart 3.0.x (a chart renderer): the data sets of a chart and their ranges.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    protected final List<T> mDataSets;

    protected ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /**
     * Float.MAX_VALUE when there are no entries.
     */
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets) {
            for (Entry e : set.getValues()) min = Math.min(min, e.getX());
        }
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            for (Entry e : set.getValues()) max = Math.max(max, e.getX());
        }
        return max;
    }

    /**
     * Over the sets on the given axis; when none is on it, over the sets on the other axis.
     */
    public float getYMin(YAxis.AxisDependency axis) {
        float min = yBound(axis, true);
        return min != Float.MAX_VALUE ? min : yBound(other(axis), true);
    }

    public float getYMax(YAxis.AxisDependency axis) {
        float max = yBound(axis, false);
        return max != -Float.MAX_VALUE ? max : yBound(other(axis), false);
    }

    private static YAxis.AxisDependency other(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT;
    }

    private float yBound(YAxis.AxisDependency axis, boolean min) {
        float bound = min ? Float.MAX_VALUE : -Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getAxisDependency() != axis) continue;
            for (Entry e : set.getValues()) {
                bound = min ? Math.min(bound, e.getY()) : Math.max(bound, e.getY());
            }
        }
        return bound;
    }
}
