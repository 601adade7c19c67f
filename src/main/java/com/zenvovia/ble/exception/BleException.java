/*
 * Carries only a message; BleManager builds one per failure and passes it to a callback instead of
 * throwing it.
 */
package com.zenvovia.ble.exception;

/** BLE操作失败的原因，交给各回调的 onXxxFailure。 */
public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
