/*
 * One reading from a device. Each measurement is a boxed Float that starts at 0f, so a new
 * reading, or one parsed from JSON that lacks a key, reports 0 for it rather than null.
 */
package com.zenvovia.netmsg.bean;

/**
 * 设备的一次采集数据。JSON 的键就是字段名(Gson)。
 */
public class DeviceData {
    /**
     * The IDs have no initial value and stay null until they are set or parsed.
     */
    private Long DeviceDataID;
    private Long DeviceID;
    /**
     * The timestamp stays a string here; nothing in this class parses it.
     */
    private String DeviceDataDateTime;
    private Float Temperature = 0f;
    private Float Humidity = 0f;
    private Float Anion = 0f;
    /**
     * PositiveIon, WindDirection, WindSpeed, Pressure, UltravioletRays and Radiation have setters
     * but no getters. Their values leave only through field serialization, such as TcpService's
     * gson.toJson.
     */
    private Float PositiveIon = 0f;
    private Float WindDirection = 0f;
    private Float WindSpeed = 0f;
    /**
     * NewDynamicLineChartManager plots this field under 甲醛.
     */
    private Float Rainfall = 0f;
    private Float Pressure = 0f;
    private Float UltravioletRays = 0f;
    private Float Oxygen = 0f;
    private Float Pm1 = 0f;
    private Float Pm25 = 0f;
    private Float Pm10 = 0f;
    private Float Radiation = 0f;
    private Float TVOC = 0f;
    private Float CarbonDioxide = 0f;

    public Long getDeviceDataID() { return DeviceDataID; }
    public void setDeviceDataID(Long deviceDataID) { DeviceDataID = deviceDataID; }
    public Long getDeviceID() { return DeviceID; }
    public void setDeviceID(Long deviceID) { DeviceID = deviceID; }
    public String getDeviceDataDateTime() { return DeviceDataDateTime; }
    public void setDeviceDataDateTime(String deviceDataDateTime) { DeviceDataDateTime = deviceDataDateTime; }
    /**
     * Getters return the boxed value; callers that unbox it, such as
     * NewDynamicLineChartManager.value, need it to be non-null.
     */
    public Float getTemperature() { return Temperature; }
    public void setTemperature(Float temperature) { Temperature = temperature; }
    public Float getHumidity() { return Humidity; }
    public void setHumidity(Float humidity) { Humidity = humidity; }
    public Float getAnion() { return Anion; }
    public void setAnion(Float anion) { Anion = anion; }
    public void setPositiveIon(Float positiveIon) { PositiveIon = positiveIon; }
    public void setWindDirection(Float windDirection) { WindDirection = windDirection; }
    public void setWindSpeed(Float windSpeed) { WindSpeed = windSpeed; }
    public Float getRainfall() { return Rainfall; }
    public void setRainfall(Float rainfall) { Rainfall = rainfall; }
    public void setPressure(Float pressure) { Pressure = pressure; }
    public void setUltravioletRays(Float ultravioletRays) { UltravioletRays = ultravioletRays; }
    public Float getOxygen() { return Oxygen; }
    public void setOxygen(Float oxygen) { Oxygen = oxygen; }
    public Float getPm1() { return Pm1; }
    public void setPm1(Float pm1) { Pm1 = pm1; }
    public Float getPm25() { return Pm25; }
    public void setPm25(Float pm25) { Pm25 = pm25; }
    public Float getPm10() { return Pm10; }
    public void setPm10(Float pm10) { Pm10 = pm10; }
    public void setRadiation(Float radiation) { Radiation = radiation; }
    public Float getTVOC() { return TVOC; }
    public void setTVOC(Float TVOC) { this.TVOC = TVOC; }
    public Float getCarbonDioxide() { return CarbonDioxide; }
    public void setCarbonDioxide(Float carbonDioxide) { CarbonDioxide = carbonDioxide; }
}
