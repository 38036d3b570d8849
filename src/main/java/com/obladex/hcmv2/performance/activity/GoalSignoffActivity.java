/*
 * Lets a user rate and comment on one goal, then sends that sign-off to the server. onCreate reads
 * the goal, type, goal name and appraisal id from the intent, optionally refreshes the access
 * token, and loads the rating scale; only then is the form shown, with one star per scale entry.
 * Picking stars copies the matching entry's code, colour and name into fields, which sendSignOff
 * later puts into the request URL and the result intent. A sign-off click validates the form,
 * repeats the token step and sends a PUT; success returns result code 12001 and closes the screen.
 */
package com.obladex.hcmv2.performance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.performance.model.GoalDetail;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalSignoffActivity extends CheckAppIdentityEnableActivity {

    /**
     * String form of goalRatingCode, filled in sendSignOff just before it goes into the URL.
     */
    private String ratingCode;

    // rating
    private TextView goalNameView;
    private TextView ratingText;
    private RatingBar ratingBar;

    private GoalDetail goal;
    /**
     * Set by the rating listener from the GoalRatingCode of the chosen scale entry; it stays 0
     * until a star is picked.
     */
    private int goalRatingCode;
    private int appraisalId;
    /**
     * showForm applies this value, so the bar starts empty and validateAndSubmit refuses to send
     * until the user picks at least one star.
     */
    private int initialRating = 0;

    // type = 'self/app’
    private String type;
    private String comment;
    private EditText commentEditText;
    private String goalName;

    private TextView loadingView;
    private LinearLayout mainLayout;
    private TextView signOffButton;

    private ProgressDialog progressDialog = null;

    private AppController appController;

    // rating scale list
    private JSONArray ratingScales;
    /**
     * Colour and label of the chosen scale entry, filled by the rating listener and returned in
     * the result intent. colorCode is passed to Color.parseColor, so it must be a colour string
     * that method accepts.
     */
    private String colorCode,ratingName;

    /**
     * Fetches every rating-scale entry for the stored performance template. The form is shown only
     * from onSuccess; a failed request closes the screen.
     */
    private void loadRatingScale() {
        String urlStr = AppController.getWserviceBaseUrl(GoalSignoffActivity.this) +
                getResources().getString(R.string.ser_get_goal_rating_scale) +
                "?templateCode=" +
                AppController.getPreference(getResources().getString(R.string.tag_performance_template_code), GoalSignoffActivity.this) +
                "&all=true";
        ApiRequests.getJsonArray(GoalSignoffActivity.this, urlStr, new ResultListener() {
            @Override
            public void onSuccess(Object object) {
                // The response is cast to a JSON array with one object per scale level, in star
                // order.
                ratingScales = (JSONArray) object;

                // Stars and max both equal the entry count, so each whole star is one entry; five
                // entries give ratings 1 to 5.
                ratingBar.setNumStars(ratingScales.length());
                ratingBar.setMax(ratingScales.length());

                showForm();
            }

            @Override
            public void onError(Object object) {
                finish();
            }
        });
    }

    private void tintProgress(Drawable indeterminateDrawable, int color) {
        // SRC_IN keeps the drawable's shape and alpha but replaces its colour with the given one.
        indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }


    public void onClick(View v) {
        // Only the sign-off button id reacts; any other view routed here does nothing.
        switch (v.getId()) {
            case R.id.textViewSignOff:
                validateAndSubmit();
                break;
        }
    }


    private void validateAndSubmit() {
        // Checks run in order. No stars shows an error toast; otherwise a comment that is empty
        // after trimming, such as "   ", marks the field as required. The comment that is sent
        // keeps its untrimmed text.
        if(ratingBar.getRating() == 0) {
            new CustomToast(GoalSignoffActivity.this, getResources().getString(R.string.goal_signoff_rating_validation),"E");
        } else if (commentEditText.getText().toString().trim().length() == 0) {
            commentEditText.setError(getString(R.string.required));
        } else {
            comment = commentEditText.getText().toString();
            // When the company preference reads "true" in any case, a fresh token is obtained
            // first. It is stored encrypted only if it differs from the saved one. A refresh error
            // shows a toast and nothing is sent.
            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String newAccessToken, String newIdToken, AuthorizationException ex) {
                        if (ex != null) {
                            new CustomToast(GoalSignoffActivity.this, getResources().getString(R.string.token_refresh_failed),"e");
                        } else {
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), GoalSignoffActivity.this).equals(newAccessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), newAccessToken, getApplicationContext());
                            }

                            sendSignOff();
                        }
                    }
                });
            } else {
                sendSignOff();
            }
        }
    }

    void showForm() {
        goalNameView.setText(goalName);
        ratingText.setText(" ");
        // Resets the star drawable to gray; the listener later tints the filled layers with the
        // chosen entry's colour.
        ratingBar.getProgressDrawable().setColorFilter(Color.parseColor("#D4DAD9"), android.graphics.PorterDuff.Mode.SRC_ATOP);
        ratingBar.setRating(initialRating);
        loadingView.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        signOffButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_signoff);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        titleView.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) GoalSignoffActivity.this.getApplication();
        }

        commentEditText = (EditText) findViewById(R.id.editTextComment);
        mainLayout = findViewById( R.id.main_layout );
        signOffButton = findViewById(R.id.textViewSignOff);
        loadingView = findViewById(R.id.txtAfeLoading);

        goal = (GoalDetail) getIntent().getSerializableExtra("Goal");
        type = (String) getIntent().getStringExtra("type");
        goalName = (String) getIntent().getStringExtra("GoalName");
        // A missing appraisalId extra becomes 0.
        appraisalId = (int) getIntent().getIntExtra("appraisalId", 0);

        // rating
        ratingText = findViewById(R.id.rating_name);
        ratingBar = findViewById(R.id.rating_bar);
        goalNameView = findViewById(R.id.txtgoalTile);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                String rateVal = String.valueOf(ratingBar.getRating());
                System.out.println("Rate for Module is"+rateVal);

                // Zero stars restore the blank text and gray tint that showForm uses.
                if(ratingBar.getRating() == 0) {
                    ratingText.setText(" ");
                    ratingText.setTextColor(Color.parseColor("#DAD7D7"));
                    ratingBar.getProgressDrawable().setColorFilter(Color.parseColor("#D4DAD9"), android.graphics.PorterDuff.Mode.SRC_ATOP);

                } else {

                    try {
                        // Whole-star ratings map to zero-based entries, so 3.0 stars reads
                        // ratingScales[2]. The zero case is handled above, so this index is at
                        // least 0.
                        int num = (int)ratingBar.getRating() - 1;
                        JSONObject jsonRatingScale = ratingScales.getJSONObject(num);

                        goalRatingCode = jsonRatingScale.getInt("GoalRatingCode");
                        colorCode = jsonRatingScale.getString("ColorCode");
                        ratingName = jsonRatingScale.getString("RatingName");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ratingText.setText("["+ratingName+"]");
                    ratingText.setTextColor(Color.parseColor(colorCode));
                    // Only layers 1 and 2 of the star drawable are retinted with the entry colour.
                    LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                    tintProgress(stars.getDrawable(2), Color.parseColor(colorCode));
                    tintProgress(stars.getDrawable(1), Color.parseColor(colorCode));
                }
            }
        });

        // Same token step as validateAndSubmit. The scale is loaded only after a successful
        // refresh, or directly when the identity server is not enabled.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String newAccessToken, String newIdToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(GoalSignoffActivity.this, getResources().getString(R.string.token_refresh_failed),"e");
                    } else {
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), GoalSignoffActivity.this).equals(newAccessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), newAccessToken, getApplicationContext());
                        }

                        loadRatingScale();
                    }
                }
            });
        } else {
            loadRatingScale();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    void sendSignOff() {
        String url = null;
        String goalId;
        String appraserId;
        // "self" sends assessorType SELF, and any other type, including "app", sends APP. Both
        // branches otherwise build the same query from the goal's rank, the chosen rating code,
        // the comment and appraisalId.
        if (type.equals("self")) {
            comment = commentEditText.getText().toString();
            goalId = String.valueOf(goal.getRank());
            ratingCode = String.valueOf(goalRatingCode);
            appraserId = String.valueOf(appraisalId);

            // Uri.Builder percent-encodes each value, so a comment containing spaces or "&" stays
            // one parameter. The PUT body is null and all data travels in the query.
            url = Uri.parse(AppController.getWserviceBaseUrl(GoalSignoffActivity.this)
                    + getResources().getString(R.string.ser_goal_sign_off))
                    .buildUpon()
                    .appendQueryParameter("goalId", goalId)
                    .appendQueryParameter("ratingCode", ratingCode)
                    .appendQueryParameter("comment", comment)
                    .appendQueryParameter("appraiserId", appraserId)
                    .appendQueryParameter("assessorType", "SELF")
                    .build()
                    .toString();
        } else {
            comment = commentEditText.getText().toString();
            goalId = String.valueOf(goal.getRank());
            ratingCode = String.valueOf(goalRatingCode);
            appraserId = String.valueOf(appraisalId);

            url = Uri.parse(AppController.getWserviceBaseUrl(GoalSignoffActivity.this)
                    + getResources().getString(R.string.ser_goal_sign_off))
                    .buildUpon()
                    .appendQueryParameter("goalId", goalId)
                    .appendQueryParameter("ratingCode", ratingCode)
                    .appendQueryParameter("comment", comment)
                    .appendQueryParameter("appraiserId", appraserId)
                    .appendQueryParameter("assessorType", "APP")
                    .build()
                    .toString();
        }

        // No dialog is shown on a finishing activity; both callbacks check for null before
        // dismissing.
        if (!isFinishing()) {
            progressDialog = ProgressDialogHelper.show(GoalSignoffActivity.this);
        }
        ApiRequests.putJson(GoalSignoffActivity.this, url, null, new ResultListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject objResponce = (JSONObject)object;
                boolean signedOff = false;
                try
                {
                    // The server JSON carries Success and Message, and Message is toasted as a
                    // success or a warning. If either key cannot be read, signedOff stays false.
                    if(objResponce.getBoolean("Success")){
                        signedOff = true;
                        new CustomToast(GoalSignoffActivity.this, objResponce.getString("Message"), "S");
                    }else{
                        new CustomToast(GoalSignoffActivity.this, objResponce.getString("Message"), "W");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The dialog is closed before the early return, so it is dismissed whether or not
                // the sign-off was accepted.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (!signedOff) {
                    return;
                }

                // The result is returned only when Success was true. MyGoalActivity looks for
                // code 12001 together with a non-null intent.
                Intent output = new Intent();
                output.putExtra("ratingName", ratingName);
                output.putExtra("colorCode", colorCode);
                // These values come from the current form state, not from the server response.
                output.putExtra("rating", ratingBar.getRating());
                output.putExtra("noStars", ratingBar.getNumStars());
                output.putExtra("comment", comment);
                // 12001 is a custom result code; RESULT_OK is not used here.
                setResult(12001, output);
                finish();

            }

            @Override
            public void onError(Object object) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                VolleyError e = (VolleyError)object;
                NetworkResponse payload = e.networkResponse;
                // Only a failure that carries a response body is reported. Its bytes are decoded
                // with the platform charset and read as the same Success/Message JSON. Failures
                // without a body, or with a body that is not that JSON, show no message.
                if((payload != null && payload.data != null)) {
                    String str = new String(payload.data);

                    JSONObject objError = null;

                    try {
                        objError = new JSONObject(str);

                        if(!objError.getBoolean("Success")){
                            new CustomToast(GoalSignoffActivity.this, objError.getString("Message"), "E");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

}
