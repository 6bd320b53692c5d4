// Stand-in for MPAndroidChart's AxisBase (not served; a chart renderer): keeps an axis's settings.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * This class offers no getters, so grid, line colours, bounds and formatter are stored but never
 * applied, unlike MPAndroidChart's axis rendering.
 */
public abstract class AxisBase extends ComponentBase {
    private int gridColor = 0xFF808080;
    private int axisLineColor = 0xFF808080;
    private boolean drawGridLines = true;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;
    private IAxisValueFormatter valueFormatter;

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
