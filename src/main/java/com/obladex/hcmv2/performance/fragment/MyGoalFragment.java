/*
 * Shows one performance goal and lets the user drag a circular progress bar to submit a new score
 * with a comment. onCreateView reads the goal, type and appraisalId from the host intent and the
 * sign-off flags from the arguments, binds the views, and then calls loadGoal, after a token
 * refresh when the identity-server preference is "true". handleGoalResponse stores the goal
 * fields. Active or locked goals go through loadRatingScale before populateViews; all other goals
 * go straight to populateViews. Releasing the bar opens showUpdateDialog, whose Update button
 * hands off to UpdateClickListener and then submitUpdate. Cancel, a rejected update or a failed
 * update puts the bar back to the goal's average score. The sign-off button starts
 * GoalSignoffActivity with request code 12000, and a 12001 result turns the screen into its
 * signed-off rating view.
 */
package com.obladex.hcmv2.performance.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.loopeer.shadow.ShadowView;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.performance.activity.GoalSignoffActivity;
import com.obladex.hcmv2.adapter3.AppraiserGoalAdapter;
import com.obladex.hcmv2.performance.custom.CircularSeekBar;
import com.obladex.hcmv2.performance.model.GoalDetail;
import com.obladex.hcmv2.team.custom.MyListView;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGoalFragment extends Fragment {
    /**
     * Taken from the host intent's "Goal" extra. getRank() is used as the goal id in both the GET
     * and PUT URLs, and getCount() is matched against each rating's GoalRatingCode.
     */
    private GoalDetail goal;
    /**
     * Compared as "app" or "self". It picks the score field in handleGoalResponse, the
     * assessorType in submitUpdate and the sign-off text. For any other value, score keeps its
     * default of 0 and submitUpdate sends APP.
     */
    private String type;
    private TextView progressText;
    private CircularSeekBar progressBar;
    private TextView loadingText;
    private LinearLayout mainLayout;
    private TextView ratingNameText;
    private RatingBar ratingBar;
    private TextView commentText;
    private RelativeLayout ratingLayout,commentLayout,appraiserLayout;
    private TextView signOffText;
    private Switch scaleSwitch;
    private ImageView visibilityIcon;
    private TextView goalTitleText;
    private TextView importanceLabel;
    private ShadowView signOffView;
    /**
     * Both are filled by loadRatingScale from the rating entry whose code matches the goal. The
     * index is zero-based, so populateViews shows it as index + 1 stars.
     */
    private int selectedRatingIndex,ratingScore;
    private MyListView listView;
    /**
     * Assigned only when the identity-server preference is "true". UpdateClickListener reads it
     * only under that same condition.
     */
    AppController controller;
    private boolean goalWeightEnabled=false;
    private TextView goalDateText,createdByText,targetDateText,visibilityText,importanceText;
    /**
     * Percentage shown on the bar. A value above 100 switches the bar to a 0–200 scale.
     */
    private double score;
    /**
     * colorCode and ratingName stay null until loadRatingScale finds a matching rating entry.
     */
    private String goalName,goalDescription,colorCode,ratingName;
    private String goalWeight;
    private String createdDate,targetDate,createdByName,importanceName,visibilityName;
    private WebView descriptionWebView;
    /**
     * Starts as null. Both submitUpdate callbacks dismiss it and set it back to null when it is
     * showing.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Read from the fragment arguments under the keys "appreserSignOff" and "appreseeSignOff".
     * Together they decide the sign-off button's visibility for self-editable goals.
     */
    private boolean appraiserSignedOff=false;
    private boolean appraiseeSignedOff=false;
    /**
     * Defaults to 0 when the intent lacks it. It is sent as the appraiserId query parameter and
     * forwarded to GoalSignoffActivity.
     */
    private int appraisalId;
    private AppraiserGoalAdapter adapter;

    public MyGoalFragment() {
        // Required empty public constructor
    }
    /*
    Get goal detail by goal id
       */
    private void loadGoal() {
        // The same base path is later used with PUT in submitUpdate. Here only goalId, taken from
        // goal.getRank(), is appended for the GET.
        String apiUrl = AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_goal_list) + "?goalId=" + goal.getRank();
        // On error a toast shows and tapping the loading text requests the goal again.
        ApiRequests.getJsonWithAuth(getActivity(), apiUrl, null, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject responseObj = (JSONObject) response;
                handleGoalResponse(responseObj);
            }

            @Override
            public void onError(Object error) {
                // getResources() and getActivity() below need the fragment to still be attached,
                // so a late error after detach is dropped.
                if (!isAdded()) {
                    return;
                }
                new CustomToast(getActivity(), getResources().getString(R.string.msg_server_response_err), "e");
                // Offers a single retry. The listener clears itself before re-requesting, so extra
                // taps during the new request do not start duplicate loads.
                loadingText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingText.setOnClickListener(null);
                        loadGoal();
                    }
                });
            }
        });
    }

    //managed all data populating
    private void populateViews() {
        // Chooses the scale from the loaded score. For example, 130 gives max 200 with the switch
        // on, and exactly 100 gives max 100 with the switch off. Checking the switch also fires
        // its listener, which sets the same max again.
        if (score > 100) {
            progressBar.setMax(200);
            scaleSwitch.setChecked(true);
        } else {
            progressBar.setMax(100);
            scaleSwitch.setChecked(false);
        }

        // Splits the creator name on '-'. "X-Name" has two parts and shows "Name". A name without
        // '-' shows whole. "A-B-C" has three parts and shows only "A".
        String[] createdBy = this.createdByName.split("[-]");
        String createName = createdBy.length == 2 ? createdBy[1] : createdBy[0];
        // Keeps only the date part of a "date T time" string, i.e. everything before the first
        // 'T'.
        String targetDate = this.targetDate.split("[T]")[0];
        createdByText.setText(createName);
        targetDateText.setText(targetDate);

        visibilityText.setText(visibilityName);
        String visibility = visibilityName.toLowerCase();

        // The "team" test is a separate if, so a name containing both "public" and "team" ends
        // with the team icon. A name matching none of the words keeps the layout's default icon.
        if (visibility.contains("private")) {
            visibilityIcon.setImageResource(com.obladex.hcmv2.R.drawable.privateicon);
        } else if (visibility.contains("public")) {
            visibilityIcon.setImageResource(com.obladex.hcmv2.R.drawable.publicicon);
        }
        if (visibility.contains("team")) {
            visibilityIcon.setImageResource(com.obladex.hcmv2.R.drawable.team);
        }
        // In weight mode the label text is replaced and the weight string is shown. Otherwise the
        // label keeps its layout text and the importance name is shown.
        if (goalWeightEnabled) {
            importanceLabel.setText(getResources().getString(R.string.lbl_team_pefor_my_goal_frg_weigth_txt));
            importanceText.setText(goalWeight);
        } else {
            importanceText.setText(importanceName);
        }
        goalTitleText.setText(goalName);
        descriptionWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The description is raw HTML from the server, loaded with a null base URL. JavaScript was
        // switched off for this WebView in onCreateView.
        descriptionWebView.loadDataWithBaseURL(null, goalDescription, "text/html", "UTF-8", null);
        descriptionWebView.setBackgroundColor(Color.TRANSPARENT);

        String createdDate = this.createdDate.split("[T]")[0];
        goalDateText.setText(createdDate);

        progressBar.setProgress((float) score);
        Double progressPer = new Double(score);
        // intValue() truncates rather than rounds, so a score of 67.9 is shown as 67.
        int percentage = progressPer.intValue();
        String percntText = String.valueOf(percentage);

        progressText.setText(percentage + "");

        // An active goal is shown read-only, with its rating and comment, and can't be signed off
        // or rescored.
        if (goal.isActive()) {
            //When goal is in actve state then it will not allow as to sign off
            signOffView.setEnabled(false);
            signOffView.setVisibility(View.GONE);
            /*
            When goals is in Active state progress bar will be in disable state
             */
            progressText.setEnabled(false);
            progressBar.setEnabled(false);
            scaleSwitch.setEnabled(false);
            // ratingName and colorCode come from the matching entry found by loadRatingScale,
            // which always runs before this branch for active goals. A null colorCode skips only
            // the colouring.
            ratingNameText.setText("[" + ratingName + "]");
            if (colorCode != null) {
                ratingNameText.setTextColor(Color.parseColor(colorCode));
            }
            commentText.setText(goal.getDescription());
            // Layers 1 and 2 of the rating bar's layered drawable are recoloured to the rating
            // colour. Layer 0 keeps the gray filter applied in onCreateView.
            LayerDrawable progressDrawble = (LayerDrawable) ratingBar.getProgressDrawable();
            if (colorCode != null) {
                tintDrawable(progressDrawble.getDrawable(2), Color.parseColor(colorCode));
                tintDrawable(progressDrawble.getDrawable(1), Color.parseColor(colorCode));
            }
            // Converts the zero-based index of the matched rating into stars. For example, the
            // third entry, index 2, fills 3 stars.
            ratingBar.setRating(selectedRatingIndex + 1);
            if (!goal.getDescription().equals("") && !goal.getDescription().isEmpty()) {
                // The comment block is shown only when the goal description is non-empty.
                commentLayout.setVisibility(View.VISIBLE);
            }
            ratingLayout.setVisibility(View.VISIBLE);
        } else if (goal.isSelfEditable()) {
            if((appraiseeSignedOff && appraiserSignedOff)){
                //disaapare button
                signOffView.setEnabled(false);
                signOffView.setVisibility(View.GONE);
            }else if (type.equalsIgnoreCase("self")) {
                if(appraiseeSignedOff){
                    signOffView.setEnabled(false);
                    signOffView.setVisibility(View.GONE);
                }else {
                   if(appraiserSignedOff){
                    }else {
                    }
                }

            } else {
                if(appraiseeSignedOff){
                    signOffView.setVisibility(View.VISIBLE);
                    signOffView.setEnabled(true);
                }else {
                    if(appraiserSignedOff){
                    }else {
                    }
                    //do nothing keep as it was data
                }
            }
        } else {
            // For goals that are neither active nor self-editable, the button is shown in the self
            // view or when the goal has at least one entry in getGoals(), and hidden otherwise.
            if (type.equalsIgnoreCase("self") || goal.getGoals().size() > 0) {
                signOffView.setVisibility(View.VISIBLE);
                signOffView.setEnabled(true);
            }else {
                signOffView.setEnabled(false);
                signOffView.setVisibility(View.GONE);
            }
        }
        // This is the only place where the loading text gives way to the main layout. Any path
        // that never reaches populateViews leaves the screen in its loading state. That includes
        // a failed request, a null getActivity(), a failed token refresh or a JSON exception.
        loadingText.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    /*
    Load rating scale
    Goal rating with described in aport it manage index selected rating
    to get index selected rating related information it compare selected goal rating code with fetched
    list of rating code if match then it desplay value against it
     */
    private void loadRatingScale() {
        // The template code comes from stored preferences, and "all=true" is appended to the
        // query. The response is expected to be a JSON array of rating entries.
        String loadRatingUrl = AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_goal_rating_scale) + "?templateCode=" + AppController.getPreference(getResources().getString(R.string.tag_performance_template_code), getActivity().getApplicationContext()) + "&all=true";
        ApiRequests.getJsonArray(getActivity(), loadRatingUrl, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONArray ratings = (JSONArray) response;
                try {
                    // Scans every entry without breaking out of the loop. If two entries share the
                    // goal's code, the last one wins.
                    for (int index = 0; index < ratings.length(); index++) {
                        JSONObject rating = ratings.getJSONObject(index);
                        if (rating.getInt("GoalRatingCode") == goal.getCount()) {
                            colorCode = rating.getString("ColorCode");
                            ratingName = rating.getString("RatingName");
                            ratingScore = rating.getInt("Score");
                            selectedRatingIndex = index;
                        }
                    }
                    // Star count and max both equal the number of rating entries, so 5 entries
                    // give a 5-star bar.
                    ratingBar.setNumStars(ratings.length());
                    ratingBar.setMax(ratings.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter receives the goal's entries together with the full rating array.
                adapter = new AppraiserGoalAdapter(getActivity(), goal.getGoals(), ratings);
                listView.setAdapter(adapter);
                // The appraiser block appears only when the goal has entries. Its heading depends
                // on whether this is the self view.
                if(goal.getGoals().size()>0){
                    if(type.equals("self"))
                        signOffText.setText(getResources().getString(R.string.lbl_team_pefor_my_goal_frg_app_pro));
                    else
                        signOffText.setText(getResources().getString(R.string.lbl_team_pefor_my_goal_frg_apprasee_pro));
                    appraiserLayout.setVisibility(View.VISIBLE);
                }
                // Every successful rating load ends here, which is what swaps the loading text for
                // the content.
                populateViews();
            }

            @Override
            public void onError(Object error) {
                // Same attachment check as in loadGoal, because getResources() is used right
                // after.
                if (!isAdded()) {
                    return;
                }
                new CustomToast(getActivity(), getResources().getString(R.string.msg_server_response_err), "e");
                loadingText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingText.setOnClickListener(null);
                        loadRatingScale();
                    }
                });
            }
        });
    }
    /*
    it handle  fetched goal information
     */
    private void handleGoalResponse(Object response) {
        try {
            JSONObject responseObj = (JSONObject) response;
            // The score field depends on the viewer: "Score" for the appraiser view and
            // "EmployeeScore" for the self view.
            if (type.equals("app")) {
                score = responseObj.getDouble("Score");
            } else if (type.equals("self")) {
                score = responseObj.getDouble("EmployeeScore");
            }
            goalName = responseObj.getString("GoalName");
            goalDescription = responseObj.getString("GoalDescription");

            createdDate = responseObj.getString("CreatedDate");
            targetDate = responseObj.getString("TargetDate");
            createdByName = responseObj.getString("CreatedByName");

            importanceName = responseObj.getString("ImportanceName");
            visibilityName = responseObj.getString("VisibilityName");

            // A missing key or a wrong type makes the getters throw JSONException. That skips the
            // rest of this method, and the screen stays in its loading state.
            goalWeightEnabled = responseObj.getBoolean("GoalWeightEnable");
            goalWeight = responseObj.getString("GoalWeight");

            // Active and locked goals need the rating scale before drawing, because populateViews
            // and the adapter use the matched rating. Other goals are drawn immediately.
            if (goal.isActive()) {
                // If getActivity() returns null the method stops here, so the rating scale is never loaded.
                if(getActivity()==null){
                    return;
                }
                // With the identity server enabled, the tokens are refreshed first. A changed
                // access token is saved before the rating request. A refresh error only shows a
                // toast, and the rating scale is not requested.
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                    ////////////////identity server//////////////////
                    //////// Token refresh code ////////
                    AuthState authState = AppController.identityManager.getAuthState();
                    authState.performActionWithFreshTokens(AppController.authService,
                            new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                                    } else {
                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                                        }
                                        loadRatingScale();
                                    }
                                }
                            });

                } else {
                    loadRatingScale();
                }
            }else if(goal.isLocked()){
                // Same refresh-then-load path as the active branch, used for locked goals.
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                    ////////////////identity server//////////////////
                    //////// Token refresh code ////////
                    AuthState authState = AppController.identityManager.getAuthState();
                    authState.performActionWithFreshTokens(AppController.authService,
                            new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                                    } else {
                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                                        }
                                        loadRatingScale();
                                    }
                                }
                            });

                } else {
                    loadRatingScale();
                }
            }else {
                populateViews();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*
    allow as to change rating color
     */
    private void tintDrawable(Drawable drawable, int color) {
        // SRC_IN paints the drawable entirely in the given colour while keeping its own
        // transparency.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(com.obladex.hcmv2.R.layout.fragment_my_goal, container, false);
        // Goal, type and appraisalId come from the host activity's intent, and appraisalId
        // defaults to 0. The sign-off flags come from the bundle returned by getArguments() and read as false
        // when absent.
        goal = (GoalDetail) getActivity().getIntent().getSerializableExtra("Goal");
        type = getActivity().getIntent().getStringExtra("type");
        appraisalId = getActivity().getIntent().getIntExtra("appraisalId",0);
        // getBoolean returns false for a missing key.
        appraiserSignedOff = getArguments().getBoolean("appreserSignOff");
        appraiseeSignedOff = getArguments().getBoolean("appreseeSignOff");
        /*
                Check if identity server is true then create object of controller to fetch identity provider from application class
                 */
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            controller = (AppController) getActivity().getApplication();
        }

        progressText = (TextView) rootView.findViewById(com.obladex.hcmv2.R.id.progress);
        progressBar = (CircularSeekBar) rootView.findViewById(com.obladex.hcmv2.R.id.custom_progressBar);
        loadingText = (TextView) rootView.findViewById(com.obladex.hcmv2.R.id.txtAfeLoading);
        mainLayout = (LinearLayout) rootView.findViewById(com.obladex.hcmv2.R.id.main_layout);

        ratingNameText = (TextView) rootView.findViewById(com.obladex.hcmv2.R.id.rating_name);
        ratingBar = (RatingBar) rootView.findViewById(com.obladex.hcmv2.R.id.rating_bar);
        commentText = (TextView) rootView.findViewById(com.obladex.hcmv2.R.id.comment_text);
        ratingLayout = (RelativeLayout) rootView.findViewById(com.obladex.hcmv2.R.id.rating_lay);
        commentLayout = (RelativeLayout) rootView.findViewById(com.obladex.hcmv2.R.id.comment_lay);
        appraiserLayout = (RelativeLayout) rootView.findViewById(com.obladex.hcmv2.R.id.appraiser_lay);
        signOffText = (TextView) rootView.findViewById(com.obladex.hcmv2.R.id.sign_Off);
        scaleSwitch = (Switch) rootView.findViewById(com.obladex.hcmv2.R.id.switchCalls);
        visibilityIcon = (ImageView) rootView.findViewById(com.obladex.hcmv2.R.id.visibility_img);
        goalTitleText = (TextView) rootView.findViewById(com.obladex.hcmv2.R.id.txtgoalTile);
        importanceLabel = (TextView) rootView.findViewById(com.obladex.hcmv2.R.id.importence_title);
        signOffView = (ShadowView) rootView.findViewById(com.obladex.hcmv2.R.id.shadow_view_sign_off);

        descriptionWebView = (WebView) rootView.findViewById(com.obladex.hcmv2.R.id.webViewDescription);
        // Clearing the cache here works together with LOAD_NO_CACHE in populateViews, so the
        // description is always loaded fresh.
        descriptionWebView.clearCache(true);
        WebSettings settings = descriptionWebView.getSettings();
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setJavaScriptEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);

        goalDateText = (TextView) rootView.findViewById(com.obladex.hcmv2.R.id.txtGoalDate);
        createdByText = (TextView) rootView.findViewById(com.obladex.hcmv2.R.id.created_by_name);
        targetDateText = (TextView) rootView.findViewById(com.obladex.hcmv2.R.id.target_date);
        visibilityText = (TextView) rootView.findViewById(com.obladex.hcmv2.R.id.visibility);
        importanceText = (TextView) rootView.findViewById(com.obladex.hcmv2.R.id.importence);
        LayerDrawable progressDrawble = (LayerDrawable) ratingBar.getProgressDrawable();
        // Gives the whole rating bar a gray base tint before any rating colour is applied.
        progressDrawble.setColorFilter(Color.parseColor("#D4DAD9"), PorterDuff.Mode.SRC_ATOP);
        listView = (MyListView) rootView.findViewById(com.obladex.hcmv2.R.id.recyclerView);

        // Toggling the switch changes only the scale's maximum. The progress value and its text
        // are left as they are.
        scaleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    progressBar.setMax(200);
                } else {
                    progressBar.setMax(100);
                }
            }
        });
        // Request code 12000 is the one onActivityResult accepts.
        signOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GoalSignoffActivity.class);
                intent.putExtra("appraisalId",appraisalId);
                intent.putExtra("Goal", goal);
                intent.putExtra("type", type);
                intent.putExtra("GoalName",goalName);
                startActivityForResult(intent, 12000);
            }
        });
        // The goal load starts only after a successful token refresh in identity-server mode. If
        // the refresh fails, a toast is shown and the loading text remains.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            ////////////////identity server//////////////////
            //////// Token refresh code ////////
            AuthState authState = AppController.identityManager.getAuthState();
            authState.performActionWithFreshTokens(AppController.authService,
                    new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                                }
                                loadGoal();
                            }
                        }
                    });

        } else {
            loadGoal();
        }

        progressBar.setOnSeekBarChangeListener(new CircularSeekBar.ProgressListener() {
            @Override
            public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

            }

            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                // Math.round on a float rounds half up, so a drag to 67.5 shows 68.
                int percentage = Math.round(progress);
                String per = String.valueOf(percentage);
                progressText.setText(per);
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
                // The dialog receives the rounded text shown on screen, not the raw float
                // progress.
                String updatePer = progressText.getText().toString();
                showUpdateDialog(updatePer);
            }
        });
        return rootView;
    }
    /*
    submit update with updated score and comment
     */
    final void submitUpdate(String comment, String score) {
        // Both branches build the same PUT URL: goalId, score, comment and appraiserId as query
        // parameters. appendQueryParameter encodes the free-text comment. The only difference is
        // assessorType, which is SELF for the self view and APP for any other type.
        Uri.Builder uriBuilder = null;
        if (type.equals("self")) {
            String goalId = goal.getRank() + "";
            String appraisId = appraisalId + "";
             uriBuilder = Uri.parse(AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_goal_list)).buildUpon()
                    .appendQueryParameter("goalId", goalId)
                    .appendQueryParameter("score", score)
                    .appendQueryParameter("comment", comment)
                    .appendQueryParameter("appraiserId", appraisId);

            uriBuilder.appendQueryParameter("assessorType","SELF");
        } else {
            String goalId = goal.getRank() + "";
            String appraisId = appraisalId + "";
            uriBuilder = Uri.parse(AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_goal_list)).buildUpon()
                    .appendQueryParameter("goalId", goalId)
                    .appendQueryParameter("score", score)
                    .appendQueryParameter("comment", comment)
                    .appendQueryParameter("appraiserId", appraisId);
            uriBuilder.appendQueryParameter("assessorType","APP");
        }
        String updateGoalUrl = uriBuilder.build().toString();
        ApiRequests.putJson(getActivity(), updateGoalUrl, null, new ResultListener() {
          @Override
            public void onSuccess(Object response) {
                JSONObject responseObject = (JSONObject) response;
                // The progress dialog is closed before the response is examined, so it goes away
                // whether or not the update succeeded.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                try {
                    // Only "Success" true counts as accepted. Anything else shows the server's
                    // Message and rolls the bar back.
                    if (responseObject.getBoolean("Success")) {
                        // The success toast and RESULT_OK happen only when isAdded() returns true.
                        if (isAdded()) {
                            new CustomToast(getActivity(), getResources().getString(R.string.msg_suc_update_goal), "S");
                            getActivity().setResult(Activity.RESULT_OK, null);
                        }
                    } else {
                        new CustomToast(getActivity(), responseObject.getString("Message"), "E");
                        // The rollback uses the goal's average score with the same 100/200 scale
                        // rule as populateViews.
                        double score = goal.getAverageScore();
                        Double progressPer = new Double(score);
                        int percentage = progressPer.intValue();
                        String percntText = String.valueOf(percentage);
                        if (score > 100) {
                            progressBar.setMax(200);
                            scaleSwitch.setChecked(true);
                        } else {
                            progressBar.setMax(100);
                            scaleSwitch.setChecked(false);
                        }
                        progressBar.setProgress((float) goal.getAverageScore());
                        progressText.setText(percentage + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // The cast assumes the listener delivers a VolleyError here. networkResponse is
                // null when no HTTP response arrived at all.
                VolleyError toastError = (VolleyError) error;
                // The body is parsed for a Message only when errorPayload.statusCode is 400 and
                // errorPayload.data is not null. After any error the bar is put back to the average
                // score.
                if (toastError.networkResponse != null) {
                    NetworkResponse errorPayload = toastError.networkResponse;
                    if (errorPayload != null && errorPayload.data != null &&  errorPayload.statusCode == 400) {
                        try {
                            String response = new String(errorPayload.data);
                            JSONObject errorResp = new JSONObject(response);
                            String message = errorResp.getString("Message");
                            new CustomToast(getActivity(), message, "w");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                double score = goal.getAverageScore();
                Double progressPer = new Double(score);
                int percentage = progressPer.intValue();
                String percntText = String.valueOf(percentage);
                if (score > 100) {
                    progressBar.setMax(200);
                    scaleSwitch.setChecked(true);
                } else {
                    progressBar.setMax(100);
                    scaleSwitch.setChecked(false);
                }
                progressBar.setProgress((float) goal.getAverageScore());
                progressText.setText(percentage + "");
            }
        });
    }
    /*
    Get result from launch activity
    when sign off result is returned the ui is updated based on the returned information
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 12001 for request 12000 that carries data updates the screen. RESULT_OK
        // or a cancelled result leave everything unchanged.
        if (requestCode == 12000 && resultCode == 12001 && data != null) {
            // A missing "rating" or "noStars" extra reads as 0.
            float rating = data.getFloatExtra("rating", 0);
            String ratingNameNew = data.getStringExtra("ratingName");
            String colorCodeNew = data.getStringExtra("colorCode");
            int noStar = data.getIntExtra("noStars", 0);
            String comment = data.getStringExtra("comment");
            //////////////////////////////start /////persenting//////////
            signOffView.setEnabled(false);
            signOffView.setVisibility(View.GONE);
            progressText.setEnabled(false);
            progressBar.setEnabled(false);
            scaleSwitch.setEnabled(false);
            commentText.setText(comment);
            commentLayout.setVisibility(View.VISIBLE);
            ratingNameText.setText("["+ratingNameNew+"]");
            ratingNameText.setTextColor(Color.parseColor(colorCodeNew));
            // The star count comes from the returned "noStars", replacing the count set by
            // loadRatingScale.
            ratingBar.setNumStars(noStar);
            ratingBar.setMax(noStar);
            LayerDrawable progressDrawble = (LayerDrawable) ratingBar.getProgressDrawable();
            tintDrawable(progressDrawble.getDrawable(2), Color.parseColor(colorCodeNew));
            tintDrawable(progressDrawble.getDrawable(1), Color.parseColor(colorCodeNew));
            ratingBar.setRating(rating);
            ratingLayout.setVisibility(View.VISIBLE);
            ///////////////////end ////persenting/////
        }
    }

    public void onClick(View v) {

    }

    /*
    show dailog to enter commetn and tap on update to save it
    it call submit update to fetched result based on reponse it handle success and failure ui disaplay
     */
    void showUpdateDialog(final String score) {
        // A full-screen, title-less dialog whose window background is the shadow colour resource.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(com.obladex.hcmv2.R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_performance_update);
        final EditText text = (EditText) dialog.findViewById(com.obladex.hcmv2.R.id.comment);
        TextView scoreText = (TextView) dialog.findViewById(com.obladex.hcmv2.R.id.textUpdate);
        // Shows the passed score as a percentage, so "68" appears as " 68%".
        scoreText.setText(" " + score + "%");
        Button cancelButton = (Button) dialog.findViewById(com.obladex.hcmv2.R.id.btnCancel);
        Button updateButton = (Button) dialog.findViewById(com.obladex.hcmv2.R.id.btnUpdate);
        // Cancelling rolls the bar back to goal.getAverageScore(), not to the score loaded in
        // handleGoalResponse. No request is sent.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                double score = goal.getAverageScore();
                Double progressPer = new Double(score);
                int percentage = progressPer.intValue();
                String percntText = String.valueOf(percentage);
                if (score > 100) {
                    progressBar.setMax(200);
                    scaleSwitch.setChecked(true);
                } else {
                    progressBar.setMax(100);
                    scaleSwitch.setChecked(false);
                }
                progressBar.setProgress((float) goal.getAverageScore());
                progressText.setText(percentage + "");
            }
        });
        // The update action, including the optional token refresh, lives in UpdateClickListener,
        // which calls back into submitUpdate.
        updateButton.setOnClickListener(new UpdateClickListener(this, text, dialog, score));
        dialog.show();
    }
}
