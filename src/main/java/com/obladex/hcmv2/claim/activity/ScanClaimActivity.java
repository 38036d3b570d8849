/*
 * Runs a pick, upload and edit sequence without a layout of its own. onCreate starts the image
 * picker. Its result, after a token refresh for identity-server companies, goes to uploadReceipt,
 * which reads the image and posts it. Each outcome of the pick, the refresh and the upload,
 * cancels and failures included, opens the editor once. The editor's result is then relayed back
 * and the activity finishes. progressDialog is the only state shared between the upload and its
 * callbacks.
 */
package com.obladex.hcmv2.claim.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.claimhistory.model.AttachmentModel;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by ReimbursementRequestSummaryActivity (scan and add buttons) with request code 1 and
 * the selected "selectedBudgetPeriodModel" and "selectedReimbursementModel". It lets the user
 * choose the receipt's image from the media store, as the leave screens do, uploads it to the
 * document service (ser_document_attachment), and opens ReimbursementRequestActivity in create
 * mode for a new "Other" item under that reimbursement with the stored document. With no image
 * chosen, or when the upload fails, the item has no attachment (document id "0"). The editor's
 * result goes back unchanged: RESULT_OK with "result" "1202" after a save, which makes the
 * summary reload its items.
 */
public class ScanClaimActivity extends CheckAppIdentityEnableActivity {
    /**
     * Kept apart from the editor's request code 1 so onActivityResult can tell the picker's result
     * from the editor's.
     */
    private static final int pickRequestCode = 111;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation: after recreation the picker's pending result is delivered to the
        // new instance, so starting the picker again would open a second one.
        if (savedInstanceState == null) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), pickRequestCode);
        }
    }

    private void openEditor(AttachmentModel attachment) {
        Intent intent = new Intent(this, ReimbursementRequestActivity.class);
        // Any type other than "update" makes the editor create a new item.
        intent.putExtra("type", "create");
        // Both models pass through unchanged from the intent that started this screen.
        intent.putExtra("selectedBudgetPeriodModel", getIntent().getSerializableExtra("selectedBudgetPeriodModel"));
        intent.putExtra("selectedReimbursementModel", getIntent().getSerializableExtra("selectedReimbursementModel"));
        intent.putExtra("attachmentModel", attachment);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickRequestCode) {
            // A cancelled pick, or one without a URI, still opens the editor, with the empty
            // attachment.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                Uri uri = data.getData();
                // Like the leave screens, the token is refreshed first for an identity-server
                // company, because the request headers read the stored token.
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, (accessToken, idToken, ex) -> {
                        // A failed refresh skips the upload: the editor opens without an
                        // attachment, and return keeps the upload from running.
                        if (ex != null) {
                            new CustomToast(ScanClaimActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            openEditor(new AttachmentModel("0", "", ""));
                            return;
                        }
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), ScanClaimActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        uploadReceipt(uri);
                    });
                } else uploadReceipt(uri);
            } else {
                openEditor(new AttachmentModel("0", "", ""));
            }
        } else if (requestCode == 1) {
            // The editor's result code and data go back as they are, and finishing returns the
            // user straight to the summary.
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Uploads the image as the leave screens do (Base64 content, title, name from the media
     * store's file path, size in KB, content type) and hands the editor the stored document, or
     * no document when reading or uploading fails.
     */
    private void uploadReceipt(Uri uri) {
        byte[] fileBytes;
        String fileName;
        // Both resources close at the end of the block; a null stream, a missing DATA value or a
        // read error lands in the catch and gives the empty attachment.
        try (InputStream in = getContentResolver().openInputStream(uri);
             Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            // The whole image is held in memory, and Base64 makes the sent content about a third
            // larger, e.g. 3 MB becomes about 4 MB.
            for (int len; (len = in.read(buffer)) != -1; ) out.write(buffer, 0, len);
            fileBytes = out.toByteArray();
            // The name is the last part of the media store path, falling back to the URI's path
            // when the query gives no row, e.g. a path ending in IMG_1.jpg gives IMG_1.jpg.
            fileName = new File(cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : uri.getPath()).getName();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            openEditor(new AttachmentModel("0", "", ""));
            return;
        }
        // May be null for an unknown type, in which case JSONObject.put drops the ContentType key.
        String contentType = getContentResolver().getType(uri);
        int dot = fileName.lastIndexOf(".");

        JSONObject body = new JSONObject();
        try {
            body.put("DocumentCode", "0");
            body.put("EmployeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), this));
            body.put("LetterCategoryCode", "0");
            // The title drops the last extension: IMG_1.jpg gives IMG_1, a.b.jpg gives a.b, and
            // .jpg, with its dot at 0, stays whole.
            body.put("FileTitle", dot > 0 ? fileName.substring(0, dot) : fileName);
            body.put("FileName", fileName);
            body.put("FileContent", Base64.encodeToString(fileBytes, Base64.DEFAULT));
            // Whole kilobytes by integer division: 1500 bytes sends "1", and anything under 1024
            // bytes sends "0".
            body.put("FileSize", "" + fileBytes.length / 1024);
            body.put("ContentType", contentType);
            body.put("FileSource", "CLAIM");
            body.put("ReferenceId", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Not shown once the activity is finishing; dismissProgress checks the same condition.
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.lbl_default_uploading_txt));
            progressDialog.show();
        }
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_document_attachment);
        ApiRequests.postJsonWithRetry(getApplicationContext(), url, body, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                dismissProgress();
                JSONObject response = (JSONObject) result;
                try {
                    // On Success the returned Result becomes the attachment's document id;
                    // otherwise the Message is toasted and, as with a malformed response, the
                    // editor gets no attachment.
                    if (response.getBoolean("Success")) {
                        new CustomToast(ScanClaimActivity.this, getResources().getString(R.string.msg_suc_file_uploaded), "S");
                        openEditor(new AttachmentModel(response.getString("Result"), fileName, contentType));
                        return;
                    }
                    new CustomToast(ScanClaimActivity.this, response.getString("Message"), "E");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openEditor(new AttachmentModel("0", "", ""));
            }

            @Override
            public void onError(Object error) {
                dismissProgress();
                // As the leave screens do, a JSON body's Message is shown.
                NetworkResponse errorPayload = ((VolleyError) error).networkResponse;
                // networkResponse is null when no answer arrived, as on a timeout, and then only
                // the editor opens.
                try {
                    if (errorPayload != null && errorPayload.data != null) {
                        // The body is decoded with the platform default charset; a body that is
                        // not JSON or has no Message shows no toast.
                        new CustomToast(ScanClaimActivity.this, new JSONObject(new String(errorPayload.data)).getString("Message"), "E");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openEditor(new AttachmentModel("0", "", ""));
            }
        }, 60000);
    }

    private void dismissProgress() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Reset to null so a second call does nothing.
            progressDialog = null;
        }
    }
}
