// Stands in for MPAndroidChart 3.0.x (com.github.mikephil.charting): a chart's legend settings and
// entries.
package com.github.mikephil.charting.components;

import java.util.List;

/**
 * A chart's legend: rows of entries at the bottom left, left to right. The chart fills the entries
 * on every setData; setCustom replaces them until the next setData.
 */
public class Legend {

    /**
     * Vertical place of the legend. The bottom is the only one there is.
     */
    public enum LegendVerticalAlignment {
        BOTTOM
    }

    /**
     * Horizontal place of the legend. The left is the only one there is.
     */
    public enum LegendHorizontalAlignment {
        LEFT
    }

    /**
     * Direction of the entries. Left to right is the only one there is.
     */
    public enum LegendOrientation {
        HORIZONTAL
    }

    /**
     * Shape drawn before a label. NONE draws none. An entry's DEFAULT takes the legend's form, and
     * the legend's own DEFAULT is a square.
     */
    public enum LegendForm {
        NONE, DEFAULT, CIRCLE
    }

    private boolean enabled = true;
    private LegendForm form = LegendForm.DEFAULT;
    private float formSize = 8f;
    private float textSize = 10f;
    private boolean wordWrapEnabled = false;
    private LegendEntry[] entries = new LegendEntry[0];

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Accepts the alignment. The legend is always at the bottom.
     */
    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    /**
     * Accepts the alignment. The legend always starts at the left.
     */
    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    /**
     * Accepts the orientation. Entries always run left to right.
     */
    public void setOrientation(LegendOrientation orientation) {
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    /**
     * @param formSize in dp
     */
    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }

    public float getFormSize() {
        return formSize;
    }

    /**
     * @param enabled true to start a new row when an entry does not fit
     */
    public void setWordWrapEnabled(boolean enabled) {
        this.wordWrapEnabled = enabled;
    }

    public boolean isWordWrapEnabled() {
        return wordWrapEnabled;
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

    public LegendEntry[] getEntries() {
        return entries;
    }

    /**
     * Replaces the entries.
     */
    public void setCustom(List<LegendEntry> entries) {
        this.entries = entries.toArray(new LegendEntry[0]);
    }
}
