/*
 * Shows the feedback thread of one goal, taken from the host activity's intent, in a RecyclerView.
 * The list is backed by two lists the adapter shares: top-level feedback entries and the replies
 * of the one entry the user last tapped. Each request first goes through a fresh-token step when
 * the company preference enables the identity server, and that step stores a changed access token
 * before the request runs. The requests are loading feedback, loading replies, posting a reply and
 * posting new feedback. A successful post reloads the whole feedback list, and a single progress
 * dialog field is shared by all requests and closed by whichever callback ends them.
 */
package com.obladex.hcmv2.performance.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.adapter3.GoalFeedbackAdapter;
import com.obladex.hcmv2.performance.model.EmployeeReview;
import com.obladex.hcmv2.performance.model.FeedbackItem;
import com.obladex.hcmv2.performance.model.GoalDetail;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flow: onCreateView reads the goal and calls setupViews, which builds the list and starts the
 * first load. After that, the adapter listener and the add dialog drive loadReplies and
 * postFeedback, and postFeedback loops back into loadFeedbacks.
 */
public class GoalFeedbackFragment extends Fragment {
    /**
     * Top-level entries rebuilt by loadFeedbacks. The EmployeeReview setters hold JSON fields
     * under unrelated names: FeedbackId goes in rating, the text in reviewer, the author in
     * employee name, CommentsCount in department name, the relative time in status and the image
     * path in period name.
     */
    private ArrayList<EmployeeReview> feedbacks = new ArrayList<>();
    /**
     * Either one filler item with progress -1, written by loadFeedbacks, or the replies of a
     * single tapped entry, each stamped with that entry's adapter position, written by
     * loadReplies.
     */
    private ArrayList<FeedbackItem> replies = new ArrayList<>();
    private GoalFeedbackAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView loadingText;
    private TextView emptyText;
    /**
     * Set from the "Goal" intent extra; its getRank() value is sent as refGoalId in every request
     * this fragment makes.
     */
    private GoalDetail goal;
    /**
     * Shared by postFeedback and loadReplies. Every finishing callback dismisses it and sets it
     * back to null, so a second dismiss attempt is a no-op.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Assigned only when the identity-server preference is "true". Every use below sits behind the
     * same preference check.
     */
    AppController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_back, container, false);
        // The hosting activity must be started with a Serializable "Goal" extra holding a
        // GoalDetail; the cast fails on any other type.
        goal = (GoalDetail) getActivity().getIntent().getSerializableExtra("Goal");
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            controller = (AppController) getActivity().getApplication();
        }
        // setupViews also starts the first feedback load, so the views must be inflated before
        // this call.
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        loadingText = view.findViewById(R.id.txtAfeLoading);
        emptyText = view.findViewById(R.id.txtNoItem);
        recyclerView = view.findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same list instances that the callbacks later clear and refill;
        // updateData is still called after each refill.
        adapter = new GoalFeedbackAdapter(getActivity(), feedbacks, replies);
        recyclerView.setAdapter(adapter);

        // Fresh-token pattern repeated throughout: performActionWithFreshTokens calls execute with
        // a current token. On failure it only shows an error toast and skips the request.
        // Otherwise it rewrites the encrypted tag_mi_token preference only when the token differs
        // from the stored value, then runs the request.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            controller.identityManager.getAuthState().performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }
                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken)) {
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                    }
                    // The load runs only after the token has been stored, inside the callback.
                    loadFeedbacks();
                }
            });
        } else {
            loadFeedbacks();
        }

        adapter.setListener(new GoalFeedbackAdapter.FeedbackListener() {
            @Override
            public void onFeedbackClicked(final EmployeeReview fb, final int prg) {
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                    controller.identityManager.getAuthState().performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            }
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                            }

                            loadReplies(fb.getRating(), prg);
                        }
                    });
                } else {
                    loadReplies(fb.getRating(), prg);
                }
            }
            @Override
            public void onCommentCreated(final EmployeeReview fb, final String comnt) {
                // Both tests reject only the exact empty string, so a comment made only of spaces
                // is still posted.
                if (!comnt.equals("") && !comnt.isEmpty()) {
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                        controller.identityManager.getAuthState().performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                }
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                                }
                                // isReply true makes postFeedback send this entry's FeedbackId as
                                // ReplyFeedbackId.
                                postFeedback(fb, comnt, true);
                            }
                        });
                    } else {
                        postFeedback(fb, comnt, true);
                    }
                } else {
                    new CustomToast(getActivity(), getResources().getString(R.string.lbl_peformance_feedbk_add_item), "E");
                }
            }
        });
    }

    /**
     * GETs the goal's feedback array filtered by refGoalId, then rebuilds both lists from scratch
     * and hands them to the adapter.
     */
    private void loadFeedbacks() {
        String feedUrl = AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_goal_feed_back) + "?refGoalId=" + goal.getRank();
        ApiRequests.getJsonArray(getActivity(), feedUrl, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // Clearing replies here also collapses any replies that were open, since the
                    // list ends with only the filler item.
                    feedbacks.clear();
                    replies.clear();
                    JSONArray jsonArray = (JSONArray) response;

                    if(jsonArray.length() == 0){
                        emptyText.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.GONE);
                    }
                    int len = jsonArray.length();
                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(x);

                        EmployeeReview fb = new EmployeeReview();

                        // FeedbackId is stored through setRating and read back through getRating
                        // by the click and reply handlers.
                        fb.setRating(jsonObject.getInt("FeedbackId"));
                        fb.setReviewer(jsonObject.getString("FeedbackText"));

                        fb.setEmployeeName(jsonObject.getString("CreatedByName"));
                        // CommentsCount is read with getString, so a numeric JSON value arrives as
                        // its text form.
                        fb.setDepartmentName(jsonObject.getString("CommentsCount"));

                        // The pattern has no zone field, so the server time is parsed in the
                        // device's default time zone before it is compared with the current time.
                        SimpleDateFormat createDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                        String postTime = "";
                        try {
                            Date createdDate = createDF.parse(jsonObject.getString("CreatedDate"));
                            Date currentDate = new Date();

                            // The same gap is truncated into four units, and the first unit below
                            // its limit wins. Example: a gap of 5,400,000 ms gives 5400 s, 90 min,
                            // 1 h and 0 days; seconds and minutes fail their checks, and 1 < 24
                            // selects "1 " plus the hour label.
                            long diffInSec = TimeUnit.MILLISECONDS.toSeconds(currentDate.getTime() - createdDate.getTime());
                            long diffInMin = TimeUnit.MILLISECONDS.toMinutes(currentDate.getTime() - createdDate.getTime());
                            long diffInHrs = TimeUnit.MILLISECONDS.toHours(currentDate.getTime() - createdDate.getTime());
                            long diffInDays = TimeUnit.MILLISECONDS.toDays(currentDate.getTime() - createdDate.getTime());

                            // A language code containing "th" puts a fixed Thai prefix before the
                            // number; any other code gives the number followed by the unit label.
                            if(AppController.getPreference(getResources().getString(R.string.tag_user_language_code), getActivity()).contains("th")){
                                if (diffInSec < 60) {
                                    postTime = "เมื่อ " + diffInSec + " " + getResources().getString(R.string.lbl_peformance_feedbk_sec);
                                } else if (diffInMin < 60) {
                                    postTime = "เมื่อ " + diffInMin + " " + getResources().getString(R.string.lbl_peformance_feedbk_min);
                                } else if (diffInHrs < 24) {
                                    postTime = "เมื่อ " + diffInHrs + " " + getResources().getString(R.string.lbl_peformance_feedbk_hr);
                                } else {
                                    postTime = "เมื่อ " + diffInDays + " " + getResources().getString(R.string.lbl_peformance_feedbk_day);
                                }
                            } else {
                                if (diffInSec < 60) {
                                    postTime = diffInSec + " " + getResources().getString(R.string.lbl_peformance_feedbk_sec);
                                } else if (diffInMin < 60) {
                                    postTime = diffInMin + " " + getResources().getString(R.string.lbl_peformance_feedbk_min);
                                } else if (diffInHrs < 24) {
                                    postTime = diffInHrs + " " + getResources().getString(R.string.lbl_peformance_feedbk_hr);
                                } else {
                                    postTime = diffInDays + " " + getResources().getString(R.string.lbl_peformance_feedbk_day);
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        fb.setStatus(postTime);

                        fb.setPeriodName(jsonObject.getString("CreatedByImagePath"));

                        feedbacks.add(fb);
                    }

                    // Filler
                    FeedbackItem fItem = new FeedbackItem();
                    // A filler reply: it is the only item given progress -1, while real replies
                    // get the tapped position in loadReplies.
                    fItem.setProgress(-1);
                    replies.add(fItem);

                    adapter.updateData(feedbacks, replies);
                    loadingText.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    // Closes the dialog that postFeedback opened; on a successful post the dialog
                    // stays up until this reload finishes.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (JSONException e) {
                    // Do nothing
                }
            }

            @Override
            public void onError(Object nope) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                emptyText.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts a reply (isReply true) or a new top-level feedback (isReply false, fb null) to the
     * same endpoint, then reloads the list when the server reports Success.
     */
    final void postFeedback(EmployeeReview fb, String comment, boolean isReply) {
        String feedUrl = AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_goal_feed_back);

        // The dialog is created only while the activity is not finishing; otherwise progressDialog
        // keeps its previous value.
        if (!getActivity().isFinishing()) {
            progressDialog = ProgressDialogHelper.show(getActivity());
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("refGoalId", goal.getRank());
            // The ternary touches fb only when isReply is true, which is why the dialog path can
            // pass null. The value sent is either the int id or the string "0".
            jsonObject.putOpt("ReplyFeedbackId", isReply ? fb.getRating() : "0");
            jsonObject.putOpt("FeedbackText", comment);
            jsonObject.putOpt("RefType", "goal");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same endpoint path as the GET, but without the query string; the goal id goes in the
        // body instead.
        ApiRequests.postJson(getActivity(), feedUrl, jsonObject, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                try {
                    // On true the dialog is left open for loadFeedbacks to dismiss. On false it is
                    // closed here and the server's Message is shown as an error toast.
                    if (jsonObject.getBoolean("Success")) {
                        new CustomToast(getActivity(), getResources().getString(R.string.msg_suc_add_feedback), "S");
                        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                            controller.identityManager.getAuthState().performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                                        return;
                                    }
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                                    }
                                    loadFeedbacks();
                                }
                            });
                        } else {
                            loadFeedbacks();
                        }
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        new CustomToast(getActivity(), jsonObject.getString("Message"), "E");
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
                VolleyError apiError = (VolleyError) error;
                NetworkResponse errorPayload = apiError.networkResponse;
                if (errorPayload != null && errorPayload.data != null && errorPayload.statusCode == 400) {
                    try {
                        // The body bytes are decoded with the platform default charset before
                        // being parsed for the server's Message field.
                        String jsonInString = new String(errorPayload.data);
                        JSONObject jsonObject = new JSONObject(jsonInString);
                        String err = jsonObject.getString("Message");
                        new CustomToast(getActivity(), err, "w");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens a no-title dialog over a shadow-coloured background. Its Create button posts the typed
     * text as new top-level feedback; empty text shows a validation toast and keeps the dialog
     * open.
     */
    public void showAddFeedbackDialog() {
        if (getActivity() != null) {
            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_NoTitleBar);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
            dialog.setContentView(R.layout.dialog_performance_feedback_add);

            final EditText editText = dialog.findViewById(R.id.editTextFeedback);
            TextView textView = dialog.findViewById(R.id.textViewCreate);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!editText.getText().toString().equals("") && !editText.getText().toString().isEmpty()) {
                        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                            controller.identityManager.getAuthState().performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                                        return;
                                    }
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                                    }
                                    // The text is read again inside the callback, which can run
                                    // after the dismiss below; the captured EditText still holds
                                    // the typed value.
                                    postFeedback(null, editText.getText().toString(), false);
                                }
                            });
                        } else {
                            postFeedback(null, editText.getText().toString(), false);
                        }

                        // Dismissed as soon as the post is started, without waiting for the
                        // server's answer.
                        dialog.dismiss();
                    } else {
                        new CustomToast(getActivity(), getResources().getString(R.string.lbl_peformance_feedbk_add_validate), "E");
                    }
                }
            });

            dialog.show();
        }
    }

    // Fetch replies
    private void loadReplies(int feedbackId, final int position) {
        // Same GET endpoint as loadFeedbacks, with feedbackId added to pick one entry's replies.
        String feedUrl = (getActivity() != null) ? AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_goal_feed_back) + "?refGoalId=" + goal.getRank() + "&feedbackId=" + feedbackId : "";

        if (!getActivity().isFinishing()) {
            progressDialog = ProgressDialogHelper.show(getActivity());
        }

        ApiRequests.getJsonArray(getActivity(), feedUrl, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                // Clearing drops the filler and any earlier replies, so only one entry's replies
                // are shown at a time.
                replies.clear();
                try {
                    JSONArray jsonArray = (JSONArray) response;

                    // With no replies both status texts are hidden, and the adapter receives an
                    // empty replies list.
                    if(jsonArray.length() == 0){
                        emptyText.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                    }
                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(x);
                        FeedbackItem fItem = new FeedbackItem();

                        fItem.setNote(jsonObject.getString("CreatedByImagePath"));
                        // FeedbackId is stored through update.
                        fItem.update(jsonObject.getInt("FeedbackId"));
                        fItem.setSummary(jsonObject.getString("FeedbackText"));
                        fItem.setHeading(jsonObject.getString("CreatedByName"));

                        SimpleDateFormat createDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                        String postTime = "";
                        try {
                            Date createdDate = createDF.parse(jsonObject.getString("CreatedDate"));
                            Date currentDate = new Date();

                            long diffInSec = TimeUnit.MILLISECONDS.toSeconds(currentDate.getTime() - createdDate.getTime());
                            long diffInMin = TimeUnit.MILLISECONDS.toMinutes(currentDate.getTime() - createdDate.getTime());
                            long diffInHrs = TimeUnit.MILLISECONDS.toHours(currentDate.getTime() - createdDate.getTime());
                            long diffInDays = TimeUnit.MILLISECONDS.toDays(currentDate.getTime() - createdDate.getTime());

                            if(AppController.getPreference(getResources().getString(R.string.tag_user_language_code), getActivity()).contains("th")){
                                if (diffInSec < 60) {
                                    postTime = "เมื่อ " + diffInSec + " " + getResources().getString(R.string.lbl_peformance_feedbk_sec);
                                } else if (diffInMin < 60) {
                                    postTime = "เมื่อ " + diffInMin + " " + getResources().getString(R.string.lbl_peformance_feedbk_min);
                                } else if (diffInHrs < 24) {
                                    postTime = "เมื่อ " + diffInHrs + " " + getResources().getString(R.string.lbl_peformance_feedbk_hr);
                                } else {
                                    postTime = "เมื่อ " + diffInDays + " " + getResources().getString(R.string.lbl_peformance_feedbk_day);
                                }
                            } else {
                                if (diffInSec < 60) {
                                    postTime = diffInSec + " " + getResources().getString(R.string.lbl_peformance_feedbk_sec);
                                } else if (diffInMin < 60) {
                                    postTime = diffInMin + " " + getResources().getString(R.string.lbl_peformance_feedbk_min);
                                } else if (diffInHrs < 24) {
                                    postTime = diffInHrs + " " + getResources().getString(R.string.lbl_peformance_feedbk_hr);
                                } else {
                                    postTime = diffInDays + " " + getResources().getString(R.string.lbl_peformance_feedbk_day);
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        fItem.setComment(postTime);
                        // Links the reply to the tapped entry's adapter position; this value must
                        // match what the adapter uses to nest it.
                        fItem.setProgress(position);
                        replies.add(fItem);
                    }
                    adapter.updateData(feedbacks, replies);
                } catch (JSONException e) {
                    // Do nothing
                }

                // Sits outside the try, so the dialog closes even when a JSON field is missing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            @Override
            public void onError(Object nope) {
                // replies is not cleared on failure, so any replies shown earlier remain on
                // screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }
}
