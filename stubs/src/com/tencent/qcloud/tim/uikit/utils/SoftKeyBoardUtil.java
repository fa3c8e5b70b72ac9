/*
 * Stand-in for Tencent's chat UI kit (com.tencent.qcloud.tim.uikit, not served by any registry),
 * with the members the chat and call code calls; plain views.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class SoftKeyBoardUtil {
    /** The screen's {width, height} in pixels. */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
