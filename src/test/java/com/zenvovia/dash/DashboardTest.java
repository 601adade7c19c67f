/*
 * Tests MainSimpleActivity, MainSmallActivity and MainSimpleBleActivity by sending the same
 * "com.servicecallback.content" broadcasts the services send, then checking texts, status colours
 * and the anion card image. Before each test, the static SmallApplication state is set as a login
 * leaves it: "Net" mode, user 7, and two devices, A and B. The cached upDeviceData is also
 * cleared. The helpers send a reading and idle the main looper, click buttons by their visible
 * text, and compare the card's top-left pixel with that of the expected drawable. Native graphics
 * mode gives real text measuring and real bitmap pixels.
 */
package com.zenvovia.dash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvovia.R;
import com.zenvovia.SmallApplication;
import com.zenvovia.customtextview.AutoScaleTextView;
import com.zenvovia.netmsg.bean.Device;
import com.zenvovia.netmsg.bean.User;
import com.zenvovia.smallactivity.MainSimpleActivity;
import com.zenvovia.smallactivity.MainSimpleBleActivity;
import com.zenvovia.smallactivity.MainSmallActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 4, 5 and 14: the dashboards fed with the broadcasts the services send. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring (AutoScaleTextView) and real PNG pixels
public class DashboardTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void login() { // as the account login leaves the application
        Gson gson = new Gson();
        // The dashboards redraw upDeviceData when they open, and it is static, so it is cleared to
        // keep one test's reading out of the next.
        SmallApplication.upDeviceData = null;
        SmallApplication.set_IsLocal("Net");
        SmallApplication.set_User(gson.fromJson("{\"_UserID\":7}", User.class));
        // the dashboards turn to the next device 1000 ms after opening, then every 10 s (starting one advances the clock ~135 ms)
        List<Device> devices = gson.fromJson("[{\"DeviceID\":1,\"DeviceName\":\"A\",\"_DeviceLoopShowTime\":1000,\"_DeviceIsShow\":false},"
                + "{\"DeviceID\":2,\"DeviceName\":\"B\",\"_DeviceLoopShowTime\":1000,\"_DeviceIsShow\":false}]", new TypeToken<List<Device>>() {}.getType());
        // With _DeviceIsShow false on both devices and a loop time of 1000 ms, the rotation timing
        // described above follows from this list.
        SmallApplication.set_Devices(devices);
    }

    private <T extends Activity> T start(Class<T> cls, String isLocal) {
        return Robolectric.buildActivity(cls, new Intent(ctx, cls).putExtra("IsLocal", isLocal)).setup().get();
    }

    private void reading(long id, int anion, float temperature, float pm25) {
        reading(id, anion, temperature, pm25, 400f);
    }

    /**
     * The ID also forms the last digit of the timestamp, so id 1 gives "2024-05-01 10:00:01"; Pm1
     * and Pm25 both carry pm25. setPackage keeps delivery within the app.
     */
    private void reading(long id, int anion, float temperature, float pm25, float co2) {
        String json = "{\"DeviceDataID\":" + id + ",\"DeviceDataDateTime\":\"2024-05-01 10:00:0" + id + "\",\"Temperature\":" + temperature
                + ",\"Humidity\":45.0,\"Anion\":" + anion + ",\"Rainfall\":0.05,\"Oxygen\":20.9,\"Pm1\":" + pm25 + ",\"Pm25\":" + pm25
                + ",\"Pm10\":30.0,\"TVOC\":100.0,\"CarbonDioxide\":" + co2 + "}";
        ctx.sendBroadcast(new Intent("com.servicecallback.content").putExtra("message", json).setPackage(ctx.getPackageName()));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button with this text, so the layout's android:onClick is what runs. */
    private static void click(Activity a, String text) {
        // Requiring exactly one view with the text makes the click fail loudly, rather than
        // hitting the wrong view, when a label is missing or repeated.
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        // performClick returns true only when a click listener handled the click, so this also
        // checks that the layout's onClick handler is bound.
        assertTrue(found.get(0).performClick());
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int statusColor(Activity a, int id) {
        // Status views use a GradientDrawable background whose fill colour is read as the default
        // of its ColorStateList.
        return ((GradientDrawable) a.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    private static int card(Activity a) {
        // Reading a pixel needs a decoded bitmap, which native graphics mode supplies; the same
        // pixel of the expected drawable is compared in png().
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.AnionCard)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    private int png(int res) {
        return ((BitmapDrawable) ctx.getDrawable(res)).getBitmap().getPixel(0, 0);
    }

    @Test
    public void simpleDashboardShowsCurrentDeviceAndSwitches() {
        MainSimpleActivity a = start(MainSimpleActivity.class, "Net");
        assertEquals("A", text(a, R.id.TitleA));
        // Device 1 is shown first, so only reading 1 reaches the screen (time 10:00:01, anion
        // 1200). Reading 2 is kept for the switch below.
        reading(1, 1200, 25f, 20f);
        reading(2, 3000, 5f, 100f);
        assertEquals("2024-05-01 10:00:01", text(a, R.id.date_time_views));
        assertEquals("1200", text(a, R.id.tv_fulizhi));
        assertEquals("25.0", text(a, R.id.View_Temperature));
        // 20 * 1.05 = 21.0, shown without decimals as "21".
        assertEquals("21", text(a, R.id.PM1_View)); // Net mode: PM1 = PM2.5 * 1.05
        assertEquals("清新空气", text(a, R.id.Anion_Status));
        assertEquals(Color.rgb(2, 177, 198), statusColor(a, R.id.Anion_Status));
        assertEquals("适　中", text(a, R.id.Temperature_Status));
        assertEquals(Color.rgb(0, 153, 68), statusColor(a, R.id.Temperature_Status));
        assertEquals("优　级", text(a, R.id.PM25_Status));
        assertEquals(png(R.drawable.cardimage4), card(a));

        // After the switch, device B is shown with its cached reading: anion 3000, 5 degrees and
        // PM2.5 of 100.
        click(a, "切换设备");
        assertEquals("B", text(a, R.id.topTitle));
        assertEquals("3000", text(a, R.id.tv_fulizhi));
        assertEquals("5.0", text(a, R.id.View_Temperature));
        assertEquals("生态氧吧", text(a, R.id.Anion_Status));
        assertEquals("　冷　", text(a, R.id.Temperature_Status));
        assertEquals(Color.rgb(2, 177, 198), statusColor(a, R.id.Temperature_Status));
        assertEquals("轻　污", text(a, R.id.PM25_Status));
        assertEquals(Color.rgb(244, 228, 94), statusColor(a, R.id.PM25_Status));
        assertEquals(png(R.drawable.cardimage6), card(a));
        // Makes sure the pixel test can tell the two cards apart; otherwise both card assertions
        // could pass with the same image.
        assertTrue(png(R.drawable.cardimage4) != png(R.drawable.cardimage6));

        View panel = a.findViewById(R.id.deviceConfigView);
        assertEquals(View.GONE, panel.getVisibility());
        click(a, "配置");
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(a, "配置");
        assertEquals(View.GONE, panel.getVisibility());
        click(a, "配置");
        click(a, "切换布局");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainSmallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Net", next.getStringExtra("IsLocal"));
        // Switching to the small layout stores "False" under IsMainSimple.Show; the next test
        // checks that switching back stores "True".
        assertEquals("False", ctx.getSharedPreferences("IsMainSimple", 0).getString("IsMainSimple.Show", null));
        assertTrue(a.isFinishing());
    }

    @Test
    public void smallDashboardRestoresSwitchesAndFitsLongAnion() {
        start(MainSimpleActivity.class, "Net"); // readings arrive on the other dashboard first
        // Device 2's reading is sent before device 1's, so the last reading, which the small
        // dashboard restores on start, belongs to device 1.
        reading(2, 700, 30f, 10f);
        reading(1, 400, 15f, 10f);
        MainSmallActivity a = start(MainSmallActivity.class, "Net"); // restores the last reading (device 1)
        assertEquals("A1", text(a, R.id.topTitle));
        assertEquals("400", text(a, R.id.tv_fulizhi));
        assertEquals("不清新", text(a, R.id.Anion_Status));
        assertEquals(Color.rgb(255, 0, 0), statusColor(a, R.id.Anion_Status));
        assertEquals(png(R.drawable.cardimage2), card(a));

        click(a, "切换设备"); // device 2's cached reading, drawn by ShowUIData
        assertEquals("700", text(a, R.id.tv_fulizhi));
        assertEquals("30.0", text(a, R.id.View_Temperature));
        assertEquals("正常", text(a, R.id.Anion_Status));
        assertEquals("偏　热", text(a, R.id.Temperature_Status));
        assertEquals(Color.rgb(244, 228, 94), statusColor(a, R.id.Temperature_Status));
        assertEquals(png(R.drawable.cardimage3), card(a));

        AutoScaleTextView anion = a.findViewById(R.id.tv_fulizhi);
        float full = anion.getTextSize();
        // 12345678 is shortened to ten-thousands, 12345678 / 10000 = 1234.5678 shown as "1234万".
        // The AutoScaleTextView must shrink its text until that string fits the width inside its
        // padding.
        reading(2, 12345678, 30f, 10f);
        assertEquals("1234万", text(a, R.id.tv_fulizhi));
        int room = anion.getWidth() - anion.getPaddingLeft() - anion.getPaddingRight();
        assertTrue(room > 0 && anion.getTextSize() < full);
        assertTrue(anion.getPaint().measureText("1234万") <= room);

        click(a, "配置");
        click(a, "切换布局");
        assertEquals(MainSimpleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("True", ctx.getSharedPreferences("IsMainSimple", 0).getString("IsMainSimple.Show", null));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void anionRefitsWhenItsViewNarrowsOnADenseScreen() {
        MainSmallActivity a = start(MainSmallActivity.class, "Net");
        reading(1, 12345678, 20f, 10f);
        AutoScaleTextView anion = a.findViewById(R.id.tv_fulizhi);
        // The view is laid out at half its width with no new reading, so the text must refit on a
        // size change alone, here on an xhdpi screen.
        anion.layout(anion.getLeft(), anion.getTop(), anion.getLeft() + anion.getWidth() / 2, anion.getBottom());
        int room = anion.getWidth() - anion.getPaddingLeft() - anion.getPaddingRight();
        assertTrue(anion.getPaint().measureText("1234万") <= room);
    }

    @Test
    public void renamedTitleStaysAfterRestart() {
        MainSimpleActivity a = start(MainSimpleActivity.class, "local");
        a.findViewById(R.id.topTitle).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("一号车间");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("一号车间", text(a, R.id.topTitle));
        // A new activity in the same mode reads the stored title, so the rename outlives the
        // activity.
        assertEquals("一号车间", text(start(MainSimpleActivity.class, "local"), R.id.topTitle));
    }

    @Test
    public void bleDashboardShowsLocalReading() {
        MainSimpleBleActivity a = start(MainSimpleBleActivity.class, "local");
        float opened = ((TextView) a.findViewById(R.id.tv_fulizhi)).getTextSize();
        // A CO2 value of 650 falls in the raised band, and anion 1800 selects cardimage5.
        reading(9, 1800, 22f, 40f, 650f);
        assertEquals("1800", text(a, R.id.tv_fulizhi));
        assertTrue(((TextView) a.findViewById(R.id.tv_fulizhi)).getTextSize() >= opened); // scaled to the screen once, not twice
        assertEquals("40", text(a, R.id.PM1_View)); // local mode: PM1 as sent
        assertEquals("非常清新", text(a, R.id.Anion_Status));
        assertEquals(png(R.drawable.cardimage5), card(a));
        assertEquals("650", text(a, R.id.CarbonDioxide_View));
        assertEquals("偏　高", text(a, R.id.CarbonDioxide_Status));
        assertEquals(Color.rgb(244, 228, 94), statusColor(a, R.id.CarbonDioxide_Status));
        // the other layout, started in local mode, redraws the last reading although no device is chosen
        MainSmallActivity small = start(MainSmallActivity.class, "local");
        assertEquals("1800", text(small, R.id.tv_fulizhi));
        assertEquals("偏　高", text(small, R.id.CarbonDioxide_Status));
    }

    @Test
    public void netDashboardsRotateDevicesUntilDestroyed() {
        // Both network dashboards rotate devices on a timer, so the same checks run against each.
        for (Class<? extends Activity> cls : Arrays.asList(MainSimpleActivity.class, MainSmallActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, new Intent(ctx, cls).putExtra("IsLocal", "Net")).setup();
            Activity a = controller.get();
            // One second passes the 1000 ms first turn, so the title moves from A to B.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(cls.getSimpleName(), "B", text(a, R.id.topTitle));
            reading(2, 700, 30f, 10f);
            assertEquals("700", text(a, R.id.tv_fulizhi));

            // After destroy, neither a new reading for device 2 nor the turn that would have been
            // due may touch the views, so the receiver and the rotation timer must stop with the
            // activity.
            controller.destroy();
            reading(2, 3000, 5f, 10f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // when the next turn, to A, was due
            assertEquals("700", text(a, R.id.tv_fulizhi));
            assertEquals("B", text(a, R.id.topTitle));
        }
    }
}
