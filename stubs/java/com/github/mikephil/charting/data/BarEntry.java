// Stands in for MPAndroidChart 3.0.x (com.github.mikephil.charting): one bar of a bar chart.
package com.github.mikephil.charting.data;

/**
 * One bar: its x position, its height and an object the caller attaches.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }
}
