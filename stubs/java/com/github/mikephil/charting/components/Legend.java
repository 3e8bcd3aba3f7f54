// Stands in for MPAndroidChart 3.0.x (com.github.mikephil.charting): a chart's legend settings and
// entries.
package com.github.mikephil.charting.components;

import java.util.List;

/**
 * A chart's legend: rows of entries at the bottom left, left to right. The chart fills the entries
 * on every setData unless setCustom has replaced them; resetCustom lets the chart fill them again.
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
    private boolean legendCustom = false;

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
     * Sets the entries that the chart computed from its data.
     */
    public void setEntries(List<LegendEntry> entries) {
        this.entries = entries.toArray(new LegendEntry[0]);
    }

    /**
     * Replaces the entries and keeps them, whatever data the chart gets, until resetCustom.
     */
    public void setCustom(List<LegendEntry> entries) {
        setEntries(entries);
        legendCustom = true;
    }

    /**
     * Lets the chart compute the entries from its data again on the next setData.
     */
    public void resetCustom() {
        legendCustom = false;
    }

    public boolean isLegendCustom() {
        return legendCustom;
    }
}
