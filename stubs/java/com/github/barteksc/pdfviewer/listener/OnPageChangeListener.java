// Stand-in for AndroidPdfViewer's listener.OnPageChangeListener (not on Maven Central).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
