// Stand-in for AndroidPdfViewer's listener.OnPageErrorListener (not on Maven Central).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
