/*
 * Shows a live dashboard of environmental readings: temperature, humidity, anion count, a value
 * shown as rainfall, PM1, PM2.5, PM10, carbon dioxide and TVOC, each with a number and a coloured
 * status label. onCreate scales the text for non-pad screens, registers two broadcast receivers
 * and, in "Net" mode, picks a current device from SmallApplication's device list; it then redraws
 * the last reading kept in SmallApplication. Readings arrive as JSON strings on the action
 * com.servicecallback.content, are parsed into DeviceData, written into the views and passed to
 * UpTAGStatus, which sets every status label and colour. Buttons send reset, time-correction or AP
 * commands as broadcasts, rotate devices, open other screens or post a device-add request through
 * Volley. The mode string IsLocal, CurrentDevice and DevicesLoopIndex are shared by the button
 * handlers, the rotation runnable and the receivers, all on the main thread.
 */
package com.zenvovia.smallactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvovia.R;
import com.zenvovia.SmallApplication;
import com.zenvovia.netmsg.Comon.ChangeView;
import com.zenvovia.netmsg.Comon.Util;
import com.zenvovia.netmsg.VolleySingleton;
import com.zenvovia.netmsg.bean.Device;
import com.zenvovia.netmsg.bean.DeviceCommandSend;
import com.zenvovia.netmsg.bean.DeviceData;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MainSimpleActivity extends AppCompatActivity {
    /**
     * Log tag for every Log call here, taken from the runtime class's simple name.
     */
    private final String TAG=getClass().getSimpleName();
    /**
     * Communication mode read from the launching intent's "IsLocal" extra. onCreate and the data
     * receiver test it with equals("Net"); the command buttons test it with case-sensitive
     * contains("local") and contains("Net").
     */
    private  String IsLocal="";




    /**
     * 心跳间隔
     */
    private static final long HEART_BEAT_RATE = 10 * 1000;
    /**
     * Runs heartBeatRunnable, the device rotation, on the looper of the thread that built the
     * activity; onDestroy removes its pending callbacks.
     */
    private Handler mHandler = new Handler();




    /**
     * Handler on which heartBeatRunnableV reposts itself every ten seconds.
     */
    private Handler mHandlerv = new Handler();


    /**
     * Receiver for reading messages; created and registered in doRegisterReceiver and unregistered
     * in onDestroy.
     */
    private ZenvoViaMessageReceiver zenvoViaMessageReceiver;
    /**
     * Receiver for the com.servicecallback.Exception action, registered and unregistered together
     * with the reading receiver.
     */
    private ZenvoViaMessageReceiverError zenvoViaMessageReceiverError;
    /**
     * Device configuration panel whose visibility OnConfigBtn toggles.
     */
    private LinearLayout linearLayout;
    /**
     * Number views: written by ShowUIData and by ZenvoViaMessageReceiver for each accepted
     * reading, and resized once in onCreate.
     */
    private TextView DeviceDataDateTimeNumber;
    private TextView TemperatureNumber;
    private TextView HumidityNumber;
    private TextView AnionNumber;
    private TextView RainfallNumber;
    private TextView Pm1Number;
    private TextView Pm25Number;
    private TextView Pm10Number;
    private TextView CarbonDioxideNumber;
    private TextView TVOCNumber;

    /**
     * Status label views. Each background is kept as a GradientDrawable so UpTAGStatus can
     * recolour it without building a new drawable; the casts in onCreate require the layout to
     * give these views GradientDrawable backgrounds, or they throw ClassCastException.
     */
    private TextView TemperatureStatus;
    private GradientDrawable TemperatureStatusBackground;
    private TextView HumidityStatus;
    private GradientDrawable HumidityStatusBackground;
    private TextView AnionStatus;
    /**
     * Picture swapped by UpTAGStatus for each anion band, from cardimage1 to cardimage6.
     */
    private ImageView AnionCardStatus;
    private GradientDrawable AnionStatusBackground;
    private TextView RainfallStatus;
    private GradientDrawable RainfallStatusBackground;
    private TextView Pm1Status;
    private GradientDrawable Pm1StatusBackground;
    private TextView Pm25Status;
    private GradientDrawable Pm25StatusBackground;
    private TextView Pm10Status;
    private GradientDrawable Pm10StatusBackground;
    private TextView CarbonDioxideStatus;
    private GradientDrawable CarbonDioxideStatusBackground;
    private TextView TVOCStatus;
    private GradientDrawable TVOCStatusBackground;

    /**
     * Caption views; their text is never changed here, they are only resized in onCreate.
     */
    private TextView TemperatureName;
    private TextView HumidityName;
    private TextView Pm25Name;
    private TextView RainfallName;
    private TextView TVOCName;
    private TextView CarbonDioxideName;
    private TextView PM10Name;
    private TextView PM1Name;
    /**
     * Unit views; like the captions, they are only resized in onCreate.
     */
    private TextView HumidityUnit;
    private TextView TemperatureUnit;
    private TextView Pm25Unit;

    private TextView RainfallUnit;
    private TextView CarbonDioxideUnit;
    private TextView TVOCUnit;
    private TextView PM10Unit;
    private TextView PM1Unit;

    /**
     * Explanatory texts and a tag label, resized in onCreate only.
     */
    private TextView explainLeftTemp;
    private TextView explainRightTemp;
    private TextView tag_statusTemp;

    /**
     * titletop first shows the saved title; in Net mode it is replaced by "监测设备：" plus the device
     * ID, and by the device name when the device rotates or is switched.
     */
    private TextView titletop;
    private TextView TitleA;

    /**
     * 设备循环索引
     */
    private  int DevicesLoopIndex =0;

    /**
     * Base text size of the anion number, captured in onCreate. The local-mode receiver derives
     * its sizes from this value times screenWidth / 1920.
     */
    private Float AnionNumberSize = 0.0F;

    private ImageView flztp_View;


    /**
     * Pixel width and height of the display, read in onCreate; the width drives every / 1920
     * scaling step, both in onCreate and in the local receiver.
     */
    private int  screenWidth;
    private int  screenHeight;
    /**
     * Sets the screen up in order: display size, keep-screen-on flag, layout, receivers, mode,
     * view lookups, text scaling, current device choice, and finally a redraw of the last cached
     * reading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        //按照比例初始化屏幕宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills displayMetrics with the current display size in pixels; the width and height feed
        // the scaling below.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        ChangeView.changeViewSize(findViewById(android.R.id.content),screenWidth,screenHeight) ;


        //增加屏幕常亮属性
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Inflates the layout; every findViewById call below returns null until this has run.
        setContentView(R.layout.main_simple_activity);



        // Registration happens before the views are looked up, but receivers registered without a
        // handler are called on the main thread, so onReceive cannot run until onCreate has
        // returned and the view fields are set.
        doRegisterReceiver();
        //获取通讯类型
        Intent getIntent = getIntent();
        // Null when the launching intent carries no "IsLocal" extra.
        IsLocal = getIntent.getStringExtra("IsLocal");

        flztp_View=findViewById(R.id.flztp);
        Log.d(TAG, "onCreate: "+IsLocal);

        linearLayout = findViewById(R.id.deviceConfigView);
        DeviceDataDateTimeNumber = findViewById(R.id.date_time_views);
        TemperatureNumber = findViewById(R.id.View_Temperature);
        HumidityNumber = findViewById(R.id.Humidity_View);
        AnionNumber = findViewById(R.id.tv_fulizhi);
        RainfallNumber = findViewById(R.id.Rainfall_View);
        Pm1Number = findViewById(R.id.PM1_View);
        Pm25Number = findViewById(R.id.Pm25_View);
        Pm10Number = findViewById(R.id.PM10_View);
        TVOCNumber = findViewById(R.id.TVOC_View);
        CarbonDioxideNumber = findViewById(R.id.CarbonDioxide_View);

        TemperatureStatus = findViewById(R.id.Temperature_Status);
        // getBackground returns the drawable built from the layout; it is recoloured in place
        // rather than replaced.
        TemperatureStatusBackground = (GradientDrawable) TemperatureStatus.getBackground();
        HumidityStatus = findViewById(R.id.Humidity_Status);
        HumidityStatusBackground = (GradientDrawable) HumidityStatus.getBackground();
        AnionStatus = findViewById(R.id.Anion_Status);
        AnionCardStatus=findViewById(R.id.AnionCard);
        AnionStatusBackground = (GradientDrawable) AnionStatus.getBackground();
        RainfallStatus = findViewById(R.id.Rainfall_Status);
        RainfallStatusBackground = (GradientDrawable) RainfallStatus.getBackground();

        Pm1Status = findViewById(R.id.PM1_Status);
        Pm1StatusBackground = (GradientDrawable) Pm1Status.getBackground();
        Pm25Status = findViewById(R.id.PM25_Status);
        Pm25StatusBackground = (GradientDrawable) Pm25Status.getBackground();
        Pm10Status = findViewById(R.id.PM10_Status);
        Pm10StatusBackground = (GradientDrawable) Pm10Status.getBackground();

        TVOCStatus = findViewById(R.id.TVOC_Status);
        TVOCStatusBackground = (GradientDrawable) TVOCStatus.getBackground();
        CarbonDioxideStatus = findViewById(R.id.CarbonDioxide_Status);
        CarbonDioxideStatusBackground = (GradientDrawable) CarbonDioxideStatus.getBackground();



        TemperatureName = findViewById(R.id.TemperatureName_View);
        HumidityName = findViewById(R.id.HumidityName_View);
        Pm25Name = findViewById(R.id.Pm25Name_View);
        RainfallName = findViewById(R.id.RainfallName_View);
        TVOCName = findViewById(R.id.TVOCName_View);
        CarbonDioxideName = findViewById(R.id.CarbonDioxideName_View);
        PM10Name = findViewById(R.id.PM10Name_View);
        PM1Name = findViewById(R.id.PM1Name_View);

        HumidityUnit = findViewById(R.id.HumidityUnit_View);
        TemperatureUnit = findViewById(R.id.TemperatureUnit_View);
        Pm25Unit = findViewById(R.id.Pm25Unit_View);
        RainfallUnit = findViewById(R.id.RainfallUnit_View);
        CarbonDioxideUnit = findViewById(R.id.CarbonDioxideUnit_View);
        TVOCUnit = findViewById(R.id.TVOCUnit_View);
        PM10Unit = findViewById(R.id.PM10Unit_View);
        PM1Unit = findViewById(R.id.PM1Unit_View);
        explainLeftTemp = findViewById(R.id.explainLeft);
        explainRightTemp = findViewById(R.id.explainRight);
        tag_statusTemp = findViewById(R.id.tag_status);

        titletop=findViewById(R.id.topTitle);
        TitleA=findViewById(R.id.TitleA);

        // The title comes from the "ActivityTitleName" preferences under the key "MainSmallName",
        // with a built-in default when nothing is saved; OnAlertTitleBox writes the same key.
        SharedPreferences preferences = getSharedPreferences("ActivityTitleName",  Context.MODE_PRIVATE);
        final String MainSmallName = preferences.getString("MainSmallName", "青禾示例环境监测云");
        titletop.setText(MainSmallName);


        Log.d(TAG, "onCreate:-2 宽度" +screenHeight);

        Log.d(TAG, "onCreate:-2 宽度"+screenWidth);

        // Three scale factors: 1.6 for the numbers, 1.8 for status labels and captions, and 1.9
        // for units.
        Float size=1.6f;
        Float Upsize=size+0.2F;
        Float unitsize=Upsize+0.1F;

        //是否pad
        if(!Util.isPad(MainSimpleActivity.this.getBaseContext())) {


            // Non-pad screens are scaled in two passes over the same views. The first multiplies
            // each text size by its factor; the second multiplies the result by screenWidth /
            // 1920. Example: a 40 px temperature number on a 1080 px wide screen becomes 40 × 1.6
            // = 64 px, then 64 / 1920 × 1080 = 36 px. Each setTextSize uses COMPLEX_UNIT_PX
            // because getTextSize returns pixels; passing the value in the default sp unit would
            // scale it a second time by the font scale.
            Log.d(TAG, "onCreate: 执行设置=================================================================================");

            TemperatureStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureStatus.getTextSize()*Upsize);
            HumidityStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityStatus.getTextSize()*Upsize);
            RainfallStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallStatus.getTextSize()*Upsize);

            Pm1Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm1Status.getTextSize()*Upsize);
            Pm25Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Status.getTextSize()*Upsize);
            Pm10Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm10Status.getTextSize()*Upsize);
            TVOCStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCStatus.getTextSize()*Upsize);
            CarbonDioxideStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideStatus.getTextSize()*Upsize);


            TemperatureNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureNumber.getTextSize()*size);
            HumidityNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityNumber.getTextSize()*size);
            AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnionNumber.getTextSize()*size);
            AnionNumberSize=AnionNumber.getTextSize();
            RainfallNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallNumber.getTextSize()*size);


            Pm1Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm1Number.getTextSize()*size);
            Pm25Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Number.getTextSize()*size);
            Pm10Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm10Number.getTextSize()*size);
            TVOCNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCNumber.getTextSize()*size);
            CarbonDioxideNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideNumber.getTextSize()*size);


            TemperatureName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureName.getTextSize()*Upsize);
            HumidityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityName.getTextSize()*Upsize);
            Pm25Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Name.getTextSize()*Upsize);
            RainfallName.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallName.getTextSize()*Upsize);
            TVOCName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCName.getTextSize()*Upsize);
            CarbonDioxideName.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideName.getTextSize()*Upsize);
            PM10Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM10Name.getTextSize()*Upsize);
            PM1Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM1Name.getTextSize()*Upsize);


            HumidityUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityUnit.getTextSize()*unitsize);
            TemperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureUnit.getTextSize()*unitsize);
            Pm25Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Unit.getTextSize()*unitsize);
            RainfallUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallUnit.getTextSize()*unitsize);
            CarbonDioxideUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideUnit.getTextSize()*unitsize);
            TVOCUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCUnit.getTextSize()*unitsize);
            PM10Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM10Unit.getTextSize()*unitsize);
            PM1Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM1Unit.getTextSize()*unitsize);


            // The explanatory texts are multiplied by 1.6 and then reduced by 5 px, so 20 px
            // becomes 20 × 1.6 − 5 = 27 px before the width pass.
            explainLeftTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, explainLeftTemp.getTextSize()*size-5);
            explainRightTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, explainRightTemp.getTextSize()*size-5);


            // TitleA, tag_statusTemp and AnionStatus get only this factor pass; the width pass
            // below does not touch them.
            TitleA.setTextSize(TypedValue.COMPLEX_UNIT_PX, TitleA.getTextSize()*Upsize);
            tag_statusTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tag_statusTemp.getTextSize()*size);
            AnionStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnionStatus.getTextSize()*size);


            Log.d(TAG, "onCreate: 宽度"+AnionStatus.getLayoutParams().width);

            // The anion status label is widened by 70 px. If its width is a special value such as
            // WRAP_CONTENT (−2), adding 70 gives a plain pixel width of 68.
            AnionStatus.getLayoutParams().width=AnionStatus.getLayoutParams().width+70;

            Log.d(TAG, "onCreate: 宽度"+AnionStatus.getLayoutParams().width);

            // Changing the LayoutParams object's fields does not trigger a new layout by itself;
            // setLayoutParams requests one so the new width takes effect.
            AnionStatus.setLayoutParams(AnionStatus.getLayoutParams());

            //尺寸=原字号/1920*屏幕像素宽度
            Float tx =(AnionNumber.getTextSize()-60)/1920*screenWidth;
            // 60 px is subtracted before the width scaling. A 100 px size on a 1080 px wide screen
            // gives (100 − 60) / 1920 × 1080 = 22.5 px.
            AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, tx);
            Log.d(TAG, "onCreate: FontSizes"+AnionNumber.getTextSize());


            // On a 1920 px wide screen this pass leaves the size unchanged; narrower screens
            // shrink it proportionally.
            Float tempsize =TemperatureStatus.getTextSize()/1920*screenWidth;
            TemperatureStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempsize);

            Float Humidsize =HumidityStatus.getTextSize()/1920*screenWidth;
            HumidityStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, Humidsize);

            Float Rainfallsize =RainfallStatus.getTextSize()/1920*screenWidth;
            RainfallStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, Rainfallsize);


            Float Pm1size =Pm1Status.getTextSize()/1920*screenWidth;
            Pm1Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm1size);

            // Like the anion number, the PM2.5 label subtracts 60 px before scaling.
            Float Pm25size =(Pm25Status.getTextSize()-60)/1920*screenWidth;
            Pm25Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25size);


            Float Pm10size =Pm10Status.getTextSize()/1920*screenWidth;
            Pm10Status.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm10size);

            Float TVOCsize =TVOCStatus.getTextSize()/1920*screenWidth;
            TVOCStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCsize);


            // The carbon dioxide label subtracts 60 px before scaling, as does its unit below.
            Float CarbonDioxidesize =(CarbonDioxideStatus.getTextSize()-60)/1920*screenWidth;
            CarbonDioxideStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxidesize);


            Float TemperatureNumbersize =TemperatureNumber.getTextSize()/1920*screenWidth;
            TemperatureNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureNumbersize);

            Float HumidityNumbersize =HumidityNumber.getTextSize()/1920*screenWidth;
            HumidityNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityNumbersize);

            Float RainfallNumbersize =RainfallNumber.getTextSize()/1920*screenWidth;
            RainfallNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallNumbersize);

            Float Pm1Numbersize =Pm1Number.getTextSize()/1920*screenWidth;
            Pm1Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm1Numbersize);

            Float Pm25Numbersize =Pm25Number.getTextSize()/1920*screenWidth;
            Pm25Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Numbersize);


            Float Pm10Numbersize =Pm10Number.getTextSize()/1920*screenWidth;
            Pm10Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm10Numbersize);

            Float TVOCNumbersize =TVOCNumber.getTextSize()/1920*screenWidth;
            TVOCNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCNumbersize);

            Float CarbonDioxideNumbersize =CarbonDioxideNumber.getTextSize()/1920*screenWidth;
            CarbonDioxideNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideNumbersize);


            Float TemperatureNamesize =TemperatureName.getTextSize()/1920*screenWidth;
            TemperatureName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureNamesize);

            Float HumidityNamesize =HumidityName.getTextSize()/1920*screenWidth;
            HumidityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityNamesize);

            Float Pm25Namesize =Pm25Name.getTextSize()/1920*screenWidth;
            Pm25Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Namesize);

            Float RainfallNamesize =RainfallName.getTextSize()/1920*screenWidth;
            RainfallName.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallNamesize);

            Float TVOCNamesize =TVOCName.getTextSize()/1920*screenWidth;
            TVOCName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCNamesize);

            Float CarbonDioxideNamesize =CarbonDioxideName.getTextSize()/1920*screenWidth;
            CarbonDioxideName.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideNamesize);


            Float PM10Namesize =PM10Name.getTextSize()/1920*screenWidth;
            PM10Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM10Namesize);


            Float PM1Namesize =PM1Name.getTextSize()/1920*screenWidth;
            PM1Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM1Namesize);


            Float HumidityUnitsize =HumidityUnit.getTextSize()/1920*screenWidth;
            HumidityUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, HumidityUnitsize);

            Float TemperatureUnitsize =TemperatureUnit.getTextSize()/1920*screenWidth;
            TemperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, TemperatureUnitsize);

            Float Pm25Unitsize =Pm25Unit.getTextSize()/1920*screenWidth;
            Pm25Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pm25Unitsize);

            Float RainfallUnitsize =RainfallUnit.getTextSize()/1920*screenWidth;
            RainfallUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, RainfallUnitsize);


            Float CarbonDioxideUnitsize =(CarbonDioxideUnit.getTextSize()-60)/1920*screenWidth;
            CarbonDioxideUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarbonDioxideUnitsize);

            Float TVOCUnitsize =TVOCUnit.getTextSize()/1920*screenWidth;
            TVOCUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVOCUnitsize);

            Float PM10Unitsize =PM10Unit.getTextSize()/1920*screenWidth;
            PM10Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM10Unitsize);

            Float PM1Unitsize =PM1Unit.getTextSize()/1920*screenWidth;
            PM1Unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PM1Unitsize);


            Float explainLeftTempsize =explainLeftTemp.getTextSize()/1920*screenWidth;
            explainLeftTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, explainLeftTempsize);


            Float explainRightTempsize =explainRightTemp.getTextSize()/1920*screenWidth;
            explainRightTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, explainRightTempsize);


            // The top title is scaled only by the width pass, with no factor pass.
            Float titletopsize =titletop.getTextSize()/1920*screenWidth;
            titletop.setTextSize(TypedValue.COMPLEX_UNIT_PX, titletopsize);


        } else {
            // On a pad nothing above scales the anion number. On other screens AnionNumberSize
            // keeps the size from before the width scaling (set above): the receivers scale it by
            // screenWidth / 1920 themselves, from this stored value instead of the current one,
            // so repeated updates do not keep shrinking it.
            AnionNumberSize=AnionNumber.getTextSize();
        }


        //如果是网络通讯
        if (IsLocal.equals("Net")) {

            // With two or more devices, the rotation starts after the first device's loop time;
            // with exactly one device, that device becomes the current one. An empty list
            // schedules nothing.
            if (SmallApplication.get_Devices().size() > 0) {
                if (SmallApplication.get_Devices().size() > 1) {
                    //循环显示设备
                    mHandler.postDelayed(heartBeatRunnable, SmallApplication.get_Devices().get(0).get_DeviceLoopShowTime());
                } else {
                    this.CurrentDevice = SmallApplication.get_Devices().get(0);
                }
            }

            //是否高亮显示
            for (Device d : SmallApplication.get_Devices()
            ) {
                // Each device flagged for display overrides the choice so far, so the last flagged
                // device in list order becomes current, even if rotation was scheduled.
                if (d.get_DeviceIsShow()) {
                    this.CurrentDevice = d;
                }
            }
            // Fallback when nothing was chosen: the first device, or a placeholder Device with a
            // message as its name, so the later getDeviceName and getDeviceID calls have an
            // object.
            if (this.CurrentDevice == null) {
                if (SmallApplication.get_Devices().size() > 0) {
                    this.CurrentDevice = SmallApplication.get_Devices().get(0);
                } else {
                    this.CurrentDevice = new Device();
                    //放入默认值
                    this.CurrentDevice.setDeviceName("您账户下没有任何设备请与生产");
                }
            }
            // The title is overwritten again below with the device ID.
            titletop.setText("监测设备：" + this.CurrentDevice.getDeviceName());
        }

        // upDeviceData holds the last reading the receivers stored, so a recreated screen shows
        // data at once instead of waiting for the next broadcast; ShowUIData still filters it by
        // the current device.
        if (SmallApplication.upDeviceData != null) {
            ShowUIData(SmallApplication.upDeviceData);
            Log.d(TAG, "=====================================断链后拼接数据");
        } else {
            Log.d(TAG, "=====================================第一次显示");
        }
        // In Net mode CurrentDevice is always set by now. In any other mode it stays null, and the
        // saved title remains.
        if (this.CurrentDevice != null) {
            titletop.setText("监测设备：" + this.CurrentDevice.getDeviceID());
            TitleA.setText(this.CurrentDevice.getDeviceName());
        }
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The system can clear these visibility flags, for example after a dialog takes focus or
        // the user reveals the bars, so they are set again each time the window regains focus.
        // IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing the flags.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 设置控件测试方法
     * @param view
     */
    public   void OnTest (View view){
        // Shows the anion status label's current text size in pixels, as set by the scaling in
        // onCreate.
        Toast.makeText(MainSimpleActivity.this,String.valueOf(AnionStatus.getTextSize()),100).show();
    }


    /**
     * False means the panel is hidden and the next press shows it; the flag and the visibility
     * change together.
     */
    private  boolean deviceConfigViewFlag=false;
    public void OnConfigBtn(View view){
        if(!deviceConfigViewFlag)
        {
            linearLayout.setVisibility(View.VISIBLE);
            deviceConfigViewFlag=true;
        }else
        {
            linearLayout.setVisibility(View.GONE);
            deviceConfigViewFlag=false;
        }
    }


    /**
     * Opens SettingActivity on top of this screen; this activity stays alive and keeps receiving.
     */
    public void OnSeeting_Btn(View view){
        Intent intent =new Intent(MainSimpleActivity.this,SettingActivity.class);
        startActivity(intent);
    }


    /**
     * Moves to the next device and wraps around. With three devices and index 2, the index becomes
     * 3, which is greater than 2, so it goes back to 0. The index is shared with
     * heartBeatRunnable, so a manual switch also moves the rotation position. With an empty list,
     * get(0) throws IndexOutOfBoundsException, which the catch prints.
     */
    public void OnSwitch_Device_Btn(View view){
        try {
            DevicesLoopIndex++;
            if(DevicesLoopIndex > SmallApplication.get_Devices().size()-1){
                DevicesLoopIndex=0;
            }

            this.CurrentDevice = SmallApplication.get_Devices().get(DevicesLoopIndex);

            titletop.setText(this.CurrentDevice.getDeviceName());
            // Redraws from the reading cached for the new device, if any; otherwise the screen
            // keeps the previous device's numbers until a matching broadcast arrives.
            DeviceData deviceData  =SmallApplication.getDeviceDataByDeviceID(this.CurrentDevice.getDeviceID());
            if(deviceData!=null){
                ShowUIData(deviceData);
            }

        }catch (Exception ex){

            ex.printStackTrace();
        }
    }







    /**
     * Sends the reset command. In local mode it is a plain "ResetData" string on the
     * Send.TcpService.Message action; in Net mode it is a JSON command on the
     * Send.WebSocket.Message action. The two tests are independent, so a mode string containing
     * both words sends both. setPackage keeps the broadcast inside this app.
     */
    public void onResetData(View view) {
        if(IsLocal.contains("local")){
            Intent SendTCPIntent = new Intent();
            SendTCPIntent.setAction("Send.TcpService.Message");
            SendTCPIntent.putExtra("Send.TCP.WST", "ResetData");  //将数据发送
            SendTCPIntent.setPackage(getPackageName());
            sendBroadcast(SendTCPIntent);  //发送广播
            Toast.makeText(MainSimpleActivity.this, "归零完毕-请耐心等待", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 归零按钮响应完毕");
        }

        if(IsLocal.contains("Net")){

            // Without a current device there is no device ID to address, so the user is told to
            // wait and nothing is sent.
            if (CurrentDevice == null){
                Toast.makeText(MainSimpleActivity.this, "服务链接中.请稍后...", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.setAction("Send.WebSocket.Message");

            //创建命令实体
            DeviceCommandSend deviceCommandSend = new DeviceCommandSend();
            // setDateFormat only affects Date-typed fields; the send time below is set as a
            // string.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            deviceCommandSend.setCommandState(false);
            deviceCommandSend.setUserID(SmallApplication.get_User().get_UserID());
            deviceCommandSend.setSendDeviceID(CurrentDevice.getDeviceID());
            deviceCommandSend.setSendTime("1988-1-1 0:0:0");
            // The reset command is ID 4; onCorrectingTime sends ID 2 with otherwise the same
            // fields.
            deviceCommandSend.setSendDeviceCommandID(4L);
            deviceCommandSend.setSendCommand("");
            String JsonSend = gson.toJson(deviceCommandSend);

            // The prefix "DeviceCommandSend7F" and the JSON are joined with no separator, under
            // the same "Send.TCP.WST" extra key the local commands use.
            intent.putExtra("Send.TCP.WST", "DeviceCommandSend7F"+ JsonSend); //将数据发送
            intent.setPackage(getPackageName());

            sendBroadcast(intent);  //发送广播
            Toast.makeText(MainSimpleActivity.this, "远程归零完毕-请耐心等待", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 远程按钮响应完毕");
        }

    }

    /**
     * Sends the time correction command, along the same two paths as onResetData: "CorrectingTime"
     * to the TCP service in local mode, and command ID 2 over the WebSocket action in Net mode.
     */
    public void onCorrectingTime(View view) {

        if(IsLocal.contains("local")){
            Intent SendTCPIntent = new Intent();
            SendTCPIntent.setAction("Send.TcpService.Message");
            SendTCPIntent.putExtra("Send.TCP.WST", "CorrectingTime");  //将数据发送
            SendTCPIntent.setPackage(getPackageName());
            sendBroadcast(SendTCPIntent);  //发送广播
            Toast.makeText(MainSimpleActivity.this, "校时完毕", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 归零按钮响应完毕");
        }

        if(IsLocal.contains("Net")){
            if (CurrentDevice == null){
                Toast.makeText(MainSimpleActivity.this, "服务链接中.请稍后...", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.setAction("Send.WebSocket.Message");

            //创建命令实体
            DeviceCommandSend deviceCommandSend = new DeviceCommandSend();
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            deviceCommandSend.setCommandState(false);
            deviceCommandSend.setUserID(SmallApplication.get_User().get_UserID());
            Log.d(TAG, "========================"+deviceCommandSend.getUserID());
            deviceCommandSend.setSendDeviceID(CurrentDevice.getDeviceID());
            deviceCommandSend.setSendTime("1988-1-1 0:0:0");
            deviceCommandSend.setSendCommand("");
            deviceCommandSend.setSendDeviceCommandID(2L);
            String JsonSend = gson.toJson(deviceCommandSend);

            intent.putExtra("Send.TCP.WST", "DeviceCommandSend7F"+JsonSend); //将数据发送
            intent.setPackage(getPackageName());

            sendBroadcast(intent);  //发送广播
            Toast.makeText(MainSimpleActivity.this, "远程校时完毕", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 远程校时按钮响应完毕"+JsonSend);
        }
    }

    /**
     * Only local mode sends "EnableAP"; in Net mode the button does nothing.
     */
    public void onEnableAPBtn(View view) {
        if(IsLocal.contains("local")){
            Intent SendTCPIntent = new Intent();
            SendTCPIntent.setAction("Send.TcpService.Message");
            SendTCPIntent.putExtra("Send.TCP.WST", "EnableAP");  //将数据发送
            SendTCPIntent.setPackage(getPackageName());
            sendBroadcast(SendTCPIntent);  //发送广播
            Toast.makeText(MainSimpleActivity.this, "启用AP命令发送完毕", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Number of runs of heartBeatRunnableV so far, capped at 6 by the else branch.
     */
    private  int timecount=0;
    private Runnable heartBeatRunnableV = new Runnable() {

        @Override
        public void run() {

            Log.e(TAG, "定时器开始");
            // The first six runs only increment the count (0 → 6). From the seventh run on, about
            // a minute after the first post, every run shows a toast and builds and shows a new
            // dialog.
            if (timecount > 5) {

                Toast.makeText(MainSimpleActivity.this, "青禾示例拥有版权000-00000000", Toast.LENGTH_LONG).show();

                AlertDialog.Builder builder = new AlertDialog.Builder(MainSimpleActivity.this);
                builder.setTitle("青禾示例拥有版权000-00000000").setIcon(android.R.drawable.ic_dialog_info).setMessage("请购买版权-青禾示例拥有版权000-00000000");
                builder.show();
            } else {
                timecount++;
            }


            // Reposts itself unconditionally, so once started it runs every ten seconds for as
            // long as the handler's looper runs.
            mHandlerv.postDelayed(this, 10000);
            Log.e(TAG, "定时器开始----------------------------------------------------" + timecount);
        }
    };





    /**
     * Device whose readings are displayed and to which Net commands are addressed; set in
     * onCreate, by rotation and by the switch button, and null outside Net mode.
     */
    private Device CurrentDevice = null;
    private Device SelectCurrentDevice = null;

    /**
     * 执行轮询循环设备信息操作
     */
    private Runnable heartBeatRunnable = new Runnable() {

        // Advances DevicesLoopIndex with the same wraparound as OnSwitch_Device_Btn, updates the
        // title and reposts itself. It changes no numbers; the new device's data appears when its
        // next reading arrives or when the user switches. The first delay is the raw loop time
        // from onCreate; later delays are ten times the new device's loop time, in milliseconds. A
        // loop time of 1000 gives a first switch after 1 s and 10 s between later ones.
        @Override
        public void run() {
            //重要:显示当前设备
            Log.e(TAG, "轮播数据开始");
            DevicesLoopIndex++;
            if(DevicesLoopIndex > SmallApplication.get_Devices().size()-1){
                DevicesLoopIndex=0;
            }
            CurrentDevice = SmallApplication.get_Devices().get(DevicesLoopIndex);
            titletop.setText(CurrentDevice.getDeviceName());
            Log.d(TAG, "轮播数据执行完");
            mHandler.postDelayed(this, CurrentDevice.get_DeviceLoopShowTime()*10);

        }
    };




    /**
     * 接收消息的广播
     */
    private class ZenvoViaMessageReceiver extends BroadcastReceiver {
        /**
         * Handles one broadcast reading string from the "message" extra. It runs on the main
         * thread, so it writes to the views directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String rstMessage = intent.getStringExtra("message");
            // DeviceData's Date fields, if any, are parsed with this pattern.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            // Any message containing "Error2" is shown raw as a toast and then still goes through
            // the parsing below.
            if (rstMessage.contains("Error2")) {
                Toast.makeText(MainSimpleActivity.this, rstMessage, 100).show();
            }

            // In Net mode only messages containing "DeviceDataID" are treated as readings; every
            // other message is ignored.
            if (IsLocal.equals("Net")) {

                if (rstMessage.contains("DeviceDataID")) {

                    DeviceData deviceData_NetGetModel = gson.fromJson(rstMessage, DeviceData.class);
                    // upDeviceData is replaced before the anion check, so even a rejected reading
                    // becomes the one onCreate redraws; ShowUIData then rejects it again.
                    SmallApplication.upDeviceData = deviceData_NetGetModel;
                    //增加pm1.0
                    deviceData_NetGetModel.setPm1(deviceData_NetGetModel.getPm25()*1.05f);

                    // Pm1 has just been derived as 1.05 × Pm25 (40 becomes 42.0). A reading with
                    // anion ≤ 0 stops here, before it is cached or shown.
                    if (deviceData_NetGetModel.getAnion() <= 0) {
                        return;
                    }

                    //将数据存内存

                    deviceData_NetGetModel.setDeviceID(deviceData_NetGetModel.getDeviceDataID());
                    // The reading is cached after its DeviceID is copied from DeviceDataID.
                    // Readings for other devices end here, so the cache fills for every device
                    // while only the current one is drawn.
                    SmallApplication.add(deviceData_NetGetModel);
                    if (!deviceData_NetGetModel.getDeviceDataID().equals(CurrentDevice.getDeviceID())) {
                        return;
                    }

                    DeviceDataDateTimeNumber.setText(deviceData_NetGetModel.getDeviceDataDateTime());
                    // format2 keeps one decimal, so 23.46 is shown as "23.5".
                    TemperatureNumber.setText( format2(deviceData_NetGetModel.getTemperature()));
                    HumidityNumber.setText( format2( deviceData_NetGetModel.getHumidity()));

                    //一些特殊要求
                    int AnionNumbers = deviceData_NetGetModel.getAnion().intValue();

                    // The anion value is truncated to an int, so conversionTime leaves this string
                    // unchanged; five digits or fewer are shown as they are, for example 2345 as
                    // "2345". Six or more digits are shown in units of ten thousand: 123456 /
                    // 10000 = 12.3456, cut at the point to "12", then "万" is appended, giving
                    // "12万".
                    String intAnionNumbers= String.valueOf(AnionNumbers);

                    String tempAnionNumber = conversionTime(intAnionNumbers);
                    String StrAnionNumber="";
                    //执行判断

                    if(tempAnionNumber.length()<=5){
                        StrAnionNumber = conversionTime(tempAnionNumber);
                        AnionNumber.setText(StrAnionNumber);
                    }else if(tempAnionNumber.length()>=6){
                        StrAnionNumber= conversionTime(String.valueOf(deviceData_NetGetModel.getAnion()/10000))+"万";
                        if(StrAnionNumber.length()>=5){
                            Float fontSize =AnionNumberSize;
                        }else if(StrAnionNumber.length()>=6){
                            StrAnionNumber= format2(deviceData_NetGetModel.getAnion())+"万";

                            Float fontSize =AnionNumberSize;
                            Float tx =fontSize/1920*screenWidth;

                            AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,AnionNumber.getTextSize()-60);
                        }

                        AnionNumber.setText(StrAnionNumber);
                    }


                    // Rainfall keeps its decimals, while the other values pass through
                    // conversionTime, which drops them: Pm25 37.8 is shown as "37".
                    RainfallNumber.setText( deviceData_NetGetModel.getRainfall().toString());

                    Pm1Number.setText(conversionTime(deviceData_NetGetModel.getPm1().toString()));
                    Pm25Number.setText(  conversionTime(deviceData_NetGetModel.getPm25().toString()));
                    Pm10Number.setText( conversionTime(deviceData_NetGetModel.getPm10().toString()));
                    TVOCNumber.setText( conversionTime(deviceData_NetGetModel.getTVOC().toString()));
                    CarbonDioxideNumber.setText( conversionTime(deviceData_NetGetModel.getCarbonDioxide().toString()));


                    // Status labels are refreshed from the same reading after the numbers.
                    UpTAGStatus(deviceData_NetGetModel);
                }

                // Command replies carrying "SendCommandID" are recognised but change nothing on
                // screen.
                if(rstMessage.contains("SendCommandID")){
                    // 远程控制反馈暂不处理
                }



            } else {

                // In local mode every message is parsed as a DeviceData, with no key test and no
                // device filter, and nothing is added to the SmallApplication cache.
                DeviceData deviceData = gson.fromJson(rstMessage, DeviceData.class);

                // Readings with anion ≤ 0 are dropped before display, and unlike the Net branch,
                // before upDeviceData is replaced.
                if (deviceData.getAnion() <= 0) {
                    return;
                }

                DeviceDataDateTimeNumber.setText(deviceData.getDeviceDataDateTime());
                TemperatureNumber.setText( format2( deviceData.getTemperature()));
                HumidityNumber.setText( format2( deviceData.getHumidity()));

                //一些特殊要求
                int AnionNumbers = deviceData.getAnion().intValue();

                String intAnionNumbers= String.valueOf(AnionNumbers);

                String tempAnionNumber = conversionTime(intAnionNumbers);
                String StrAnionNumber="";
                //执行判断
                if(tempAnionNumber.length()<=5){
                    StrAnionNumber = conversionTime(tempAnionNumber);
                    // On non-pad screens the anion number is reset to the base size on each short
                    // reading, which undoes any smaller size set by a long reading. A base of 64
                    // px on a 1080 px wide screen gives 64 / 1920 × 1080 = 36 px.
                    if(!Util.isPad(MainSimpleActivity.this.getBaseContext())) {
                        Float fontSize =AnionNumberSize;
                        Float tx =fontSize/1920*screenWidth;
                        AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,tx);

                    }
                    AnionNumber.setText(StrAnionNumber);



                }else if(tempAnionNumber.length()>=6){
                    // The value is divided as a float before being cut at the point: 123456 gives
                    // 12.3456, then "12万".
                    StrAnionNumber= conversionTime(String.valueOf(deviceData.getAnion().floatValue()/10000))+"万";


                    // Five or more characters including "万" means at least four integer digits of
                    // ten thousands (anion ≥ 10,000,000, e.g. "1234万"). That text gets
                    // (AnionNumberSize − 85) / 1920 × screenWidth; this branch has no pad check,
                    // so pads are resized too.
                    if(StrAnionNumber.length()>=5){
                        StrAnionNumber= conversionTime(String.valueOf(deviceData.getAnion().floatValue()/10000))+"万";

                        Float fontSize =AnionNumberSize-85;

                        Float tx =fontSize/1920*screenWidth;
                        AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,tx);

                    }else if(StrAnionNumber.length()<5)
                    {
                        // Shorter results are replaced by a one-decimal form: 123456 / 10000 =
                        // 12.3456 is shown as "12.3万", at the full base size scaled to the screen
                        // width.
                        StrAnionNumber=format2(deviceData.getAnion()/10000)+"万";
                        Float fontSize =AnionNumberSize;
                        Float tx =fontSize/1920*screenWidth;
                        AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,tx);
                    }

                    AnionNumber.setText(StrAnionNumber);
                }



                // The remaining values follow the same formatting as in the Net branch: rainfall
                // with decimals, the others cut at the decimal point.
                RainfallNumber.setText( deviceData.getRainfall().toString());

                Pm1Number.setText(conversionTime(deviceData.getPm1().toString()));
                Pm25Number.setText(  conversionTime(deviceData.getPm25().toString()));
                Pm10Number.setText( conversionTime(deviceData.getPm10().toString()));
                TVOCNumber.setText( conversionTime(deviceData.getTVOC().toString()));
                CarbonDioxideNumber.setText( conversionTime(deviceData.getCarbonDioxide().toString()));

                UpTAGStatus(deviceData);
                // Only a reading that reached the screen becomes the one onCreate redraws next
                // time.
                SmallApplication.upDeviceData = deviceData;
            }


        }

    }

    /**
     * 通用工具类(转换GMT+时间为规范时间)
     */
    public String changeGmtTimeToDateTime(String GmtTime){
        // Converts an English-locale date such as "EEE MMM dd yyyy hh:mm:ss z" into "yyyy-MM-dd
        // HH:mm:ss", or returns "" on failure. An empty input skips parsing and returns "". A
        // parse failure leaves date null, the format call then throws, the outer catch prints it
        // and "" is returned. A null input throws at the equals call and also ends in "". The hh
        // pattern reads hours 1–12 and, with no am/pm field, treats them as morning hours.
        String DateTime="";//转换后的时间

        SimpleDateFormat sdf0 = new SimpleDateFormat(
                "EEE MMM dd yyyy hh:mm:ss z", Locale.ENGLISH);
        // The output pattern uses 24-hour HH and the default locale.
        SimpleDateFormat sdf1 = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        try {
            Date date = null;
            if(!(GmtTime.equals(null)||GmtTime.equals("")))
            {
                try {
                    date = sdf0.parse(GmtTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DateTime = sdf1.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return DateTime;
    }


    /**
     * 修改系统名称
     */

    public void OnAlertTitleBox(View view){



        // Opens a dialog prefilled with the saved title. Saving stores the new text under the same
        // preferences key onCreate reads and shows it in titletop at once; Cancel has a null
        // listener and only dismisses the dialog.
        final EditText inputServer = new EditText(this);
        SharedPreferences preferences = getSharedPreferences("ActivityTitleName",  Context.MODE_PRIVATE);
        final String MainSmallName = preferences.getString("MainSmallName", "青禾示例环境监测云");
        inputServer.setText(MainSmallName);



        AlertDialog.Builder builder = new AlertDialog.Builder(MainSimpleActivity.this);

        builder.setTitle("名称设置").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("取消", null);
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //获取输入框
                String NameInput = inputServer.getText().toString();
                SharedPreferences sharedPreferences = getSharedPreferences("ActivityTitleName", Context.MODE_PRIVATE);
                Log.d(TAG, "onClick: 点击了保存");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("MainSmallName", inputServer.getText().toString());
                // commit writes synchronously on the main thread; its boolean result is not
                // checked, so the success toast appears either way.
                editor.commit();
                Toast.makeText(MainSimpleActivity.this, "名称保存成功", Toast.LENGTH_SHORT).show();
                titletop.setText(inputServer.getText().toString());
            }
        });
        builder.show();
        Log.d(TAG, "OnAlertTitleBox:===============================================");
    }

    /**
     * 点击负氧离子跳转
     */
    public  void OnClickAnionGo(View view){
        //单击跳转
        Intent getGoIntent = new Intent(MainSimpleActivity.this,MonitoringItems.class);
        // The four detail buttons differ only in the "ViewType" extra; each passes the current
        // mode string and opens MonitoringItems for one measurement, here "Anion".
        getGoIntent.putExtra("IsLocal",IsLocal);
        getGoIntent.putExtra("ViewType","Anion");
        startActivity(getGoIntent);
    }

    /**
     * 点击二氧化碳跳转
     */
    public  void OnClickCarbonDioxideGo(View view){
        //单击跳转
        Intent getGoIntent = new Intent(MainSimpleActivity.this,MonitoringItems.class);
        // Same as the anion button, with ViewType "CarbonDioxide".
        getGoIntent.putExtra("IsLocal",IsLocal);
        getGoIntent.putExtra("ViewType","CarbonDioxide");
        startActivity(getGoIntent);
    }

    /**
     * 点击雨量跳转
     */
    public  void OnClickRainfallGo(View view){
        //单击跳转
        Intent getGoIntent = new Intent(MainSimpleActivity.this,MonitoringItems.class);
        // Same as the anion button, with ViewType "Rainfall".
        getGoIntent.putExtra("IsLocal",IsLocal);
        getGoIntent.putExtra("ViewType","Rainfall");
        startActivity(getGoIntent);
    }

    /**
     * 点击TVOC跳转
     */
    public  void OnClickTVOCGo(View view){
        //单击跳转
        Intent getGoIntent = new Intent(MainSimpleActivity.this,MonitoringItems.class);
        // Same as the anion button, with ViewType "TVOC".
        getGoIntent.putExtra("IsLocal",IsLocal);
        getGoIntent.putExtra("ViewType","TVOC");
        startActivity(getGoIntent);
    }



    /**
     * Registered for the com.servicecallback.Exception action; onReceive reads the "Exception"
     * extra and changes no state or view.
     */
    private class ZenvoViaMessageReceiverError extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String rstMessage = intent.getStringExtra("Exception");

        }
    }



    /**
     * Returns the characters before the first '.', which drops the fractional part without
     * rounding: "37.8" becomes "37", and "412" comes back unchanged. The receivers and ShowUIData
     * use it for whole-number display.
     */
    public String conversionTime(String str) {

        StringBuffer buffer = new StringBuffer("");
        charCount:for (int i = 0; i < str.length(); i++) {
            char s=str.charAt(i);
            if(s=='.'){
                str= buffer.toString();
                break charCount;
            }
            buffer.append(str.charAt(i));
        }
        return buffer.toString();

    }


    /**
     * Draws a cached reading on the screen; called from onCreate with upDeviceData and from
     * OnSwitch_Device_Btn. Null input and readings with anion ≤ 0 are ignored. Each number is
     * first written formatted and then cleared when the value is NaN, so missing fields show blank
     * instead of a formatted NaN.
     */
    private void ShowUIData(DeviceData deviceData) {


        if (deviceData == null) {
            return;
        }
        if (deviceData.getAnion() <= 0) {
            return;
        }

        //将数据存内存
        deviceData.setDeviceID(deviceData.getDeviceDataID());
        SmallApplication.add(deviceData);
        // Every reading that passes the checks above is cached first, but the screen only shows it
        // when its DeviceDataID matches the current device's ID. Readings for other devices wait
        // in the cache until the user switches to that device. Local mode has no current device.
        if (CurrentDevice != null && !deviceData.getDeviceDataID().equals(CurrentDevice.getDeviceID())) {
            return;
        }

        DeviceDataDateTimeNumber.setText(deviceData.getDeviceDataDateTime());
        TemperatureNumber.setText( format2(deviceData.getTemperature()));
        // getTemperature is tested with Float.isNaN, and the text written just above is replaced
        // with an empty string.
        if(Float.isNaN(deviceData.getTemperature())){
            TemperatureNumber.setText( "");
        }

        HumidityNumber.setText( format2( deviceData.getHumidity()));
        if(Float.isNaN(deviceData.getHumidity())){
            HumidityNumber.setText( "");
        }


        //一些特殊要求
        int AnionNumbers = deviceData.getAnion().intValue();

        String intAnionNumbers= String.valueOf(AnionNumbers);

        String tempAnionNumber = conversionTime(intAnionNumbers);
        String StrAnionNumber="";
        //执行判断

        if(tempAnionNumber.length()<=5){
            StrAnionNumber = conversionTime(tempAnionNumber);

            // Unlike the local receiver, this path sets only the text and leaves the anion
            // number's current size as it is.
            AnionNumber.setText(StrAnionNumber);

        }else if(tempAnionNumber.length()>=6){
            // Large anion values are again shown in ten-thousands with the decimals cut off:
            // 123456 becomes "12万".
            StrAnionNumber= conversionTime(String.valueOf(deviceData.getAnion().floatValue()/10000))+"万";
            if(StrAnionNumber.length()>=5){
                Float fontSize =AnionNumberSize;
            }else if(StrAnionNumber.length()>=6){
                StrAnionNumber= format2(deviceData.getAnion())+"万";

                Float fontSize =AnionNumberSize;
                AnionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnionNumber.getTextSize()-60);

            }

            AnionNumber.setText(StrAnionNumber);
        }


        // Rainfall keeps its decimals; UpTAGStatus may then replace this text with "N/A" when the
        // value is zero or negative.
        RainfallNumber.setText( deviceData.getRainfall().toString());

        if(Float.isNaN(deviceData.getRainfall().floatValue())){
            RainfallNumber.setText( "");
        }

        // Pm1 and the values below are cut at the decimal point and blanked when NaN.
        Pm1Number.setText(conversionTime(deviceData.getPm1().toString()));
        if(Float.isNaN(deviceData.getPm1().floatValue())){
            Pm1Number.setText( "");
        }

        Pm25Number.setText(  conversionTime(deviceData.getPm25().toString()));
        if(Float.isNaN(deviceData.getPm25().floatValue())){
            Pm25Number.setText( "");
        }

        Pm10Number.setText( conversionTime(deviceData.getPm10().toString()));
        if(Float.isNaN(deviceData.getPm10().floatValue())){
            Pm10Number.setText( "");
        }

        TVOCNumber.setText( conversionTime(deviceData.getTVOC().toString()));
        if(Float.isNaN(deviceData.getTVOC().floatValue())){
            TVOCNumber.setText( "");
        }

        CarbonDioxideNumber.setText( conversionTime(deviceData.getCarbonDioxide().toString()));
        if(Float.isNaN(deviceData.getCarbonDioxide().floatValue())){
            CarbonDioxideNumber.setText( "");
        }


        // Labels are set last, after all the numbers are written.
        UpTAGStatus(deviceData);
    }

    /**
     * Formats to exactly one decimal with HALF_UP rounding, so 23.46 becomes "23.5" and 7 becomes
     * "7.0". Float arguments are widened to double first, and the decimal separator follows the
     * default locale.
     */
    public static String format2(double value) {
        //保留1位小数
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }


    /**
     * Same as format2 but with two decimals: 0.125 becomes "0.13".
     */
    public static String format3(double value) {
        //保留2位小数
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }

    /**
     * Maps each value of a reading to a status text and a background colour. Each measurement has
     * its own chain, and later checks for the same measurement (NaN, zero, negative) override the
     * band chosen earlier. NaN fails every comparison, so no band matches and only the NaN check
     * sets a label.
     */
    @SuppressLint("SetTextI18n")
    private void UpTAGStatus(DeviceData deviceData) {
        //更新气体负离子
        if (deviceData.getAnion() >0&&deviceData.getAnion() < 300) {
            // Anion bands are [0,300), [300,600), [600,1000), [1000,1500), [1500,2500) and 2500+,
            // each with its own colour and card image; 850 selects "较为清新", yellow, and cardimage3.
            // Zero is excluded by the strict > 0, and both callers already drop readings with
            // anion ≤ 0.
            AnionStatus.setText("极不清新");
            AnionStatusBackground.setColor(Color.rgb(98, 27, 120));
            AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage1));
        } else if (deviceData.getAnion() >= 300 && deviceData.getAnion() < 600) {
            AnionStatus.setText("不清新");
            AnionStatusBackground.setColor(Color.rgb(255, 0, 0));
            AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage2));
        } else if (deviceData.getAnion() >= 600 && deviceData.getAnion() < 1000) {
            AnionStatus.setText("较为清新");
            AnionStatusBackground.setColor(Color.rgb(244, 228, 94));
            AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage3));
        } else if (deviceData.getAnion() >= 1000 && deviceData.getAnion() < 1500) {
            AnionStatus.setText("清新空气");
            AnionStatusBackground.setColor(Color.rgb(2, 177, 198));
            AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage4));
        } else if (deviceData.getAnion() >= 1500 && deviceData.getAnion() < 2500) {
            AnionStatus.setText("非常清新");
            AnionStatusBackground.setColor(Color.rgb(19, 183, 169));
            AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage5));
        } else if (deviceData.getAnion() >= 2500) {
            AnionStatus.setText("生态氧吧");
            AnionStatusBackground.setColor(Color.rgb(0, 153, 68));
            AnionCardStatus.setImageDrawable(getDrawable(R.drawable.cardimage6));
        }
        //更新气温变量
        if (deviceData.getTemperature() < 10) {
            TemperatureStatus.setText("　冷　");
            TemperatureStatusBackground.setColor(Color.rgb(2, 177, 198));
        } else if(deviceData.getTemperature() >= 10 && deviceData.getTemperature() < 20){
            TemperatureStatus.setText("偏　冷");
            TemperatureStatusBackground.setColor(Color.rgb(19,183,169));
        } else if(deviceData.getTemperature() >= 20 && deviceData.getTemperature() < 28){
            TemperatureStatus.setText("适　中");
            TemperatureStatusBackground.setColor(Color.rgb(0,153,68));
        }else if(deviceData.getTemperature() >= 28 && deviceData.getTemperature() < 32){
            TemperatureStatus.setText("偏　热");
            TemperatureStatusBackground.setColor(Color.rgb(244,228,94));
        } else if (deviceData.getTemperature() >= 32) {
            TemperatureStatus.setText("　热　");
            TemperatureStatusBackground.setColor(Color.rgb(255, 0, 0));
        }
        //增加之前没有数据
        if(Float.isNaN(deviceData.getTemperature())){
            TemperatureStatus.setText("　NA　");
            TemperatureStatusBackground.setColor(Color.rgb(2, 177, 198));
        }

        //更新湿度变量
        if (deviceData.getHumidity() < 30) {
            HumidityStatus.setText("干　燥");
            HumidityStatusBackground.setColor(Color.rgb(244,228,94));
        } else if (deviceData.getHumidity() >= 30 && deviceData.getHumidity() < 60) {
            HumidityStatus.setText("适　中");
            HumidityStatusBackground.setColor(Color.rgb(0,153,68));
        } else if (deviceData.getHumidity() >= 60) {
            HumidityStatus.setText("潮　湿");
            HumidityStatusBackground.setColor(Color.rgb(2, 177, 198));
        }

        //增加之前没有数据
        if(Float.isNaN(deviceData.getHumidity())){
            HumidityStatus.setText("　NA　");
            HumidityStatusBackground.setColor(Color.rgb(0, 153, 68));
        }


        //更新PM2.5变量
        if ((deviceData.getPm25() >= 0 && deviceData.getPm25() < 35)||deviceData.getPm25()<=0) {
            Pm25Status.setText("优　级");
            Pm25StatusBackground.setColor(Color.rgb(0, 153, 68));
        } else if (deviceData.getPm25() >= 35 && deviceData.getPm25() < 75) {
            Pm25Status.setText("正　常");
            Pm25StatusBackground.setColor(Color.rgb(19, 183, 169));
        } else if (deviceData.getPm25() >= 75 && deviceData.getPm25() < 135) {
            Pm25Status.setText("轻　污");
            Pm25StatusBackground.setColor(Color.rgb(244, 228, 94));
        } else if (deviceData.getPm25() >= 135 && deviceData.getPm25() < 250) {
            Pm25Status.setText("重　污");
            Pm25StatusBackground.setColor(Color.rgb(255, 0, 0));
        } else if (deviceData.getPm25() >= 250) {
            Pm25Status.setText("严　污");
            Pm25StatusBackground.setColor(Color.rgb(98, 27, 120));
        }
        //增加之前没有数据
        if(Float.isNaN(deviceData.getPm25())){
            Pm25Status.setText("　NA　");
            Pm25StatusBackground.setColor(Color.rgb(0, 153, 68));
        }

        //更新PM10变量
        if ((deviceData.getPm10() > 0 && deviceData.getPm10() < 35)||(deviceData.getPm10() <=0)) {
            // The PM1 label follows the PM10 value, not PM1's own. Below 35 and from 35 up to 75,
            // the label is the same "优" but the colours differ: 50 gives "优" on teal.
            Pm10Status.setText("　优　");
            Pm1Status.setText("　优　");
            Pm10StatusBackground.setColor(Color.rgb(0, 153, 68));
        } else if (deviceData.getPm10() >= 35 && deviceData.getPm10() < 75) {
            Pm10Status.setText("　优　");
            Pm1Status.setText("　优　");
            Pm10StatusBackground.setColor(Color.rgb(19, 183, 169));
        } else if (deviceData.getPm10() >= 75 && deviceData.getPm10() < 135) {
            Pm10Status.setText("轻　污");
            Pm1Status.setText("轻　污");
            Pm10StatusBackground.setColor(Color.rgb(244, 228, 94));
        } else if (deviceData.getPm10() >= 135 && deviceData.getPm10() < 250) {
            Pm10Status.setText("重　污");
            Pm1Status.setText("重　污");
            Pm10StatusBackground.setColor(Color.rgb(255, 0, 0));
        } else if (deviceData.getPm10() >= 250) {
            Pm10Status.setText("严　污");
            Pm1Status.setText("严　污");
            Pm10StatusBackground.setColor(Color.rgb(98, 27, 120));
        }

        //增加之前没有数据
        if(Float.isNaN(deviceData.getPm10())){
            Pm10Status.setText("　NA　");
            Pm1Status.setText("　NA　");
            Pm10StatusBackground.setColor(Color.rgb(0, 153, 68));
        }
        //PM1 与 PM10 同一状态，也取它的颜色
        Pm1StatusBackground.setColor(Pm10StatusBackground.getColor());


        //更新雨量变量
        if (deviceData.getRainfall() >= 0.003f) {
            RainfallStatus.setText("极　佳");
            RainfallStatusBackground.setColor(Color.rgb(19, 183, 169));
        } else if (deviceData.getRainfall() > 0.03f && deviceData.getRainfall() < 0.08f) {
            RainfallStatus.setText("安　全");
            RainfallStatusBackground.setColor(Color.rgb(0, 153, 68));
        } else if (deviceData.getRainfall() > 0.08f && deviceData.getRainfall() < 0.12f) {
            RainfallStatus.setText("轻　度");
            RainfallStatusBackground.setColor(Color.rgb(244, 228, 94));
        } else if (deviceData.getRainfall() > 0.13f && deviceData.getRainfall() < 0.16f) {
            RainfallStatus.setText("重　度");
            RainfallStatusBackground.setColor(Color.rgb(255, 0, 0));
        } else if (deviceData.getRainfall() > 0.16f) {
            RainfallStatus.setText("严　重");
            RainfallStatusBackground.setColor(Color.rgb(98, 27, 120));
        }



        // A zero value shows N/A and also replaces the number text written earlier with "N/A".
        if((deviceData.getRainfall()==0.0)||(deviceData.getRainfall()==0.0)){
            RainfallStatus.setText("　N/A　");
            RainfallStatusBackground.setColor(Color.rgb(2, 177, 198));
            RainfallNumber.setText("N/A");
        }



        //更新雨量辐射
        if (deviceData.getRainfall() <= 0.003f&&deviceData.getRainfall()>0) {
            // This second chain runs after the zero check, so its bands decide the final label for
            // positive values that fall within them.
            RainfallStatus.setText("极　佳");
            RainfallStatusBackground.setColor(Color.rgb(19, 183, 169));
        } else if (deviceData.getRainfall() > 0.031f && deviceData.getRainfall()  < 0.100f) {
            RainfallStatus.setText("安　全");
            RainfallStatusBackground.setColor(Color.rgb(0, 153, 68));
        } else if (deviceData.getRainfall() > 0.101f && deviceData.getRainfall()  < 0.150f) {
            RainfallStatus.setText("轻　超");
            RainfallStatusBackground.setColor(Color.rgb(244, 228, 94));
        } else if (deviceData.getRainfall().floatValue() > 0.151 && deviceData.getRainfall()  < 0.200f) {
            RainfallStatus.setText("重　超");
            RainfallStatusBackground.setColor(Color.rgb(255, 0, 0));
        } else if (deviceData.getRainfall() > 0.201f) {
            RainfallStatus.setText("严　重");
            RainfallStatusBackground.setColor(Color.rgb(98, 27, 120));
        }

        //没有辐射数据
        if((deviceData.getRainfall()<=0)||(deviceData.getRainfall()<=0)||(deviceData.getRainfall()<=0)){
            // Any value ≤ 0 ends as N/A, in both the label and the number, whatever either chain
            // picked.
            RainfallStatus.setText("　N/A　");
            RainfallStatusBackground.setColor(Color.rgb(2, 177, 198));
            RainfallNumber.setText("N/A");
        }




        //更新二氧化碳变量
        if (deviceData.getCarbonDioxide() < 500) {
            CarbonDioxideStatus.setText("正　常");
            CarbonDioxideStatusBackground.setColor(Color.rgb(0, 153, 68));
        } else if ( deviceData.getCarbonDioxide() >=500&&deviceData.getCarbonDioxide() < 800) {
            CarbonDioxideStatus.setText("偏　高");
            CarbonDioxideStatusBackground.setColor(Color.rgb(244, 228, 94));
        } else if (deviceData.getCarbonDioxide() >=800&&deviceData.getCarbonDioxide() < 1500) {
            CarbonDioxideStatus.setText("超　标");
            CarbonDioxideStatusBackground.setColor(Color.rgb(255, 0, 0));
        } else if (deviceData.getCarbonDioxide()>=1500){
            CarbonDioxideStatus.setText("缺　氧");
            CarbonDioxideStatusBackground.setColor(Color.rgb(98, 27, 120));
        }

        //增加之前没有数据
        if(Float.isNaN(deviceData.getCarbonDioxide())){
            CarbonDioxideStatus.setText("　NA　");
            CarbonDioxideStatusBackground.setColor(Color.rgb(0, 153, 68));
        }

        // A reading without carbon dioxide (0) shows N/A in the label and the number.
        if(deviceData.getCarbonDioxide()==0){
            CarbonDioxideStatus.setText("　N/A　");
            CarbonDioxideStatusBackground.setColor(Color.rgb(0, 153, 68));
            CarbonDioxideNumber.setText("N/A");
        }

        //更新TVOC变量
        if (deviceData.getTVOC()  < 0) {
            TVOCStatus.setText("N/A");

        } else  {
            TVOCStatus.setText("正　常");
        }




    }






    /**
     * Asks for a device number and posts it with the user ID as a JSON object. The same two pairs
     * are also sent as HTTP headers through getHeaders. An empty input is sent as an empty string.
     * Volley calls both listeners on the main thread, so they can show toasts directly.
     */
    public void OnAddDevice(View view){
        final EditText edt = new EditText(this);
        edt.setMinLines(3);
        edt.setText("");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.btn_star)
                .setTitle("请输入设备编号:")
                .setView(edt)
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //加入设备
                        final String inputd = edt.getText().toString();
                        try {

                            Map<String, String> params = new HashMap<>();
                            // The user ID object is turned into text for the JSON map.
                            params.put("ThisUserID", SmallApplication.get_User().get_UserID().toString());
                            params.put("InputDeviceID", inputd);
                            JSONObject jsonObject = new JSONObject(params);
                            Log.e(TAG, "getdata: " + jsonObject.toString());

                            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "http://register.example/api/ApiDevice/Add", jsonObject, new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    int code = response.optInt("code");
                                    String msg = response.optString("msg");
                                    // Success (code 0) and failure both show the server's msg
                                    // text.
                                    if (code != 0) {
                                        Toast.makeText(MainSimpleActivity.this,msg,Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(MainSimpleActivity.this,msg,Toast.LENGTH_LONG).show();
                                    }
                                    Log.d(TAG, "response -> " + response.toString());
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network failures are only logged; the user gets no toast.
                                    Log.e(TAG, error.getMessage(), error);
                                }
                            }) {
                                @Override
                                public Map<String, String> getHeaders() {
                                    final Map<String, String> headers = new HashMap<>();
                                    headers.put("Accept", "application/json");
                                    headers.put("Content-Type", "application/json; charset=UTF-8");
                                    // The request parameters are added as headers after the
                                    // content headers.
                                    headers.putAll(params);
                                    return headers;
                                }
                            };
                            // The request is queued and runs asynchronously, so the finally log
                            // below runs before any response arrives; the catch only covers errors
                            // while building the request.
                            VolleySingleton.getInstance(MainSimpleActivity.this).addToRequestQueue(jsObjRequest);

                        } catch (Exception e) {
                            Log.d(TAG, "OnRegisterBtn: 报错了" + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            Log.d(TAG, "OnRegisterBtn: finally=============");
                        }


                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the dialog without sending anything.
                        dialog.cancel();
                    }
                }).create();
        dialog.show();

    }

    /**
     * Opens HistoryDataActivity; this screen stays open underneath.
     */
    public void OnShowHistoryDate(View view){
        Intent Intent_Go_HistoryDataActivity =new Intent(MainSimpleActivity.this, HistoryDataActivity.class);
        startActivity(Intent_Go_HistoryDataActivity);
    }

    /**
     * Switches to MainSmallActivity, passing the mode from SmallApplication rather than the
     * IsLocal field. It stores "False" under "IsMainSimple.Show" and finishes, which runs
     * onDestroy and unregisters the receivers.
     */
    public void OnSwitchSmallOrSimple(View view){
        final Intent Intent_MainOrSimpleActivity = new Intent(MainSimpleActivity.this, MainSmallActivity.class);
        Intent_MainOrSimpleActivity.putExtra("IsLocal", SmallApplication.get_IsLocal());
        startActivity(Intent_MainOrSimpleActivity);
        SharedPreferences sharedPreferences = getSharedPreferences("IsMainSimple", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("IsMainSimple.Show", "False");
        editor.commit();
        finish();
    }



    /**
     * Registers both receivers with RECEIVER_NOT_EXPORTED, so other apps' broadcasts do not reach
     * them. The readings receiver listens on com.servicecallback.content and the other on
     * com.servicecallback.Exception.
     */
    private void doRegisterReceiver() {
        zenvoViaMessageReceiver = new ZenvoViaMessageReceiver();
        String actionException = "com.servicecallback.content";
        IntentFilter filterException = new IntentFilter(actionException);
        ContextCompat.registerReceiver(this, zenvoViaMessageReceiver, filterException, ContextCompat.RECEIVER_NOT_EXPORTED);


        zenvoViaMessageReceiverError = new ZenvoViaMessageReceiverError();
        String actionExceptionDeviceException = "com.servicecallback.Exception";
        IntentFilter filterExceptionDeviceException = new IntentFilter(actionExceptionDeviceException);
        ContextCompat.registerReceiver(this, zenvoViaMessageReceiverError, filterExceptionDeviceException, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * these calls depend on doRegisterReceiver having run in onCreate.
     */
    @Override
    protected void onDestroy() {
        // The receivers and the device rotation started in onCreate end with this screen.
        unregisterReceiver(zenvoViaMessageReceiver);
        unregisterReceiver(zenvoViaMessageReceiverError);
        mHandler.removeCallbacks(heartBeatRunnable);
        super.onDestroy();
    }

}
