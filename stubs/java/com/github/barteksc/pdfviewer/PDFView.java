// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer, not on Maven Central): it
// renders nothing. load() reads the file or bytes, counts the page objects in the PDF, then calls
// the load listener with that count and the page-change listener for the default page, and shows
// the scroll handle. A source that can't be read or holds no page is logged and loads nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {

    private static final String TAG = "PDFView";
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGE_COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private interface DocumentSource {
        byte[] read(Context context) throws IOException;
    }

    private boolean loaded;
    private int pageCount;
    private ScrollHandle scrollHandle;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromUri(final Uri uri) {
        return new Configurator(new DocumentSource() {
            @Override
            public byte[] read(Context context) throws IOException {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) throw new IOException("Cannot open " + uri);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                    return out.toByteArray();
                } finally {
                    in.close();
                }
            }
        });
    }

    public Configurator fromBytes(final byte[] bytes) {
        return new Configurator(new DocumentSource() {
            @Override
            public byte[] read(Context context) {
                return bytes;
            }
        });
    }

    /** Empty document information once a document is loaded (none is read), else null. */
    public PdfDocument.Meta getDocumentMeta() {
        return loaded ? new PdfDocument.Meta() : null;
    }

    /** The outline is not read: always empty. */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        return new ArrayList<>();
    }

    /** Page objects ("/Type /Page") in the file; failing those, the largest page-tree count. */
    static int countPages(byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) return 0;
        int pages = 0;
        Matcher pageMatcher = PAGE_OBJECT.matcher(text);
        while (pageMatcher.find()) pages++;
        if (pages == 0) {
            Matcher countMatcher = PAGE_COUNT.matcher(text);
            while (countMatcher.find()) pages = Math.max(pages, Integer.parseInt(countMatcher.group(1)));
        }
        return pages;
    }

    private void jumpTo(int page) {
        page = Math.max(0, Math.min(pageCount - 1, page));
        if (scrollHandle != null) scrollHandle.setPageNum(page + 1);
        if (onPageChangeListener != null) onPageChangeListener.onPageChanged(page, pageCount);
    }

    public class Configurator {

        private final DocumentSource source;
        private int defaultPage;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private ScrollHandle scrollHandle;

        private Configurator(DocumentSource source) {
            this.source = source;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** Nothing is rendered: no annotations. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** Nothing is rendered: no space between pages. */
        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /** Nothing is rendered, so no page fails to render. */
        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        public void load() {
            final int pages;
            try {
                // The source is read and scanned on the calling thread, unlike the library, which
                // decodes in a background task. Only the steps after it are posted to the main
                // looper, so load returns before the listeners run.
                pages = countPages(source.read(getContext()));
            } catch (IOException e) {
                Log.e(TAG, "Cannot read the document", e);
                return;
            }
            if (pages == 0) {
                Log.e(TAG, "No page found in the document");
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    removeAllViews();
                    loaded = true;
                    pageCount = pages;
                    PDFView.this.scrollHandle = scrollHandle;
                    PDFView.this.onPageChangeListener = onPageChangeListener;
                    if (scrollHandle != null) scrollHandle.setupLayout(PDFView.this);
                    if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(pages);
                    jumpTo(defaultPage);
                }
            });
        }
    }
}
