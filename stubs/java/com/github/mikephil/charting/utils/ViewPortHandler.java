// Stands in for MPAndroidChart 3.0.x (com.github.mikephil.charting): the view port type that
// value formatters receive. The stand-in charts pass null, as nothing reads it.
package com.github.mikephil.charting.utils;

/**
 * The chart's drawing area, as seen by value formatters.
 */
public class ViewPortHandler {
}
