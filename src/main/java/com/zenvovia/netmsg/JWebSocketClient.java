/*
 * A WebSocketClient for the given server URI whose open, message, close and error handlers do
 * nothing, so events are dropped unless an override handles them.
 */
package com.zenvovia.netmsg;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * 推送服务器的 WebSocket 客户端，回调由 JWebSocketClientService 覆盖。
 */
public class JWebSocketClient extends WebSocketClient {
    public JWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
