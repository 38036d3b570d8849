/*
 * Lists document attachments in a ListView and, when a file name is tapped, opens the file from
 * the HCM_Mobile folder on external storage or, if it is not there, downloads it first and then
 * opens it. Before a download it checks the write-storage permission, requests it with code 100 if
 * missing, and keeps the item in pendingItem for onRequestPermissionsResult. When the company
 * preference turns on the identity server, the access token is refreshed before downloadAttachment
 * runs. The server returns the file as Base64 inside JSON; it is written under HCM_Mobile and
 * passed to a viewer app through FileProvider.
 */
package com.obladex.hcmv2.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.Attachment2;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FileListAdapter extends BaseAdapter implements ActivityCompat.OnRequestPermissionsResultCallback{
    Activity activity;
    LayoutInflater inflater;
    ArrayList<Attachment2> items;
    /**
     * Only one permission is listed, so the loop in checkStoragePermission decides on this single
     * entry.
     */
    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private AppController controller ;
    /**
     * Holder of the row that getView handled most recently; bindName writes into it, so getView
     * must set it first.
     */
    FileListAdapter2.FileListViewHolder holder;
    /**
     * Set by getView for each row and again by a tap just before checkStoragePermission reads it
     * to choose the item.
     */
    int position;
    /**
     * Item kept while the permission dialog is open, so onRequestPermissionsResult knows what to
     * download.
     */
    Attachment2 pendingItem;
    public FileListAdapter(Activity _activity, ArrayList<Attachment2> docs, AppController appController) {
        activity = _activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        items = docs;
        controller=appController;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Attachment2 getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports ID 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        this.position = position;
        if (convertView == null) {
            holder = new FileListAdapter2.FileListViewHolder();
            convertView = inflater.inflate(R.layout.row_file_list, null);
            holder.fileName = (TextView) convertView.findViewById(R.id.txtFileName);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.imgDelete);
            // The delete button stays hidden in every row of this list.
            holder.deleteButton.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (FileListAdapter2.FileListViewHolder) convertView.getTag();
        }

        // Relies on the holder field assigned just above for this convertView.
        bindName(position);
        // A new listener is attached on every call, so a reused view gets one that captures the
        // position it now shows.
        holder.fileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creates the HCM_Mobile folder if it is missing; the result of mkdirs is not
                // checked.
                File file = new File(Environment.getExternalStorageDirectory() +
                         File.separator + "HCM_Mobile");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The local path is the folder plus the document name, so a document named a.pdf
                // is looked for at HCM_Mobile/a.pdf.
                File localFile = new File(Environment.getExternalStorageDirectory() +
                        File.separator + "HCM_Mobile" + File.separator +items.get(position).getDocumentName());
                boolean inFolder;
                try {
                    // An IOException while resolving canonical paths counts as outside the folder,
                    // which sends the tap to the download branch.
                    inFolder = isInsideFolder(file, localFile);
                } catch (IOException e) {
                    inFolder = false;
                }
                // The file is opened only if its name resolves inside HCM_Mobile and it already
                // exists; any other case goes to the permission check and download.
                if (inFolder && localFile.exists()) {
                    try {
                        openFile(activity, localFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Written again because later getView calls may have changed the field since
                    // this row was bound.
                    FileListAdapter.this.position = position;
                    checkStoragePermission();
                }

            }
        });
        return convertView;
    }

    void bindName(int position) {
        Attachment2 doc = getItem(position);
        holder.fileName.setText(doc.getDocumentName());
    }

    private static boolean isInsideFolder(File base, File target) throws IOException {
        // The trailing separator stops a sibling such as HCM_Mobile2/a.pdf from matching, and
        // canonical paths resolve "..", so a name like ../a.pdf lands outside the base and gives
        // false.
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    private void openFile(Context context, File url) throws IOException {
        try {
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            Uri path = FileProvider.getUriForFile(activity, "com.obladex.hcmv2.provider", url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // MIME type is picked from the file extension
            intent.setDataAndType(path, url.toString().contains(".doc") || url.toString().contains(".docx") ? "application/msword" :
                    url.toString().contains(".pdf") ? "application/pdf" :
                            url.toString().contains(".ppt") || url.toString().contains(".pptx") ? "application/vnd.ms-powerpoint" :
                                    url.toString().contains(".xls") || url.toString().contains(".xlsx") ? "application/vnd.ms-excel" :
                                            url.toString().contains(".zip") || url.toString().contains(".rar") ? "application/zip" :
                                                    url.toString().contains(".rtf") ? "application/rtf" :
                                                            url.toString().contains(".wav") || url.toString().contains(".mp3") ? "audio/x-wav" :
                                                                    url.toString().contains(".gif") ? "image/gif" :
                                                                            url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png") || url.toString().contains(".JPG") ? "image/jpeg" :
                                                                                    url.toString().contains(".txt") ? "text/plain" :
                                                                                            url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
                                                                                                    url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi") ? "video/*" : "*/*");
            // Lets the receiving app read the content URI that FileProvider created.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Allows startActivity when the Context passed in is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.lbl_ls_fail_to_open), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when nothing had to be requested and false after asking for permission; the
     * download starts only when the permission is already granted.
     */
    private boolean checkStoragePermission() {
        final Attachment2 item = getItem(position);
        pendingItem = item;
        List<String> permissionsNeeded = new ArrayList<>();
        boolean isSet=false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity,permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            } else {
                isSet = true;
            }
        }
        if(isSet){
            // The preference is compared with "true" ignoring case; any other value skips the
            // token refresh and downloads directly.
            if(AppController.getPreference(activity.getResources().getString(R.string.tag_is_identity_server_enable_company),activity.getApplicationContext()).equalsIgnoreCase("true")){
                // On a refresh error a toast is shown and nothing is downloaded; on success the
                // new access token is saved encrypted, only when it differs from the stored one,
                // before the download.
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if(ex!=null){
                            new CustomToast(activity,activity.getResources().getString(R.string.token_refresh_failed),"e");
                        }else{
                            if(!AppController.getPreference(activity.getResources().getString(R.string.tag_mi_token),activity).equals(accessToken)){
                                AppController.saveEncryptedPreference(activity.getResources().getString(R.string.tag_mi_token),accessToken,activity.getApplicationContext());
                            }
                            downloadAttachment(item);
                        }
                    }
                });
            }else{

                downloadAttachment(item);
            }

        }
        if (!permissionsNeeded.isEmpty()) {
            // Request code 100 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    100);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // ActivityCompat.requestPermissions reports to the Activity, so this runs only when that
        // result is passed on here; only code 100 with a granted first result leads to a download.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses pendingItem, not position, because position may have changed while the
                // permission dialog was open.
                final Attachment2 item = pendingItem;
                if(AppController.getPreference(activity.getResources().getString(R.string.tag_is_identity_server_enable_company),activity.getApplicationContext()).equalsIgnoreCase("true")){
                    AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if(ex!=null){
                                new CustomToast(activity,activity.getResources().getString(R.string.token_refresh_failed),"e");
                            }else{
                                if(!AppController.getPreference(activity.getResources().getString(R.string.tag_mi_token),activity).equals(accessToken)){
                                    AppController.saveEncryptedPreference(activity.getResources().getString(R.string.tag_mi_token),accessToken,activity.getApplicationContext());
                                }
                                downloadAttachment(item);
                            }
                        }
                    });
                }else{

                    downloadAttachment(item);
                }
            }
        }
    }

    void downloadAttachment(final Attachment2 item) {
        // The URL is the web service base plus the attachment endpoint, with the document ID as
        // documentCode and view fixed to LEAVE.
        String attachmetUrl=AppController.getWserviceBaseUrl(activity)+activity.getResources().getString(R.string.set_get_attachment)+"?documentCode="+item.getDocumentId()+"&view=LEAVE";
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Downloading...");
        dialog.show();
        ApiRequests.getJsonWithAuth(activity, attachmetUrl, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                // The progress dialog is hidden on both the success path and the error path.
                dialog.hide();
                JSONObject col = (JSONObject) result;
                FileOutputStream fos = null;
                try {
                    // getString throws JSONException when FileName or FileContent is missing; the
                    // catch below only prints it and no file is written.
                    String attachmentfileName =  col.getString("FileName");
                    String attachmentfileData =  col.getString("FileContent");
                    if (attachmentfileData != null) {
                        File file = new File(Environment.getExternalStorageDirectory() +
                                File.separator + "HCM_Mobile");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File localFile = new File(Environment.getExternalStorageDirectory() +
                                File.separator + "HCM_Mobile" + File.separator +attachmentfileName);
                        // The file name comes from the server and is checked again here; a name
                        // that resolves outside HCM_Mobile throws, which is caught below, so
                        // nothing is written.
                        if (!isInsideFolder(file, localFile)) {
                            throw new IOException("Invalid file name: " + attachmentfileName);
                        }
                        byte[] docs=Base64.decode(attachmentfileData, Base64.DEFAULT);
                        // Append is false, so a file with the same name is overwritten.
                        fos=new FileOutputStream(localFile,false);
                        fos.write(docs);
                        fos.flush();
                        fos.close();
                        new CustomToast(activity, activity.getString(R.string.str_suc_file_download), "s");
                        // Opens the file only after it was fully written and the success toast was
                        // shown.
                        openFile(activity,localFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally{
                    if(fos!=null){
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(Object result) {
                dialog.hide();
                // Any failure reported by the request shows the attachment download error toast.
                new CustomToast(activity, activity.getString(R.string.str_err_attach_download), "e");
            }
        });
    }
}
