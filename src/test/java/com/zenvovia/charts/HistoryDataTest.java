/*
 * Runs HistoryDataActivity end to end against a CloudStandIn whose API address is committed to the
 * "ServerInfo" preferences, so the activity's history query reaches it. The test uploads three
 * readings for device 7. It then picks an interval, picks a date range through AlertSelectDate,
 * and ticks indicators in list dialogs. Once the chart fills, it checks one line per ticked
 * indicator with per-day averages. A range with no readings must raise the zero-rows toast, and a
 * fresh activity that never picked an interval must plot every reading as its own point.
 * SmallApplication's device list is static state shared across tests, so tearDown empties it.
 */
package com.zenvovia.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.DatePicker;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.zenvovia.R;
import com.zenvovia.Wait;
import com.zenvovia.SmallApplication;
import com.zenvovia.netmsg.bean.Device;
import com.zenvovia.smallactivity.AlertSelectDate;
import com.zenvovia.smallactivity.HistoryDataActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;

/**
 * Job 9: dates picked in AlertSelectDate, the interval and the ticked indicators go into the
 * history query to the cloud stand-in, and the averaged rows give one chart line per indicator.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryDataTest {

    /**
     * Runs after every test, because the device list set below lives in SmallApplication and would
     * otherwise carry device 7 into later tests in the same process.
     */
    @After
    public void tearDown() {
        SmallApplication.set_Devices(new ArrayList<Device>());
    }

    @Test
    public void pickedDatesAndIndicatorsGiveOneAveragedLinePerIndicator() throws Exception {
        try (CloudStandIn cloud = new CloudStandIn()) {
            // The activity takes the cloud address from this key when it queries, so the value
            // must be committed before the activity is built; commit() writes synchronously,
            // unlike apply().
            RuntimeEnvironment.getApplication().getSharedPreferences("ServerInfo", Context.MODE_PRIVATE).edit()
                    .putString("ServerInfo.Api", cloud.apiAddress()).commit();
            // Two readings fall on March 1 and one on March 2, so daily averages give anion
            // (1000+1400)/2 = 1200 and 1300, and temperature (21+22)/2 = 21.5 and 22.5.
            cloud.upload(reading("2024-03-01 10:00:00", 1000, 21));
            cloud.upload(reading("2024-03-01 11:00:00", 1400, 22));
            cloud.upload(reading("2024-03-02 10:00:00", 1300, 22.5f));
            Device device = new Device();
            device.setDeviceID(7L);
            // A mutable list holding device 7 is set before the activity is built; 7 matches the
            // DeviceDataID written by reading().
            SmallApplication.set_Devices(new ArrayList<>(Collections.singletonList(device)));
            HistoryDataActivity history = Robolectric.buildActivity(HistoryDataActivity.class).setup().get();

            // Item 3 of the interval dialog is ticked and confirmed; the averages asserted below
            // hold only when rows are grouped by day.
            history.OnSelect_Type(null);
            AlertDialog type = (AlertDialog) ShadowDialog.getLatestDialog();
            type.getListView().performItemClick(null, 3, 3); // 天
            type.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // DatePicker months are zero-based, so 2 is March and the range runs from March 1 to
            // March 3, covering all three uploads.
            pickDates(history, 2024, 2, 1, 2024, 2, 3);
            history.OnSelect_Action(null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView list = dialog.getListView();
            // Temperature is ticked before anion, yet anion is expected as dataset 0, so the order
            // of lines does not follow the order of clicks.
            list.performItemClick(null, 1, 1); // 温度
            list.performItemClick(null, 0, 0); // 负氧离子
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            LineChart chart = history.findViewById(R.id.lineChartViews_history);
            // The chart is filled only after the cloud has answered, so the test waits for line
            // data instead of asserting at once.
            Wait.until(() -> chart.getLineData() != null);
            LineData data = chart.getLineData();
            assertEquals(2, data.getDataSetCount());
            LineDataSet anion = data.getDataSetByIndex(0), temperature = data.getDataSetByIndex(1);
            assertEquals("负氧离子", anion.getLabel());
            assertEquals(Color.MAGENTA, anion.getColor());
            assertEquals(1200f, anion.getEntryForIndex(0).getY(), 0.01f);
            assertEquals(1300f, anion.getEntryForIndex(1).getY(), 0.01f);
            assertEquals("温度", temperature.getLabel());
            assertEquals(Color.DKGRAY, temperature.getColor());
            assertEquals(21.5f, temperature.getEntryForIndex(0).getY(), 0.01f);

            // Month 4 is May, and no readings were uploaded for that range, so the query returns
            // no rows.
            pickDates(history, 2024, 4, 1, 2024, 4, 2);
            history.OnSelect_Action(null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            String notice = "抱歉您的查询,共返回:0条数据";
            Wait.until(() -> ShadowToast.showedToast(notice));
            assertTrue(ShadowToast.showedToast(notice));

            // the interval never picked: by the minute
            HistoryDataActivity byMinute = Robolectric.buildActivity(HistoryDataActivity.class).setup().get();
            // No interval is picked here, so each of the three readings becomes its own entry,
            // unlike the two daily points above.
            pickDates(byMinute, 2024, 2, 1, 2024, 2, 3);
            byMinute.OnSelect_Action(null);
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getListView().performItemClick(null, 0, 0); // 负氧离子
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            LineChart minuteChart = byMinute.findViewById(R.id.lineChartViews_history);
            Wait.until(() -> minuteChart.getLineData() != null);
            assertEquals(3, minuteChart.getLineData().getDataSetByIndex(0).getEntryCount());
        }
    }

    /**
     * Performs the date round trip by hand, because Robolectric records a started activity but
     * does not run it. OnSelect_Date starts AlertSelectDate for a result, and the test builds that
     * activity from the recorded intent, sets both pickers and confirms. The resulting code and
     * intent are then handed back to the history activity.
     */
    private static void pickDates(HistoryDataActivity history, int y1, int m1, int d1, int y2, int m2, int d2) {
        history.OnSelect_Date(null);
        Intent pick = shadowOf(history).getNextStartedActivityForResult().intent;
        AlertSelectDate alert = Robolectric.buildActivity(AlertSelectDate.class, pick).setup().get();
        ((DatePicker) alert.findViewById(R.id.StartDate_Picker)).updateDate(y1, m1, d1);
        ((DatePicker) alert.findViewById(R.id.EndDate_Picker)).updateDate(y2, m2, d2);
        alert.OnSelectDateOk(null);
        // The picker must finish itself on OK, otherwise its result would never be delivered on a
        // device.
        assertTrue(alert.isFinishing());
        shadowOf(history).receiveResult(pick, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
    }

    /**
     * Produces one upload body for device 7; the floats go through Float.toString, so an anion of
     * 1000 is written as 1000.0.
     */
    private static String reading(String time, float anion, float temperature) {
        return "{\"DeviceDataID\":7,\"DeviceDataDateTime\":\"" + time + "\",\"Anion\":" + anion + ",\"Temperature\":" + temperature + "}";
    }
}
