// Stands in for MPAndroidChart 3.0.x (com.github.mikephil.charting): the description text drawn in
// a chart's bottom right corner.
package com.github.mikephil.charting.components;

/**
 * A chart's description text. Nothing is drawn while it is empty.
 */
public class Description {

    private String text = "";
    private float textSize = 8f;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * @param textSize in dp
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }
}
