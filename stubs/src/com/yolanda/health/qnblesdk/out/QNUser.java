/*
 * Stand-in for the scale vendor's SDK (com.yolanda.health.qnblesdk, not served by any registry),
 * with the members the body-fat plugin calls. See QNBleApi.
 */
package com.yolanda.health.qnblesdk.out;

/** The person on the scale, as buildUser received them: what the measurement needs. */
public class QNUser {
    final String userId;
    final int height;

    QNUser(String userId, int height) {
        this.userId = userId;
        this.height = height;
    }
}
