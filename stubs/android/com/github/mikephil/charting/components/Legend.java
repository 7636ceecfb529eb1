// Stand-in for MPAndroidChart 3.0.x (a chart renderer): keeps the legend's placement and entries.
package com.github.mikephil.charting.components;

public class Legend {
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    /**
     * Stays empty unless setCustom is called, whereas the library fills the entries from the
     * chart's data sets.
     */
    private LegendEntry[] entries = new LegendEntry[0];
    private boolean custom;

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        verticalAlignment = value;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setOrientation(LegendOrientation value) {
        orientation = value;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public void setCustom(LegendEntry[] entries) {
        this.entries = entries;
        custom = true;
    }

    public LegendEntry[] getEntries() {
        return entries;
    }

    public boolean isLegendCustom() {
        return custom;
    }

    public enum LegendForm {
        NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE
    }

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public enum LegendVerticalAlignment {
        TOP, CENTER, BOTTOM
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }
}
