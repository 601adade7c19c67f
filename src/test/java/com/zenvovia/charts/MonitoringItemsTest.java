/*
 * Checks MonitoringItems in "Net" mode, where readings arrive as broadcasts on
 * "com.servicecallback.content" carrying DeviceData JSON in the "message" extra. Each test starts
 * the activity with a ViewType, pushes readings, and idles the main looper so the receiver has run
 * before anything is asserted. The tests cover the number box and status bands, the chart that
 * gains one entry per reading and its touch marker, the background each ViewType picks, and a
 * renamed subtitle that must survive a restart.
 */
package com.zenvovia.charts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.zenvovia.R;
import com.zenvovia.smallactivity.MonitoringItems;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the detail screen fed by the push server's readings (IsLocal "Net"), on a landscape screen as it is laid out for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MonitoringItemsTest {

    /**
     * setup() takes the activity through create, start and resume, so its broadcast receiver is in
     * place before the first push.
     */
    private static MonitoringItems start(String viewType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitoringItems.class)
                .putExtra("IsLocal", "Net").putExtra("ViewType", viewType);
        return Robolectric.buildActivity(MonitoringItems.class, intent).setup().get();
    }

    /** A reading as JWebSocketClientService broadcasts it: the push server's DeviceData JSON. */
    private static void push(String time, int anion, float temperature, float humidity) {
        // CarbonDioxide, Rainfall and TVOC are fixed at 567, 3 and 89, the values the per-ViewType
        // test expects in the number box.
        String json = "{\"DeviceDataID\":1,\"DeviceID\":7,\"DeviceDataDateTime\":\"" + time + "\",\"Anion\":" + anion
                + ",\"Temperature\":" + temperature + ",\"Humidity\":" + humidity
                + ",\"CarbonDioxide\":567.0,\"Rainfall\":3.0,\"TVOC\":89.0}";
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.servicecallback.content").putExtra("message", json));
        // Under Robolectric, sendBroadcast only queues the delivery; idling the main looper runs
        // the receiver before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MonitoringItems a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void readingsFillNumbersAndChartAndTouchShowsMarker() {
        MonitoringItems a = start("Anion");
        push("2024-05-01 10:00:00", 1200, 25.5f, 45f);
        // Anion is shown as a whole number, while temperature and humidity keep one decimal, so
        // 45f is shown as "45.0".
        assertEquals("1200", text(a, R.id.NumberBox));
        assertEquals("25.5", text(a, R.id.M_Temperature));
        assertEquals("45.0", text(a, R.id.M_Humidity));
        push("2024-05-01 10:00:05", 1500, 8f, 70f);
        assertEquals("1500", text(a, R.id.NumberBox));
        // 8 degrees falls in the cold band and 70% humidity in the damp band.
        assertEquals("冷", text(a, R.id.Temperature_Status_Sub));
        assertEquals("潮湿", text(a, R.id.Humidity_Status_Sub));

        LineChart chart = a.findViewById(R.id.lineChartViews);
        assertEquals(2, chart.getLineData().getDataSetByIndex(0).getEntryCount());
        // A touch at the right edge selects the newest entry and a touch at the left edge the
        // oldest. The marker's LabText shows that reading's time and its value as a float, such as
        // 1500.0.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() - 1, chart.getHeight() / 2f, 0));
        assertEquals("时间：2024-05-01 10:00:05\n当前数据为：1500.0", ((TextView) chart.getMarker().findViewById(R.id.LabText)).getText().toString());
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, chart.getHeight() / 2f, 0));
        assertEquals("时间：2024-05-01 10:00:00\n当前数据为：1200.0", ((TextView) chart.getMarker().findViewById(R.id.LabText)).getText().toString());

        // a band's lower edge belongs to it
        push("2024-05-01 10:00:10", 1600, 20f, 30f);
        // 20 degrees and 30% humidity sit exactly on lower band edges and must read as moderate.
        // The next push checks 28.5 and 60% the same way.
        assertEquals("适中", text(a, R.id.Temperature_Status_Sub));
        assertEquals("适中", text(a, R.id.Humidity_Status_Sub));
        push("2024-05-01 10:00:15", 1700, 28.5f, 60f);
        assertEquals("偏热", text(a, R.id.Temperature_Status_Sub));
        assertEquals("潮湿", text(a, R.id.Humidity_Status_Sub));
        // the push service's notice when the socket closes is no reading
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.servicecallback.content").putExtra("message", "Error2网络已经断开请检查网络！"));
        shadowOf(Looper.getMainLooper()).idle();
        // The disconnect notice must change nothing: the number stays at 1700, and the chart keeps
        // one entry for each of the four real readings.
        assertEquals("1700", text(a, R.id.NumberBox));
        assertEquals(4, chart.getLineData().getDataSetByIndex(0).getEntryCount());
    }

    @Test
    public void eachViewTypeShowsItsReadingOnItsOwnBackground() {
        // Each case pairs a ViewType with the field value push() sends for it. Anion comes from
        // the argument (1200), and the rest come from the fixed fields.
        String[][] cases = {{"Anion", "1200"}, {"CarbonDioxide", "567"}, {"Rainfall", "3"}, {"TVOC", "89"}};
        Set<Integer> backgrounds = new HashSet<>();
        for (String[] c : cases) {
            MonitoringItems a = start(c[0]);
            push("2024-05-01 10:00:00", 1200, 25.5f, 45f);
            assertEquals(c[0], c[1], text(a, R.id.NumberBox));
            assertEquals(c[0], 1, ((LineChart) a.findViewById(R.id.lineChartViews)).getLineData().getDataSetByIndex(0).getEntryCount());
            // getCreatedFromResId gives the drawable resource behind the background; four distinct
            // IDs for the four cases mean each ViewType uses its own background.
            backgrounds.add(shadowOf(a.findViewById(R.id.NumberBoxLayout).getBackground()).getCreatedFromResId());
            a.finish();
        }
        assertEquals(4, backgrounds.size());
    }

    @Test
    public void renamedSubtitleIsKeptForTheNextStart() {
        MonitoringItems a = start("TVOC");
        // Opens the rename dialog whose view is an EditText; the positive button saves the typed
        // name, and idling lets the toast and view update run.
        a.onTitleSubitemUpdate(a.findViewById(R.id.topTitleSubitem));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("一楼大厅");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("名称保存成功", ShadowToast.getTextOfLatestToast());
        // A new TVOC activity shows the saved name while a new Anion one keeps the default
        // subtitle, so the name is stored per ViewType.
        assertEquals("一楼大厅", text(start("TVOC"), R.id.topTitleSubitem));
        assertEquals("示例环境监测云", text(start("Anion"), R.id.topTitleSubitem));
    }
}
