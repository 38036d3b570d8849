// Stand-in for AndroidPdfViewer's scroll.ScrollHandle (not on Maven Central): the page indicator a
// PDFView shows.
package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * Lacks the library's setScroll, hide and show.
 */
public interface ScrollHandle {
    void setupLayout(PDFView pdfView);

    void setPageNum(int pageNum);
}
