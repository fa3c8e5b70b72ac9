/*
 * Stand-in for the MuPDF viewer's reader view (com.artifex.mupdfdemo): a list that shows the
 * adapter's pages one under the other.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.widget.ListView;

public class MuPDFReaderView extends ListView {
    public MuPDFReaderView(Context context) {
        super(context);
    }
}
