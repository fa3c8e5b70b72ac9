/*
 * Stand-in for the MuPDF viewer's file picker (com.artifex.mupdfdemo): only the interface a
 * screen implements to be asked for a file.
 */
package com.artifex.mupdfdemo;

public class FilePicker {
    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }
}
