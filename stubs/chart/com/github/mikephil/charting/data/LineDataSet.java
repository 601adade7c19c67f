package com.github.mikephil.charting.data;
public class LineDataSet { public int getEntryIndex(Entry e) { return 0; } public Entry getEntryForIndex(int i) { return null; } }
