/*
 * send reports success as a boolean; onReceive gets a buffer whose first size bytes are valid.
 */
package com.zenvovia.netmsg;

/**
 * 网络收发接口，TCPClient 实现。
 */
public interface INetworkTransmission {
    boolean send(byte[] data);

    void onReceive(byte[] buffer, int size);
}
