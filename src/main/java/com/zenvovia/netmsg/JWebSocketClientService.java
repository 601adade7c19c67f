/*
 * Keeps a websocket connection to a push server alive as an Android service and relays traffic
 * both ways. onStartCommand takes credentials from the start intent or, after a sticky restart,
 * from the LoginInfo preferences. It then tears down any old client and heartbeat, builds a new
 * client through initSocketClient and schedules the heartbeat. Every incoming text frame is
 * rebroadcast inside the app, and outgoing text arrives through the Send.WebSocket.Message
 * broadcast. The heartbeat, reconnectWs and the rejection handling in onMessage all share the
 * client field, the Handler and the _RIsConnect flag.
 */
package com.zenvovia.netmsg;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.net.URI;

import org.java_websocket.handshake.ServerHandshake;

public class JWebSocketClientService extends Service {
    public JWebSocketClient client;
    private JWebSocketClientBinder mBinder = new JWebSocketClientBinder();
    private final static int GRAY_SERVICE_ID = 1001;
    /**
     * _LoginName and _Pssword become the last two path segments of the websocket URI, so they must
     * be set before initSocketClient runs.
     */
    private String _LoginName;
    private String _Pssword;

    //灰色保活
    public static class GrayInnerService extends Service {
        private final String TAG = getClass().getSimpleName();
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Each start drops any foreground state and stops the service at once, so it never
            // stays running.
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private final String TAG = this.getClass().getSimpleName();

    private static final long HEART_BEAT_RATE = 60 * 1000;//每隔60秒进行一次对长连接的心跳检测
    /**
     * Gates reconnectWs: the heartbeat sets it to true just before reconnecting, and a
     * wrong-password or unknown-user reply sets it to false.
     */
    private Boolean _RIsConnect = false;
    /**
     * Built with the looper of the thread constructing the service, the main thread, so heartbeat
     * runs happen there.
     */
    private Handler mHandler = new Handler();//开启心跳检测
    /**
     * A closed client is reconnected in place, and a null client (for example after closeConnect)
     * is rebuilt from scratch. In both cases the runnable reposts itself, so a single post keeps
     * the chain going until removeCallbacks is called.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "心跳包检测websocket连接状态");
            if (null != client) {
                if (client.isClosed()) {
                    setRIsConnect(true);
                    reconnectWs();
                }
            }else {
                Log.d(TAG, "run: 重新初始化连接");
                //如果client已为空，重新初始化连接
                client = null;
                initSocketClient();
            }
            Log.d(TAG, "run: 每隔一定的时间");
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    PowerManager.WakeLock wakeLock;

    public Boolean getRIsConnect() {
        return _RIsConnect;
    }

    public void setRIsConnect(Boolean RIsConnect) {
        _RIsConnect = RIsConnect;
    }
    public String get_LoginName() {
        return _LoginName;
    }

    public void set_LoginName(String LoginName) {
        _LoginName = LoginName;
    }

    public String get_Pssword() {
        return _Pssword;
    }

    public void set_Pssword(String Pssword) {
        _Pssword = Pssword;
    }

    /**
     * 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock()
    {
        if (null == wakeLock)
        {
            PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != wakeLock)
            {
                wakeLock.acquire();
            }
        }
    }

    /**
     * A bound component calls getService and then uses sendMsg or the credential setters directly
     * on this instance.
     */
    public class JWebSocketClientBinder extends Binder {
        public JWebSocketClientService getService() {
            return JWebSocketClientService.this;
        }
    }
    public JWebSocketClientService() {
        Log.d(TAG, "JWebSocketClientService: 进入");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        //发送消息广播接收者
        sendMessageReceiver = new SendMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Send.WebSocket.Message");
        // Not exported, so only this app's broadcasts are delivered; onDestroy unregisters it.
        ContextCompat.registerReceiver(this, sendMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        Log.d(TAG, "onCreate: SendMessageReceiver注册完成========================Send.WebSocket.Message==========");

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system passes a null intent when it restarts a START_STICKY service, so that branch
        // falls back to the stored login.
        if (intent != null) {
            // An intent without UserName keeps whatever credentials the service already holds.
            if(intent.hasExtra("UserName")){
                try {
                    set_LoginName(intent.getStringExtra("UserName"));
                    set_Pssword(intent.getStringExtra("Password"));
                } catch (Exception e) {
                    stopSelf();
                }
            }
        }
        else {
            SharedPreferences pref = getSharedPreferences("LoginInfo", MODE_PRIVATE);
            String state = pref.getString("LoginInfo.state", "NOLogin");
            // Any state other than exactly Login, including the NOLogin default when nothing was
            // stored, stops the service without connecting.
            if (state.equals("Login")) {
                set_LoginName(pref.getString("LoginInfo.UserName", "NOLogin"));
                set_Pssword(pref.getString("LoginInfo.Password", "NOLogin"));
            } else{
                //未登录
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        // 再次启动(再次登录)时先关闭旧连接和旧的心跳检测
        closeConnect();
        mHandler.removeCallbacks(heartBeatRunnable);
        initSocketClient();
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);//开启心跳检测
        // The nested checks reduce to API levels 19 through 24 inclusive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
                    startService(new Intent(this, GrayInnerService.class));
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed; that restart
        // arrives with the null intent handled above.
        return START_STICKY;
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onDestroy() {
        closeConnect();
        if (sendMessageReceiver != null) unregisterReceiver(sendMessageReceiver);
        // Clearing the field after unregistering makes a second onDestroy call skip unregistering.
        sendMessageReceiver = null;
        Log.d(TAG, "onDestroy: 销毁服务");
        super.onDestroy();
    }

    /**
     * 初始化websocket连接
     */

    private void initSocketClient() {
        Log.d(TAG, "initSocketClient: User"+get_LoginName());
        URI uri=null;
        try {
        // ServerInfo.Push (HOST:PORT) 指向推送服务器，未设置时用写定的地址
        String push = getSharedPreferences("ServerInfo", MODE_PRIVATE).getString("ServerInfo.Push", "push.server.example:8888");
        int colon = push.lastIndexOf(':');
        uri = new URI("ws", null,push.substring(0, colon),Integer.parseInt(push.substring(colon + 1)),"/User/"+get_LoginName()+"/"+get_Pssword(),null,null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These callbacks run on the websocket library's own threads, not on the main thread.
        client = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                // Every message is broadcast first, limited to this app's package and ahead of the
                // rejection checks, so listeners also receive the rejection text.
                Intent intent = new Intent();
                intent.setAction("com.servicecallback.content");
                intent.putExtra("message", message);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                    // A wrong-password reply ends the service. The heartbeat is unscheduled and
                    // its Handler dropped so it cannot rebuild the connection. The cleared flag
                    // makes any pending reconnectWs thread skip reconnecting, and the service
                    // stops.
                    if(message.contains("密码错误")) {
                        setRIsConnect(false);
                            mHandler.removeCallbacks(heartBeatRunnable);
                            heartBeatRunnable=null;
                            mHandler=null;
                        closeConnect();
                        client =null;
                        stopSelf();
                        onDestroy();
                    }
                    // Same teardown for the unknown-user reply.
                    if(message.contains("用户不存在")) {
                        setRIsConnect(false);
                            mHandler.removeCallbacks(heartBeatRunnable);
                            heartBeatRunnable=null;
                            mHandler=null;
                        closeConnect();
                        client =null;
                        stopSelf();
                        onDestroy();
                    }
            }

            @Override
            public void onOpen(ServerHandshake handshakedata) {
                super.onOpen(handshakedata);
                Log.d(TAG, "websocket连接成功");
            }

            @Override
            public void onError(Exception ex) {
                Log.d(TAG, "websocket连接错误onError======================" + ex.getMessage());
                // Only timeouts, recognised by timed in the exception text, are reported; the null
                // check covers errors that carry no message.
                if(ex.getMessage() != null && ex.getMessage().contains("timed")){
                    Intent intent = new Intent();
                    intent.setAction("com.servicecallback.content");
                    intent.putExtra("message", "Error1请检查您的网络-是否已链接到外网");
                    sendBroadcast(intent);
                }

            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.d(TAG, "websocket连接错误onClose======================" + code);
                // Sent on every close, whatever the remote flag says.
                Intent intent = new Intent();
                intent.setAction("com.servicecallback.content");
                intent.putExtra("message", "Error2网络已经断开请检查网络！");
                sendBroadcast(intent);
                super.onClose(code, reason, remote);
            }
        };

        client.setConnectionLostTimeout(5000);
        connect();
    }

    /**
     * 连接websocket
     */
    private void connect() {
        // connectBlocking waits for the handshake, so it runs on its own thread to keep the main
        // thread free. A failure is only logged and is left to later heartbeat runs.
        new Thread() {
            @Override
            public void run() {
                try {
                    client.connectBlocking();
                    Log.d(TAG, "run: 链接完成");
                } catch (Exception e) {
                    Log.d(TAG, "run: 链接完成InterruptedException"+ e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public void sendMsg(String msg) {
        // Does nothing when no client exists; SendMessageReceiver also checks isOpen before
        // calling.
        if (null != client) {
            Log.e(TAG, "发送的消息：" + msg);
            client.send(msg);
        }
    }

    /**
     * 断开连接
     */
    private void closeConnect() {
        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "closeConnect: "+e.getMessage());
        } finally {
            // client is nulled in finally even if close throws, so the next heartbeat builds a
            // fresh client instead of reusing this one.
            client = null;
        }
    }

    //发送消息，点亮屏幕
    private void checkLockAndShowNotification(String msg) {
       KeyguardManager km=(KeyguardManager) this
                .getSystemService(Context.KEYGUARD_SERVICE);
       if(km.inKeyguardRestrictedInputMode()) {
           PowerManager pm=(PowerManager) this.getSystemService(Context.POWER_SERVICE);
           if(!pm.isScreenOn())  {
               PowerManager.WakeLock wl=pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                               | PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                   ,"bright");
               wl.acquire();
               wl.release();
           }
           sendNotification(msg);
       }
       else {
           sendNotification(msg);
       }
    }

    /**
     * 停止心跳检测并在需要时重连websocket
     */
    private void reconnectWs() {
        // Clears any pending heartbeat run. When called from the heartbeat itself, the runnable
        // reposts itself right afterwards, so the chain continues.
        mHandler.removeCallbacks(heartBeatRunnable);
        new Thread() {
            @Override
            public void run() {
                if (getRIsConnect()) {
                    try {
                        Log.e(TAG, "开启重连");
                        // Reuses this client's URI and callbacks, and blocks this background
                        // thread until the handshake finishes.
                        client.reconnectBlocking();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "run: reconnectWs" + getRIsConnect().toString());
                }
            }
        }.start();
    }

    public class SendMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action must match and the payload is read from Send.TCP.WST. A message that
            // arrives while the socket is not open is dropped, not queued.
            if ("Send.WebSocket.Message".equals(intent.getAction())) {
                String msg = intent.getStringExtra("Send.TCP.WST");
                if (null != client) {
                    if (client.isOpen()) {
                        sendMsg(msg);
                        Log.d(TAG, "onReceive: msg===============Send.TCP.WST=======vaues================" + msg);
                    }
                }
            }
        }
    }

    private SendMessageReceiver sendMessageReceiver;

    @SuppressLint("NewApi")
    private void sendNotification(String message) {
    }

}
