/*
 * Holds one socket message: a numeric type, a text body, sender and receiver strings, a user id
 * and a list of Device entries. It has no logic; each getter returns what its setter last stored,
 * and fields never set stay 0 or null.
 */
package com.zenvovia.netmsg.bean;

import java.util.List;

/**
 * 通讯消息:类型、收发方、用户与设备列表。
 */
public class SocketMessage {
    private int Type;
    private String message;
    private String From;
    private String To;
    private int UserID;
    private List<Device> Devices;

    public int getType() { return Type; }
    public void setType(int type) { Type = type; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getFrom() { return From; }
    public void setFrom(String from) { From = from; }
    public String getTo() { return To; }
    public void setTo(String to) { To = to; }
    public int getUserID() { return UserID; }
    public void setUserID(int userID) { UserID = userID; }
    public List<Device> getDevices() { return Devices; }
    public void setDevices(List<Device> devices) { Devices = devices; }
}
