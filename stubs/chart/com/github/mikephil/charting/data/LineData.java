package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for MPAndroidChart's LineData: the chart's list of data sets. */
public class LineData {
    private final List<LineDataSet> mDataSets;

    public LineData(LineDataSet... dataSets) { mDataSets = new ArrayList<>(Arrays.asList(dataSets)); }
    public void addDataSet(LineDataSet d) { mDataSets.add(d); }
    public int getDataSetCount() { return mDataSets.size(); }
    public LineDataSet getDataSetByIndex(int index) { return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index); }
    /**
     * A bad index throws here; the library only logs and returns.
     */
    public void addEntry(Entry e, int dataSetIndex) { mDataSets.get(dataSetIndex).addEntry(e); }
}
