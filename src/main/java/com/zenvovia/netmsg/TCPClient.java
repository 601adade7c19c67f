/*
 * Wraps a plain TCP socket behind INetworkTransmission, with one background thread doing the
 * connect, the first write and all reads. open starts that thread, which connects to ip:port,
 * reports through listener.onConnect, waits two seconds and writes the caller's bytes. It then
 * forwards each chunk it reads to onReceive, and so to the listener, until the stream ends or
 * fails. send and close work on the socket and stream fields that this thread sets, so sends
 * return false until the connection is up.
 */
package com.zenvovia.netmsg;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TCPClient implements INetworkTransmission
{
    public static final String TAG = TcpService.class.getSimpleName();
    /**
     * Defaults only; the constructor always replaces both.
     */
    private String ip = "10.10.100.254";
    private int port = 9090;
    /**
     * One 1024-byte array is reused for every read and handed to the listener, so a listener must
     * copy the first size bytes before returning.
     */
    private byte[] buffer;

    private Socket socket;
    private BufferedInputStream inputStream;
    private OutputStream outputStream;

    public interface TCPClientListener
    {
        public void onReceive(byte[] buffer, int size);
        public void onConnect(boolean bConnect);
    }

    private TCPClientListener listener;

    public TCPClient(String ip, int port)
    {
        this.ip = ip;
        this.port = port;
        buffer = new byte[1024];
    }

    /**
     * New values take effect on the next open; an already open socket keeps its address.
     */
    public void setParameters(String ip, int port)
    {
        this.ip = ip;
        this.port = port;
    }

    public boolean IsOpen()
    {
        return socket != null && socket.isConnected();
    }

    public TCPClientListener getListener() {
        return listener;
    }

    public void setListener(TCPClientListener listener) {
        this.listener = listener;
    }

    public synchronized boolean open(final byte[] bytes)
    {
        // Every call replaces the socket field with a new unconnected Socket before starting a new
        // thread.
        socket = new Socket();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A timeout of 0 waits without limit.
                    socket.connect(new InetSocketAddress(ip, port), 0);
                    inputStream = new BufferedInputStream(socket.getInputStream());
                    outputStream = socket.getOutputStream();
                    if(listener != null) listener.onConnect(true);
                    try {
                        // Two-second pause between the connect report and the first write.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(socket.isConnected()){
                        outputStream.write(bytes);
                        Log.d(TAG, "run: 打开网络数据写入完成:" + port + ip);
                    }else {
                        Log.d(TAG, "run: 没有链接到:" + port + ip);
                    }

                    int length = -1;
                    while (true) {
                        try {
                            length = inputStream.read(buffer);
                            // A read of 0 bytes is ignored and the loop goes on; -1 or an
                            // exception ends the loop and closes the socket.
                            if (length > 0) {
                                onReceive(buffer, length);
                            } else if (length < 0) {
                                break;  // 对端已关闭连接
                            }
                        }catch (Exception e){
                            Log.d(TAG, "run: 打开网络数据写入完成:" + port + ip);
                            break;
                        }
                        try {
                            // A 100 ms pause follows every read.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    close();

                } catch (IOException e) {
                    e.printStackTrace();
                    // On a failed connect the socket is nulled, so IsOpen reports false.
                    socket = null;
                    if(listener != null) listener.onConnect(false);
                }
            }
        });

        thread.start();

        // 连接在后台线程完成，结果由 listener.onConnect 报告；这里只是调用时是否已连上
        return socket != null && socket.isConnected();
    }

    public void close()
    {
        if(socket != null)
        {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized boolean send(String text)
    {
        if(outputStream != null)
        {
            try {
                // Encodes with the platform default charset and flushes, unlike send(byte[]).
                outputStream.write(text.getBytes(), 0, text.getBytes().length);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean send(byte[] data){
        if(outputStream != null)
        {
            try {
                outputStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(byte[] buffer, int size){
        if(listener != null) listener.onReceive(buffer, size);
    }

}
