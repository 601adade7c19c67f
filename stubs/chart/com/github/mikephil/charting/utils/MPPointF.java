package com.github.mikephil.charting.utils;
public class MPPointF { public MPPointF(float x, float y) { } }
