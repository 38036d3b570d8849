/*
 * Lets the user pick an image from the device gallery, shows a preview, and uploads the file's
 * bytes as Base64 inside a JSON attachment, then returns the server's answer to the calling
 * activity. onCreate connects the buttons and the select-file frame to onClick, which either opens
 * the picker or, once a file is chosen and small enough, calls uploadFile. onActivityResult fills
 * the shared fields fileData, fileName, fileTitle, contentType and the size counters, and sets
 * fileSelected. uploadFile reads those fields, so it only has real data after a successful pick.
 * After a successful upload the activity finishes with RESULT_OK and an Attachment2 built from the
 * server's Result.
 */
package com.obladex.hcmv2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.Attachment2;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadActivity extends AppCompatActivity implements View.OnClickListener {

    private Button buttonChoose;
    private Button buttonUpload;
    private ImageView imageView;

    private Bitmap bitmap;

    /**
     * Request code that onActivityResult checks to recognise the picker's answer.
     */
    private int PICK_RESULT_CODE = 1;

    /**
     * Raw bytes of the picked file, filled in onActivityResult and Base64-encoded in uploadFile.
     */
    byte[] fileData;

    /**
     * Whole kilobytes from file.length()/1024, rounded down; fileSizeMb divides that by 1024 again
     * and also rounds down.
     */
    long fileSizeKb = 0;
    long fileSizeMb = 0;

    /**
     * Set true when a pick returns a URI and back to false if its bytes can't be read; onClick
     * refuses to upload while it is false.
     */
    boolean fileSelected=false;

    TextView backTextView;

    FrameLayout selectFileLayout;

    String fileTitle;
    String fileName;
    String contentType;

    /**
     * Builds the JSON body from the fields set by onActivityResult and posts it with retry and a
     * 60000 ms timeout. DocumentCode, LetterCategoryCode and ReferenceId are sent as "0",
     * FileSource as "LEAVE", and FileSize as the kilobyte count in string form. If a put throws
     * JSONException, the trace is printed and the partly filled object is still posted.
     */
    private void uploadFile() {

        String URL_UPLOAD = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_document_attachment);

        JSONObject jsonObject=new JSONObject();

        try {

            jsonObject.put("DocumentCode","0");
            jsonObject.put("EmployeeCode",AppController.getPreference(getResources().getString(R.string.tag_employee_code),this));
            jsonObject.put("LetterCategoryCode","0");
            jsonObject.put("FileTitle",fileTitle);
            jsonObject.put("FileName",fileName);
            // Flag 0 is Base64.DEFAULT, so the encoded content has padding and line breaks.
            jsonObject.put("FileContent",android.util.Base64.encodeToString(fileData,0));
            jsonObject.put("FileSize",""+fileSizeKb);
            jsonObject.put("ContentType",contentType);
            jsonObject.put("FileSource","LEAVE");
            jsonObject.put("ReferenceId","0");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.postJsonWithRetry(getApplicationContext(),URL_UPLOAD,jsonObject, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jsonObject= (JSONObject) response;
                try {
                    // When Success is true, shows a success toast, wraps the server's Result with
                    // the file name and content type in an Attachment2, and hands it back under
                    // "response" with result "110" before closing. When Success is false, shows
                    // the server's Message and keeps the screen open so the user can try again.
                    if(jsonObject.getBoolean("Success")){

                        new CustomToast(FileUploadActivity.this,getResources().getString(R.string.msg_suc_file_uploaded),"S");
                        Attachment2 attachment2=new Attachment2(jsonObject.getString("Result"),fileName,contentType);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result","110");
                        returnIntent.putExtra("response",attachment2);
                        setResult(RESULT_OK,returnIntent);
                        finish();
                    }
                    else {

                        new CustomToast(FileUploadActivity.this,jsonObject.getString("Message"),"E");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                // An error is reported only when it carries a response body: the body is parsed as
                // JSON and its Message is shown when Success is false. An error without a body
                // shows nothing.
                VolleyError apiError = (VolleyError) error;
                NetworkResponse errorPayload = apiError.networkResponse;
                if (errorPayload != null && errorPayload.data != null) {
                    String errorContent = new String(errorPayload.data);
                    JSONObject errorJson = null;
                    try {
                        errorJson = new JSONObject(errorContent);
                        if(!errorJson.getBoolean("Success")){
                            new CustomToast(FileUploadActivity.this,errorJson.getString("Message"),"E");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        },60000);
    }

    /**
     * Opens the image gallery through a chooser; the answer comes back to onActivityResult under
     * PICK_RESULT_CODE.
     */
    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);


        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_RESULT_CODE);
    }


    /**
     * Copies the whole stream into memory in 16 KB chunks until read returns -1; an empty stream
     * gives an empty array. The caller closes the stream.
     */
    byte[] readStreamToBytes(InputStream in) throws IOException {
        byte[] buffer = new byte[16384];
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        while (true) {
            int read = in.read(buffer, 0, buffer.length);
            if (read == -1) {
                break;
            }

            out.write(buffer, 0, read);
        }

        out.flush();
        return out.toByteArray();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this screen's own pick that came back OK with a URI; a cancelled pick
        // leaves the earlier state as it was.
        if (requestCode == PICK_RESULT_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            fileSelected=true;
            // The first successful pick swaps the select-file frame for the preview and both
            // buttons; later picks find the frame already gone.
            if(selectFileLayout.getVisibility()==View.VISIBLE){
                selectFileLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                buttonChoose.setVisibility(View.VISIBLE);
                buttonUpload.setVisibility(View.VISIBLE);

            }
            try {

                // Decodes the image for the preview first; an IOException here jumps to the outer
                // catch, which only prints the trace.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                imageView.setImageBitmap(bitmap);
                try {
                    InputStream inputStream = getContentResolver().openInputStream(filePath);

                    // The bytes sent are the file's original content, not the decoded bitmap. If
                    // the open or read throws, fileSelected is cleared and the method returns, so
                    // the upload is refused.
                    fileData = readStreamToBytes(inputStream);

                    inputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    fileSelected=false;
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    fileSelected=false;
                    return;
                }

                // The name and size come from a filesystem path resolved by
                // ApplyLeaveActivity.getFilePathFromUri, while the bytes came from the content
                // resolver.
                File file = new File(ApplyLeaveActivity.getFilePathFromUri(getApplicationContext(),filePath));
                android.util.Base64.encodeToString(fileData,0);


                fileName=file.getName();
                // A name without a dot is used whole as the title. "photo.jpg" gives the
                // title "photo".
                int dotIndex=fileName.lastIndexOf(".");
                fileTitle=dotIndex>=0?fileName.substring(0,dotIndex):fileName;


                ContentResolver cR = getContentResolver();
                // MIME type as reported by the content resolver, such as image/jpeg; getType
                // returns null when the type is unknown.
                contentType=cR.getType(filePath);

                // For a 2,500,000-byte file, length/1024 gives 2441 KB and fileSizeMb is 2441/1024
                // = 2.
                fileSizeKb = (Integer.parseInt(String.valueOf(file.length()/1024)));
                fileSizeMb=fileSizeKb/1024;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Both the choose button and the select-file frame open the picker. Upload goes ahead only
        // when a file is selected and fileSizeMb is at most 2; because that value is rounded down,
        // any file below 3072 KB passes.
        if (v == buttonChoose) {
            openFileChooser();
        }
        if (v == buttonUpload) {
            if(fileSelected){
                if(fileSizeMb<=2){
                    uploadFile();
                } else {
                    new CustomToast(FileUploadActivity.this,"File size should be less than 2MB.","W");
                }
            } else {
                new CustomToast(FileUploadActivity.this,"Please select the file.","W");
            }
        } else if(v==selectFileLayout){
            openFileChooser();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Takes the back text view from a custom bar layout and makes its click finish the
        // activity, as the toolbar's up arrow does.
        setContentView(R.layout.activity_file_upload);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.my_actiion_bar, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.txtAct_Title);
        backTextView = (TextView) mCustomView.findViewById(R.id.txtActBack);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) { // add null check in case it aint
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // These fields must be set before any click arrives, since onClick compares the clicked
        // view against them.
        buttonChoose = (Button) findViewById(R.id.buttonChoose);
        buttonUpload = (Button) findViewById(R.id.buttonUpload);

        imageView = (ImageView) findViewById(R.id.imageView);
        selectFileLayout = (FrameLayout) findViewById(R.id.layoutSelectFile);
        buttonChoose.setOnClickListener(this);
        buttonUpload.setOnClickListener(this);
        selectFileLayout.setOnClickListener(this);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without calling setResult, so the caller gets
        // RESULT_CANCELED.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // falls through to the default handling
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
