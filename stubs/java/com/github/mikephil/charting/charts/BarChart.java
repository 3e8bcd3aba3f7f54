// Stands in for MPAndroidChart 3.0.x (com.github.mikephil.charting): a View that draws a bar chart
// from the data it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * A bar chart: one bar per entry at its x position, scaled to the largest value, with the value
 * text above it (below it for negative values), the x-axis labels below the bars, a left and an
 * optional right axis, and the description in the bottom right corner.
 */
public class BarChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final AxisBase axisLeft = new AxisBase();
    private final AxisBase axisRight = new AxisBase();
    private final XAxis xAxis = new XAxis();
    private Description description = new Description();
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Redraws the chart. The bars show at once, so the duration and easing are not used.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public AxisBase getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + 8 * dp;
        float top = getPaddingTop() + 8 * dp;
        float right = getWidth() - getPaddingRight() - 8 * dp;
        float bottom = getHeight() - getPaddingBottom() - 8 * dp;

        // Value range: zero is always included, and x positions get half a slot on each side.
        float minX = 0f, maxX = 0f, minY = 0f, maxY = 0f;
        boolean first = true;
        float valueTextSize = 0f;
        if (data != null) {
            for (IBarDataSet set : data.getDataSets()) {
                valueTextSize = Math.max(valueTextSize, set.getValueTextSize() * dp);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry entry = set.getEntryForIndex(i);
                    minX = first ? entry.getX() : Math.min(minX, entry.getX());
                    maxX = first ? entry.getX() : Math.max(maxX, entry.getX());
                    minY = Math.min(minY, entry.getY());
                    maxY = Math.max(maxY, entry.getY());
                    first = false;
                }
            }
        }
        if (maxY == minY) {
            maxY = minY + 1f;
        }

        // Axis labels take a row at the bottom and a column on each shown side.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * dp);
        float axisTextSize = paint.getFontSpacing();
        float labelWidth = Math.max(paint.measureText(axisLeft.getValueFormatter().getFormattedValue(maxY, axisLeft)),
                paint.measureText(axisLeft.getValueFormatter().getFormattedValue(minY, axisLeft))) + 4 * dp;
        float plotLeft = left + labelWidth;
        float plotRight = right - (axisRight.isEnabled() ? labelWidth : 0f);
        float plotTop = top + valueTextSize * 1.5f;
        float plotBottom = bottom - (xAxis.isEnabled() ? axisTextSize : 0f) - (minY < 0 ? valueTextSize * 1.5f : 0f);
        float plotHeight = plotBottom - plotTop;
        float slot = (plotRight - plotLeft) / (maxX - minX + 1f);
        float zeroY = plotBottom - (0f - minY) / (maxY - minY) * plotHeight;

        // Axis lines and the labels of the lowest and highest value.
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp);
        canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, paint);
        canvas.drawLine(plotLeft, zeroY, plotRight, zeroY, paint);
        for (AxisBase axis : new AxisBase[]{axisLeft, axisRight}) {
            if (axis.isEnabled()) {
                float x = axis == axisLeft ? plotLeft : plotRight;
                paint.setTextAlign(axis == axisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float textX = axis == axisLeft ? x - 2 * dp : x + 2 * dp;
                canvas.drawLine(x, plotTop, x, plotBottom, paint);
                canvas.drawText(axis.getValueFormatter().getFormattedValue(maxY, axis), textX, plotTop + axisTextSize / 2, paint);
                canvas.drawText(axis.getValueFormatter().getFormattedValue(minY, axis), textX, plotBottom, paint);
            }
        }

        // Bars, their value texts and their x-axis labels.
        if (data != null) {
            for (int s = 0; s < data.getDataSets().size(); s++) {
                IBarDataSet set = data.getDataSets().get(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry entry = set.getEntryForIndex(i);
                    float centerX = plotLeft + (entry.getX() - minX + 0.5f) * slot;
                    float barY = plotBottom - (entry.getY() - minY) / (maxY - minY) * plotHeight;
                    paint.setColor(set.getColor());
                    canvas.drawRect(centerX - slot * 0.425f, Math.min(barY, zeroY), centerX + slot * 0.425f, Math.max(barY, zeroY), paint);

                    paint.setColor(Color.BLACK);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(set.getValueTextSize() * dp);
                    String value = set.getValueFormatter().getFormattedValue(entry.getY(), entry, s, null);
                    canvas.drawText(value, centerX, entry.getY() >= 0 ? barY - 4 * dp : barY + paint.getTextSize() + 2 * dp, paint);

                    if (xAxis.isEnabled()) {
                        paint.setColor(Color.GRAY);
                        paint.setTextSize(10 * dp);
                        canvas.drawText(xAxis.getValueFormatter().getFormattedValue(entry.getX(), xAxis), centerX, bottom, paint);
                    }
                }
            }
        }

        if (description.getText().length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(description.getTextSize() * dp);
            canvas.drawText(description.getText(), right, bottom, paint);
        }
    }
}
