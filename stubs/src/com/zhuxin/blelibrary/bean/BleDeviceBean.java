/*
 * Stand-in for the vendor BLE library's device bean (com.zhuxin.blelibrary, not served by any
 * registry): a type that the ECG callbacks pass along and nothing reads.
 */
package com.zhuxin.blelibrary.bean;

public class BleDeviceBean {
}
