// Stands in for MPAndroidChart 3.0.x (com.github.mikephil.charting): the common part of a chart
// entry (position, value and the caller's own object).
package com.github.mikephil.charting.data;

/**
 * One chart value with an x position and an object the caller attaches.
 */
public class Entry {

    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
