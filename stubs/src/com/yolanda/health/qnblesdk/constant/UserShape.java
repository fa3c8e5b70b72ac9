/*
 * Stand-in for the scale vendor's SDK (com.yolanda.health.qnblesdk, not served by any registry),
 * with the members the body-fat plugin calls. See QNBleApi.
 */
package com.yolanda.health.qnblesdk.constant;

public enum UserShape {
    SHAPE_NONE
}
