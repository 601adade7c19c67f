/*
 * Shows one environmental reading full-screen, chosen by the ViewType extra (Anion, CarbonDioxide,
 * Rainfall or TVOC), beside temperature, humidity and a line chart of past values. onCreate sizes
 * the square reading panel, reads the IsLocal and ViewType extras, picks the panel background and
 * chart label, and registers a receiver for device messages. The inner receiver parses each
 * matching broadcast into DeviceData. It updates the big number, adds a chart point and recolors
 * the temperature and humidity badges through UpTAGStatus. Button handlers rename the title,
 * toggle a config panel and, in local mode only, broadcast device commands.
 */
package com.zenvovia.smallactivity;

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
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvovia.R;
import com.zenvovia.SmallApplication;
import com.zenvovia.customlinechart.DynamicLineChartManager;
import com.zenvovia.netmsg.Comon.ChangeView;
import com.zenvovia.netmsg.Comon.Util;
import com.zenvovia.netmsg.bean.DeviceData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 负氧子
 */

public class MonitoringItems extends AppCompatActivity{
    /**
     * Class simple name, used both as the log tag and as the SharedPreferences file name that
     * holds the per-view titles, so renaming the class loses the saved titles.
     */
    private final String TAG = getClass().getSimpleName();
    private LinearLayout linearLayout = null;
    private boolean isShowTable = false;
    private boolean isCube = false;//是否显示绘制立方体
    private boolean isBezier = false;

    /**
     * Registered in onCreate through doRegisterReceiver and unregistered in onDestroy; the two
     * calls must stay paired.
     */
    private ZenvoViaMessageReceiver zenvoViaMessageReceiver;
    /**
     * Large text showing the current reading for the selected ViewType, formatted by the receiver.
     */
    private TextView numbeer;
    List<Entry> entries = new ArrayList<Entry>();
    private List<Integer> list = new ArrayList<Integer>(); //数据集合
    private List<String> names = new ArrayList<String>(); //折线名字集合
    /**
     * Source mode from the IsLocal extra; only the exact value Net makes the receiver parse the
     * message unchanged.
     */
    private String _IsLocal;

    /**
     * Compared with equals in onCreate and in the receiver to choose the background, the chart
     * label and which DeviceData field is shown.
     */
    private String _ViewType;
    private LinearLayout linearLayoutConfig;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Screen size in pixels; width and high feed ChangeView, and high alone sets the reading
        // panel size below.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int high  = metrics.heightPixels;
        ChangeView.changeViewSize(this.findViewById(android.R.id.content),width,high);
        //改变控件大小 CustomView
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitoring_items_activity);
        doRegisterReceiver();
        numbeer = findViewById(R.id.NumberBox);
        linearLayout = findViewById(R.id.NumberBoxLayout);
        linearLayoutConfig = findViewById(R.id.deviceConfigItemView);
        TemperatureNumber = findViewById(R.id.M_Temperature);
        HumidityNumber = findViewById(R.id.M_Humidity);

        TemperatureStatus = findViewById(R.id.Temperature_Status_Sub);
        TemperatureStatusBackground = (GradientDrawable)TemperatureStatus.getBackground();
        HumidityStatus = findViewById(R.id.Humidity_Status_Sub);
        HumidityStatusBackground = (GradientDrawable)HumidityStatus.getBackground();

        TagTemperature = findViewById(R.id.TagTemperature_View);
        TagHumidity = findViewById(R.id.TagHumidity_View);

        TagTemperatureUnit = findViewById(R.id.TagTemperatureUnit_View);
        TagHumidityUnit = findViewById(R.id.TagHumidityUnit_View);

       // 管理图表和文字说明

       lineChartView = findViewById(R.id.lineChartViews);

        ViewGroup.LayoutParams linearParams = linearLayout.getLayoutParams();
        Log.d(TAG, "onCreate: 设置前"+linearParams.height+"=============="+linearParams.width);

        // The panel becomes a square whose side is a fraction of screen height: 65% on a pad, 78%
        // otherwise. For a height of 1080 that is 702 px on a pad and 842 px on a phone, because
        // intValue truncates 842.4.
        if (Util.isPad(MonitoringItems.this)){
            linearParams.height = (Float.valueOf(high*0.65f).intValue());
            linearParams.width = (Float.valueOf(high*0.65f).intValue());
        }else {
            linearParams.height = (Float.valueOf(high*0.78f).intValue());
            linearParams.width = (Float.valueOf(high*0.78f).intValue());
        }
        Log.d(TAG, "onCreate: 设置后"+linearParams.height+"=============="+linearParams.width);
        Log.d(TAG, "宽高"+high+"=============="+width);
        linearLayout.setLayoutParams(linearParams); //使设置好的布局参数应用到控件中，注意，这里一定要使用布局控件的布局参数，而不是使用TextView的布局参数，否则没有效果。

        Intent intent = getIntent();  //这里得到从Main传值过来的数据
        String IsLocal = intent.getStringExtra("IsLocal");  //获取的key一定要与发送方相同
        String ViewType = intent.getStringExtra("ViewType");  //获取的key一定要与发送方相同
        set_ViewType(ViewType);
        set_IsLocal(IsLocal);   //设置数据类型
        //获取图片的ID
        if (get_ViewType().equals("Anion")){
            linearLayout.setBackground(getResources().getDrawable(R.drawable.anion,getTheme()));//fuyangzi
            dynamicLineChartManager = new DynamicLineChartManager(lineChartView, "负离子", Color.BLUE,"负离子");
            dynamicLineChartManager.setYAxis(50000f,0f,500);
            Log.d(TAG, "onCreate: Anion==================================================");
        }
        if (get_ViewType().equals("CarbonDioxide")){
            linearLayout.setBackground(getResources().getDrawable(R.drawable.carbondioxide,getTheme()));
            dynamicLineChartManager = new DynamicLineChartManager(lineChartView, "二氧化碳", Color.BLUE,"二氧化碳");
            dynamicLineChartManager.setYAxis(50000f,0f,500);
        }
        if (get_ViewType().equals("Rainfall")){
            linearLayout.setBackground(getResources().getDrawable(R.drawable.jqinfo,getTheme()));
            dynamicLineChartManager = new DynamicLineChartManager(lineChartView, "甲醛", Color.BLUE,"甲醛");
            dynamicLineChartManager.setYAxis(50000f,0f,500);
        }
        if (get_ViewType().equals("TVOC")){
            linearLayout.setBackground(getResources().getDrawable(R.drawable.tvocinfo,getTheme()));
            dynamicLineChartManager = new DynamicLineChartManager(lineChartView, "TVOC", Color.BLUE,"TVOC");
            dynamicLineChartManager.setYAxis(50000f,0f,500);
        }

        Log.d(TAG, "onCreate: "+get_IsLocal());
        titletop = findViewById(R.id.topTitleSubitem);
        // The title is read from the preferences file named by TAG, under a key that includes
        // ViewType, so each reading type keeps its own title; onTitleSubitemUpdate writes the same
        // key.
        SharedPreferences sp =getSharedPreferences(TAG,MODE_PRIVATE);
        String tempLife = sp.getString("MainSmallSubitemName"+get_ViewType(),"示例环境监测云");
        Log.d(TAG, "onCreate: MainSmallSubitemName"+tempLife);
        titletop.setText(tempLife);
        Log.d(TAG, "onCreate: 执行完毕"+get_ViewType());
        Log.d(TAG, "onCreate: 执行完毕"+tempLife);
        // On phones, six label texts shrink by 20 px each, the two readings grow by 1.6 and the
        // title by 1.6+0.2+0.1, about 1.9; a 40 px reading becomes 64 px. getTextSize returns
        // pixels, so COMPLEX_UNIT_PX keeps the arithmetic in one unit.
        if (!Util.isPad(getBaseContext())){
            Float zoom =1.6f;
            Float zoomTitle=zoom+0.2f+0.1f;
            TagTemperature.setTextSize(TypedValue.COMPLEX_UNIT_PX,TagTemperature.getTextSize()-20);
            TagHumidity.setTextSize(TypedValue.COMPLEX_UNIT_PX,TagHumidity.getTextSize()-20);
            TemperatureStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX,TemperatureStatus.getTextSize()-20);
            HumidityStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX,HumidityStatus.getTextSize()-20);
            TagTemperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX,TagTemperatureUnit.getTextSize()-20);
            TagHumidityUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX,TagHumidityUnit.getTextSize()-20);

            TemperatureNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,TemperatureNumber.getTextSize()*zoom);
            HumidityNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,HumidityNumber.getTextSize()*zoom);
            titletop.setTextSize(TypedValue.COMPLEX_UNIT_PX,titletop.getTextSize()*zoomTitle);
        }
    }

    /**
     * Created in onCreate for the selected ViewType; the receiver adds one point to it per device
     * message.
     */
    private DynamicLineChartManager dynamicLineChartManager;
    LineChart lineChartView;

    private TextView TemperatureNumber,HumidityNumber;
    private TextView TemperatureStatus;
    private GradientDrawable TemperatureStatusBackground;
    private TextView HumidityStatus;
    private GradientDrawable HumidityStatusBackground;
    private TextView TagTemperature,TagHumidity,TagTemperatureUnit,TagHumidityUnit;
    private TextView titletop;

    /**
     * Mirrors whether the config panel is shown; false means the next OnShowConfigBtn tap makes it
     * visible.
     */
    private Boolean deviceConfigViewFlag=false;
    /**
     * Opens a dialog prefilled with the current title. Save writes the text under the same
     * ViewType-specific key that onCreate reads, using commit so the write has finished before the
     * title view updates; Cancel closes without saving.
     */
    public void onTitleSubitemUpdate(View v){
        final EditText inputServer = new EditText(this);
        inputServer.setText(getSharedPreferences(TAG,MODE_PRIVATE).getString("MainSmallSubitemName"+get_ViewType(),"示例环境监测云"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("名称设置").setIcon(
                android.R.drawable.ic_dialog_info).setView(
                inputServer).setNegativeButton("取消", null);
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "onClick: 点击了保存");
                        SharedPreferences.Editor editor = getSharedPreferences(TAG,MODE_PRIVATE).edit();
                        editor.putString("MainSmallSubitemName"+get_ViewType(),inputServer.getText().toString());
                        editor.commit();
                        Toast.makeText(MonitoringItems.this,"名称保存成功",Toast.LENGTH_SHORT).show();
                        titletop.setText(inputServer.getText().toString());
                    }
                });
        builder.show();

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplied each time the window regains focus, because dialogs and other interactions can
        // bring the system bars back; with IMMERSIVE_STICKY a swipe shows them only briefly.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(//隐藏虚拟按键
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN//布局或放置的UI元素不予全屏也算到稳定状态。(延伸布局至全屏，但不包括状态栏)
                            |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION//hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);//hide nav bar
        }
    }

    /**
     * Finishes this screen and then kills the whole app process, so every activity and service
     * running in it ends too.
     */
    public void GoHome(View view){
        MonitoringItems.this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Listens only for the com.servicecallback.content action; RECEIVER_NOT_EXPORTED limits
     * delivery to broadcasts from this app.
     */
    private void doRegisterReceiver() {
        zenvoViaMessageReceiver = new ZenvoViaMessageReceiver();
        IntentFilter filter = new IntentFilter("com.servicecallback.content");
        ContextCompat.registerReceiver(this, zenvoViaMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(zenvoViaMessageReceiver);
        super.onDestroy();
    }

    /**
     * Turns each broadcast message into screen updates. It parses the message, shows and charts
     * the selected reading, and then shows temperature and humidity.
     */
    private class ZenvoViaMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("message");
            // 只有带 DeviceDataID 的才是读数(登录结果、Error1/Error2 等提示不是)
            if (msg == null || !msg.contains("DeviceDataID")) {
                return;
            }
            // The date format lets Date fields in DeviceData parse from text in the yyyy-MM-dd
            // HH:mm:ss form.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            DeviceData _deviceData;
            String myString ="";
            // Net messages are parsed as they are. In any other mode, every occurrence of the text
            // DeviceData is removed before parsing, including inside longer key names.
            if ("Net".equals(get_IsLocal())){
                _deviceData = gson.fromJson(msg,DeviceData.class);
            }else {
                _deviceData = gson.fromJson(msg.replace("DeviceData", ""), DeviceData.class);
            }

            if (get_ViewType().equals("Anion")){
                //负离子
                int Anion = _deviceData.getAnion().intValue();
                // String.valueOf of an int contains no dot, so conversionTime returns it
                // unchanged.
                myString = String.valueOf(Anion);
                myString = conversionTime(myString);
                String myString2="";
                // Up to five characters the whole number is shown. From six on it is divided by
                // 10000, cut at the dot and given the 万 suffix. For example, 12345 shows as 12345,
                // while 123456 gives 12.3456, shown as 12万.
                if (myString.length()<=5){
                    myString2=conversionTime(myString);
                }else if(myString.length()>=6){
                    myString2=conversionTime(String.valueOf(_deviceData.getAnion().floatValue()/10000f))+"万";
                    if (myString2.length()>=5){
                    }
                }
                numbeer.setText(myString2);
                // The chart gets the full integer value, not the shortened text.
                dynamicLineChartManager.addEntry(_deviceData.getAnion().intValue(),_deviceData.getDeviceDataDateTime());
            }
            if (get_ViewType().equals("CarbonDioxide")){
                //二氧化碳
                String valueText =conversionTime(_deviceData.getCarbonDioxide().toString());
                numbeer.setText(valueText);
                dynamicLineChartManager.addEntry(_deviceData.getCarbonDioxide().intValue(),_deviceData.getDeviceDataDateTime());
            }
            if (get_ViewType().equals("Rainfall")){
                //甲醛
                String valueText =conversionTime(_deviceData.getRainfall().toString());
                numbeer.setText(valueText);
                dynamicLineChartManager.addEntry(_deviceData.getRainfall().intValue(),_deviceData.getDeviceDataDateTime());
            }
            if (get_ViewType().equals("TVOC")){
                //TVOC
                String valueText =conversionTime(_deviceData.getTVOC().toString());
                numbeer.setText(valueText);
                dynamicLineChartManager.addEntry(_deviceData.getTVOC().intValue(),_deviceData.getDeviceDataDateTime());
            }

            // The pattern #.0 always prints one decimal and drops a zero integer part: 23.46
            // prints 23.5 and 0.5 prints .5.
            DecimalFormat decimalFormat=new DecimalFormat("#.0");
            TemperatureNumber.setText(decimalFormat.format(_deviceData.getTemperature()));
            HumidityNumber.setText(decimalFormat.format(_deviceData.getHumidity()));
            // The badges are refreshed last, from the same parsed DeviceData.
            UpTAGStatus(_deviceData);


        }
    }

    /**
     * Sorts temperature into five bands (below 10, 10–20, 20–28, 28–32, 32 and up) and humidity
     * into three (below 30, 30–60, 60 and up), each with a label and a badge color. Lower bounds
     * are inclusive, so 28 counts as 偏热 and 60 as 潮湿. For example, 25 and 45 both give 适中.
     */
    private void UpTAGStatus(DeviceData _deviceData){
        //温度状态
        if (_deviceData.getTemperature()<10){
            TemperatureStatus.setText("冷");
            // setColor on the background drawable taken in onCreate recolors the badge in place.
            TemperatureStatusBackground.setColor(Color.rgb(2,177,198));
        }
        else if (_deviceData.getTemperature()>=10&&_deviceData.getTemperature()<20){
            TemperatureStatus.setText("偏冷");
            TemperatureStatusBackground.setColor(Color.rgb(19,183,169));
        }
        else if (_deviceData.getTemperature()>=20&&_deviceData.getTemperature()<28){
            TemperatureStatus.setText("适中");
            TemperatureStatusBackground.setColor(Color.rgb(0,153,68));
        }
        else if (_deviceData.getTemperature()>=28&&_deviceData.getTemperature()<32){
            TemperatureStatus.setText("偏热");
            TemperatureStatusBackground.setColor(Color.rgb(244,228,94));
        }
        else if (_deviceData.getTemperature()>=32){
            TemperatureStatus.setText("热");
            TemperatureStatusBackground.setColor(Color.rgb(255,0,0));
        }

        //湿度状态
        if (_deviceData.getHumidity()<30){
            HumidityStatus.setText("干燥");
            HumidityStatusBackground.setColor(Color.rgb(244,228,94));
        }

        if (_deviceData.getHumidity()>=30&&_deviceData.getHumidity()<60){
            HumidityStatus.setText("适中");
            HumidityStatusBackground.setColor(Color.rgb(0,153,68));
        }

        if (_deviceData.getHumidity()>=60){
            HumidityStatus.setText("潮湿");
            HumidityStatusBackground.setColor(Color.rgb(2,177,198));
        }
    }

    /**
     * Returns the text before the first dot, or the whole text if there is none. So 12.7 becomes
     * 12 and an empty string stays empty.
     */
    public String conversionTime(String inTime){
        StringBuffer stringBuffer = new StringBuffer("");
        for (int i=0;i<inTime.length();i++){
            if (inTime.charAt(i)=='.'){
                return stringBuffer.toString();
            }
            stringBuffer.append(inTime.charAt(i));
        }
        return stringBuffer.toString();
    }

    public String get_IsLocal() {
        return _IsLocal;
    }

    public void set_IsLocal(String _IsLocal) {
        this._IsLocal = _IsLocal;
    }

    public String get_ViewType() {
        return _ViewType;
    }

    public void set_ViewType(String _ViewType) {
        this._ViewType = _ViewType;
    }

    public void OnShowConfigBtn(View v){
        if (deviceConfigViewFlag==false){
            linearLayoutConfig.setVisibility(View.VISIBLE);
            deviceConfigViewFlag=true;
        }else {
            // GONE also frees the panel's layout space, unlike INVISIBLE.
            linearLayoutConfig.setVisibility(View.GONE);
            deviceConfigViewFlag=false;
        }
    }

    public void onCorrectingTime(View view){
        // Sends only when the app-wide SmallApplication.get_IsLocal() value contains local, which
        // is separate from this screen's IsLocal extra. The command name travels in the
        // Send.TCP.WST extra of a Send.TcpService.Message broadcast. The toast appears as soon as
        // the broadcast is sent, without waiting for the device.
        if (SmallApplication.get_IsLocal().contains("local")){
            Intent intent=new Intent();
            intent.setAction("Send.TcpService.Message");
            intent.putExtra("Send.TCP.WST","CorrectingTime");
            sendBroadcast(intent);
            Toast.makeText(this,"校时完毕",Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 归零按钮响应完毕");
        }
        // Logged on every tap, whatever the mode.
        Log.w(TAG, "onCorrectingTime: onCorrectingTime====================="+SmallApplication.get_IsLocal());
    }

    public void onResetData(View view){
        // Same local-only broadcast as onCorrectingTime, carrying ResetData.
        if (SmallApplication.get_IsLocal().contains("local")){
            Intent intent=new Intent();
            intent.setAction("Send.TcpService.Message");
            intent.putExtra("Send.TCP.WST","ResetData");
            sendBroadcast(intent);
            Toast.makeText(this,"归零完毕-请耐心等待",Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 归零按钮响应完毕");
        }
    }

    public void onSwitchBtn(View view){
        // Same local-only broadcast, carrying Switch.
        if (SmallApplication.get_IsLocal().contains("local")){
            Intent intent=new Intent();
            intent.setAction("Send.TcpService.Message");
            intent.putExtra("Send.TCP.WST","Switch");
            sendBroadcast(intent);
            Toast.makeText(this,"归零完毕-请耐心等待",Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onResetData: 归零按钮响应完毕");
        }
    }

}
