// Stands in for MPAndroidChart 3.0.x (com.github.mikephil.charting): the data of a pie chart.
package com.github.mikephil.charting.data;

/**
 * The one data set of a pie chart.
 */
public class PieData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
