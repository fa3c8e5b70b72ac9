/*
 * Stand-in for the scale vendor's SDK (com.yolanda.health.qnblesdk, not served by any registry),
 * with the members the body-fat plugin calls. See QNBleApi.
 */
package com.yolanda.health.qnblesdk.out;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A finished measurement: its time and the items that the weight and the user give (weight, and
 * BMI = weight / height in metres squared, to one decimal). The vendor's body-composition
 * formulas are not rebuilt.
 */
public class QNScaleData {
    private final Date measureTime;
    private final List<QNScaleItemData> items;
    private final String hmac;

    QNScaleData(QNUser user, double weight, Date measureTime) {
        this.measureTime = measureTime;
        double metres = user.height / 100.0;
        items = Arrays.asList(new QNScaleItemData("weight", weight, "kg"),
                new QNScaleItemData("BMI", Math.round(weight / (metres * metres) * 10) / 10.0, ""));
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(user.userId.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            signature = new BigInteger(1, mac.doFinal((weight + "|" + measureTime.getTime()).getBytes(StandardCharsets.UTF_8))).toString(16);
        } catch (Exception e) {
            signature = "";
        }
        hmac = signature;
    }

    /** The measurement (weight and time) signed with HMAC-SHA256 under the user's id, in hex. */
    public String getHmac() {
        return hmac;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public List<QNScaleItemData> getAllItem() {
        return items;
    }
}
