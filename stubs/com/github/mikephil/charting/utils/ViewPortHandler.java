package com.github.mikephil.charting.utils;

import android.view.View;

/** Stand-in for MPAndroidChart's ViewPortHandler (not served): the chart's size. */
public class ViewPortHandler {
    private final View chart;

    public ViewPortHandler(View chart) {
        this.chart = chart;
    }

    /** The whole chart view's width in pixels. */
    public float getChartWidth() {
        return chart.getWidth();
    }
}
