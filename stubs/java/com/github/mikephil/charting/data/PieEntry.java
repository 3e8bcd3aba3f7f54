// Stands in for MPAndroidChart 3.0.x (com.github.mikephil.charting): one slice of a pie chart.
package com.github.mikephil.charting.data;

/**
 * One slice: its value, its label and an object the caller attaches.
 */
public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
