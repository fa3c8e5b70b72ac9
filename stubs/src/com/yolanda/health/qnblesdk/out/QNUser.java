/*
 * Stand-in for the scale vendor's SDK (com.yolanda.health.qnblesdk, not served by any registry),
 * with the members the body-fat plugin calls. See QNBleApi.
 */
package com.yolanda.health.qnblesdk.out;

import java.util.Date;

/** The person on the scale, as buildUser received them. */
public class QNUser {
    final String userId;
    final int height;
    final String gender;
    final Date birthday;

    QNUser(String userId, int height, String gender, Date birthday) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthday = birthday;
    }
}
