/*
 * A holder for one outgoing command that is filled by setters. Only UserID can be read back, so
 * the other values leave the object only through its fields, for example when it is serialized.
 */
package com.zenvovia.netmsg.bean;

/**
 * 发往推送服务器的设备命令(DeviceCommandSend7F 之后的 JSON)。
 */
public class DeviceCommandSend {
    private boolean CommandState;
    private Long UserID;
    private Long SendDeviceID;
    private String SendTime;
    private Long SendDeviceCommandID;
    private String SendCommand;

    public void setCommandState(boolean commandState) { CommandState = commandState; }
    public Long getUserID() { return UserID; }
    public void setUserID(Long userID) { UserID = userID; }
    public void setSendDeviceID(Long sendDeviceID) { SendDeviceID = sendDeviceID; }
    public void setSendTime(String sendTime) { SendTime = sendTime; }
    public void setSendDeviceCommandID(Long sendDeviceCommandID) { SendDeviceCommandID = sendDeviceCommandID; }
    public void setSendCommand(String sendCommand) { SendCommand = sendCommand; }
}
