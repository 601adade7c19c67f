/*
 * Drives the account flows end to end against a CloudStandIn server. Each test gets a fresh server
 * and the li account with device 70026. It logs in through the real LoginActivity and
 * JWebSocketClientService, then builds the dashboard from the intent the login screen started.
 * Pushed readings are watched through the readings list, and commands, toasts and device counts
 * are checked after each step. startLogin stores the service it built in the service field, login
 * waits for the started dashboard, and devicesAtLogin logs li in again to read the server's
 * current device list.
 */
package com.zenvovia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvovia.R;
import com.zenvovia.Readings;
import com.zenvovia.Wait;
import com.zenvovia.SmallApplication;
import com.zenvovia.netmsg.JWebSocketClientService;
import com.zenvovia.netmsg.bean.Device;
import com.zenvovia.smallactivity.HistoryDataActivity;
import com.zenvovia.smallactivity.LoginActivity;
import com.zenvovia.smallactivity.MainSimpleActivity;
import com.zenvovia.smallactivity.MainSmallActivity;
import com.zenvovia.smallactivity.RegisterActivity;
import com.zenvovia.smallactivity.SettingActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;

/**
 * Account jobs from the login screen against the cloud stand-in: log in, wrong password and
 * unknown name, device commands, add a device, device settings, an account with no device.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private CloudStandIn cloud;
    private Application app;
    /**
     * Messages the app broadcasts, collected from setUp on so that no reading is missed.
     */
    private List<String> readings;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStandIn();
        app = RuntimeEnvironment.getApplication();
        readings = Readings.collect(app);
        app.getSharedPreferences("ServerInfo", 0).edit()
                .putString("ServerInfo.Api", cloud.apiAddress())
                .putString("ServerInfo.Push", cloud.pushAddress()).commit();
        // The account is registered directly over HTTP, so every test starts with li, password pw
        // and device 70026 on the server.
        post("/api/ApiRegister/Register", "{\"UserLoginName\":\"li\",\"UserLoginPassword\":\"pw\",\"UserName\":\"Li\",\"UserPhone\":\"123\",\"DeviceID\":\"70026\"}");
    }

    @After
    public void tearDown() {
        // Closing the server between tests keeps one test's accounts and connections out of the
        // next.
        cloud.close();
    }

    @Test
    public void loginOpensTheDashboardOnTheUsersDeviceAndCommandsReachTheServer() throws Exception {
        Intent dashboard = login("li", "pw");
        assertEquals(MainSimpleActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("Net", dashboard.getStringExtra("IsLocal"));
        assertEquals("Net", SmallApplication.get_IsLocal());
        assertTrue(SmallApplication.tnToken.length() > 0);
        assertEquals("Login", app.getSharedPreferences("LoginInfo", 0).getString("LoginInfo.state", ""));
        MainSimpleActivity main = Robolectric.buildActivity(MainSimpleActivity.class, dashboard).setup().get();
        // The title names the device from the login reply's device list.
        assertEquals("监测设备：70026", ((TextView) main.findViewById(R.id.topTitle)).getText().toString());

        cloud.upload("{\"DeviceDataID\":70026,\"DeviceDataDateTime\":\"2026-12-16 08:00:00\",\"Temperature\":21.5,\"Humidity\":40,"
                + "\"Anion\":1800,\"Rainfall\":0.05,\"Pm25\":12,\"Pm10\":20,\"TVOC\":0.1,\"CarbonDioxide\":400}");
        // The reading travels from the server over the push connection; the wait ends once the
        // dashboard shows its temperature 21.5.
        Wait.until(() -> "21.5".equals(((TextView) main.findViewById(R.id.View_Temperature)).getText().toString()));

        main.onResetData(null);
        main.onCorrectingTime(null);
        // Commands reach the server in call order: reset data sends command 4 and time correction
        // sends command 2, both for device 70026.
        Wait.until(() -> cloud.commands().size() == 2);
        assertTrue(cloud.commands().get(0), cloud.commands().get(0).matches(".*\"SendDeviceID\":70026.*\"SendDeviceCommandID\":4.*"));
        assertTrue(cloud.commands().get(1), cloud.commands().get(1).matches(".*\"SendDeviceID\":70026.*\"SendDeviceCommandID\":2.*"));
    }

    @Test
    public void loginOpensTheDashboardChosenLast() throws Exception {
        // Stored before login, so openDashboard sees False and picks MainSmallActivity.
        app.getSharedPreferences("IsMainSimple", 0).edit().putString("IsMainSimple.Show", "False").commit();
        assertEquals(MainSmallActivity.class.getName(), login("li", "pw").getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndUnknownNameAreReported() throws Exception {
        // Each row gives a name, a password and the toast the service's error reply should
        // produce.
        for (String[] attempt : new String[][] {{"li", "bad", "密码错误"}, {"nobody", "pw", "用户不存在"}}) {
            LoginActivity login = startLogin(attempt[0], attempt[1]);
            Wait.until(() -> shownToast(attempt[2]));
            // service is the instance startLogin built for this attempt; after an error reply it
            // stops itself.
            Wait.until(() -> shadowOf(service).isStoppedBySelf());
            // the heartbeat posted at the start must not run after the service gave up
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            // No dashboard was started for a failed attempt.
            assertEquals(null, shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void addedDeviceAndDeviceSettingsComeBackAtTheNextLogin() throws Exception {
        MainSimpleActivity main = Robolectric.buildActivity(MainSimpleActivity.class, login("li", "pw")).setup().get();
        addDevice(main, "70027");
        // A fresh login reads the server's list, which now holds 70026 and 70027.
        assertEquals(2, devicesAtLogin());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.DeviceListView);
        // getView builds the row directly, with no layout pass, so its buttons work without the
        // list being drawn.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        long renamed = SmallApplication.get_Devices().get(0).getDeviceID();
        ((EditText) row.findViewById(R.id.fill_NewDevice_text)).setText("客厅");
        ((EditText) row.findViewById(R.id.payNumber)).setText("30");
        // Saves the new name 客厅 and the show time 30 for the first device.
        row.findViewById(R.id.ListVieew_UpdateBtn).performClick();
        ViewGroup second = (ViewGroup) list.getAdapter().getView(1, null, list);
        long deleted = SmallApplication.get_Devices().get(1).getDeviceID();
        second.findViewById(R.id.ListVieew_DeleteBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is a fixed pause rather than a condition, because the update and delete requests
        // answer on other threads.
        Thread.sleep(500);

        // The next login must return only the renamed device, with both edits kept and the deleted
        // device gone.
        assertEquals(1, devicesAtLogin());
        Device device = SmallApplication.get_Devices().get(0);
        assertEquals(renamed, device.getDeviceID().longValue());
        assertTrue(renamed != deleted);
        assertEquals("客厅", device.getDeviceName());
        assertEquals(30, device.get_DeviceLoopShowTime());
    }

    @Test
    public void accountWithNoDeviceAddsOneAndItsReadingKeepsTheDashboardsUp() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        for (int field : new int[] {R.id.UserLoginName, R.id.LoginPassword, R.id.UserName, R.id.UserPhone}) {
            ((EditText) register.findViewById(field)).setText("wu");
        }
        // wu is registered through the real screen, with every field set to wu and no device.
        register.findViewById(R.id.RegisterBtn).performClick();
        Wait.until(() -> shownToast("注册成功请使用账户,密码登录"));
        MainSimpleActivity main = Robolectric.buildActivity(MainSimpleActivity.class, login("wu", "wu")).setup().get();
        assertEquals(0, SmallApplication.get_Devices().size());
        main.OnShowHistoryDate(null);
        // With no device, the history screen's query asks the user to choose an indicator instead
        // of failing.
        Robolectric.buildActivity(HistoryDataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().OnSelect_DataBtn(null);
        assertTrue(shownToast("请您选择响应指标查询"));

        addDevice(main, "70028");
        // A reading with only temperature and anion must still be stored and shown.
        cloud.upload("{\"DeviceDataID\":70028,\"Temperature\":23.5,\"Anion\":900}");
        Wait.until(() -> SmallApplication.upDeviceData != null && SmallApplication.upDeviceData.getDeviceDataID() == 70028);
        // Building MainSmallActivity while this partial reading is stored is itself the check:
        // setup must not throw.
        Robolectric.buildActivity(MainSmallActivity.class, new Intent().putExtra("IsLocal", "Net")).setup();

        app.getSharedPreferences("IsMainSimple", 0).edit().putString("IsMainSimple.Show", "False").commit();
        MainSmallActivity small = Robolectric.buildActivity(MainSmallActivity.class, login("wu", "wu")).setup().get();
        assertTrue(((TextView) small.findViewById(R.id.topTitle)).getText().toString().endsWith("70028"));
        // The small dashboard shows the stored reading's 23.5 right after login.
        assertEquals("23.5", ((TextView) small.findViewById(R.id.View_Temperature)).getText().toString());
    }

    @Test
    public void loginAgainWhileThePushServiceRunsUsesTheNewAccountOnOneConnection() throws Exception {
        post("/api/ApiRegister/Register", "{\"UserLoginName\":\"wu\",\"UserLoginPassword\":\"wu\",\"UserName\":\"Wu\",\"UserPhone\":\"456\",\"DeviceID\":\"70029\"}");
        login("li", "pw");
        // the app is opened again while the push service still runs, so Android hands the next login to it
        LoginActivity again = startLogin("wu", "wu", service);
        Wait.until(() -> shadowOf(again).peekNextStartedActivity() != null);
        // The device list now comes from wu's login.
        assertEquals(70029L, SmallApplication.get_Devices().get(0).getDeviceID().longValue());

        // li's connection was closed: a reading of li's device no longer reaches the app
        cloud.upload("{\"DeviceDataID\":70026,\"Temperature\":19.5,\"Anion\":900}");
        cloud.upload("{\"DeviceDataID\":70029,\"Temperature\":23.5,\"Anion\":900}");
        Wait.until(() -> pushed(70029));
        // The extra 300 ms gives a 70026 reading, if one were still pushed, time to arrive before
        // the check.
        Thread.sleep(300);
        assertFalse(pushed(70026));
    }

    @Test
    public void stickyRestartWithoutALoginStopsWithoutConnecting() throws Exception {
        JWebSocketClientService restarted = Robolectric.buildService(JWebSocketClientService.class).create().get();
        restarted.onStartCommand(null, 0, 1); // Android restarts a sticky service with no intent
        assertTrue(shadowOf(restarted).isStoppedBySelf());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // No broadcast was sent, even after time for a connection to answer.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    /**
     * The push service built by the last startLogin call that had no running service; tests read
     * it to check that the service stopped, or to pass it a new login.
     */
    private JWebSocketClientService service;

    private LoginActivity startLogin(String name, String password) throws Exception {
        return startLogin(name, password, null);
    }

    /** running: the push service still running from an earlier login, which gets the new start. */
    private LoginActivity startLogin(String name, String password, JWebSocketClientService running) throws Exception {
        // earlier login screens are finished but never destroyed here, so drop what they started
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.UserLoginName)).setText(name);
        ((EditText) login.findViewById(R.id.LoginPassword)).setText(password);
        login.findViewById(R.id.LoginBtn).performClick();
        // The shadow application records the startService call made by the login button.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(name, started.getStringExtra("UserName"));
        if (running != null) {
            running.onStartCommand(started, 0, 2);
        } else {
            // create() then startCommand(0, 1) runs the service as Android would for a first
            // start, on the test thread.
            service = Robolectric.buildService(JWebSocketClientService.class, started).create().startCommand(0, 1).get();
        }
        return login;
    }

    private Intent login(String name, String password) throws Exception {
        LoginActivity login = startLogin(name, password);
        // peek leaves the intent queued, so the following get returns the same one.
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** 配置 > 添加设备 on the dashboard, then waits for the server's answer. */
    private static void addDevice(MainSimpleActivity main, String deviceId) throws Exception {
        // Clearing toasts first means the wait below ends on the server's answer, not on an older
        // toast.
        ShadowToast.reset();
        main.OnAddDevice(null);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText(deviceId);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
    }

    private int devicesAtLogin() throws Exception {
        login("li", "pw");
        return SmallApplication.get_Devices().size();
    }

    /** Whether the push service broadcast a reading of this device. */
    private boolean pushed(long deviceId) {
        shadowOf(Looper.getMainLooper()).idle();
        for (String message : readings) {
            // String.valueOf turns a null message into the text null instead of failing; the match
            // is on the raw JSON key and number, for example "DeviceDataID":70029.
            if (String.valueOf(message).contains("\"DeviceDataID\":" + deviceId)) return true;
        }
        return false;
    }

    private static boolean shownToast(String text) {
        // True if the text appeared in any toast since the last ShadowToast.reset.
        return ShadowToast.showedToast(text);
    }

    private void post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(cloud.apiAddress() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream sends the request and throws on an HTTP error status, so a failed
        // registration fails the test.
        assertNotNull(connection.getInputStream());
    }

}
