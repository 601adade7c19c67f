/*
 * Builds the Wi-Fi setup command and splits its UTF-8 bytes with BleManager.split, one chunk per
 * BLE write. With SSID ab and password 12345678, the command is 23 bytes and comes back as chunks
 * of 20 and 3.
 */
package com.zenvovia.ble.utils;

import com.zenvovia.ble.BleManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 配网指令，格式同 BleService 的设备指令(wstpNN:"值"\n)：wstp40:"SSID","密码"\n ，UTF-8。
 * 40 紧挨启用AP的 wstp41；设备应答 "wstp40:success"(14字节，以 ess 结尾)。
 */
public class BleConfigWiFiNet {
    /** 返回按一次BLE写入的大小切好的指令各包，依次写入。 */
    public List<byte[]> getConfigSSIDAndPassword(String ssid, String password) {
        return BleManager.split(("wstp40:\"" + ssid + "\",\"" + password + "\"\n").getBytes(StandardCharsets.UTF_8));
    }
}
