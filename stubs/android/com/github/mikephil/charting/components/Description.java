// Stand-in for MPAndroidChart 3.0.x (a chart renderer): the chart's description text (never drawn).
package com.github.mikephil.charting.components;

public class Description {
}
