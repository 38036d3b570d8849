/*
 * Shows a PDF notice passed in by intent and lets the user record that they accept it. onCreate
 * reads the serialized item and the document URL from the intent. It then checks the storage
 * permission, which loads the PDF right away or after the permission result arrives. In parallel
 * it asks the server whether this employee has already accepted. When the identity-server
 * preference is "true", both the status query and the accept post first run inside an AppAuth
 * fresh-token action. currentPage is shared between the page-change callback and loadPdf, so a
 * reload opens at the last page viewed.
 */
package com.obladex.hcmv2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.noticeboard.NoticeBoardItem;
import com.obladex.hcmv2.utils.CustomToast;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the PDF view's page, load and error callbacks and for the accept
 * button, so each of those is wired by passing this.
 */
public class PdfViewerActivity extends CheckAppIdentityEnableActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, View.OnClickListener {


    /**
     * Supplies the document code for both server calls and the consent settings. It is
     * dereferenced without null checks, so the "nModel" extra must be present.
     */
    private NoticeBoardItem noticeBoardItem;
    private TextView titleTextView,concentTextView;
    private String documentName;

    private AppController appController;
    private Uri documentUri;

    private Button acceptButton;
    private LinearLayout bottomLayout;

    /**
     * Zero-based page index. onPageChanged writes it and loadPdf reads it as the default page.
     */
    private Integer currentPage=0;

    private PDFView pdfView;

    /**
     * Sets documentName before loading starts, so the title that onPageChanged builds already has
     * the name when the first page event fires.
     */
    private void loadPdf(Uri dd) {
        documentName = getFileName(dd);

        PDFView.Configurator configurator = pdfView.fromUri(dd);

        configurator.defaultPage(currentPage);

        // The listeners are registered before load(), so the first page-change and load-complete
        // events reach this activity.
        configurator.onPageChange(this);
        configurator.enableAnnotationRendering(true);
        configurator.onLoad(this);
        configurator.scrollHandle(new DefaultScrollHandle(this));
        configurator.spacing(10);
        configurator.onPageError(this);

        configurator.load();
    }

    @Override
    public void onClick(View view) {

        // The activity registers itself only on the accept button, but the identity check still
        // guards against clicks from any other view.
        if (view==acceptButton){
            // The stored flag is compared case-insensitively with "true". Any other value posts
            // the acceptance directly, without a token refresh.
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {

                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String s, String s1, AuthorizationException e) {
                        // If the refresh fails, only an error toast is shown and the acceptance is
                        // not posted.
                        if (e != null) {
                            new CustomToast(PdfViewerActivity.this, PdfViewerActivity.this.getResources().getString(R.string.token_refresh_failed), "e");
                        } else {
                            // The encrypted preference is rewritten only when the fresh access
                            // token differs from the stored one.
                            if (!AppController.getPreference(PdfViewerActivity.this.getResources().getString(R.string.tag_mi_token), PdfViewerActivity.this).equals(s)) {
                                AppController.saveEncryptedPreference(PdfViewerActivity.this.getResources().getString(R.string.tag_mi_token), s, PdfViewerActivity.this.getApplicationContext());
                            }
                            postAcceptance();
                        }
                    }
                });
            }
            else{
                postAcceptance();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        Toolbar toolbar;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.textView14);
        titleTextView.setSelected(true);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // appController is set only when the identity flag is on. Otherwise the field stays null.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")){
            appController = (AppController) getApplication();
        }

        noticeBoardItem = (NoticeBoardItem) getIntent().getSerializableExtra("nModel");
        // The "url" extra must be a non-null string, because it is parsed here and passed straight
        // to the PDF view and getFileName.
        documentUri = Uri.parse(getIntent().getStringExtra("url"));


        File file = new File(getIntent().getStringExtra("url"));


        pdfView = (PDFView) findViewById(R.id.pdfView);
        pdfView.setBackgroundColor(Color.LTGRAY);
        // This either loads the PDF now or defers loading to onRequestPermissionsResult.
        checkStoragePermission();

        bottomLayout= (LinearLayout) findViewById(R.id.bottomLay);
        concentTextView= (TextView) findViewById(R.id.concentTxt);
        concentTextView.setSelected(true);
        acceptButton= (Button) findViewById(R.id.btnAccept);
        acceptButton.setOnClickListener(this);
        // Uses the same refresh-then-call pattern as onClick, here ending in loadAcceptanceStatus.
        // The status call runs whether or not the PDF has loaded.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String s, String s1, AuthorizationException e) {
                    if (e != null) {
                        new CustomToast(PdfViewerActivity.this, PdfViewerActivity.this.getResources().getString(R.string.token_refresh_failed), "e");
                    } else {
                        if (!AppController.getPreference(PdfViewerActivity.this.getResources().getString(R.string.tag_mi_token), PdfViewerActivity.this).equals(s)) {
                            AppController.saveEncryptedPreference(PdfViewerActivity.this.getResources().getString(R.string.tag_mi_token), s, PdfViewerActivity.this.getApplicationContext());
                        }
                        loadAcceptanceStatus();
                    }
                }
            });
        }
        else{
            loadAcceptanceStatus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity (if there is any)
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 42042 must match the request code used in checkStoragePermission. A denial closes the
        // activity. An empty grantResults array, as when the request is cancelled, matches neither
        // branch, so nothing loads.
        if (requestCode == 42042) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                finish();
            }else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPdf(documentUri);
            }
        }
    }



    @Override
    public void onPageChanged(int page, int pageCount) {
        // Stored so that a later loadPdf call reopens at this page.
        currentPage = page;
        // The page number is shown one-based. For example, documentName "notice.pdf" with page 0
        // of 5 gives the title "notice.pdf 1 / 5".
        String title = String.format("%s %s / %s", documentName, page + 1, pageCount);
        titleTextView.setText(title);
    }

    @Override
    public void loadComplete(int nbPages) {
        pdfView.getDocumentMeta();

        // Starts the bookmark walk at depth one with the separator "-".
        printBookmarksTree(pdfView.getTableOfContents(), "-");

    }

    @Override
    public void onPageError(int page, Throwable t) {

    }

    /**
     * Recurses depth-first through the bookmark tree, adding one "-" per level. Top-level entries
     * get "-", their children "--", and so on. Bookmarks without children end the recursion.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }


    void postAcceptance(){
        String serviceUrl;

        serviceUrl = AppController.getWserviceBaseUrl(this);

        // Builds base URL + resource path + "?documentCode=…". The code is concatenated without
        // URL encoding.
        serviceUrl = serviceUrl + getResources().getString(R.string.set_get_notice_item) + "?documentCode=" + noticeBoardItem.getDocumentCode();

        ApiRequests.postJson(PdfViewerActivity.this, serviceUrl, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                try {
                    // On success the button is disabled and the consent bar hidden, so the
                    // document cannot be accepted twice from this screen. On failure only a
                    // warning toast appears and the button stays usable.
                    if (jsonObject.getBoolean("Success")) {

                        new CustomToast(PdfViewerActivity.this, jsonObject.getString("Message"), "S");
                        acceptButton.setEnabled(false);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        new CustomToast(PdfViewerActivity.this, jsonObject.getString("Message"), "W");
                    }
                } catch (JSONException e) {
                    // A reply missing "Success" or "Message" is only logged, and the UI is left
                    // unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                // Assumes the error is a VolleyError. A toast appears only if the error response
                // has a body that parses as JSON with "Success" false. Responses without a body
                // show nothing.
                VolleyError errorVolley = (VolleyError) error;

                if (errorVolley.networkResponse != null && errorVolley.networkResponse.data != null) {
                    String htmlBodyId = new String(errorVolley.networkResponse.data);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(htmlBodyId);
                        if (!jsonObject.getBoolean("Success"))
                            new CustomToast(PdfViewerActivity.this, jsonObject.getString("Message"), "E");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    void loadAcceptanceStatus(){
        String serviceUrl;

        serviceUrl = AppController.getWserviceBaseUrl(getApplicationContext());

        // Unlike the accept post, this query also sends the employee code from preferences and
        // goes through the authenticated GET helper.
        serviceUrl = serviceUrl + getResources().getString(R.string.set_get_notice_item) + "?documentCode=" + noticeBoardItem.getDocumentCode() + "&employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this);

        ApiRequests.getJsonWithAuth(PdfViewerActivity.this, serviceUrl, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                try {
                    // Read before the consent branch. A missing "Accepted" key throws, and the
                    // catch below leaves the bar as laid out.
                    boolean isAccepted = jsonObject.getBoolean("Accepted");

                    if (noticeBoardItem.isConsentRequired()) {

                        if (noticeBoardItem.hasCustomConsentMessage()){
                            // A custom message that is null or empty falls back to the default
                            // consent text, just as when no custom message is set.
                            if (noticeBoardItem.getConsentMessage()==null||noticeBoardItem.getConsentMessage().equals(""))
                                concentTextView.setText(getResources().getString(R.string.lbl_nbo_concent_defult_message));
                            else
                                concentTextView.setText(noticeBoardItem.getConsentMessage());
                        }else{
                            concentTextView.setText(getResources().getString(R.string.lbl_nbo_concent_defult_message));
                        }

                        // Already accepted hides the bar and disables the button. Not yet accepted
                        // shows it and enables the button.
                        if (isAccepted) {
                            bottomLayout.setVisibility(View.GONE);
                            acceptButton.setEnabled(false);
                        } else {
                            bottomLayout.setVisibility(View.VISIBLE);
                            acceptButton.setEnabled(true);
                        }
                    }else{
                        // Documents that need no consent never show the accept bar.
                        bottomLayout.setVisibility(View.GONE);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Object error) {
                // Any failure of the status query hides the bar, so acceptance cannot be posted
                // without a known status.
                bottomLayout.setVisibility(View.GONE);
            }
        });
    }

    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // Closed in finally so the cursor is released even if reading the column throws.
                if (cursor != null) cursor.close();
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    void checkStoragePermission() {
        // The request code 42042 sent here is the one onRequestPermissionsResult checks for before
        // loading.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted; request the permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    42042);
        } else {
            // Permission has already been granted
            loadPdf(documentUri);
        }
    }
}
