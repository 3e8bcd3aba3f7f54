// Stands in for MPAndroidChart 3.0.x (com.github.mikephil.charting): the bar data set type that
// BarData holds.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * What a bar chart reads from a bar data set.
 */
public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor();

    /**
     * @return the value text size in dp
     */
    float getValueTextSize();

    IValueFormatter getValueFormatter();
}
