/*
 * Stand-in for the MuPDF viewer's document core (com.artifex.mupdfdemo, a native renderer that no
 * registry serves), with the members the report screen calls. It opens the file with Apache
 * PDFBox and renders its pages; opening a file that is not a readable PDF throws, as MuPDF does.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;

public class MuPDFCore {
    private PDDocument document;

    public MuPDFCore(Context context, String filename) throws Exception {
        document = Loader.loadPDF(new File(filename));
    }

    public int countPages() {
        return document.getNumberOfPages();
    }

    /** The page drawn width pixels wide. */
    public Bitmap drawPage(int page, int width) throws Exception {
        float scale = width / document.getPage(page).getMediaBox().getWidth();
        BufferedImage image = new PDFRenderer(document).renderImage(page, scale);
        int w = image.getWidth(), h = image.getHeight();
        return Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
    }

    public void onDestroy() {
        try {
            document.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
