/*
 * Helpers for Wi-Fi SSIDs: they recognise the placeholder values the system returns when no SSID
 * is known, strip the system's surrounding quotes, and look up a saved network's SSID by its
 * networkId.
 */
package com.zenvovia.ble.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class LinkerUtils {
    /** 系统拿不到SSID时给出 null、""、"<unknown ssid>" 或 "0x"。 */
    public static boolean isEmptySsid(String ssid) {
        return ssid == null || ssid.isEmpty() || ssid.equals("0x") || ssid.equals("<unknown ssid>");
    }

    /** 去掉系统给SSID加的双引号：「"abc"」-> 「abc」。 */
    public static String getPureSsid(String ssid) {
        // The length check leaves a lone quote character as it is; quotes inside the name are
        // never touched.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** 在已保存的网络里按 networkId 找SSID，找不到返回 null。 */
    public static String getSsid(Context context, int networkId) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Returns the SSID in the system's stored form, which may carry quotes, so pass it
                // through getPureSsid. A null list from getConfiguredNetworks counts as no match.
                if (config.networkId == networkId) return config.SSID;
            }
        }
        return null;
    }
}
