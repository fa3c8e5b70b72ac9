/*
 * Stand-in for the ECG report writer library com.zhuxin.pdf (not served by any registry), with the
 * members the report plugin calls. It hands the PDF work on to Apache PDFBox: one A4 report whose
 * first page shows the user info lines, then the ECG trace in strips of xPoints samples, each strip
 * yPoints units high, and the copyright line at the foot of each page. Text is set in the device's
 * fonts, DroidSans.ttf and its CJK fallback DroidSansFallback.ttf.
 */
package com.zhuxin.pdf;

import android.graphics.fonts.SystemFonts;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFWriter {
    public enum PDFLanguage {chinese}

    private static final float MARGIN = 36, STRIP_HEIGHT = 80, STRIP_GAP = 14, TEXT = 11;
    private final PDDocument document = new PDDocument();
    private int xPoints = 4096;
    private int yPoints = 3000;
    private final List<String> lines = new ArrayList<>();
    private String describ = "";
    private String copyright = "";
    private int[] data = new int[0];

    public void setPDFLanguage(PDFLanguage language) {
    }

    /** Samples per strip and amplitude units per strip height. */
    public void setXYPointConfig(int x, int y) {
        xPoints = x;
        yPoints = y;
    }

    public void setUserInfo(String name, String gender, String age, String time, String hr, String duration, String describ) {
        lines.clear();
        lines.add("姓名: " + name + "    性别: " + gender + "    年龄: " + age);
        lines.add("检测时间: " + time + "    时长: " + duration);
        lines.add("平均心率: " + hr + " bpm");
        this.describ = describ;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setECGData(int[] data, int length) {
        this.data = java.util.Arrays.copyOf(data, length);
    }

    public void savePdf(String path) {
        try {
            PDType0Font[] font = fonts();
            float width = PDRectangle.A4.getWidth() - 2 * MARGIN;
            long sum = 0;
            for (int v : data) {
                sum += v;
            }
            float baseline = data.length == 0 ? 0 : (float) sum / data.length;
            int sample = 0;
            do {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream out = new PDPageContentStream(document, page)) {
                    float y = PDRectangle.A4.getHeight() - MARGIN;
                    if (document.getNumberOfPages() == 1) {
                        List<String> header = new ArrayList<>(lines);
                        for (int i = 0; i < describ.length(); i += 40) {
                            header.add(describ.substring(i, Math.min(describ.length(), i + 40)));
                        }
                        for (String line : header) {
                            y -= TEXT * 1.6f;
                            text(out, font, MARGIN, y, line);
                        }
                    }
                    out.setLineWidth(0.6f);
                    while (sample < data.length && y - STRIP_GAP - STRIP_HEIGHT > MARGIN + 2 * TEXT) {
                        y -= STRIP_GAP + STRIP_HEIGHT;
                        float mid = y + STRIP_HEIGHT / 2;
                        int end = Math.min(data.length, sample + xPoints);
                        for (int i = sample; i < end; i++) {
                            float px = MARGIN + width * (i - sample) / xPoints;
                            float py = mid + (data[i] - baseline) * STRIP_HEIGHT / yPoints;
                            if (i == sample) {
                                out.moveTo(px, py);
                            } else {
                                out.lineTo(px, py);
                            }
                        }
                        out.stroke();
                        sample = end;
                    }
                    text(out, font, MARGIN, MARGIN, copyright);
                }
            } while (sample < data.length);
            document.save(new File(path));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + path, e);
        }
    }

    /** Sets each character in the first of the fonts that has it. */
    private void text(PDPageContentStream out, PDType0Font[] fonts, float x, float y, String text) throws IOException {
        out.beginText();
        out.newLineAtOffset(x, y);
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            for (PDType0Font font : fonts) {
                try {
                    font.encode(ch);
                } catch (IllegalArgumentException | IllegalStateException | IOException missing) {
                    continue;
                }
                out.setFont(font, TEXT);
                out.showText(ch);
                break;
            }
        }
        out.endText();
    }

    /** The device's Latin font and its CJK fallback font (both TrueType). */
    private PDType0Font[] fonts() throws IOException {
        File dir = SystemFonts.getSystemFontConfig(new java.util.HashMap<>(), 0, 0)
                .getFontFamilies().get(0).getFontList().get(0).getFile().getParentFile();
        return new PDType0Font[]{PDType0Font.load(document, new File(dir, "DroidSans.ttf")),
                PDType0Font.load(document, new File(dir, "DroidSansFallback.ttf"))};
    }

    public void release() {
        try {
            document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
