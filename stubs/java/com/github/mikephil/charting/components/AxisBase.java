// Stands in for MPAndroidChart 3.0.x (com.github.mikephil.charting): the common part of a chart
// axis (shown or not, and its label formatter).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * An axis of a bar chart.
 */
public class AxisBase {

    private boolean enabled = true;
    private IAxisValueFormatter valueFormatter = (value, axis) -> String.valueOf(Math.round(value));

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
