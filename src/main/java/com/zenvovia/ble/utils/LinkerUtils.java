package com.zenvovia.ble.utils;
import android.content.Context;
public class LinkerUtils {
    public static boolean isEmptySsid(String s) { return true; }
    public static String getPureSsid(String s) { return s; }
    public static String getSsid(Context c, int networkId) { return null; }
}
