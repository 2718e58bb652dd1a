package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Arrays;
import java.util.List;

/** Stand-in for MPAndroidChart's LineData (not served): the data sets of a line chart and their value labels' formatter. */
public class LineData {
    private final List<LineDataSet> dataSets;
    private ValueFormatter valueFormatter;

    public LineData(LineDataSet... dataSets) {
        // A fixed-size view of the array here, so adding to getDataSets() throws; MPAndroidChart
        // copies into a growable list.
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    /** Without a formatter, no value labels are drawn. */
    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
