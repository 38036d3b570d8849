/*
 * Shows an employee's leave balances for one leave year, with lists of pending and completed leave
 * entries and the attachments of each entry. onCreate builds the entry list and its callbacks,
 * then setupViews picks the year (from the server's default leave period or the device calendar)
 * and calls loadLeaveAllocations, whose response fills the balance strip, selects the first leave
 * type and clicks the pending tab, which runs loadLeaveEntries. Attachments move through a file
 * picker, uploadAttachment and saveAttachments; a confirmation dialog and deleteAttachment; and
 * either a local file or a storage-permission check, downloadAttachment and openDocument. Whenever
 * the identity-server preference equals "true" (in any case), each server call runs inside
 * performActionWithFreshTokens, which saves a changed access token before the call starts. Adapter
 * callbacks store the tapped entry, attachment and position in fields, and later calls and network
 * callbacks read those fields.
 */
package com.obladex.hcmv2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import com.obladex.hcmv2.adapter.AttachmentAdapter;
import com.obladex.hcmv2.adapter.LeaveAllocationAdapter;
import com.obladex.hcmv2.adapter.LeaveHistoryAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.form.LeaveApplicationPayload;
import com.obladex.hcmv2.model.Attachment;
import com.obladex.hcmv2.model.Attachment2;
import com.obladex.hcmv2.model.LeaveBalance;
import com.obladex.hcmv2.model.LeaveEntry2;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.MyListView;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: onClick tells apart the two tab labels and the two year buttons, all of
 * which are registered with this instance.
 */
public class LeaveSummeryActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {
    /**
     * Tags handed to the request queue: loadLeaveEntries queues under jsonObjectTag and
     * loadLeaveAllocations queues under jsonArrayTag.
     */
    String jsonObjectTag = "json_obj_req";
    String jsonArrayTag = "json_arr_req";
    /**
     * Balance rows for the current year. loadLeaveAllocations clears and refills this list on each
     * response, and every LeaveAllocationAdapter in this class is built on it.
     */
    ArrayList<LeaveBalance> leaveBalances = new ArrayList<>();
    /**
     * System leave type code of the entry tapped most recently. uploadAttachment reads it, so an
     * entry has to be tapped before a picked file is uploaded; until then it is null.
     */
    private String selectedEntryType;
    private RecyclerView leaveTypeRecycler;
    private LinearLayoutManager leaveTypeLayoutManager;
    private LeaveAllocationAdapter leaveTypeAdapter;
    RecyclerView historyRecycler;
    private LinearLayoutManager historyLayoutManager;
    LeaveHistoryAdapter historyAdapter;
    /**
     * Year sent as the leaveYear query value. onCreate starts it at the calendar year,
     * loadDefaultLeavePeriod may replace it with the server's value, and changeLeaveYear parses it
     * with Integer.parseInt, so it has to stay a plain number.
     */
    private String selectedYear;
    /**
     * Leave type code sent with every entry request. It is set to the first balance's code after
     * allocations load and to the tapped balance's code in the adapter listener; when no balances
     * come back, it keeps its previous value.
     */
    private String selectedLeaveType;
    /**
     * Calendar whose YEAR field is kept equal to selectedYear by loadDefaultLeavePeriod and
     * changeLeaveYear; currentYear is read back from it.
     */
    private Calendar selectedMonth;
    TextView pendingTab;
    TextView historyTab;
    private ImageButton previousYearButton, nextYearButton;
    private TextView yearText;
    /**
     * Numeric copy of the calendar year. setupViews and the fallback in loadDefaultLeavePeriod
     * turn it into selectedYear when the server supplies no period.
     */
    int currentYear;
    TextView noItemText;
    private AppController appController;
    /**
     * Attachment list passed to the history adapter when it is bound with position -1 rather than
     * an entry index.
     */
    private ArrayList<Attachment> allDocuments = new ArrayList<>();
    /**
     * Pending and completed entries from the last response for each status. Each list is cleared
     * before it is reloaded. After sorting, an entry's index equals its stored position, and the
     * adapter callbacks use that index to read these lists.
     */
    List<LeaveEntry2> pendingEntries = new ArrayList<>();
    List<LeaveEntry2> historyEntries = new ArrayList<>();

    TextView firstSeparator, secondSeparator;
    private ProgressDialog progressDialog = null;
    /**
     * Month of selectedMonth as a 1-based number, set by loadDefaultLeavePeriod.
     */
    int yearTextValue;

    /**
     * These four fields hold the arguments of an attachment download while the storage-permission
     * prompt is open, so that onRequestPermissionsResult can start the same download once access
     * is granted.
     */
    private LeaveEntry2 attachmentEntry;
    private Attachment attachmentDocument;
    private int attachmentPosition;
    private MyListView attachmentView;

    /**
     * Request code for the image picker. onActivityResult handles this code and request code 1 in
     * separate branches.
     */
    private int pickFileRequestCode = 111;
    /**
     * onActivityResult fills these from the picked file before it calls uploadAttachment, which
     * reads them to build the upload body; they keep the last picked file until the next pick.
     */
    byte[] fileBytes;
    String fileName, fileTitle, contentType;
    long fileSizeBytes = 0;
    /**
     * Attachments of the selected entry. onItemClick reassigns it to the list from the tapped
     * entry's getAttachments; uploadAttachment appends to it, and deleteAttachment refills it.
     */
    List<Attachment> selectedDocuments = new ArrayList<>();
    /**
     * Entry code and list index of the tapped entry. saveAttachments puts the code in its URL and
     * uses the index to rebind the expanded row.
     */
    private String selectedEntryCode = "";
    private int selectedPosition = 0;

    /**
     * Set by the history adapter callbacks. The delete dialog reads selectedEntry and
     * selectedDocument, saveAttachments updates selectedEntry, and deleteAttachment rebinds
     * selectedEntryView.
     */
    private LeaveEntry2 selectedEntry;
    private Attachment selectedDocument;
    private MyListView selectedEntryView;

    // Storage permissions
    private static final int REQUEST_EXTERNAL_STORAGE_ID = 10011;
    /**
     * Permissions that ensureStoragePermission checks before writing a downloaded attachment to
     * external storage.
     */
    String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Starts an attachment download when storage access is already granted; otherwise asks for
     * access and returns false, and the download resumes in onRequestPermissionsResult from the
     * stored attachment fields. With the single permission listed, a grant leads to the download
     * and true, and a refusal leads to the request and false.
     */
    private boolean ensureStoragePermission(LeaveEntry2 entry, Attachment attachment, MyListView listView, int position) {
        List<String> permissionsToRequest = new ArrayList<>();
        boolean allPermissionsGranted = false;

        for (String permission : requiredPermissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            } else {
                allPermissionsGranted = true;
            }
        }
        if (allPermissionsGranted){
            // The identity-server preference is compared case-insensitively with "true". When it
            // matches, the download waits for a fresh access token; otherwise it starts at once
            // with the token already stored.
            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                AuthState authState = AppController.identityManager.getAuthState();
                authState.performActionWithFreshTokens(
                        AppController.authService,
                        new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                // If the token refresh fails, only a toast is shown and no
                                // download starts.
                                if (ex != null) {
                                    new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                }
                                // The access token is saved only when it differs from the stored
                                // one. Request headers read the stored token, so it has to be
                                // saved before the download is queued.
                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                }
                                downloadAttachment(entry, attachment,listView, position);
                            }
                        });
            }else {
                downloadAttachment(entry, attachment,listView, position);
            }

        }
        if (!permissionsToRequest.isEmpty()) {
            String[] permissions = permissionsToRequest.toArray(new String[0]);
            // The outcome comes back to onRequestPermissionsResult under
            // REQUEST_EXTERNAL_STORAGE_ID.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_EXTERNAL_STORAGE_ID);
            return false;
        }
        return true;
    }

    /**
     * Turns the AttachedDocument text of an entry into text that JSONArray can parse, by stripping
     * escaping and quote wrappers. For example, the raw text
     * {\"DocumentId\":5,\"DocumentName\":\"a.pdf\"} has its backslashes removed in step 3 and is
     * wrapped in brackets in step 4, giving [{"DocumentId":5,"DocumentName":"a.pdf"}].
     */
    public static String sanitizeJsonArray(String raw) {
        // Step 1: remove escaped line breaks
        String cleaned = raw.replaceAll("\\\\r\\\\n", "");

        // Step 2: remove extra quotes around objects and arrays
        cleaned = cleaned.replace("\"{", "{")
                .replace("}\",", "},")
                .replace("}\"", "}")
                .replace("\"[", "[")
                .replace("]\"", "]");

        // Step 3: remove backslashes
        cleaned = cleaned.replace("\\", "");

        // Step 4: add [ and ] if missing
        if (!cleaned.contains("[")) {
            // The bracket checks look for the character anywhere in the text. A single object
            // whose values already contain a "[" is therefore not wrapped, and JSONArray will then
            // reject it.
            cleaned = "[" + cleaned;
        }
        if (!cleaned.contains("]")) {
            cleaned = cleaned + "]";
        }

        return cleaned;
    }

    // Uploads the picked file as an attachment for the selected leave entry
    private void uploadAttachment() {
        // The upload body carries the whole file as Base64 text. Base64.DEFAULT breaks the encoded
        // text into lines, and the server receives those line breaks inside FileContent.
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_document_attachment);
        JSONObject params = new JSONObject();
        try {
            params.put("DocumentCode", "0");
            params.put("EmployeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), LeaveSummeryActivity.this));
            params.put("LetterCategoryCode", "0");
            params.put("FileTitle", fileTitle);
            params.put("FileName", fileName);
            params.put("FileContent", Base64.encodeToString(fileBytes, Base64.DEFAULT));
            params.put("FileSize", "" + fileSizeBytes);
            params.put("ContentType", contentType);
            params.put("FileSource","LEAVE");
            params.put("ReferenceId","0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The progress dialog is hidden in both the success and the error callback, so it stays up
        // for the whole upload, for up to the 60000 value passed to postJsonWithRetry.
        ProgressDialog pDialog = new ProgressDialog(LeaveSummeryActivity.this);
        pDialog.setMessage("Uploading...");
        pDialog.show();

        ApiRequests.postJsonWithRetry(getApplicationContext(), url, params, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                pDialog.hide();
                JSONObject response = (JSONObject) result;
                try {
                    // On success, "Result" holds the server's id for the stored file and becomes
                    // the new attachment's document id.
                    if (response.getBoolean("Success")) {
                        new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.msg_suc_file_uploaded), "S");

                        // Add to local list
                        Attachment newFileAttachment;
                        // The attachment's index is the current size of selectedDocuments, which
                        // is the slot it will take once appended: with two attachments already
                        // listed, the new one gets 2. Leave types whose system code contains "med"
                        // get "true" as the last argument.
                        if(selectedEntryType.toLowerCase().contains("med")){
                            newFileAttachment = new Attachment(response.getString("Result"), fileName, contentType, "SEC", selectedDocuments.size(),"true");
                        }else{
                            newFileAttachment = new Attachment(response.getString("Result"), fileName, contentType, "SEC", selectedDocuments.size(),"false");
                        }
                        // The full list, with the new file at its end, is sent by saveAttachments,
                        // so the upload alone does not link the file to the leave entry.
                        selectedDocuments.add(newFileAttachment);

                        // Save the new attachment list to the server
                        // Check if Identity Server is enabled
                        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                            AuthState authState = appController.identityManager.getAuthState();
                            authState.performActionWithFreshTokens(
                                    appController.authService,
                                    new AuthState.AuthStateAction() {
                                        @Override
                                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                            if (ex != null) {
                                                new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                return;
                                            }
                                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                            }
                                            // saveAttachments runs only after the token is
                                            // refreshed and stored, because the attachment update
                                            // request reads the stored token.
                                            saveAttachments(selectedDocuments, newFileAttachment);
                                        }
                                    });
                        } else {
                            saveAttachments(selectedDocuments, newFileAttachment);
                        }

                    } else {
                        // When Success is false, the server's Message is shown and the local list
                        // is left unchanged.
                        new CustomToast(LeaveSummeryActivity.this, response.getString("Message"), "E");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                pDialog.hide();
                // A message appears only when the error carries a JSON body whose Success is
                // false. Timeouts, bodies that are not JSON, and errors without a body just close
                // the dialog.
                VolleyError apiError = (VolleyError) error;
                NetworkResponse payload = apiError.networkResponse;

                if (payload != null && payload.data != null) {
                    String data = new String(payload.data);
                    try {
                        JSONObject response = new JSONObject(data);
                        if (!response.getBoolean("Success")) {
                            new CustomToast(LeaveSummeryActivity.this, response.getString("Message"), "E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 60000);
    }

    /**
     * Asks the server for the employee's default leave year. After the success path or the failure
     * path, it continues with loadLeaveAllocations, so balances are always loaded for some year.
     */
    private void loadDefaultLeavePeriod() {
        String url = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_all_leave_periods) + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext()) + "&deviceType=mobile";

        ApiRequests.getJsonWithAuth(this, url, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject response = (JSONObject) result;
                try {
                    // If the response has no LeaveYear, the exception is printed and selectedYear
                    // keeps the value set in onCreate, so the lines below still run with the
                    // calendar year.
                    selectedYear = response.getString("LeaveYear");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A LeaveYear that is not a plain integer makes parseInt throw here; nothing below
                // this line then runs, and allocations are not loaded.
                selectedMonth.set(Calendar.YEAR, Integer.parseInt(selectedYear));

                yearTextValue = selectedMonth.get(Calendar.MONTH);
                // Calendar months start at zero, so adding one gives the usual month number: March
                // is 2 in the Calendar and becomes 3 here.
                yearTextValue = yearTextValue + 1;
                currentYear = selectedMonth.get(Calendar.YEAR);
                yearText.setText("" + selectedYear);

                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    AuthState authState = appController.identityManager.getAuthState();
                    authState.performActionWithFreshTokens(
                            appController.authService,
                            new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        return;
                                    }
                                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                    }
                                    // Allocations are loaded only after the token is refreshed, so
                                    // their request carries the new token.
                                    loadLeaveAllocations();
                                }
                            });
                } else {
                    loadLeaveAllocations();
                }
            }

            @Override
            public void onError(Object error) {
                // If the leave-period request fails, the year falls back to the calendar year from
                // onCreate, and loading goes on as if no default period were configured.
                selectedYear = Integer.toString(currentYear);
                yearText.setText("" + selectedYear);
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    AuthState authState = appController.identityManager.getAuthState();
                    authState.performActionWithFreshTokens(
                            appController.authService,
                            new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        return;
                                    }
                                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                    }
                                    loadLeaveAllocations();
                                }
                            });
                } else {
                    loadLeaveAllocations();
                }
            }
        });
    }

    private void openDocument(Context context, File file) {

        try {
            // FileProvider returns a content URI only when this authority matches a provider
            // declared for the app and the file lies in a path that provider shares; otherwise it
            // throws IllegalArgumentException, which the catch below does not handle.
            Uri path = FileProvider.getUriForFile(this, "com.obladex.hcmv2.provider", file);
            Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
            if (file.toString().contains(".doc") || file.toString().contains(".docx")) {
                // Word document
                pdfOpenIntent.setDataAndType(path, "application/msword");
            } else if (file.toString().contains(".pdf")) {
                // PDF file
                pdfOpenIntent.setDataAndType(path, "application/pdf");
            } else if (file.toString().contains(".ppt") || file.toString().contains(".pptx")) {
                // Powerpoint file
                pdfOpenIntent.setDataAndType(path, "application/vnd.ms-powerpoint");
            } else if (file.toString().contains(".xls") || file.toString().contains(".xlsx")) {
                // Excel file
                pdfOpenIntent.setDataAndType(path, "application/vnd.ms-excel");
            } else if (file.toString().contains(".zip") || file.toString().contains(".rar")) {
                // ZIP or RAR archive
                pdfOpenIntent.setDataAndType(path, "application/x-wav");
            } else if (file.toString().contains(".rtf")) {
                // RTF file
                pdfOpenIntent.setDataAndType(path, "application/rtf");
            } else if (file.toString().contains(".wav") || file.toString().contains(".mp3")) {
                // WAV audio file
                pdfOpenIntent.setDataAndType(path, "audio/x-wav");
            } else if (file.toString().contains(".gif")) {
                // GIF file
                pdfOpenIntent.setDataAndType(path, "image/gif");
            } else if (file.toString().contains(".jpg") || file.toString().contains(".jpeg") || file.toString().contains(".png")) {
                // JPG or PNG image
                pdfOpenIntent.setDataAndType(path, "image/jpeg");
            } else if (file.toString().contains(".txt")) {
                // Text file
                pdfOpenIntent.setDataAndType(path, "text/plain");
            } else if (file.toString().contains(".3gp") || file.toString().contains(".mpg") || file.toString().contains(".mpeg") || file.toString().contains(".mpe") || file.toString().contains(".mp4") || file.toString().contains(".avi")) {
                // Video files
                pdfOpenIntent.setDataAndType(path, "video/*");
            } else {
                pdfOpenIntent.setDataAndType(path, "*/*");
            }

            // The read grant lets the receiving app open the content URI. The new-task flag is
            // needed because every caller passes the application context, which has no task of its
            // own to start an activity in.
            pdfOpenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(pdfOpenIntent);
        } catch (ActivityNotFoundException e) {
            // No installed app accepts the chosen type, so the user only sees a short toast.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_ls_fail_to_open), Toast.LENGTH_SHORT).show();
        }
    }

    private void initCalendar() {
        Calendar.getInstance();
    }

    /**
     * Method to save attachments to a leave entry on the server
     *
     * @param documents  The list of attachments to save
     * @param attachment The new attachment being added
     */
    void saveAttachments(List<Attachment> documents, Attachment attachment) {

        // Need to send the attachments in a specific format for the API
        JSONArray attachmentArray = new JSONArray();
        // Builds the attachment list that the server receives. Each document gives its id, name
        // and type. Source is left out when getSource returns the text "null", which
        // loadLeaveEntries stores for attachments whose JSON Source was null or missing, and it is
        // kept for uploads marked "SEC".
        try {
            for (int i = 0; i < documents.size(); i++) {
                Attachment doc = documents.get(i);
                JSONObject jo = new JSONObject();
                jo.put("DocumentId", doc.getDocumentId());
                jo.put("DocumentName", doc.getDocumentName());
                jo.put("DocumentType", doc.getDocumentType());
                if (!doc.getSource().equals("null")) {
                    jo.put("Source", doc.getSource());
                }
                attachmentArray.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LeaveApplicationPayload.toDocumentJsonWithSource(documents);

        List<String> datass = new ArrayList<>();

        String data = "";
        for (int i = 0; i < documents.size(); i++) {
            Attachment doc = documents.get(i);
            data = data + "{\\\"DocumentId\\\":" + doc.getDocumentId() + ",\\\"DocumentName\\\":\\\"" + doc.getDocumentName() + "\\\",\\\"DocumentType\\\":\\\"" + doc.getDocumentType() + "\\\"";
            if (doc.getSource().equals("null")) {
                data = data + "}";
            } else {
                data = data + ",\\\"Source\\\":\\\"" + doc.getSource() + "\\\"}";
            }
            datass.add(data);
        }


        // The whole attachment list goes in the query string, not the body. Uri.encode escapes the
        // brackets, braces, quotes and commas of the JSON so that they survive as one
        // LeaveEntryCode/AttachedDocument pair. The request replaces the entry's attachments with
        // this list.
        String url = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_ontime_leave_attachments) + "?LeaveEntryCode=" + selectedEntryCode + "&AttachedDocument=" + Uri.encode(attachmentArray.toString());

        ApiRequests.putJson(this, url, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject response = (JSONObject) result;
                try {
                    if (response.getBoolean("Success")) {
                        // After the server accepts the list, the entry keeps it and the adapter is
                        // rebound with that entry expanded. Status "C" selects the completed list
                        // and any other status selects the pending list, and selectedPosition has
                        // to index the chosen list.
                        selectedEntry.setAttachments(documents);
                        if (selectedEntry.getStatus().equals("C")) {
                            historyAdapter.setData(historyEntries, historyEntries.get(selectedPosition).getAttachments(), "c", selectedPosition);
                        } else {
                            historyAdapter.setData(pendingEntries, pendingEntries.get(selectedPosition).getAttachments(), "p", selectedPosition);
                        }
                        new CustomToast(LeaveSummeryActivity.this, response.getString("Message"), "S");
                    } else {
                        // When Success is false, the server's message is shown as a warning and
                        // the local entry keeps its old attachments.
                        new CustomToast(LeaveSummeryActivity.this, response.getString("Message"), "W");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                VolleyError apiError = (VolleyError) error;
                NetworkResponse payload = apiError.networkResponse;

                if (payload != null && payload.data != null) {
                    String data = new String(payload.data);
                    try {
                        JSONObject response = new JSONObject(data);
                        if (!response.getBoolean("Success")) {
                            new CustomToast(LeaveSummeryActivity.this, response.getString("Message"), "E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * Deletes one attachment of an entry on the server. The entry code and document id travel in
     * the query string, and the request body sent is null.
     */
    void deleteAttachment(LeaveEntry2 entry, Attachment attachment) {

        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_ontime_leave_entries) + "?LeaveEntryCode=" + entry.getLeaveEntryCode() + "&DocumentId=" + attachment.getDocumentId();
        JSONObject params = new JSONObject();


        try {
            params.put("LeaveEntryCode", entry.getLeaveEntryCode());
            params.put("DocumentId", attachment.getDocumentId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ProgressDialog pDialog = new ProgressDialog(LeaveSummeryActivity.this);
        pDialog.setMessage(getResources().getString(R.string.lbl_ls_deleting_txt));
        pDialog.show();

        ApiRequests.deleteJson(getApplicationContext(), url, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                pDialog.hide();
                JSONObject response = (JSONObject) result;
                try {
                    if (response.getBoolean("Success")) {
                        // Keeps every attachment whose id differs from the deleted one. All copies
                        // of that id go: the ids [4, 7, 4] with 4 deleted leave [7].
                        List<Attachment> tempList = new ArrayList<>();

                        for (int i = 0; i < entry.getAttachments().size(); i++) {
                            if (!entry.getAttachments().get(i).getDocumentId().equals(attachment.getDocumentId())) {
                                tempList.add(entry.getAttachments().get(i));
                            }
                        }
                        // tempList is built before selectedDocuments is cleared. onItemClick
                        // assigns selectedDocuments from the entry's getAttachments, so when the
                        // two names refer to one list, clearing first would also lose the
                        // attachments that are being kept.
                        selectedDocuments.clear();
                        for (int i = 0; i < tempList.size(); i++) {
                            selectedDocuments.add(tempList.get(i));

                        }
                        entry.setAttachments(selectedDocuments);

                        // When no attachments remain, the attachment view is emptied and that
                        // status's list is reloaded from the server with a new adapter. Entries
                        // with status "C" reload the completed list, and all others reload the
                        // pending list.
                        if (tempList.size() == 0) {
                            selectedEntryView.setAdapter(null);

                            if (entry.getStatus().equals("C")) {

                                historyEntries.clear();
                                if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                    loadLeaveEntries("c", selectedLeaveType, true);
                                } else {
                                    AuthState authState = appController.identityManager.getAuthState();
                                    authState.performActionWithFreshTokens(
                                            appController.authService,
                                            new AuthState.AuthStateAction() {
                                                @Override
                                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                                    if (ex != null) {
                                                        new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                        return;
                                                    }
                                                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                                    }
                                                    loadLeaveEntries("c", selectedLeaveType, true);
                                                }
                                            });
                                }
                            } else {
                                pendingEntries.clear();
                                if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                    loadLeaveEntries("p", selectedLeaveType, true);
                                } else {
                                    AuthState authState = appController.identityManager.getAuthState();
                                    authState.performActionWithFreshTokens(
                                            appController.authService,
                                            new AuthState.AuthStateAction() {
                                                @Override
                                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                                    if (ex != null) {
                                                        new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                                        return;
                                                    }
                                                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                                    }
                                                    loadLeaveEntries("p", selectedLeaveType, true);
                                                }
                                            });
                                }
                            }

                        } else {
                            // Some attachments remain, so the row's attachment list is rebound to
                            // a new adapter over the shortened selectedDocuments.
                            selectedEntryView.setAdapter(null);
                            AttachmentAdapter adapter = new AttachmentAdapter(LeaveSummeryActivity.this, selectedDocuments);
                            selectedEntryView.setAdapter(adapter);
                        }
                        new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.lbl_ls_deleting_success_txt), "S");
                    } else {
                        new CustomToast(LeaveSummeryActivity.this, response.getString("Message"), "E");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                pDialog.hide();
                VolleyError apiError = (VolleyError) error;
                NetworkResponse payload = apiError.networkResponse;

                if (payload != null && payload.data != null) {
                    String data = new String(payload.data);
                    try {
                        JSONObject response = new JSONObject(data);
                        if (!response.getBoolean("Success")) {
                            new CustomToast(LeaveSummeryActivity.this, response.getString("Message"), "E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fetches one attachment's content by document id, writes it under MI_HCM/Leave on external
     * storage using the name the server returns, then opens it. The progress dialog closes as soon
     * as either callback arrives.
     */
    void downloadAttachment(final LeaveEntry2 entry, final Attachment attachment, MyListView listView, int pos) {
        String url = AppController.getWserviceBaseUrl(LeaveSummeryActivity.this) + "/Common/Common?documentCode=" + attachment.getDocumentId() + "&view=LEAVE";
        final ProgressDialog pDialog = new ProgressDialog(LeaveSummeryActivity.this);
        pDialog.setMessage(getResources().getString(R.string.lbl_ls_downloading_txt));
        pDialog.show();
        ApiRequests.getJsonWithAuth(LeaveSummeryActivity.this, url, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                pDialog.hide();
                JSONObject response = (JSONObject) result;
                FileOutputStream myOutput = null;
                try {
                    final String attchDocumentName = response.getString("FileName");
                    final String attchContent = response.getString("FileContent");
                    if (attchContent != null) {
                        // The folder is created on first use. mkdirs returns false on failure, and
                        // that failure shows up when the FileOutputStream below cannot be opened.
                        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "MI_HCM/Leave");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "MI_HCM/Leave" + File.separator + attchDocumentName);
                        // The server's file name is joined to the folder path, so a name such as
                        // "../x.pdf" would resolve outside MI_HCM/Leave. isInsideFolder rejects
                        // that case with an error toast, and nothing is written.
                        if (!isInsideFolder(folder, file)) {
                            new CustomToast(LeaveSummeryActivity.this, LeaveSummeryActivity.this.getString(R.string.str_err_attach_download), "e");
                            return;
                        }
                        // FileContent is Base64 text. A malformed value makes decode throw
                        // IllegalArgumentException, which the general catch below prints without a
                        // toast.
                        byte[] documentData = Base64.decode(attchContent, Base64.DEFAULT);

                        myOutput = new FileOutputStream(file);
                        myOutput.write(documentData);

                        myOutput.flush();
                        // The stream is closed here on success. If any step before this throws,
                        // the finally block closes it instead; closing an already closed
                        // FileOutputStream again has no effect.
                        myOutput.close();

                        new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.str_suc_file_download), "s");
                        openDocument(getApplicationContext(), file);
                    }
                } catch (Exception e) {
                    // Any failure here, such as missing fields, bad Base64 or an unwritable
                    // folder, is only printed; the user sees no message, and the dialog is already
                    // hidden.
                    e.printStackTrace();
                } finally {
                    if (myOutput != null) {
                        try {
                            myOutput.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(Object error) {
                pDialog.hide();
                new CustomToast(LeaveSummeryActivity.this, LeaveSummeryActivity.this.getString(R.string.str_err_attach_download), "e");
            }
        });

    }

    /**
     * Loads the leave balances for selectedYear and then refreshes the pending tab, which loads
     * the entries for the first leave type. Each response element pairs a LeaveAllocation object
     * with a LeaveType object. The progress dialog is created only when the activity is not
     * finishing, so it cannot be attached to a closing window.
     */
    void loadLeaveAllocations() {
        if (!this.isFinishing()) {
            progressDialog = ProgressDialogHelper.show(this);
            progressDialog.show();
        }

        try {
            String fullUrlPath = "";
            String employeeCode = AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext());


            fullUrlPath = getResources().getString(R.string.ser_save_leave_alocations);
            fullUrlPath = fullUrlPath + "?employeeCode=" + employeeCode + "&leaveYear=" + selectedYear + "&getViewModel=true&getPending=true";

            JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(AppController.getWserviceBaseUrl(getApplicationContext()) + fullUrlPath, new com.android.volley.Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        if (!LeaveSummeryActivity.this.isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception ignore) {
                        // ignored
                    } finally {
                        // The field is cleared in all cases, so the next call creates a new dialog
                        // instead of reusing one that has been dismissed.
                        progressDialog = null;
                    }
                    leaveBalances.clear();

                    try {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject leaveAllocationsObj = response.getJSONObject(i);
                            JSONObject leaveAllocationObj = leaveAllocationsObj.getJSONObject("LeaveAllocation");
                            JSONObject leaveTypeObj = leaveAllocationsObj.getJSONObject("LeaveType");

                            String systemLeaveTypeCode = leaveTypeObj.getString("SystemLeaveTypeCode").toLowerCase();

                            // getInt truncates the allocation, so a type with an allocation of 0.5
                            // counts as 0 and is listed only when its LeaveType is Unlimited.
                            if (leaveAllocationObj.getInt("Allocated") > 0) {
                                // The amount shown as spent is used plus pending days: Used 3 and
                                // Pending 1.5 against Allocated 14 give a balance with spent 4.5
                                // of 14.
                                double spent = leaveAllocationObj.getDouble("Used") + leaveAllocationObj.getDouble("Pending");
                                leaveBalances.add(new LeaveBalance(
                                        leaveTypeObj.getString("SystemLeaveTypeCode"),
                                        leaveTypeObj.getString("LeaveTypeName"),
                                        spent,
                                        leaveAllocationObj.getDouble("Allocated"),
                                        leaveTypeObj.getString("LeaveTypeCode")
                                ));
                            } else {
                                if (leaveTypeObj.getBoolean("Unlimited")) {
                                    double spent = leaveAllocationObj.getDouble("Used") + leaveAllocationObj.getDouble("Pending");
                                    leaveBalances.add(new LeaveBalance(
                                            leaveTypeObj.getString("SystemLeaveTypeCode"),
                                            leaveTypeObj.getString("LeaveTypeName"),
                                            spent,
                                            leaveAllocationObj.getDouble("Allocated"),
                                            leaveTypeObj.getString("LeaveTypeCode")
                                    ));
                                }
                            }
                        }

                        // The new adapter is built over leaveBalances. Because the whole loop is
                        // inside one try, a bad element skips this rebinding and the pending-tab
                        // refresh below.
                        leaveTypeAdapter = new LeaveAllocationAdapter(LeaveSummeryActivity.this, leaveBalances);
                        leaveTypeRecycler.setHorizontalScrollBarEnabled(false);
                        leaveTypeRecycler.setAdapter(leaveTypeAdapter);

                        if (leaveBalances.size() >= 1) {
                            // The first balance becomes the selected leave type, so the entry
                            // request started by the tab click below uses that type. With no
                            // balances, the previous selection stays.
                            selectedLeaveType = leaveBalances.get(0).getLeaveTypeCode();
                        }

                        // Calling performClick runs this activity's onClick for the pending tab,
                        // which clears pendingEntries and calls loadLeaveEntries with "p". This
                        // happens only when pendingTab already has this activity as its click
                        // listener, which setupViews sets.
                        pendingTab.performClick();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the balance strip is rebound to an empty list. The pending tab is
                    // still clicked, so entries load with whatever leave type was selected before.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    leaveBalances.clear();
                    leaveTypeAdapter = new LeaveAllocationAdapter(LeaveSummeryActivity.this, leaveBalances);
                    leaveTypeRecycler.setHorizontalScrollBarEnabled(false);
                    leaveTypeRecycler.setAdapter(leaveTypeAdapter);

                    if (leaveBalances.size() >= 1) {
                        selectedLeaveType = leaveBalances.get(0).getLeaveTypeCode();
                    }

                    pendingTab.performClick();

                    if (error instanceof com.android.volley.NetworkError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                    } else if (error instanceof ParseError) {
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                    } else if (error instanceof TimeoutError) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The Authorization header joins the auth_join_key string, a space and the
                    // stored token. That token is read when the request is sent, so a refresh that
                    // saves a new token before this call has its token used.
                    headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " +
                            AppController.getPreference(getResources().getString(R.string.tag_mi_token), getApplicationContext()));
                    headers.put("Content-Type", "json");
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, jsonArrayTag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves both paths to their canonical form and checks that the file's path starts with the
     * folder's path plus a separator. For a folder /s/MI_HCM/Leave, the file /s/MI_HCM/Leave/a.pdf
     * passes; /s/MI_HCM/LeaveX/a.pdf fails because of the added separator; and
     * /s/MI_HCM/Leave/../b resolves to /s/MI_HCM/b and fails. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the stream to its end in chunks of 0x4000 bytes and returns everything read as one
     * array; an empty stream gives a zero-length array. The stream is left open, and
     * onActivityResult closes it.
     */
    byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[0x4000];
        int bytesRead = -1;
        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        byteArrayOutputStream.flush();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Loads the entries of one status, "p" for pending or "c" for completed, for selectedYear and
     * the given leave type. Each entry is parsed with its attachments, the entries are sorted and
     * renumbered, and the history adapter is bound to them. With isNeedClearAdapter true a new
     * adapter replaces the old one, and otherwise the existing adapter receives the new data.
     */
    void loadLeaveEntries(final String status, final String leaveTypeCode, final boolean isNeedClearAdapter) {
        try {
            String employeeCode = AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext());
            String fullUrlPath = "";

            fullUrlPath = getResources().getString(R.string.ser_ontime_leave_entries);

            fullUrlPath = fullUrlPath + "?employeeCode=" + employeeCode + "&status=" + status + "&leaveYear=" + selectedYear + "&leaveTypeCode=" + leaveTypeCode;

            JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(AppController.getWserviceBaseUrl(getApplicationContext()) + fullUrlPath, new com.android.volley.Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {

                    if (status.equals("p")) {
                        pendingEntries.clear();

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject leavePeriodObj = response.getJSONObject(i);
                                String systemLeaveTypeCode = leavePeriodObj.getString("SystemLeaveTypeCode").toLowerCase();

                                List<Attachment> attachmentIds = new ArrayList<>();
                                // An empty AttachedDocument or the text "null" means the entry has
                                // no attachments. Any other text is cleaned by sanitizeJsonArray
                                // before it is parsed as an array.
                                if (!leavePeriodObj.getString("AttachedDocument").equals("")) {
                                    if (!leavePeriodObj.getString("AttachedDocument").equals("null")) {
                                        JSONArray attch = new JSONArray(sanitizeJsonArray(leavePeriodObj.getString("AttachedDocument")));
                                        for (int j = 0; j < attch.length(); j++) {
                                            JSONObject attachmentsObj = attch.getJSONObject(j);

                                            // isNull is true for a missing or JSON-null Source.
                                            // Such attachments store the text "null", which
                                            // saveAttachments treats as "leave Source out". Types
                                            // whose code contains "med" get "true" as the last
                                            // argument, and i, the entry's index in the response,
                                            // becomes the attachment's starting parent position.
                                            if (attachmentsObj.isNull("Source")) {
                                                if (systemLeaveTypeCode.contains("med")) {
                                                    attachmentIds.add(new Attachment(attachmentsObj.getString("DocumentId") + "", attachmentsObj.getString("DocumentName"), attachmentsObj.getString("DocumentType"), "null", i, "true"));
                                                } else {
                                                    attachmentIds.add(new Attachment(attachmentsObj.getString("DocumentId") + "", attachmentsObj.getString("DocumentName"), attachmentsObj.getString("DocumentType"), "null", i, "false"));
                                                }
                                            } else {
                                                if (systemLeaveTypeCode.contains("med")) {
                                                    attachmentIds.add(new Attachment(attachmentsObj.getString("DocumentId") + "", attachmentsObj.getString("DocumentName"), attachmentsObj.getString("DocumentType"), attachmentsObj.getString("Source"), i, "true"));
                                                } else {
                                                    attachmentIds.add(new Attachment(attachmentsObj.getString("DocumentId") + "", attachmentsObj.getString("DocumentName"), attachmentsObj.getString("DocumentType"), attachmentsObj.getString("Source"), i, "false"));
                                                }

                                            }


                                        }
                                    }
                                }
                                // Each element has its own try, so an entry with a missing field
                                // or unparsable attachments is printed and skipped while the
                                // others still load. The colour is chosen by the first of "ann",
                                // "cas", "med", "mat" and "lieu" that the lower-cased system code
                                // contains, and a code with none of these gets the same colour as
                                // "ann".
                                pendingEntries.add(new LeaveEntry2(leavePeriodObj.getString("LeaveTypeName"),
                                        leavePeriodObj.getString("LeaveReasonName"),
                                        leavePeriodObj.getString("StartDate"),
                                        leavePeriodObj.getString("EndDate"),
                                        leavePeriodObj.getString("SystemLeaveTypeCode"),
                                        leavePeriodObj.getDouble("NoOfDays"),
                                        leavePeriodObj.getString("CoveringPersonName"),
                                        attachmentIds,
                                        // Select color based upon leave type
                                        systemLeaveTypeCode.contains("ann")
                                                ? "#23cbf3"
                                                : systemLeaveTypeCode.contains("cas")
                                                ? "#3ec9a7"
                                                : systemLeaveTypeCode.contains("med")
                                                ? "#f39c12"
                                                : systemLeaveTypeCode.contains("mat")
                                                ? "#89CCEA"
                                                : systemLeaveTypeCode.contains("lieu")
                                                ? "#8A827F"
                                                : "#23cbf3",
                                        leavePeriodObj.getString("LeaveEntryCode"),
                                        "P",
                                        i,
                                        leavePeriodObj.getString("StartDateSession"),
                                        leavePeriodObj.getBoolean("IsHourly"),
                                        leavePeriodObj.getString("FromTime"),
                                        leavePeriodObj.getString("ToTime"),
                                        leavePeriodObj.getString("HourString"),
                                        leavePeriodObj.getString("HourlyFromDate"),
                                        leavePeriodObj.getString("HourlyToDate")

                                ));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Sorts by sort key in descending order, since other is compared with this
                        // one. If either key is null, the pair compares as equal.
                        Collections.sort(pendingEntries, new Comparator<LeaveEntry2>() {
                            @Override
                            public int compare(LeaveEntry2 leaveEntry2, LeaveEntry2 other) {
                                if (leaveEntry2.getSortKey() != null && other.getSortKey() != null) {
                                    return other.getSortKey().compareTo(leaveEntry2.getSortKey());
                                }
                                return 0;
                            }
                        });
                        // Renumbering after the sort makes each entry's position, and the parent
                        // position of each of its attachments, equal to its new index. If the
                        // response gave [A, B] and sorting gives [B, A], then B and its
                        // attachments take 0. The adapter callbacks index pendingEntries with
                        // these positions.
                        for (int k = 0; k < pendingEntries.size(); k++) {
                            pendingEntries.get(k).setPosition(k);
                            for (int l = 0; l < pendingEntries.get(k).getAttachments().size(); l++) {
                                pendingEntries.get(k).getAttachments().get(l).setParentPosition(k);
                            }
                        }
                        // With position -1 and allDocuments, the adapter shows the new list
                        // without any entry's own attachments expanded.
                        if (!isNeedClearAdapter) {
                            historyAdapter.setData(pendingEntries, allDocuments, "p", -1);

                        } else {
                            historyRecycler.setAdapter(null);

                            historyAdapter = new LeaveHistoryAdapter(LeaveSummeryActivity.this, pendingEntries, allDocuments, "p", -1);

                            historyRecycler.setAdapter(historyAdapter);

                        }
                        // The empty-list text is hidden after every successful response, including
                        // an empty array.
                        noItemText.setVisibility(View.GONE);
                    } else if (status.equals("c")) {
                        historyEntries.clear();
                        for (int j = 0; j < response.length(); j++) {
                            try {
                                JSONObject leavePeriodObj = response.getJSONObject(j);
                                String systemLeaveTypeCode = leavePeriodObj.getString("SystemLeaveTypeCode").toLowerCase();

                                List<Attachment> attachmentIds = new ArrayList<>();
                                if (!leavePeriodObj.getString("AttachedDocument").equals("")) {
                                    if (!leavePeriodObj.getString("AttachedDocument").equals("null")) {
                                        JSONArray attch = new JSONArray(sanitizeJsonArray(leavePeriodObj.getString("AttachedDocument")));
                                        for (int i = 0; i < attch.length(); i++) {
                                            JSONObject attachmentsObj = attch.getJSONObject(i);

                                            if (attachmentsObj.isNull("Source")) {
                                                if (systemLeaveTypeCode.contains("med")) {
                                                    attachmentIds.add(new Attachment(attachmentsObj.getString("DocumentId") + "", attachmentsObj.getString("DocumentName"), attachmentsObj.getString("DocumentType"), "null", j, "true"));

                                                } else {
                                                    attachmentIds.add(new Attachment(attachmentsObj.getString("DocumentId") + "", attachmentsObj.getString("DocumentName"), attachmentsObj.getString("DocumentType"), "null", j, "false"));

                                                }
                                            } else {
                                                if (systemLeaveTypeCode.contains("med")) {
                                                    attachmentIds.add(new Attachment(attachmentsObj.getString("DocumentId") + "", attachmentsObj.getString("DocumentName"), attachmentsObj.getString("DocumentType"), attachmentsObj.getString("Source"), j, "true"));
                                                } else {
                                                    attachmentIds.add(new Attachment(attachmentsObj.getString("DocumentId") + "", attachmentsObj.getString("DocumentName"), attachmentsObj.getString("DocumentType"), attachmentsObj.getString("Source"), j, "false"));
                                                }

                                            }

                                        }
                                    }
                                }
                                // This branch repeats the pending parsing for completed entries,
                                // storing status "C" and the response index j. It also keeps the
                                // per-element try, so a single bad entry is skipped.
                                historyEntries.add(new LeaveEntry2(leavePeriodObj.getString("LeaveTypeName"),
                                        leavePeriodObj.getString("LeaveReasonName"),
                                        leavePeriodObj.getString("StartDate"),
                                        leavePeriodObj.getString("EndDate"),
                                        leavePeriodObj.getString("SystemLeaveTypeCode"),
                                        leavePeriodObj.getDouble("NoOfDays"),
                                        leavePeriodObj.getString("CoveringPersonName"),
                                        attachmentIds,
                                        // Select color based upon leave type
                                        systemLeaveTypeCode.contains("ann")
                                                ? "#23cbf3"
                                                : systemLeaveTypeCode.contains("cas")
                                                ? "#3ec9a7"
                                                : systemLeaveTypeCode.contains("med")
                                                ? "#f39c12"
                                                : systemLeaveTypeCode.contains("mat")
                                                ? "#89CCEA"
                                                : systemLeaveTypeCode.contains("lieu")
                                                ? "#8A827F"
                                                : "#23cbf3",
                                        leavePeriodObj.getString("LeaveEntryCode"),
                                        "C",
                                        j,
                                        leavePeriodObj.getString("StartDateSession"),
                                        leavePeriodObj.getBoolean("IsHourly"),
                                        leavePeriodObj.getString("FromTime"),
                                        leavePeriodObj.getString("ToTime"),
                                        leavePeriodObj.getString("HourString"),
                                        leavePeriodObj.getString("HourlyFromDate"),
                                        leavePeriodObj.getString("HourlyToDate")

                                ));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Same descending sort-key order as the pending list, with null keys
                        // compared as equal.
                        Collections.sort(historyEntries, new Comparator<LeaveEntry2>() {
                            @Override
                            public int compare(LeaveEntry2 leaveEntry2, LeaveEntry2 other) {
                                if (leaveEntry2.getSortKey() != null && other.getSortKey() != null) {
                                    return other.getSortKey().compareTo(leaveEntry2.getSortKey());
                                }
                                return 0;
                            }
                        });
                        // After renumbering, the positions passed to onItemClick index
                        // historyEntries directly.
                        for (int k = 0; k < historyEntries.size(); k++) {
                            historyEntries.get(k).setPosition(k);
                            for (int l = 0; l < historyEntries.get(k).getAttachments().size(); l++) {
                                historyEntries.get(k).getAttachments().get(l).setParentPosition(k);
                            }

                        }
                        if (!isNeedClearAdapter) {
                            historyAdapter.setData(historyEntries, allDocuments, "c", -1);
                        } else {
                            historyRecycler.setAdapter(null);
                            historyAdapter = new LeaveHistoryAdapter(LeaveSummeryActivity.this, historyEntries, allDocuments, "c", -1);
                            historyRecycler.setAdapter(historyAdapter);
                        }
                        noItemText.setVisibility(View.GONE);
                    }
                    initCalendar();
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure both lists are emptied and the empty-list text is shown. The
                    // second setData call leaves the adapter bound to the empty completed list in
                    // "c" mode, whichever tab is selected.
                    noItemText.setVisibility(View.VISIBLE);
                    pendingEntries.clear();
                    historyEntries.clear();
                    historyAdapter.setData(pendingEntries, allDocuments, "p", -1);
                    historyAdapter.setData(historyEntries, allDocuments, "c", -1);

                    if (error instanceof com.android.volley.NetworkError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                    } else if (error instanceof ParseError) {
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                    } else if (error instanceof TimeoutError) {
                    }

                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), getApplicationContext()));
                    headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), getApplicationContext()));
                    headers.put("Content-Type", "json");
                    return headers;
                }

            };
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, jsonObjectTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves selectedYear back one year for "-" or forward one year for "+", shows the new year and
     * reloads the balances, which in turn refresh the pending tab. From 2024, "-" gives 2023. Any
     * other argument leaves the year as it is, but the calendar fields below are still brought in
     * line with it.
     */
    void changeLeaveYear(String change) {
        int temYaer = Integer.parseInt(selectedYear);
        if (change.equals("-")) {
            temYaer = temYaer - 1;
            selectedYear = "" + temYaer;
            yearText.setText(selectedYear);
            // The reload goes through a token refresh only when identity is enabled; otherwise it
            // starts at once.
            if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                loadLeaveAllocations();
            } else {
                AuthState authState = appController.identityManager.getAuthState();
                authState.performActionWithFreshTokens(
                        appController.authService,
                        new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                }
                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                }
                                loadLeaveAllocations();
                            }
                        });
            }

        } else if (change.equals("+")) {
            temYaer = temYaer + 1;
            selectedYear = "" + temYaer;
            yearText.setText(selectedYear);
            if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                loadLeaveAllocations();
            } else {
                AuthState authState = appController.identityManager.getAuthState();
                authState.performActionWithFreshTokens(
                        appController.authService,
                        new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                }
                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                }
                                loadLeaveAllocations();
                            }
                        });
            }

        }
        // These lines run straight away, even when the reload above is still waiting for a token,
        // so selectedMonth and currentYear already match the new year while that request is
        // pending.
        selectedMonth.set(Calendar.YEAR, Integer.parseInt(selectedYear));
        int currentMonthValue = selectedMonth.get(Calendar.MONTH);

        currentYear = selectedMonth.get(Calendar.YEAR);
    }

    /**
     * Sets up the toolbar and the horizontal balance strip, starts the first data load, and
     * installs the tab and balance click listeners. It relies on onCreate having set yearText,
     * currentYear and historyAdapter before it is called.
     */
    void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }


        // Init the recyclear view
        leaveTypeLayoutManager = new LinearLayoutManager(LeaveSummeryActivity.this, LinearLayoutManager.HORIZONTAL, false);
        // A horizontal layout manager turns the balance strip into a single row, and an empty
        // adapter is attached until loadLeaveAllocations supplies data.
        leaveTypeRecycler = (RecyclerView) findViewById(R.id.recyclerViewMonth);
        leaveTypeRecycler.setLayoutManager(leaveTypeLayoutManager);
        leaveTypeRecycler.setHasFixedSize(true);
        leaveTypeAdapter = new LeaveAllocationAdapter(LeaveSummeryActivity.this, leaveBalances);
        leaveTypeRecycler.setAdapter(leaveTypeAdapter);

        LinearLayout ll = (LinearLayout) findViewById(R.id.layout_header_leave_header);
        pendingTab = (TextView) findViewById(R.id.txt_ls_pending);
        historyTab = (TextView) findViewById(R.id.txt_ls_history);
        firstSeparator = (TextView) findViewById(R.id.txt_ls_sep1);
        secondSeparator = (TextView) findViewById(R.id.txt_ls_sep2);

        Calendar endCal = Calendar.getInstance();
        endCal.add(Calendar.YEAR, 1);
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(new Date());
        startCal.add(Calendar.DATE, 0);


        // When the company preference for a default leave period is "true", the year comes from
        // loadDefaultLeavePeriod, and otherwise from the device calendar. Both paths end in
        // loadLeaveAllocations.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_default_leave_period_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                loadDefaultLeavePeriod();
            } else {
                AuthState authState = appController.identityManager.getAuthState();
                authState.performActionWithFreshTokens(
                        appController.authService,
                        new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                }
                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                }
                                loadDefaultLeavePeriod();
                            }
                        });
            }
        } else {
            // currentYear was set in onCreate before this method ran, so it holds the calendar
            // year here.
            selectedYear = Integer.toString(currentYear);
            yearText.setText("" + selectedYear);
            if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                loadLeaveAllocations();
            } else {
                AuthState authState = appController.identityManager.getAuthState();
                authState.performActionWithFreshTokens(
                        appController.authService,
                        new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                }
                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                }
                                loadLeaveAllocations();
                            }
                        });
            }
        }

        // These listeners are set on the same call that starts the load. The later performClick in
        // loadLeaveAllocations relies on the tab listener being in place by the time the response
        // is handled.
        pendingTab.setOnClickListener(this);
        historyTab.setOnClickListener(this);
        // The listener goes on the adapter created earlier in this method. Tapping a balance
        // selects its leave type and reloads the pending tab for that type.
        leaveTypeAdapter.setOnItemClickListener(new LeaveAllocationAdapter.LeaveAllocationClickListener() {
            @Override
            public void onItemClick(LeaveBalance obj, int pos) {
                selectedLeaveType = obj.getLeaveTypeCode();

                pendingTab.performClick();
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 handles a result from another screen: the result "100" closes this
        // activity. The picker code below leads to an upload.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                final String result = data.getStringExtra("result");
                if (result.equals("100")) {
                    finish();
                } else if (result.equals("110")) {
                    final Attachment2 objDoc2 = (Attachment2) data.getSerializableExtra("response");
                }
            }
        } else if (requestCode == pickFileRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    // The picked file is read fully into fileBytes before anything else. On a read
                    // failure the method returns, and fileName, contentType and the other file
                    // fields keep their earlier values.
                    Uri uri = data.getData();
                    InputStream inputStream = null;
                    try {
                        inputStream = getContentResolver().openInputStream(uri);
                        // The whole file is held in memory. If opening or reading fails, the
                        // exception is printed and nothing is uploaded.
                        fileBytes = readAllBytes(inputStream);
                        inputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The file path from ApplyLeaveActivity.getFilePathFromUri is used only to get
                    // the file's name and length.
                    File myFile = new File(ApplyLeaveActivity.getFilePathFromUri(getApplicationContext(), uri));
                    String base64_str = Base64.encodeToString(fileBytes, Base64.DEFAULT);
                    fileName = myFile.getName();
                    // The title is the name up to its last dot, and the extension starts at that
                    // dot: "scan.final.jpg" gives title "scan.final" and ".jpg". A name without
                    // any dot is used whole as the title, with an empty extension.
                    int dotIndex = fileName.lastIndexOf(".");
                    // The name is split at its last dot into the title and the extension.
                    fileTitle = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
                    String ext = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
                    // ContentResolver.getType returns null when the provider reports no MIME type,
                    // and that null goes into the upload body as ContentType.
                    contentType = getContentResolver().getType(uri);
                    fileSizeBytes = Integer.parseInt(String.valueOf(myFile.length() / 1024));
                    long fileSize = fileSizeBytes / 1024;

                    // The upload waits for a fresh token when identity is enabled, so the request
                    // uses the refreshed token.
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                        AuthState authState = AppController.identityManager.getAuthState();
                        authState.performActionWithFreshTokens(
                                AppController.authService,
                                new AuthState.AuthStateAction() {
                                    @Override
                                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                        if (ex != null) {
                                            new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                            return;
                                        }
                                        if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                        }
                                        uploadAttachment();
                                    }
                                });
                    } else {
                        uploadAttachment();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab click empties its own list, reloads that status with the existing adapter
        // (isNeedClearAdapter false), and restyles the two labels and separators. The colours
        // change at once, while the entries arrive later through the asynchronous request.
        if (v == pendingTab) {
            pendingEntries.clear();
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AuthState authState = AppController.identityManager.getAuthState();
                authState.performActionWithFreshTokens(
                        AppController.authService,
                        new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                }
                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                }
                                loadLeaveEntries("p", selectedLeaveType, false);
                            }
                        });
            } else {
                loadLeaveEntries("p", selectedLeaveType, false);
            }
            pendingTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_active));
            historyTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));
            firstSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_active));
            secondSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));
        } else if (v == historyTab) {
            historyEntries.clear();
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AuthState authState = AppController.identityManager.getAuthState();
                authState.performActionWithFreshTokens(
                        AppController.authService,
                        new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                }
                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                }
                                loadLeaveEntries("c", selectedLeaveType, false);
                            }
                        });
            } else {
                loadLeaveEntries("c", selectedLeaveType, false);
            }
            pendingTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));
            historyTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_active));
            firstSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));
            secondSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_active));
        } else if (v == previousYearButton) {
            changeLeaveYear("-");
        } else if (v == nextYearButton) {
            changeLeaveYear("+");
        }
    }


    /**
     * Setup order matters. The layout, year fields and history adapter are created before
     * setupViews, because setupViews starts loads whose callbacks use yearText, historyAdapter and
     * the entry lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_leave_summery);

        View mCustomView = LayoutInflater.from(this).inflate(R.layout.my_actiion_bar, null);
        TextView txtAct_Title = (TextView) mCustomView.findViewById(R.id.txtAct_Title);
        final TextView txtActBack = (TextView) mCustomView.findViewById(R.id.txtActBack);

        // appController is set only when the identity-server flag is "true". Every use of it in
        // this class sits behind the same flag check, and it stays null otherwise.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getApplication();
        }
        noItemText = (TextView) findViewById(R.id.no_item_text);
        previousYearButton = (ImageButton) findViewById(R.id.imgBtnLeaveYearBackward);
        nextYearButton = (ImageButton) findViewById(R.id.imgBtnleaveYearForward);

        previousYearButton.setOnClickListener(this);
        nextYearButton.setOnClickListener(this);
        yearText = (TextView) findViewById(R.id.txtAL_leaveYear);
        // The screen starts on the device's current calendar year until setupViews or the server's
        // leave period replaces it.
        selectedMonth = Calendar.getInstance();
        selectedMonth.get(Calendar.MONTH);
        currentYear = selectedMonth.get(Calendar.YEAR);
        selectedYear = Integer.toString(currentYear);
        yearText.setText("" + selectedYear);
        Intent intent = getIntent();
        intent.getStringExtra("leaveYear");

        historyRecycler = (RecyclerView) findViewById(R.id.listViewLeaveHistroy);
        historyLayoutManager = new LinearLayoutManager(this);
        historyLayoutManager.setReverseLayout(false);
        // The history adapter starts on the empty pending list in "p" mode, matching the pending
        // tab that is selected after allocations load.
        historyAdapter = new LeaveHistoryAdapter(this, pendingEntries, allDocuments, "p", -1);
        historyRecycler.setLayoutManager(historyLayoutManager);
        historyRecycler.setAdapter(historyAdapter);
        historyAdapter.setOnLeaveHistoryActionListener(new LeaveHistoryAdapter.OnLeaveHistoryActionListener() {
            @Override
            public void onItemClick(LeaveEntry2 object, MyListView list, int pos) {
                // Records the tapped entry for the upload, save and delete paths that may follow.
                // selectedDocuments is reassigned to the entry's attachment list here.
                selectedPosition = pos;
                selectedEntryCode = object.getLeaveEntryCode();// main Leave Entry Code
                selectedEntry = object;
                selectedDocuments = object.getAttachments();
                selectedEntryView = list;
                selectedEntryType = object.getSystemLeaveTypeCode();
                // Status "C" entries belong to historyEntries and all others to pendingEntries.
                // pos indexes that list directly because positions are renumbered after each sort.
                // An empty list stops the call before get(pos) can throw.
                if (object.getStatus().equals("C")) {
                    if (historyEntries == null || historyEntries.size() == 0) {
                        return;
                    }
                    historyAdapter.setData(historyEntries, historyEntries.get(pos).getAttachments(), "c", pos);
                } else {
                    if (pendingEntries == null || pendingEntries.size() == 0) {
                        return;
                    }
                    historyAdapter.setData(pendingEntries, pendingEntries.get(pos).getAttachments(), "p", pos);
                }
            }

            @Override
            public void onAttachmentOpen(LeaveEntry2 object, Attachment item, MyListView listView) {
                // This callback records the attachment and asks whether to delete it; it opens no
                // document.
                selectedDocument = item;
                showDeleteConfirmation();
            }

            @Override
            public void onAttachmentsClick(LeaveEntry2 object, MyListView listView) {
                // The picker offers items from the shared image collection, and the chosen item
                // comes back to onActivityResult under pickFileRequestCode.
                Intent intent22 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent22, "Select Picture"), pickFileRequestCode);
            }

            @Override
            public void onAttachmentDownload(LeaveEntry2 object, Attachment item, MyListView listView, int pos) {
                // The arguments are stored first so that a download which has to wait for the
                // permission prompt can be resumed from onRequestPermissionsResult.
                attachmentEntry = object;
                attachmentDocument = item;
                attachmentPosition = pos;
                attachmentView = listView;

                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "MI_HCM/Leave");
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "MI_HCM/Leave" + File.separator + item.getDocumentName());
                // A file with the attachment's name already in the folder is opened without any
                // network request. The saved file takes the server's FileName, so when that
                // differs from the listed name the attachment is downloaded again each time it is
                // opened.
                if (isInsideFolder(folder, file) && file.exists()) {
                    openDocument(getApplicationContext(), file);
                } else {
                    // Check if we already have the permissions to write to external storage. Ask for permission if needed.
                    ensureStoragePermission(object, item, listView, pos);
                }


            }
        });

        setupViews();
    }


    /**
     * The toolbar's up arrow is reported as android.R.id.home and closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
    Permission check
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, which matches the single permission requested.
        // On refusal nothing happens, and the stored download is dropped.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_ID) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                    AuthState authState = AppController.identityManager.getAuthState();
                    authState.performActionWithFreshTokens(
                            AppController.authService,
                            new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        return;
                                    }
                                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                    }
                                    // The download resumes with the entry and attachment stored
                                    // when it was requested, after a token refresh when identity
                                    // is enabled.
                                    downloadAttachment(attachmentEntry, attachmentDocument,attachmentView, attachmentPosition);
                                }
                            });
                }else {
                    downloadAttachment(attachmentEntry, attachmentDocument,attachmentView, attachmentPosition);
                }
            } else {
                return;
            }
        }
    }

    /**
     * Shows a no-title, full-screen dialog asking whether to delete selectedDocument from
     * selectedEntry. Yes starts the deletion and No only closes the dialog; the dialog can also be
     * cancelled with the back button.
     */
    void showDeleteConfirmation() {
        final Dialog dialog = new Dialog(LeaveSummeryActivity.this, android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_confirm_yes_no);
        dialog.setCancelable(true);
        TextView txt_msg = (TextView) dialog.findViewById(R.id.txtDiaYesNo);
        Button btnYes = (Button) dialog.findViewById(R.id.btnDiaYes);
        Button btnno = (Button) dialog.findViewById(R.id.btnDiaNo);

        txt_msg.setText(getResources().getString(R.string.lbl_ls_validate_delete_attachment));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    AuthState authState = appController.identityManager.getAuthState();
                    authState.performActionWithFreshTokens(
                            appController.authService,
                            new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(LeaveSummeryActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                        return;
                                    }
                                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),LeaveSummeryActivity.this).equals(accessToken)){
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                    }
                                    deleteAttachment(selectedEntry, selectedDocument);
                                }
                            });
                } else {
                    deleteAttachment(selectedEntry, selectedDocument);
                }
                // The dialog closes as soon as the deletion is started, before the server answers.
                // The result appears later as a toast from deleteAttachment.
                dialog.dismiss();
            }
        });
        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
