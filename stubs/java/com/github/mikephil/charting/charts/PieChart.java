// Stands in for MPAndroidChart 3.0.x (com.github.mikephil.charting): a View that draws a pie chart
// from the data it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie chart: one slice per entry in proportion to its value, clockwise from the top, each with
 * its label and value text outside it, the legend below and the description in the bottom right
 * corner.
 */
public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private Description description = new Description();
    private PieData data;
    private boolean drawEntryLabels = true;
    private float entryLabelTextSize = 13f;
    private int entryLabelColor = Color.WHITE;
    private boolean drawHole = true;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Redraws the chart. The slices show at once, so the duration and easing are not used.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    /**
     * @param size in dp
     */
    public void setEntryLabelTextSize(float size) {
        this.entryLabelTextSize = size;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    /**
     * Extra space in dp around the pie, inside the view's padding.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        this.offsetLeft = left;
        this.offsetTop = top;
        this.offsetRight = right;
        this.offsetBottom = bottom;
    }

    /**
     * @param enabled true to draw the slices as a ring
     */
    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    /**
     * Sets the data and, unless the legend is custom, fills it: one entry per slice in its colour,
     * then one for the data set's label with no form.
     */
    public void setData(PieData data) {
        this.data = data;
        if (legend.isLegendCustom()) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<LegendEntry> entries = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            entries.add(new LegendEntry(set.getEntryForIndex(i).getLabel(), Legend.LegendForm.DEFAULT, Float.NaN, Float.NaN, null, set.getColor(i)));
        }
        entries.add(new LegendEntry(set.getLabel(), Legend.LegendForm.NONE, Float.NaN, Float.NaN, null, 0));
        legend.setEntries(entries);
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /**
     * Redraws the chart. Data and legend are read when drawing, so nothing else needs updating.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + offsetLeft * dp;
        float top = getPaddingTop() + offsetTop * dp;
        float right = getWidth() - getPaddingRight() - offsetRight * dp;
        float bottom = getHeight() - getPaddingBottom() - offsetBottom * dp;
        paint.setStyle(Paint.Style.FILL);

        if (description.getText().length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(description.getTextSize() * dp);
            canvas.drawText(description.getText(), right, bottom, paint);
        }
        if (legend.isEnabled()) {
            float legendHeight = drawLegend(null, left, right, 0f, dp);
            bottom -= legendHeight + 4 * dp;
            drawLegend(canvas, left, right, bottom + 4 * dp, dp);
        }
        if (data == null || data.getDataSet().getEntryCount() == 0) {
            return;
        }

        // The label and value texts take two lines outside the pie.
        PieDataSet set = data.getDataSet();
        float labelSize = entryLabelTextSize * dp;
        float valueSize = set.getValueTextSize() * dp;
        float textHeight = (drawEntryLabels ? labelSize : 0f) + valueSize;
        float radius = Math.max(Math.min(right - left, bottom - top) / 2f - textHeight - 8 * dp, dp);
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getValue();
        }

        // With the hole, each slice is a thick arc on the middle of the ring.
        float arcRadius = drawHole ? radius * 0.75f : radius;
        RectF oval = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = total > 0 ? 360f * entry.getValue() / total : 0f;
            paint.setStyle(drawHole ? Paint.Style.STROKE : Paint.Style.FILL);
            paint.setStrokeWidth(radius * 0.5f);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, !drawHole, paint);

            // Texts start just outside the slice's middle and grow away from the pie.
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = centerX + (float) Math.cos(middle) * (radius + 4 * dp);
            float y = centerY + (float) Math.sin(middle) * (radius + 4 * dp);
            float baseline = Math.sin(middle) < 0 ? y - textHeight : y;
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Math.cos(middle) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            if (drawEntryLabels) {
                baseline += labelSize;
                paint.setColor(entryLabelColor);
                paint.setTextSize(labelSize);
                canvas.drawText(entry.getLabel(), x, baseline, paint);
            }
            paint.setColor(Color.BLACK);
            paint.setTextSize(valueSize);
            canvas.drawText(set.getValueFormatter().getFormattedValue(entry.getValue(), entry, 0, null), x, baseline + valueSize, paint);
            angle += sweep;
        }
    }

    /**
     * Lays out the legend entries in rows from the left, starting a new row when word wrap is on
     * and an entry does not fit, and draws them unless canvas is null.
     *
     * @return the legend's height
     */
    private float drawLegend(Canvas canvas, float left, float right, float top, float dp) {
        LegendEntry[] entries = legend.getEntries();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(legend.getTextSize() * dp);
        float lineHeight = paint.getFontSpacing();
        float x = left;
        float y = top;
        for (LegendEntry entry : entries) {
            Legend.LegendForm form = entry.form == Legend.LegendForm.DEFAULT ? legend.getForm() : entry.form;
            float formSize = (Float.isNaN(entry.formSize) ? legend.getFormSize() : entry.formSize) * dp;
            float formWidth = form == Legend.LegendForm.NONE ? 0f : formSize + 4 * dp;
            float width = formWidth + paint.measureText(entry.label);
            if (legend.isWordWrapEnabled() && x > left && x + width > right) {
                x = left;
                y += lineHeight;
            }
            if (canvas != null) {
                float middleY = y + lineHeight / 2f;
                paint.setColor(entry.formColor);
                if (form == Legend.LegendForm.CIRCLE) {
                    canvas.drawCircle(x + formSize / 2f, middleY, formSize / 2f, paint);
                } else if (form != Legend.LegendForm.NONE) {
                    canvas.drawRect(x, middleY - formSize / 2f, x + formSize, middleY + formSize / 2f, paint);
                }
                paint.setColor(Color.BLACK);
                canvas.drawText(entry.label, x + formWidth, middleY - (paint.ascent() + paint.descent()) / 2f, paint);
            }
            x += width + 8 * dp;
        }
        return entries.length == 0 ? 0f : y + lineHeight - top;
    }
}
