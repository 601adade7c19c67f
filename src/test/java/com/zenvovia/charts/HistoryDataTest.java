package com.zenvovia.charts;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.zenvovia.R;
import com.zenvovia.SmallApplication;
import com.zenvovia.netmsg.VolleySingleton;
import com.zenvovia.netmsg.bean.Device;
import com.zenvovia.smallactivity.AlertSelectDate;
import com.zenvovia.smallactivity.HistoryDataActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 9: dates picked in AlertSelectDate and ticked indicators go into the history query, and the
 * rows that come back give one chart line per indicator. The history API is played by a socket
 * that takes one request and answers two rows.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryDataTest {

    @After
    public void tearDown() {
        SmallApplication.set_Devices(new ArrayList<Device>());
    }

    @Test
    public void pickedDatesAndIndicatorsGiveOneLinePerIndicator() throws Exception {
        try (ServerSocket api = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            api.setSoTimeout(10000);
            // VolleySingleton outlives the test's application and would read ServerInfo from an
            // earlier test's one (and so reach the written address); build it anew here.
            Field volley = VolleySingleton.class.getDeclaredField("instance");
            volley.setAccessible(true);
            volley.set(null, null);
            RuntimeEnvironment.getApplication().getSharedPreferences("ServerInfo", Context.MODE_PRIVATE).edit()
                    .putString("ServerInfo.Api", "http://127.0.0.1:" + api.getLocalPort()).commit();
            Device device = new Device();
            device.setDeviceID(7L);
            SmallApplication.set_Devices(new ArrayList<>(Collections.singletonList(device)));
            HistoryDataActivity history = Robolectric.buildActivity(HistoryDataActivity.class).setup().get();

            history.OnSelect_Date(null);
            Intent pick = shadowOf(history).getNextStartedActivityForResult().intent;
            AlertSelectDate alert = Robolectric.buildActivity(AlertSelectDate.class, pick).setup().get();
            ((DatePicker) alert.findViewById(R.id.StartDate_Picker)).updateDate(2024, 2, 1);
            ((DatePicker) alert.findViewById(R.id.EndDate_Picker)).updateDate(2024, 2, 3);
            alert.OnSelectDateOk(null);
            assertTrue(alert.isFinishing());
            shadowOf(history).receiveResult(pick, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());

            history.OnSelect_Action(null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView list = dialog.getListView();
            list.performItemClick(null, 1, 1); // 温度
            list.performItemClick(null, 0, 0); // 负氧离子
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            try (Socket s = api.accept()) {
                InputStream in = s.getInputStream();
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                while (!head.toString("UTF-8").endsWith("\r\n\r\n")) head.write(in.read());
                Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head.toString("UTF-8"));
                assertTrue(length.find());
                String body = new String(in.readNBytes(Integer.parseInt(length.group(1))), UTF_8);
                assertTrue(head.toString("UTF-8"), head.toString("UTF-8").startsWith("POST /api/History/SearchHistory "));
                assertTrue(body, body.contains("\"StartTime\":\"2024-03-01\"") && body.contains("\"EndTime\":\"2024-03-03\"")
                        && body.contains("\"DeviceID\":\"7\""));
                byte[] rows = ("[{\"deviceDataID\":1,\"deviceID\":7,\"deviceDataDateTime\":\"2024-03-01 10:00:00\",\"anion\":1200,\"temperature\":21.5},"
                        + "{\"deviceDataID\":2,\"deviceID\":7,\"deviceDataDateTime\":\"2024-03-02 10:00:00\",\"anion\":1300,\"temperature\":22.5}]").getBytes(UTF_8);
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + rows.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
                s.getOutputStream().write(rows);
                s.getOutputStream().flush();

                LineChart chart = history.findViewById(R.id.lineChartViews_history);
                for (int i = 0; i < 100 && chart.getLineData() == null; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                LineData data = chart.getLineData();
                assertEquals(2, data.getDataSetCount());
                LineDataSet anion = data.getDataSetByIndex(0), temperature = data.getDataSetByIndex(1);
                assertEquals("负氧离子", anion.getLabel());
                assertEquals(Color.MAGENTA, anion.getColor());
                assertEquals(1300f, anion.getEntryForIndex(1).getY(), 0f);
                assertEquals("温度", temperature.getLabel());
                assertEquals(Color.DKGRAY, temperature.getColor());
                assertEquals(21.5f, temperature.getEntryForIndex(0).getY(), 0f);
            }
        }
    }
}
