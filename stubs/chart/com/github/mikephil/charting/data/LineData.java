package com.github.mikephil.charting.data;
public class LineData { public LineDataSet getDataSetByIndex(int i) { return null; } }
