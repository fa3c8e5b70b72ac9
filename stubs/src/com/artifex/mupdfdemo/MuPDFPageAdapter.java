/*
 * Stand-in for the MuPDF viewer's page adapter (com.artifex.mupdfdemo): one image view a page,
 * drawn by MuPDFCore at the width of the list.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class MuPDFPageAdapter extends BaseAdapter {
    private final Context context;
    private final MuPDFCore core;

    /**
     * Ignores filePickerSupport, which MuPDF passes on to each page view.
     */
    public MuPDFPageAdapter(Context context, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds and draws a new view on each call, where MuPDF reuses convertView.
        ImageView page = new ImageView(context);
        page.setAdjustViewBounds(true);
        page.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        try {
            page.setImageBitmap(core.drawPage(position, Math.max(parent.getWidth(), 480)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }

    public void onDestroy() {
    }
}
