/*
 * Stand-in for Tencent's chat UI kit (com.tencent.qcloud.tim.uikit, not served by any registry),
 * with the members the chat and call code calls; plain views.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A title bar: a back button, the title and a group of buttons on the right. */
public class TitleBarLayout extends LinearLayout {
    private final Button left;
    private final TextView title;
    private final LinearLayout rightGroup;

    public TitleBarLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        left = new Button(context);
        left.setText("返回");
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        rightGroup = new LinearLayout(context);
        addView(left);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightGroup);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public LinearLayout getRightGroup() {
        return rightGroup;
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        rightGroup.setOnClickListener(listener);
    }
}
