/*
 * Offers three ways in: an account login that saves the credentials and starts
 * JWebSocketClientService, a local WiFi mode that starts TcpService and opens a dashboard at once,
 * and a Bluetooth scan that fills a list. The account and Bluetooth paths finish later. The
 * services report back through the com.servicecallback.content broadcast, which
 * ZenvoViaMessageReceiver turns into navigation or a toast. The receiver lives from onCreate to
 * onDestroy.
 */
package com.zenvovia.smallactivity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zenvovia.R;
import com.zenvovia.SmallApplication;
import com.zenvovia.customtextview.BleDeviceListAdapter;
import com.zenvovia.netmsg.JWebSocketClientService;
import com.zenvovia.netmsg.TcpService;
import com.zenvovia.netmsg.bean.Device;
import com.zenvovia.netmsg.bean.User;

import java.util.List;

/**
 * 登录:账户(推送服务器)、本地WiFi、蓝牙三种方式
 */
public class LoginActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    private EditText UserLoginNameText;
    private EditText LoginPasswordText;
    private BleDeviceListAdapter bleDeviceListAdapter;
    private ZenvoViaMessageReceiver zenvoViaMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        UserLoginNameText = findViewById(R.id.UserLoginName);
        LoginPasswordText = findViewById(R.id.LoginPassword);

        zenvoViaMessageReceiver = new ZenvoViaMessageReceiver();
        // Not exported, so only broadcasts from inside the app reach it; it stays registered until
        // onDestroy, so replies that arrive while the screen is in the background are still
        // handled.
        ContextCompat.registerReceiver(this, zenvoViaMessageReceiver, new IntentFilter("com.servicecallback.content"), ContextCompat.RECEIVER_NOT_EXPORTED);

        bleDeviceListAdapter = new BleDeviceListAdapter(this);
        bleDeviceListAdapter.zenvoViaMessageReceiver = zenvoViaMessageReceiver;
        ((ListView) findViewById(R.id.BleDeviceList)).setAdapter(bleDeviceListAdapter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so each activity instance removes exactly the
        // receiver it added.
        unregisterReceiver(zenvoViaMessageReceiver);
        super.onDestroy();
    }

    /**
     * 账户登录:保存登录信息，启动推送服务
     */
    public void OnLoginBtn(View view) {
        String userName = UserLoginNameText.getText().toString();
        String password = LoginPasswordText.getText().toString();
        SharedPreferences.Editor editor = getSharedPreferences("LoginInfo", MODE_PRIVATE).edit();
        editor.putString("LoginInfo.state", "Login");
        editor.putString("LoginInfo.UserName", userName);
        editor.putString("LoginInfo.Password", password);
        // commit() writes synchronously, so the saved state is stored before the service starts;
        // AccountTest reads LoginInfo.state back as Login right after login.
        editor.commit();
        SmallApplication.set_IsLocal("Net");
        Intent intent = new Intent(this, JWebSocketClientService.class);
        intent.putExtra("UserName", userName);
        intent.putExtra("Password", password);
        // Nothing navigates here: the dashboard opens only when the service's success broadcast
        // reaches the receiver. If the service is already running, Android delivers this intent to
        // its onStartCommand instead of creating it again.
        startService(intent);
    }

    /**
     * 本地WiFi:连接设备的TCP服务
     */
    public void OnLocalBtn(View view) {
        SmallApplication.set_IsLocal("local");
        SmallApplication.ThisWifiSSID = SmallApplication.getWifiSSID();
        startService(new Intent(this, TcpService.class));
        // The dashboard opens at once, without waiting for the TCP connection.
        openDashboard("local");
    }

    /**
     * 扫描蓝牙设备，列表随扫描结果刷新
     */
    public void OnScanBle(View view) {
        // 扫描前需要蓝牙(Android 12 起)或定位权限，授权后再点一次扫描
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // One missing permission is enough to request the whole set with request code 1 and return
        // without scanning.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
                return;
            }
        }
        // The rows come from the adapter, so notifyDataSetChanged makes the list ask it for them
        // again whenever scan runs this Runnable; BleTest shows a device reported twice still
        // gives one row.
        SmallApplication.bleManager.scan(new Runnable() {
            @Override
            public void run() {
                bleDeviceListAdapter.notifyDataSetChanged();
            }
        });
    }

    public void OnGoRegister(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    /**
     * 打开上次选择的主界面(IsMainSimple.Show 为 False 时是 MainSmallActivity)
     */
    private void openDashboard(String isLocal) {
        SharedPreferences preferences = getSharedPreferences("IsMainSimple", MODE_PRIVATE);
        // Only the exact text False picks MainSmallActivity; a missing key defaults to True, so a
        // first login opens MainSimpleActivity, and any other stored value does too.
        boolean small = "False".equals(preferences.getString("IsMainSimple.Show", "True"));
        Intent intent = new Intent(this, small ? MainSmallActivity.class : MainSimpleActivity.class);
        intent.putExtra("IsLocal", isLocal);
        startActivity(intent);
        // finish() takes the login screen off the back stack, so Back from the dashboard does not
        // return here.
        finish();
    }

    /**
     * 接收服务的登录结果与错误信息
     */
    public class ZenvoViaMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // The checks are substring matches tried in order, so the first that fits wins and a
            // message matching none is ignored; every sender must set the message extra, since
            // contains is called on it directly.
            if (message.contains("登陆成功-Ble本地")) {
                SmallApplication.set_IsLocal("local");
                Intent bleIntent = new Intent(LoginActivity.this, MainSimpleBleActivity.class);
                bleIntent.putExtra("IsLocal", "local");
                startActivity(bleIntent);
                // BLE success always opens MainSimpleBleActivity, whatever dashboard was chosen
                // last.
                finish();
            } else if (message.contains("\"Result\":\"Success\"")) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                // A success reply must be a whole JSON object that also carries User, Devices and
                // SessionID.
                JsonObject result = JsonParser.parseString(message).getAsJsonObject();
                SmallApplication.set_User(gson.fromJson(result.get("User"), User.class));
                // The TypeToken keeps the element type List<Device>, which erasure would otherwise
                // lose, leaving Gson to build maps instead of Device objects.
                List<Device> devices = gson.fromJson(result.get("Devices"), new TypeToken<List<Device>>() {}.getType());
                SmallApplication.set_Devices(devices);
                SmallApplication.tnToken = result.get("SessionID").getAsString();
                openDashboard("Net");
            } else if (message.contains("密码错误")) {
                Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_LONG).show();
            } else if (message.contains("用户不存在")) {
                Toast.makeText(LoginActivity.this, "用户不存在", Toast.LENGTH_LONG).show();
            } else if (message.startsWith("Error1") || message.startsWith("Error2")) {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
