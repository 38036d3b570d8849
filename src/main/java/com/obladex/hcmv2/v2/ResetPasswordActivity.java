/*
 * Runs a three-step password reset screen that talks to the web service at one service path. Step
 * one sends the username with a GET and, on success, shows the masked mobile number. Step two
 * POSTs the username and the typed mobile number to have a verification code sent. Step three PUTs
 * the username, code and new password. The username captured in step one is kept in a field and
 * reused by the later steps. The three step layouts are switched by visibility, and each button
 * stays disabled while its request is in flight. Most failed or finished requests close the
 * screen.
 */
package com.obladex.hcmv2.v2;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.LogHelper;
import com.obladex.hcmv2.utils.CustomToast;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity
{
    /**
     * Input fields for the three steps. The step layouts below are shown one at a time to move the
     * user through the flow.
     */
    private EditText usernameInput, mobileInput, verificationCodeInput, newPasswordInput, confirmPasswordInput;
    private RelativeLayout stepOneLayout, stepTwoLayout, stepThreeLayout;
    private TextView passwordLabel, maskedPhoneLabel;
    private Button initiateButton, sendVerificationButton, proceedButton;
    /**
     * Trimmed username read when step one is submitted. It stays empty until then and is sent
     * again with the mobile number and with the new password.
     */
    private String username = "";
    /**
     * Spinner for the final request only. Both callbacks of that request dismiss it and set it
     * back to null.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // The window is made full screen before the views are wired up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){

        int id = menuItem.getItemId();

        // The toolbar home arrow closes this screen without any request.
        if(id == android.R.id.home){
            finish();

            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Paints a filled triangle with corners (0,0), (0,height) and (width,height/2) into a fresh
     * 1000x1000 bitmap and sets it on the image. With 1000,1000 the corners are (0,0), (0,1000)
     * and (1000,500), so the shape points right and fills half the bitmap. The bitmap size is
     * fixed, so width and height above 1000 fall outside it.
     */
    public void drawLeftTriangle(ImageView image, String color, int width, int height) {
        Bitmap mBitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(mBitmap);
        Paint tempPaint = new Paint();
        // A fully transparent paint keeps the background see-through; only the triangle gets
        // colour.
        tempPaint.setColor(0x00000000);
        tempCanvas.drawPaint(tempPaint);
        // The colour string must be one that Color.parseColor accepts, such as "#5279cc", or it
        // throws.
        tempPaint.setColor(Color.parseColor(color));
        tempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tempPaint.setAntiAlias(true);
        Point a, b, c;
        // draw a triangle that covers half of the rectangle
        a = new Point(0, 0);
        b = new Point(0, height);
        c = new Point(width, height/2);
        // drawPath can be used to draw path of any kind.
        Path tempPath = new Path();
        // With EVEN_ODD, only regions crossed an odd number of times are filled; a single triangle
        // is filled whole.
        tempPath.setFillType(Path.FillType.EVEN_ODD);
        // The path has no moveTo, so it starts at the origin, which is corner a; the last lineTo
        // back to a closes the outline.
        tempPath.lineTo(b.x, b.y);
        tempPath.lineTo(c.x, c.y);
        tempPath.lineTo(a.x, a.y);
        tempPath.close();
        tempCanvas.drawPath(tempPath, tempPaint);
        image.setImageBitmap(mBitmap);
    }

    /**
     * Mirror of the left triangle. The canvas origin is shifted right by width, so the corners
     * (0,0), (0,height) and (-width,height/2) land at (1000,0), (1000,1000) and (0,500) for
     * 1000,1000. That gives a triangle against the right edge pointing left.
     */
    public void drawRightTriangle(ImageView image, String color, int width, int height) {
        Bitmap mBitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(mBitmap);
        // Moving the origin right by width lets the tip use a negative x; without it the shape
        // would sit off the left edge of the bitmap.
        tempCanvas.translate(width, 0);
        Paint tempPaint = new Paint();
        tempPaint.setColor(0x00000000);
        tempCanvas.drawPaint(tempPaint);
        // Because the style is FILL_AND_STROKE, this 4px stroke widens the shape by about 2px on
        // each edge.
        tempPaint.setStrokeWidth(4);
        tempPaint.setColor(Color.parseColor(color));
        tempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tempPaint.setAntiAlias(true);
        Point a, b, c;
        // draw a triangle that covers half of the rectangle
        a = new Point(0, 0);
        b = new Point(0, height);
        c = new Point(-width, height/2);
        // drawPath can be used to draw path of any kind.
        Path tempPath = new Path();
        tempPath.setFillType(Path.FillType.EVEN_ODD);
        tempPath.lineTo(b.x, b.y);
        tempPath.lineTo(c.x, c.y);
        tempPath.lineTo(a.x, a.y);
        tempPath.close();
        tempCanvas.drawPath(tempPath, tempPaint);
        image.setImageBitmap(mBitmap);
    }

    /**
     * Draws six decorative triangles in alternating colours, binds every input, layout and button,
     * then sets the logo and the version label.
     */
    void initViews(){
        ImageView imagel = (ImageView) findViewById(R.id.imagel);
        ImageView imagel1 = (ImageView) findViewById(R.id.imagel1);
        ImageView imagel2 = (ImageView) findViewById(R.id.imagel2);
        ImageView imager = (ImageView) findViewById(R.id.imager);
        ImageView imager1 = (ImageView) findViewById(R.id.imager1);
        ImageView imager2 = (ImageView) findViewById(R.id.imager2);

        drawLeftTriangle(imagel, "#5279cc", 1000, 1000);
        drawLeftTriangle(imagel1, "#f57822", 1000, 1000);
        drawLeftTriangle(imagel2, "#5279cc", 1000, 1000);

        drawRightTriangle(imager, "#f57822", 1000, 1000);
        drawRightTriangle(imager1, "#5279cc", 1000, 1000);
        drawRightTriangle(imager2, "#f57822", 1000, 1000);

        ImageView CompanyLogo = (ImageView) findViewById(R.id.imgCompanyLogo);
        TextView version = (TextView) findViewById(R.id.versionName);

        usernameInput = (EditText) findViewById(R.id.etxtUsername);
        mobileInput = (EditText) findViewById(R.id.mobile);
        stepOneLayout = (RelativeLayout) findViewById(R.id.layer1);
        stepTwoLayout = (RelativeLayout) findViewById(R.id.layer2);
        stepThreeLayout = (RelativeLayout) findViewById(R.id.layer3);
        passwordLabel = (TextView) findViewById(R.id.passwordText);
        maskedPhoneLabel = (TextView) findViewById(R.id.verifyPhone);
        verificationCodeInput = (EditText) findViewById(R.id.verifi_code);
        newPasswordInput = (EditText) findViewById(R.id.new_pass);
        confirmPasswordInput = (EditText) findViewById(R.id.confirm_pass);
        initiateButton = (Button) findViewById(R.id.btnInitiate);
        sendVerificationButton = (Button) findViewById(R.id.btnSendVerification);
        proceedButton = (Button) findViewById(R.id.btnProceed);

        // The stored logo path is used only when it differs from "-999" and is not empty.
        // Otherwise the layout's own logo stays.
        if (!AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path), getApplicationContext()).equals("-999") && AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path), getApplicationContext()) != null && !AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path), getApplicationContext()).isEmpty()) {
            // Picasso loads the path into the logo view and shows the bundled login image while it
            // loads and if loading fails.
            RequestCreator pass = Picasso.get().load(AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path), getApplicationContext()));
            pass.placeholder(R.drawable.img_login_obladex_new);
            pass.error(R.drawable.img_login_obladex_new);
            pass.into(CompanyLogo);
        }

        try {
            // The label reads the version-name string, a space, then this package's versionName.
            // If the package lookup throws, the label is left as it is.
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            version.setText(getResources().getString(R.string.app_version_name) + " " + versionName);

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Step one. Builds base URL + service path + "?username=" + the trimmed input and issues a
     * tenant GET. Success moves to step two; an error closes the screen.
     */
    void requestPasswordReset() {
        username = usernameInput.getText().toString().trim();
        String requestURL = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_set_password) + "?" + "username" + "=" + username;
        AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_tenant), ResetPasswordActivity.this);
        ApiRequests.getJsonWithTenant(ResetPasswordActivity.this, requestURL, null, new ResultListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject result = (JSONObject) object;
                    String masked_mobile_number = result.getString("MaskedMobileNumber");
                    // Only step two stays visible. The heading switches to the mobile prompt, and
                    // the server's masked number is shown so the user can tell which phone to
                    // type.
                    stepOneLayout.setVisibility(View.GONE);
                    stepTwoLayout.setVisibility(View.VISIBLE);
                    stepThreeLayout.setVisibility(View.GONE);
                    passwordLabel.setText(getResources().getString(R.string.reset_password_enter_mobile_text));
                    maskedPhoneLabel.setVisibility(View.VISIBLE);
                    maskedPhoneLabel.setText(masked_mobile_number);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object object) {
                // Re-enables the button that onClick disabled before the request.
                initiateButton.setEnabled(true);
                VolleyError error = (VolleyError) object;
                NetworkResponse response = error.networkResponse;
                new CustomToast(ResetPasswordActivity.this, ResetPasswordActivity.this.getResources().getString(R.string.reset_password_error), "E");
                // finish only schedules the close, so the code below still runs and can show the
                // server's own message after the generic one.
                finish();

                if (response != null && response.data != null) {
                    // Only a 400 reply with a JSON body is read; its "Message" text is shown as a
                    // second toast. Other codes get just the generic error.
                    switch (response.statusCode) {
                        case 400:
                            try {
                                String data = new String(response.data);
                                JSONObject jsonObject = new JSONObject(data);
                                String message = jsonObject.getString("Message");
                                new CustomToast(ResetPasswordActivity.this, message, "w");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

                boolean specificError = error instanceof NetworkError;
            }

        });
    }

    /**
     * Step two. POSTs {"Username": value from step one, "UserMobileNumber": trimmed input} to the
     * same service path. A reply with Success true moves to step three; Success false or any error
     * closes the screen.
     */
    void sendVerificationCode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips a null value. The username is never null here because the field starts
            // as "" and is set from trimmed text.
            jsonObject.putOpt("Username", username);
            jsonObject.putOpt("UserMobileNumber", mobileInput.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestURL = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_set_password);
        ApiRequests.postJsonWithTenant(ResetPasswordActivity.this, requestURL, jsonObject, new ResultListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject result = (JSONObject) object;
                boolean Success = false;

                try {
                    Success = result.getBoolean("Success");
                    String Message = result.getString("Message");

                    // On success only step three is shown, the heading becomes the change-password
                    // text, and the masked number is hidden before the server message is shown.
                    if (Success) {
                        stepOneLayout.setVisibility(View.GONE);
                        stepTwoLayout.setVisibility(View.GONE);
                        stepThreeLayout.setVisibility(View.VISIBLE);
                        passwordLabel.setText(getResources().getString(R.string.reset_password_btn_change_password_text));
                        maskedPhoneLabel.setVisibility(View.GONE);

                        new CustomToast(ResetPasswordActivity.this, Message, "S");
                    } else {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object object) {
                sendVerificationButton.setEnabled(true);
                VolleyError error = (VolleyError) object;
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    switch (response.statusCode) {
                        case 400:
                            try {
                                String data = new String(response.data);
                                JSONObject jsonObject = new JSONObject(data);
                                String message = jsonObject.getString("Message");

                                // org.json's getString turns a JSON null into the text "null". For
                                // example, {"Message": null} shows the generic reset error instead
                                // of the word "null".
                                if (message.equals("null")) {
                                    new CustomToast(ResetPasswordActivity.this, getResources().getString(R.string.reset_password_error), "E");
                                } else {
                                    new CustomToast(ResetPasswordActivity.this, message, "w");
                                }

                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
                // Runs for every error, including replies other than 400 and replies with no body,
                // so any failure ends on a closed screen.
                finish();
            }

        });
    }

    /**
     * Handles the three step buttons by id. Each one disables itself first, so a second tap cannot
     * start a duplicate request. It is re-enabled when a check fails, and in step one's error
     * callback and the later steps' error callbacks.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btnInitiate) {
            initiateButton.setEnabled(false);

            // A blank or whitespace-only username marks the field as required and sends nothing.
            if (usernameInput.getText().toString().trim().length() == 0) {
                usernameInput.setError(getString(R.string.required));
                initiateButton.setEnabled(true);
                return;
            }

            requestPasswordReset();
        } else if (view.getId() == R.id.btnSendVerification) {
            sendVerificationButton.setEnabled(false);

            // The mobile number must be non-blank after trimming; its format is not checked here.
            if (mobileInput.getText().toString().trim().length() == 0) {
                mobileInput.setError(getString(R.string.required));
                sendVerificationButton.setEnabled(true);
                return;
            }

            sendVerificationCode();
        } else if (view.getId() == R.id.btnProceed) {
            proceedButton.setEnabled(false);

            // Step three checks in order: code, new password, confirmation. Only the first empty
            // field gets an error.
            if (verificationCodeInput.getText().toString().trim().length() == 0) {
                verificationCodeInput.setError(getString(R.string.required));
                proceedButton.setEnabled(true);
                return;
            }

            if (newPasswordInput.getText().toString().trim().length() == 0) {
                newPasswordInput.setError(getString(R.string.required));
                proceedButton.setEnabled(true);
                return;
            }

            if (confirmPasswordInput.getText().toString().trim().length() == 0) {
                confirmPasswordInput.setError(getString(R.string.required));
                proceedButton.setEnabled(true);
                return;
            }

            // The two passwords are compared after trimming, so "abc " and "abc" count as equal.
            // The trimmed value is also what gets sent.
            if (!newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
                confirmPasswordInput.setError(getString(R.string.mismatch));
                proceedButton.setEnabled(true);
                return;
            }

            submitNewPassword();
        }
    }

    /**
     * Step three. Shows a spinner and PUTs {"Username", "Code", "Password"} through the retrying
     * tenant call to the same service path. Either outcome closes the screen.
     */
    private void submitNewPassword() {
        final String requestURL = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_set_password);

        // The spinner is not shown while the activity is already finishing, since a dialog there
        // would have no live window. The callbacks then find progressDialog null and skip the
        // dismiss.
        if (!isFinishing()) {
            progressDialog = ProgressDialogHelper.show(this);
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.putOpt("Username", username);
            jsonObject.putOpt("Code", verificationCodeInput.getText().toString().trim());
            jsonObject.putOpt("Password", newPasswordInput.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.putJsonWithTenantRetry(this, requestURL, jsonObject, new ResultListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject result = (JSONObject) object;

                // The spinner is dismissed before the reply is parsed, so a JSON error still
                // clears it.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                try {
                    boolean Success = result.getBoolean("Success");
                    // Both branches toast the server's "Message" and close. Only the toast type
                    // differs: "S" when Success is true, "E" otherwise.
                    if (Success) {
                        String Message = result.getString("Message");
                        new CustomToast(ResetPasswordActivity.this, Message, "S");
                        finish();
                    } else {
                        String Message = result.getString("Message");
                        new CustomToast(ResetPasswordActivity.this, Message, "E");
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object object) {
                proceedButton.setEnabled(true);
                LogHelper.log("Error", "Error", "i");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                VolleyError error = (VolleyError) object;

                NetworkResponse response = error.networkResponse;
                // As in the other steps, only a 400 reply with a body is decoded for its
                // "Message". Every error path then closes the screen.
                if (response != null && response.data != null) {
                    switch (response.statusCode) {
                        case 400:
                            try {
                                String data = new String(response.data);
                                JSONObject jsonObject = new JSONObject(data);
                                String Message = jsonObject.getString("Message");
                                new CustomToast(ResetPasswordActivity.this, Message, "w");
                                LogHelper.log("URL Error", Message, "i");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                    }
                }
                ResetPasswordActivity.this.finish();
            }

        });
    }
}
