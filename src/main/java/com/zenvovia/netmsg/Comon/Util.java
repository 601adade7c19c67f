/*
 * Converts between SocketMessage objects and their wire forms. These are JSON text for chat
 * messages, big-endian 16-bit samples packed in byte arrays, and a fixed-layout binary sensor
 * frame that is decoded into a single Device holding a single DeviceData reading. The JSON helpers
 * write and read the keys message, Type, From, To and UserID. A tablet check based on the
 * screen-size configuration sits alongside them.
 */
package com.zenvovia.netmsg.Comon;

import android.content.Context;
import android.content.res.Configuration;

import com.zenvovia.netmsg.bean.Device;
import com.zenvovia.netmsg.bean.DeviceData;
import com.zenvovia.netmsg.bean.SocketMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    public static JSONObject initJsonObject(SocketMessage socketMessage){
        JSONObject jsonObj = new JSONObject();
        try {
            // Type 0 is always sent with an empty message string, whatever the object holds.
            if(socketMessage.getType()!=0) {
                jsonObj.put("message", socketMessage.getMessage());
            }
            else {
                jsonObj.put("message", "");
            }
            jsonObj.put("Type", socketMessage.getType());
            jsonObj.put("From", socketMessage.getFrom());
            jsonObj.put("To", socketMessage.getTo());
            jsonObj.put("UserID", socketMessage.getUserID());
        } catch (JSONException e) {
            // A put failure leaves the object with whatever keys were added before it.
            e.printStackTrace();
        }
        return jsonObj;
    }
    /**
     * Reverses initJsonObject. Malformed text yields a SocketMessage with default fields, because
     * the exception is only printed.
     */
    public static SocketMessage parseJson(String buffer) {
        SocketMessage socketMessage=new SocketMessage();
        try {
            JSONObject jsonObj = new JSONObject(buffer);
            socketMessage.setType(jsonObj.optInt("Type"));
            // Only Type 1 carries message text back. Type is read with optInt, so a missing Type
            // becomes 0.
            if(socketMessage.getType()==1) {
                socketMessage.setMessage(jsonObj.optString("message"));
            }
            socketMessage.setFrom(jsonObj.optString("From"));
            socketMessage.setTo(jsonObj.optString("To"));
            // UserID uses getInt, which throws when the key is absent. Type, message, From and To
            // are already set by then, so they survive while UserID stays at its default.
            socketMessage.setUserID(jsonObj.getInt("UserID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return socketMessage;
    }
    public static short[] toShortArray(byte[] byteArray) {
        // 新建一个字符数组，大小是字节数据的1/2
        short[] values = new short[byteArray.length >> 1];
        // Reads pairs big-endian. For example 0x12,0x34 gives 0x1234. Masking the low byte with
        // 0xFF stops sign extension from filling the high bits. An odd trailing byte is dropped
        // because the length is halved.
        for(int i=0; i<values.length; i++) {
            // 每两位byte转换为一位short，将结果存入short数组
            values[i] = (short)(((byteArray[i*2] << 8) & 0xFF00) | (byteArray[i*2+1] & 0xFF));
        }
        return values;
    }

    /**
     * short[]转换为byte[]
     * @param shortArray 要转换的目标short数组
     * @return 返回转换结果
     */
    public static byte[] toByteArray(short[] shortArray) {
        // 新建一个字节数据，大小是short数组长度的2倍
        byte[] data = new byte[shortArray.length << 1];
        for(int i=0; i<shortArray.length; i++) {
            // The high byte is written first, so toShortArray restores the same values.
            data[i*2] = (byte)(shortArray[i] >> 8);
            data[i*2+1] = (byte)(shortArray[i] >> 0);
        }
        return data;
    }



    /**
     * Decodes one sensor frame into a message holding a single Device with ID 0 and an empty name.
     * Frames that fail the header or length check return a message with no devices set.
     */
    public static SocketMessage parseJsonfolocal(byte[] buffer) {
        SocketMessage socketMessage=new SocketMessage();
        DeviceData deviceData = new DeviceData();
        try {
            // Frames without the fixed three-byte header or shorter than 50 bytes return a message
            // with no devices.
            if(buffer.length >=50 && buffer[0]==0x57&&buffer[1]==0x53&&buffer[2]==0x54   ) {  // 数据协议检查
                //取设备的值
                SimpleDateFormat simpleDateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");        //格式化时间
                // The reading time is the phone's local time at parse, not a value carried in the
                // frame.
                String nowdt = simpleDateFormat.format(new Date());
                deviceData.setDeviceDataDateTime(nowdt);  //设备采集时间
                // Bytes 47, 5 and 6 form a 24-bit ID. For example bytes 1, 0 and 2 give 65536+0+2
                // = 65538.
                deviceData.setDeviceDataID((long) (buffer[47] & 0xFF) * 65536  + (buffer[5] & 0xFF) * 256 + (buffer[6] & 0xFF));  // 数据 ID
                int a=buffer[15] & 0xFF;//这里转换为无符号数
                int b=buffer[16] & 0xFF;
                // The two bytes are joined as decimal text, so 23 and 4 become "23.4" and parse to
                // 23.4. The same scheme is used for humidity and wind speed.
                Float temperature = Float.valueOf(a + "." + b);
                if ( temperature > 128) temperature = 128 - temperature;         // 超过128时按负值处理
                deviceData.setTemperature(temperature );
                int a2=buffer[17] & 0xFF;
                int b2=buffer[18] & 0xFF;

            /* 根据 buffer[35] 的单位标志放大离子值：
            * 为2时乘以100，为10时乘以10000
            * */
                Float anion= 1f*(buffer[19] & 0xFF) * 256 + (buffer[20] & 0xFF) ; // 负离子
                // buffer[35] is compared as a signed byte, and any value other than 2 or 10 leaves
                // the raw count unscaled. For example a raw 300 with flag 2 becomes 30000.
                if( buffer[35] ==2){
                    anion*=100f;
                }else if( buffer[35] ==0x0A){
                    anion*=10000f;
                }
                if ( anion < 0) anion = Math.abs(anion);

                deviceData.setHumidity(Float.valueOf(a2 + "." + b2));
                deviceData.setAnion(anion);
                deviceData.setPositiveIon( Float.valueOf(
                        (buffer[21] & 0xFF) * 256 + (buffer[22] & 0xFF)
                ));
                deviceData.setWindDirection(
                        Float.valueOf(
                                (buffer[23] & 0xFF) * 256 + (buffer[24] & 0xFF)
                        ));
                deviceData.setWindSpeed(Float.valueOf((buffer[25] & 0xFF) + "." + (buffer[26] & 0xFF) ));

                a=buffer[27] & 0xFF;
                b=buffer[28] & 0xFF;
                // A big-endian count divided by 1000. For example 0x01,0xF4 gives 500, which
                // becomes 0.5.
                deviceData.setRainfall(
                        Float.valueOf(
                                a * 256 + b
                        ) / 1000);

                deviceData.setPressure(deviceData.getRainfall());

                deviceData.setUltravioletRays( Float.valueOf((buffer[32] & 0xFF) * 256 + (buffer[33] & 0xFF)));     // 紫外

                a=buffer[37] &0xFF;
                b=buffer[38] &0xFF;
                deviceData.setCarbonDioxide(
                        Float.valueOf(
                                a * 256 + b
                        ) );

                a=buffer[41] &0xFF;
                b=buffer[42] &0xFF;
                // Tenths of a unit. For example 0x00,0xFA gives 250, which becomes 25.0.
                deviceData.setPm25(
                        Float.valueOf(
                                (a * 256 + b) / 10f
                        )
                );
                // PM1 is not read from the frame. It is derived as 92% of PM2.5, so 25.0 gives
                // 23.0.
                deviceData.setPm1((deviceData.getPm25() * 0.92f));


                // 二氧化碳为0时，按pm25估算TVOC
                if(deviceData.getCarbonDioxide()==0){

                    if (deviceData.getPm25() <= 35) {
                        deviceData.setTVOC(1f * deviceData.getPm25());
                    }
                    if ( deviceData.getPm25()>=36 && deviceData.getPm25()<=75 ) {

                        deviceData.setTVOC(1f * deviceData.getPm25());
                    }
                    if (deviceData.getPm25()>=76 && deviceData.getPm25()<=115 ) {

                        deviceData.setTVOC(1f * deviceData.getPm25());
                    }

                    if (deviceData.getPm25()>=116 && deviceData.getPm25()<=150) {

                        deviceData.setTVOC(1f * deviceData.getPm25());
                    }
                    if (deviceData.getPm25()>=156 && deviceData.getPm25()<=250 ) {

                        deviceData.setTVOC(1f * deviceData.getPm25());
                    }
                    if (deviceData.getPm25()>=156 && deviceData.getPm25()<=250) {

                        deviceData.setTVOC(1f * deviceData.getPm25());
                    }
                    if (deviceData.getPm25() >=251 && deviceData.getPm25() <= 300) {

                        deviceData.setTVOC(1f * deviceData.getPm25());
                    }
                }
                deviceData.setTVOC(0f);

                b=buffer[44] &0xFF;
                // Decoded like PM2.5, as a big-endian value in tenths, taken from bytes 43 and 44.
                deviceData.setPm10(Float.valueOf( Byte.toUnsignedInt(buffer[43]) * 256 + b ) / 10f );

                // 辐射
                deviceData.setRadiation(
                        Float.valueOf((buffer[45] & 0xFF) * 256 + (buffer[46] & 0xFF))
                );


                // The wrapper gives the reading a list form, so callers can treat local frames
                // like device lists.
                Device device = new Device();
                device.setDeviceID( 0L );
                device.setDeviceName("");
                device.AddDeviceDataList(deviceData);
                List<Device> devices = new ArrayList<Device>();
                devices.add(device);
                socketMessage.setDevices(devices);


            }
        } catch (Exception e) {
            // Any exception, for example a null buffer, still yields a single device. Its
            // DeviceData keeps whatever fields were set before the failure, with anion forced to
            // 0.
            e.printStackTrace();
            Device device = new Device();
            device.setDeviceID( 0L );
            device.setDeviceName("");
            deviceData.setAnion(0f);
            device.AddDeviceDataList(deviceData);
            List<Device> devices = new ArrayList<Device>();
            devices.add(device);
            socketMessage.setDevices(devices);
        }
        return socketMessage;
    }

    /**
     * Returns true for large and xlarge screen-size classes, comparing only the size bits of
     * screenLayout.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
