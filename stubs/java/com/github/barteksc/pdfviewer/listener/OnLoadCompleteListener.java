// Stand-in for AndroidPdfViewer's listener.OnLoadCompleteListener (not on Maven Central).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
