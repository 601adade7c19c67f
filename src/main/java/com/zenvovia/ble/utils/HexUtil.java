package com.zenvovia.ble.utils;
public class HexUtil { public static String formatHexString(byte[] d) { return null; } public static String encodeHexStr(byte[] d) { return null; } }
