package com.zenvovia.ble.exception;
public class BleException { }
