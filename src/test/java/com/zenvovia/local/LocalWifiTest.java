/*
 * Follows the local Wi-Fi path. LoginActivity's local button starts TcpService and opens
 * MainSimpleActivity in "local" mode, and the service connects to a DeviceStandIn whose address is
 * committed under "ServerInfo.Device". A binary frame from the device must reach the dashboard and
 * the collected readings, while a frame with a wrong first byte must be ignored. Dashboard and
 * detail-screen buttons must send their wstp commands to the device. When the device hangs up, the
 * app must close its end.
 */
package com.zenvovia.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenvovia.R;
import com.zenvovia.Readings;
import com.zenvovia.Wait;
import com.zenvovia.netmsg.TcpService;
import com.zenvovia.smallactivity.LoginActivity;
import com.zenvovia.smallactivity.MainSimpleActivity;
import com.zenvovia.smallactivity.MonitoringItems;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class LocalWifiTest {

    @Test
    public void localButtonShowsDeviceFramesAndCommandsReachTheDevice() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn()) {
            Application app = RuntimeEnvironment.getApplication();
            // The address is committed before login, so the service started by the local button
            // connects to this device.
            app.getSharedPreferences("ServerInfo", 0).edit().putString("ServerInfo.Device", device.address()).commit();
            // The list is read only after the main looper has been idled; its last element holds
            // the newest reading's JSON.
            List<String> readings = Readings.collect(app);

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.LocalBtn).performClick();
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(TcpService.class.getName(), service.getComponent().getClassName());
            // Robolectric records startService without running the service, so the test builds it
            // from the recorded intent and delivers the start command itself.
            Robolectric.buildService(TcpService.class, service).create().startCommand(0, 1);
            Intent dashboard = shadowOf(login).getNextStartedActivity();
            assertEquals(MainSimpleActivity.class.getName(), dashboard.getComponent().getClassName());
            assertEquals("local", dashboard.getStringExtra("IsLocal"));
            MainSimpleActivity main = Robolectric.buildActivity(MainSimpleActivity.class, dashboard).setup().get();

            // The frame is sent only once the app has connected, because anything sent earlier
            // would have no reader.
            Wait.until(device::connected);
            // values of its own: a reading cached by an earlier test is redrawn when the dashboard opens
            // anion 160 with unit flag 2 is 16000; ID bytes of 0x80 and above; UV 1*256+5 and radiation 300 follow PM10 (43-44)
            byte[] frame = DeviceStandIn.frame(0x8090A0, 26.7f, 48.3f, 160, 2, 0.05f, 0, 41.5f, 50f);
            frame[32] = 1;
            frame[33] = 5;
            frame[45] = 1;
            frame[46] = 44;
            device.send(frame);
            // The temperature appearing is the sign that the frame was parsed. PM2.5 of 41.5 is
            // then expected as "41", with the fraction dropped.
            Wait.until(() -> "26.7".equals(text(main, R.id.View_Temperature)));
            assertEquals("48.3", text(main, R.id.Humidity_View));
            assertEquals("41", text(main, R.id.Pm25_View));
            assertEquals("16000", text(main, R.id.tv_fulizhi));
            JSONObject reading = new JSONObject(lastReading(readings));
            assertEquals(0x8090A0, reading.getLong("DeviceDataID"));
            assertEquals(261, reading.getDouble("UltravioletRays"), 0);
            assertEquals(300, reading.getDouble("Radiation"), 0);
            assertEquals(41.5, reading.getDouble("Pm25"), 0.001);

            byte[] wrongHeader = DeviceStandIn.frame(1, 11.1f, 22.2f, 150, 2, 0.05f, 0, 99f, 50f);
            // Only the first byte differs, so the frame must be refused by the header check alone.
            // The sleep and idle give it time to arrive before the old temperature is checked.
            wrongHeader[0] = 'X';
            device.send(wrongHeader);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("26.7", text(main, R.id.View_Temperature));

            main.onResetData(null);
            main.onCorrectingTime(null);
            main.onEnableAPBtn(null);
            Intent detail = new Intent(app, MonitoringItems.class).putExtra("IsLocal", "local").putExtra("ViewType", "Anion");
            Robolectric.buildActivity(MonitoringItems.class, detail).setup().get().onSwitchBtn(null);
            Calendar now = Calendar.getInstance();
            // The date command uses a two-digit year and an unpadded month and day, so March 5,
            // 2024 gives wstp02:"24.3.5.
            String date = "wstp02:\"" + (now.get(Calendar.YEAR) % 100) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.DAY_OF_MONTH) + ".";
            // The switch button on the detail screen acts last, so the test waits for its command
            // and then checks the earlier ones. Its command ends in \r\n, while the others end in
            // \n.
            Wait.until(() -> received(device).contains("wstp35:\"001\"\r\n"));
            String sent = received(device);
            assertTrue(sent, sent.contains("wstp05:\"1\"\n"));
            assertTrue(sent, sent.contains(date));
            assertTrue(sent, sent.contains("wstp41:\"1\"\n"));

            // the device hangs up: the app stops reading and closes its end
            device.hangUp();
            Wait.until(device::closedByApp);
        }
    }

    /**
     * Idling first lets queued broadcasts reach the list before its newest element is read.
     */
    private static String lastReading(List<String> readings) {
        shadowOf(Looper.getMainLooper()).idle();
        return readings.get(readings.size() - 1);
    }

    /**
     * Decodes everything the device has received so far as ASCII text, so the commands can be
     * searched as strings.
     */
    private static String received(DeviceStandIn device) {
        return new String(device.received(), StandardCharsets.US_ASCII);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
