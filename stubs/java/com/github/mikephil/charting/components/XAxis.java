// Stands in for MPAndroidChart 3.0.x (com.github.mikephil.charting): the x axis of a bar chart.
package com.github.mikephil.charting.components;

/**
 * The x axis. Its labels are drawn below the bars.
 */
public class XAxis extends AxisBase {

    /**
     * Where the axis labels go. Below the bars is the only place there is.
     */
    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * Accepts the position. The labels are always drawn at the bottom.
     */
    public void setPosition(XAxisPosition position) {
    }
}
