/*
 * Turns bytes into hex text; masking with 0xFF prints a negative byte as two digits, so -1 gives
 * FF rather than FFFFFFFF.
 */
package com.zenvovia.ble.utils;

public class HexUtil {
    /** 日志用：大写十六进制，字节间以空格分隔，如 "57 53 54"。 */
    public static String formatHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b & 0xFF));
        }
        // trim removes the trailing separator; an empty array gives an empty string.
        return sb.toString().trim();
    }

    /** 小写十六进制，无分隔，如 "575354"。 */
    public static String encodeHexStr(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
