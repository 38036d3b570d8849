/*
 * Shows notice board documents grouped by document type in an expandable list, and opens a chosen
 * document from a notice board folder on external storage, downloading it first when it is not
 * there yet. On creation the type list is fetched, then all notice items, and populateNoticeList
 * sorts the items by matching type id into the map the adapter reads. When the launching intent
 * carries a positive notice document id, that one document is also fetched and opened or
 * downloaded at once. A child tap or that direct fetch sets selectedDocument, which the permission
 * check, the permission callback, the download and the PDF hand-off all read later. When the
 * company preference enables the identity server, each network step runs inside a token refresh
 * that saves a changed access token before the call goes ahead.
 */
package com.obladex.hcmv2.noticeboard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.obladex.hcmv2.DashboardActivity;
import com.obladex.hcmv2.PdfViewerActivity;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeBoardActivity extends CheckAppIdentityEnableActivity {

    TextView loadingText;
    /**
     * Raw arrays from the two list requests; both must be set before populateNoticeList runs,
     * which is why items are only requested after types arrive.
     */
    JSONArray documentTypesJson,noticeDocumentsJson; ExpandableListView noticeListView;
    /**
     * documentTypes gives group order by position, and the map holds each group's children keyed
     * by the same type name string.
     */
    NoticeboardAdapter noticeBoardAdapter; List<String> documentTypes;
    HashMap<String, List<NoticeBoardItem>> noticeDocumentsByType;
    /**
     * noticeDocumentId stays 0 unless the intent supplies one; selectedDocument is shared state
     * that the download and PDF paths read after a tap or direct fetch has set it.
     */
    int noticeDocumentId; NoticeBoardItem selectedDocument;
    private AppController appController;
    
    /**
     * -1 means no group is expanded yet.
     */
    private int expandedGroupPosition = -1;

    /**
     * Checked before a download; with this single entry, permission counts as held exactly when
     * this one is granted.
     */
    String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Dialog for the direct document fetch, reset to null after dismissal so a later callback does
     * not dismiss it again.
     */
    private ProgressDialog progressDialog = null;

    public NoticeBoardActivity() {
        documentTypesJson = null;
        noticeDocumentsJson = null;
        noticeDocumentId = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticeboard);
        initViews();
    }

    private void initViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // The flag matches case-insensitively, so "TRUE" or "True" also enable the identity server
        // path.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")){
            appController = (AppController) getApplication();
        }

        Bundle bundle = getIntent().getExtras();
        // When extras exist, the "NoticeDocumentId" string extra must be present and numeric,
        // because Integer.parseInt throws NumberFormatException on null or non-digit text.
        if (bundle != null)
            noticeDocumentId = Integer.parseInt(bundle.getString( "NoticeDocumentId"));

        // Only a positive id starts the direct fetch; this runs in addition to the list load
        // below, not instead of it.
        if(noticeDocumentId > 0){
            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")){
                // Perform action with updated access token
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                    if (ex != null) {
                        // token refresh failed
                        new CustomToast(this,getResources().getString(R.string.token_refresh_failed),"e");
                        return;
                    }

                    // The fresh token is written to encrypted preferences only when it differs
                    // from the value already stored under the token key.
                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),NoticeBoardActivity.this).equals(accessToken)){
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                    }
                    fetchNoticeDocument();

                });
            }else{
                fetchNoticeDocument();
            }
        }

        // Views and collections are set up before loadDocumentTypes starts, because its callbacks
        // write to loadingText, documentTypes and the map.
        loadingText = (TextView)findViewById(R.id.txtNboLoading);
        noticeListView = (ExpandableListView)findViewById(R.id.expListViewNotice);
        documentTypes = new ArrayList<>();
        noticeDocumentsByType = new HashMap<>();

        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")){
            // Perform action with updated access token
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                if (ex != null) {
                    // token refresh failed
                    new CustomToast(this,getResources().getString(R.string.token_refresh_failed),"e");
                    return;
                }

                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),NoticeBoardActivity.this).equals(accessToken)){
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                }
                loadDocumentTypes();

            });
        }else{
            loadDocumentTypes();
        }

        // Keeps at most one group open: with group 0 expanded, expanding group 2 collapses 0 and
        // records 2, while re-expanding the recorded group collapses nothing.
        noticeListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if ((expandedGroupPosition != -1) && groupPosition != expandedGroupPosition){
                    noticeListView.collapseGroup(expandedGroupPosition);
                }

                expandedGroupPosition = groupPosition;
            }
        });

        // expandedGroupPosition is not reset on collapse, so a later expand of another group calls
        // collapseGroup on the already closed one, which returns false and changes nothing.
        noticeListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        noticeListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {

                // i is the group position and i1 the child position; the child list is found
                // through the group's type name.
                selectedDocument = noticeDocumentsByType.get(documentTypes.get(i)).get(i1);

                // The folder is created first so the later download has a place to write.
                File folder= new File(Environment.getExternalStorageDirectory() +
                        File.separator + "MI_HCM/Notice_Board");

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                File file = new File(Environment.getExternalStorageDirectory() +
                        File.separator + "MI_HCM/Notice_Board" + File.separator + selectedDocument.getFileName());

                // An existing file is opened only when its canonical path lies inside the folder,
                // so a name that resolves elsewhere is silently ignored; a missing file goes to
                // the permission check, which leads to the download.
                if (file.exists()) {
                    try {
                        if (isInsideFolder(folder, file)) {
                            openFile(getApplicationContext(), file);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    checkStoragePermission();
                }

                // Returning false leaves the click unconsumed.
                return false;
            }
        });

    }

    /**
     * Fetches the document types; a non-empty result moves on to the items, an empty one replaces
     * the loading text with the no-items label, and an error only hides the loading text.
     */
    private void loadDocumentTypes() {
        ApiRequests.getJsonArray(this,AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_notice_types), new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                documentTypesJson = (JSONArray)result;
                if(documentTypesJson.length() > 0){

                    if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")){
                        // Perform action with updated access token
                        AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                            if (ex != null) {
                                // token refresh failed
                                new CustomToast(NoticeBoardActivity.this,getResources().getString(R.string.token_refresh_failed),"e");
                                return;
                            }

                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),NoticeBoardActivity.this).equals(accessToken)){
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                            }
                            loadNoticeItems();

                        });
                    }else{
                        loadNoticeItems();
                    }

                }else{
                    loadingText.setText(getResources().getString(R.string.lbl_nbo_no_items));
                }
            }

            @Override
            public void onError(Object result) {
                loadingText.setVisibility(View.GONE);
            }
        });

    }

    private void loadNoticeItems(){
        // Fetches every notice item in one array; the items are matched to types locally rather
        // than requested per type.
        ApiRequests.getJsonArray(this,AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_notice_items)+"?view=true", new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                loadingText.setVisibility(View.GONE);
                noticeDocumentsJson = (JSONArray)result;
                populateNoticeList();
            }

            @Override
            public void onError(Object result) {
                loadingText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Compares canonical paths with a trailing separator: for folder /sdcard/NB the base is
     * "/sdcard/NB/", so "../a.pdf" resolving to /sdcard/a.pdf fails, and a sibling such as
     * /sdcard/NB2/a.pdf fails too because the separator stops a bare prefix match.
     */
    private boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Picks a MIME type by substring tests on the whole path, in order, and the first match wins:
     * "report.docx" matches ".doc" first, and any path containing ".pdf" anywhere goes to the
     * in-app viewer.
     */
    private void openFile(Context context, File url) throws IOException {
        try {
            // The authority string must match the provider declared for this app, and
            // FileProvider.getUriForFile throws IllegalArgumentException for a file outside its
            // configured paths, which this catch does not handle.
            Uri path = FileProvider.getUriForFile(NoticeBoardActivity.this, "com.obladex.hcmv2.provider", url);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Check what kind of file you are trying to open, by comparing the url with extensions.
            // When the if condition is matched, it sets the correct intent (mime) type,
            // so Android knew what application to use to open the file
            if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
                // Word document
                intent.setDataAndType(path, "application/msword");
            } else if (url.toString().contains(".pdf")) {
                // PDF file, shown in the in-app viewer
                intent.setDataAndType(path, "application/pdf");

                // PDFs open in the in-app viewer with the content URI string and the selected
                // item, so selectedDocument must already be set here.
                Intent pdfIntent = new Intent(this, PdfViewerActivity.class);
                pdfIntent.putExtra("url", path.toString());
                pdfIntent.putExtra("nModel", selectedDocument);
                startActivity(pdfIntent);
            } else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(path, "application/vnd.ms-powerpoint");
            } else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(path, "application/vnd.ms-excel");
            } else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
                // ZIP or RAR archive
                intent.setDataAndType(path, "application/x-wav");
            } else if (url.toString().contains(".rtf")) {
                // RTF file
                intent.setDataAndType(path, "application/rtf");
            } else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
                // WAV audio file
                intent.setDataAndType(path, "audio/x-wav");
            } else if (url.toString().contains(".gif")) {
                // GIF file
                intent.setDataAndType(path, "image/gif");
            } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
                // JPG file
                intent.setDataAndType(path, "image/jpeg");
            } else if (url.toString().contains(".txt")) {
                // Text file
                intent.setDataAndType(path, "text/plain");
            } else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
                    url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
                // Video files
                intent.setDataAndType(path, "video/*");
            } else {
                // Unknown extension: Android will show all applications installed on the device
                // so you can choose which application to use
                intent.setDataAndType(path, "*/*");
            }

            // Other types go to an outside app; the read grant lets that app open the content URI,
            // and FLAG_ACTIVITY_NEW_TASK is required because the caller passes the application
            // context, not an Activity.
            if(!url.toString().contains(".pdf")){
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } catch (ActivityNotFoundException e) {
            // Raised when no installed app handles the chosen MIME type.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_nbo_fail_to_open_unsuported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For each type, scans the whole item array and keeps items with the same
     * NoticeDocumentTypeId, so the work grows as types times items and items matching no type are
     * dropped. A JSONException on a type entry aborts the loop and the adapter is never set, while
     * a bad item only skips that item.
     */
    private void populateNoticeList(){
        try{

            for(int i = 0; i < documentTypesJson.length(); i++){

                JSONObject jObj = documentTypesJson.getJSONObject(i);
                documentTypes.add(jObj.getString("DocumentType"));

                List<NoticeBoardItem> nItems = new ArrayList<>();

                for(int j = 0; j < noticeDocumentsJson.length(); j++){
                    try{

                    JSONObject jObj1 = noticeDocumentsJson.getJSONObject(j);

                    if(jObj.getInt("NoticeDocumentTypeId") == jObj1.getInt("NoticeDocumentTypeId")){
                        // AttachedDocument arrives as a JSON string holding an array, and only its
                        // first entry is used. An item with an empty array or a missing field is
                        // skipped and the rest of the list is still shown.
                        JSONArray jArr1 = new JSONArray(jObj1.getString("AttachedDocument"));
                        JSONObject jObjF = jArr1.getJSONObject(0);
                        // The item combines the notice's own fields with the first attachment's
                        // type, id and name; the raw attachment string is passed as well.
                        NoticeBoardItem nItem = new NoticeBoardItem(jObj1.getInt("NoticeDocumentId"),
                                jObj1.getString("DocumentName"),
                                jObj1.getInt("NoticeDocumentTypeId"),
                                jObj1.getString("AttachedDocument"),
                                jObjF.getString("DocumentType"),
                                jObjF.getInt("DocumentId"),
                                jObjF.getString("DocumentName"),
                                jObj1.getBoolean("RequiredConsents"),
                                jObj1.getBoolean("CustomAckMessage"),
                                jObj1.getString("AckMessage"));
                        nItems.add(nItem);
                    }

                    }catch(JSONException itemEx){
                        itemEx.printStackTrace();
                    }
                }
                // Keyed by type name, so two types with the same name share the bucket of the
                // later one, and both groups show it.
                noticeDocumentsByType.put(jObj.getString("DocumentType"), nItems);

            }

            // The adapter is built once every group and bucket is in place.
            noticeBoardAdapter = new NoticeboardAdapter(NoticeBoardActivity.this, documentTypes, noticeDocumentsByType);
            noticeListView.setAdapter(noticeBoardAdapter);

        }catch(JSONException je){
            je.printStackTrace();
        }

    }
    
    /**
     * With permission held, downloads selectedDocument, through a token refresh when enabled, and
     * returns true; otherwise it requests the missing permission with code 100 and returns false,
     * leaving the download to onRequestPermissionsResult.
     */
    private boolean checkStoragePermission(){

        List<String> listPermissionsNeeded = new ArrayList<>();
        boolean hasPermission = false;

        for (String p:storagePermissions) {
            int result = ContextCompat.checkSelfPermission(NoticeBoardActivity.this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }else{
                hasPermission = true;
            }
        }

        if(hasPermission){

            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")){
                // Perform action with updated access token
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                    if (ex != null) {
                        // token refresh failed
                        new CustomToast(NoticeBoardActivity.this,getResources().getString(R.string.token_refresh_failed),"e");
                        return;
                    }

                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),NoticeBoardActivity.this).equals(accessToken)){
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                    }
                    downloadNoticeFile(selectedDocument);

                });
            }else{
                downloadNoticeFile(selectedDocument);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 100 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(NoticeBoardActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),100);
            return false;
        }

        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the first grant result is checked, which covers the single permission requested; a
        // denial does nothing further.
        if(requestCode == 100){

            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")){
                    // Perform action with updated access token
                    AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                        if (ex != null) {
                            // token refresh failed
                            new CustomToast(NoticeBoardActivity.this,getResources().getString(R.string.token_refresh_failed),"e");
                            return;
                        }

                        if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),NoticeBoardActivity.this).equals(accessToken)){
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                        }
                        downloadNoticeFile(selectedDocument);

                    });
                }else{
                    downloadNoticeFile(selectedDocument);
                }
            }

        }

    }

    /**
     * Requests the file by the item's document code, shows a progress dialog unless the activity
     * is finishing, and on success decodes the Base64 FileContent into the notice folder under the
     * FileName from the response, not the item's name, then opens it.
     */
    void downloadNoticeFile(NoticeBoardItem nDoc){

       String ServiceURL = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.set_get_notice_item) + "?documentCode=" + nDoc.getDocumentCode();

       final ProgressDialog loadingDialog = new ProgressDialog(this);
       loadingDialog.setMessage(getResources().getString(R.string.lbl_nbo_downloading));
       if(!isFinishing())
           loadingDialog.show();

       ApiRequests.getJsonWithAuth(this,ServiceURL, null, new ResultListener() {
           @Override
           public void onSuccess(Object result) {

               if (loadingDialog != null && loadingDialog.isShowing()) {
                   if(!isFinishing())
                       loadingDialog.dismiss();
               }

               JSONObject jObj = (JSONObject)result;
               FileOutputStream fos = null;

               try{

                   String fileName = jObj.getString("FileName");
                   String fileContent = jObj.getString("FileContent");

                   if(fileContent != null) {

                       File folder= new File(Environment.getExternalStorageDirectory() +
                               File.separator + "MI_HCM/Notice_Board");

                       if (!folder.exists()) {
                           folder.mkdirs();
                       }

                       File file = new File(Environment.getExternalStorageDirectory() +
                               File.separator + "MI_HCM/Notice_Board" + File.separator + fileName);

                       // A response name that resolves outside the folder throws here; the generic
                       // catch below prints it, and nothing is written or opened.
                       if (!isInsideFolder(folder, file)) {
                           throw new IOException("Invalid file name: " + fileName);
                       }

                       // Invalid Base64 makes Base64.decode throw IllegalArgumentException, which
                       // also ends in the generic catch.
                       byte[] decodedString = Base64.decode(fileContent, Base64.DEFAULT);
                       // The stream opens in overwrite mode, so an existing file of the same name
                       // is replaced by the decoded bytes.
                       fos = new FileOutputStream(file,false);
                       fos.write(decodedString);
                       fos.flush();
                       fos.close();

                       // The success toast and the open run only after the bytes are written and
                       // the stream is closed.
                       new CustomToast(NoticeBoardActivity.this, getResources().getString(R.string.str_suc_file_download),"s");

                       openFile(getApplicationContext(), file);

                   }

               }catch(JSONException je){
                   je.printStackTrace();
               }catch(Exception e){
                   e.printStackTrace();
               }finally{
                   // Closes the stream when a write failed before the close above; closing a
                   // FileOutputStream a second time has no effect.
                   if (fos != null) {
                       try {
                           fos.close();
                       } catch (IOException ioe) {
                           ioe.printStackTrace();
                       }
                   }
               }

           }

           @Override
           public void onError(Object result) {
               if(loadingDialog != null && loadingDialog.isShowing()) {
                   if (!isFinishing())
                       loadingDialog.dismiss();
               }
               // On failure the dialog is dismissed and an error toast shown; nothing is written.
               new CustomToast(NoticeBoardActivity.this, getString(R.string.str_err_attach_download),"e");
           }

       });

    }

    /**
     * Uses the items endpoint with a noticeDocumentId query and expects a single object, builds
     * selectedDocument the same way as the list does, then opens the local copy or starts the
     * download exactly as a tap would.
     */
    private void fetchNoticeDocument(){

        String ServiceURL = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_notice_items) + "?" + "noticeDocumentId=" + noticeDocumentId;

        if(!isFinishing())
            progressDialog = ProgressDialogHelper.show(NoticeBoardActivity.this);

        ApiRequests.getJsonWithAuth(NoticeBoardActivity.this,ServiceURL,null,new ResultListener() {
            @Override
            public void onSuccess(Object result) {

                // Dismissed only while the activity is alive, then cleared so the error path
                // cannot dismiss it a second time.
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                try{

                    JSONObject JObj = (JSONObject)result;

                    // An empty attachment array or missing field throws JSONException, which is
                    // only printed, so nothing opens and the dialog is already gone.
                    JSONArray jArr1 = new JSONArray(JObj.getString("AttachedDocument"));
                    JSONObject jObjF = jArr1.getJSONObject(0);

                    selectedDocument = new NoticeBoardItem(JObj.getInt("NoticeDocumentId"),
                            JObj.getString("DocumentName"),
                            JObj.getInt("NoticeDocumentTypeId"),
                            JObj.getString("AttachedDocument"),
                            jObjF.getString("DocumentType"),
                            jObjF.getInt("DocumentId"),
                            jObjF.getString("DocumentName"),
                            JObj.getBoolean("RequiredConsents"),
                            JObj.getBoolean("CustomAckMessage"),
                            JObj.getString("AckMessage"));

                    File folder= new File(Environment.getExternalStorageDirectory() +
                            File.separator + "MI_HCM/Notice_Board");

                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    File file = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "MI_HCM/Notice_Board" + File.separator + selectedDocument.getFileName());

                    if (file.exists()) {
                        try {
                            if (isInsideFolder(folder, file)) {
                                openFile(getApplicationContext(), file);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        checkStoragePermission();
                    }

                }catch(JSONException je){
                    je.printStackTrace();
                }

            }

            @Override
            public void onError(Object result) {

                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                // When this screen is the task's root, the dashboard is started first so leaving
                // here does not close the app.
                if (isTaskRoot()) {
                    startActivity(new Intent(this, DashboardActivity.class));
                }
                finish();
                return true;
            }
        }
        // Other menu items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
