/*
 * Reports each acknowledged chunk of a BleManager.write as current of total, or a single failure
 * that ends the write.
 */
package com.zenvovia.ble.callback;
import com.zenvovia.ble.exception.BleException;
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);
    public abstract void onWriteFailure(BleException exception);
}
