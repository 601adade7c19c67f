/*
 * Holds a user's id; LoginActivity fills it from the login reply's User object through Gson.
 */
package com.zenvovia.netmsg.bean;

/**
 * 登录用户。
 */
public class User {
    private Long _UserID;

    public Long get_UserID() { return _UserID; }
}
