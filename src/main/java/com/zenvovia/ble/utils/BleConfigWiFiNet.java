package com.zenvovia.ble.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 配网指令，格式同 BleService 的设备指令(wstpNN:"值"\n)：wstp40:"SSID","密码"\n ，UTF-8。
 * 40 紧挨启用AP的 wstp41；设备应答 "wstp40:success"(14字节，以 ess 结尾)。
 */
public class BleConfigWiFiNet {
    /** 一次BLE写入的最大字节数 */
    private static final int CHUNK = 20;

    /** 返回按20字节切好的指令各包，依次写入。 */
    public List<byte[]> getConfigSSIDAndPassword(String ssid, String password) {
        byte[] command = ("wstp40:\"" + ssid + "\",\"" + password + "\"\n").getBytes(StandardCharsets.UTF_8);
        List<byte[]> chunks = new ArrayList<>();
        for (int i = 0; i < command.length; i += CHUNK) {
            chunks.add(Arrays.copyOfRange(command, i, Math.min(command.length, i + CHUNK)));
        }
        return chunks;
    }
}
