/*
 * Stand-in for the uni-app runtime's launcher activity (DCloud's io.dcloud.PandoraEntry), which
 * no registry serves. The real one boots the JavaScript runtime that draws the app's pages; here
 * it is a plain activity that shows the app's name.
 */
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PandoraEntry extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getApplicationInfo().loadLabel(getPackageManager()));
        setContentView(view);
    }
}
