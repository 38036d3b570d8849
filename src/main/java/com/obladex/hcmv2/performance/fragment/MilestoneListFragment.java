/*
 * Shows one tab's share of a goal's milestones in a RecyclerView and sends score changes and
 * deletes to the web service. onCreateView reads the JSON list and the filter kind from its
 * arguments. loadMilestones parses that list and keeps rows by status. The adapter's callbacks
 * lead to updateMilestoneScore, to the edit screen or to the delete dialog. When the
 * identity-server preference is "true", each server call first waits for AppAuth to hand back
 * fresh tokens through controller. After a successful change, or any failed score update, the host
 * activity is told through the static listener so it can reload.
 */
package com.obladex.hcmv2.performance.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter3.MilestoneAdapter;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.performance.activity.CreateNewMilestoneActivity;
import com.obladex.hcmv2.performance.model.AppraisalDetail;
import com.obladex.hcmv2.performance.model.GoalDetail;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MilestoneListFragment extends Fragment {

    /**
     * Raw JSON array text given by the tab host; each loadMilestones call parses it again from the
     * start.
     */
    private String milestoneListJson;
    /**
     * The adapter holds this same list, so loadMilestones clears and refills it in place rather
     * than replacing it.
     */
    private ArrayList<AppraisalDetail> milestones = new ArrayList<>();
    private MilestoneAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView noItemText;
    /**
     * layType picks the status that loadMilestones keeps ("inprogress", "completed" or
     * "notstarted"). type picks the assessor type for score updates: "self" gives SELF, and any
     * other value gives APP.
     */
    private String layType, type, empCode;
    /**
     * Static, so the host set by the latest onAttach gets change notices from every instance of
     * this fragment, including the other tabs.
     */
    private static OnMilestoneChangeListener listener;
    /**
     * Defaults to 0 when the arguments have no appraisalId; it is sent as appraiserId in score
     * updates.
     */
    private int appraisalId;
    private GoalDetail goal;
    /**
     * Set for each score update and cleared when that update's reply arrives; an update started
     * before then replaces it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Assigned only when the identity-server preference is "true"; the token-refresh paths use it
     * only under that same check.
     */
    AppController controller;

    public interface OnMilestoneChangeListener {
        public void onMilestonesChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnMilestoneChangeListener; any other host fails here,
        // at attach time.
        if (context instanceof MilestoneListFragment.OnMilestoneChangeListener) {
            listener = (MilestoneListFragment.OnMilestoneChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnChildFragmentToActivityInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_miles_tones, container, false);
        // The comparison ignores case, so "TRUE" also turns on the token-refresh path.
        String Urlkeys_opt = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext());
        if (Urlkeys_opt.equalsIgnoreCase("true")) {
            controller = (AppController) getActivity().getApplication();
        }
        milestoneListJson = getArguments().getString("milestoneList");
        layType = getArguments().getString("layType");
        type = getArguments().getString("type");
        appraisalId = getArguments().getInt("appraisalId", 0);
        // The goal is read from the activity's Intent, not from the arguments, and loadMilestones
        // copies its active flag into every row.
        goal = (GoalDetail) getActivity().getIntent().getSerializableExtra("Goal");
        empCode = getArguments().getString("empCode");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        noItemText = (TextView) view
                .findViewById(R.id.no_item_text);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        // Because the adapter wraps the milestones field, filling that list is what puts rows on
        // screen.
        adapter = new MilestoneAdapter(getActivity(), milestones);
        recyclerView.setAdapter(adapter);
        // Fills the list at once from the argument JSON; no network call is made here.
        loadMilestones();
        adapter.setActionListener(new MilestoneAdapter.MilestoneActionListener() {
            @Override
            public void onProgressChanged(AppraisalDetail milestone, int progress) {
                // A slider change that arrives after the fragment has left its activity is
                // ignored.
                if (getActivity() != null) {
                    String Urlkeys_opt = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext());
                    if (Urlkeys_opt.equalsIgnoreCase("true")) {
                        // Refresh the token before sending the update
                        controller.identityManager.getAuthState().performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String s, String s1, AuthorizationException e) {
                                if (e != null) {
                                    // When the refresh fails, only a toast is shown and no update
                                    // is sent.
                                    new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                                } else {
                                    String mi_token = AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity());
                                    // The saved token is replaced only when the fresh access token
                                    // differs from it; after that the score update is sent.
                                    if (!mi_token.equals(s)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), s, getActivity().getApplicationContext());
                                    }
                                    updateMilestoneScore(milestone, progress);
                                }
                            }
                        });
                    } else {
                        updateMilestoneScore(milestone, progress);
                    }
                }
            }

            @Override
            public void onUpdateClicked(AppraisalDetail milestone) {
                // Opens the milestone editor in edit mode. It passes the context this fragment was
                // given, plus the chosen milestone under "MilesTone".
                Intent intent = new Intent(getActivity(), CreateNewMilestoneActivity.class);
                intent.putExtra("appraisalId", appraisalId);
                intent.putExtra("Goal", goal);
                intent.putExtra("type", type);
                intent.putExtra("empcode", empCode);
                intent.putExtra("MilesTone", milestone);
                intent.putExtra("editType", true);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onDeleteClicked(AppraisalDetail milestone) {
                showDeleteConfirmation(milestone);
            }
        });

        return view;
    }


    void loadMilestones() {
        // Clearing first stops a repeat call from adding the same rows twice.
        milestones.clear();
        try {
            // An empty string leaves the list empty and skips the empty-text check as well.
            if (!milestoneListJson.isEmpty()) {
                JSONArray json = new JSONArray(milestoneListJson);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject jItem = json.getJSONObject(i);
                    AppraisalDetail milesTone = new AppraisalDetail();
                    // GoalId is stored as the sequence, and later requests use it as goalId.
                    // ContributorScore goes into the completed count, and EmployeeScore into the
                    // total count.
                    milesTone.setSequence(jItem.getInt("GoalId"));
                    milesTone.setEmployeeCode(jItem.getString("GoalName"));
                    milesTone.setEmployeeName(jItem.getString("CreatedDate"));
                    milesTone.setDepartmentName(jItem.getString("GoalDescription"));
                    milesTone.setDesignation(jItem.getString("TargetDate"));
                    milesTone.setTemplateName(jItem.getString("ImportanceName"));
                    milesTone.setWeight(jItem.getInt("ImportanceId"));
                    milesTone.setComment(jItem.getString("ContributorType"));
                    milesTone.setRemarks(jItem.getString("ContributorCode"));
                    milesTone.setCompletedCount(jItem.getInt("ContributorScore"));
                    milesTone.setTotalCount(jItem.getInt("EmployeeScore"));
                    milesTone.setReviewer(jItem.getString("GoalWeight"));
                    milesTone.setSubmitted(jItem.getBoolean("GoalWeightEnable"));
                    // The approved flag of each row copies the goal's active flag, not a field
                    // from the row.
                    milesTone.setApproved(goal.isActive());
                    // The status is derived from the score of the contributor type
                    int score = 0;
                    // For example, "self" with EmployeeScore 40 gives a score of 40 and
                    // "In-Progress". "team" with ContributorScore 100 gives "Completed". Any other
                    // ContributorType keeps the score at 0, which gives "Pending".
                    if (milesTone.getComment().equals("self")) {
                        score = milesTone.getTotalCount();
                    } else if (milesTone.getComment().equals("team")) {
                        score = milesTone.getCompletedCount();
                    }
                    if(score > 0 && score < 100)
                        milesTone.setPeriodLabel("In-Progress");
                    if(score >= 100)
                        milesTone.setPeriodLabel("Completed");
                    if(score == 0)
                        milesTone.setPeriodLabel("Pending");

                    // Keeps only rows whose label matches this tab; a layType value outside the
                    // three kinds keeps no rows.
                    if(layType.equals("inprogress")){
                        if (milesTone.getPeriodLabel().equals("In-Progress")) {
                            milestones.add(milesTone);
                        }
                    }
                    else if(layType.equals("completed")){
                        if (milesTone.getPeriodLabel().equals("Completed")) {
                            milestones.add(milesTone);
                        }
                    }
                    else if(layType.equals("notstarted")){
                        if (milesTone.getPeriodLabel().equals("Pending")) {
                            milestones.add(milesTone);
                        }
                    }
                }
                // The empty message is shown when the filter kept no rows out of a non-empty
                // string.
                if (milestones.size() == 0) {
                    noItemText.setVisibility(View.VISIBLE);
                }
                if (milestones.size() != 0) {
                    // Setting the same adapter again makes the RecyclerView lay out the refilled
                    // list.
                    recyclerView.setAdapter(adapter);
                }
            }
        } catch (JSONException e) {
            // A malformed array or a missing key stops parsing. Rows added before that point stay
            // in the list, and the empty-text check is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-screen dialog with no title, over a shadow colour, that asks the user to
     * confirm the delete. Yes hands the milestone to DeleteClickListener; No only closes the
     * dialog.
     */
    void showDeleteConfirmation(AppraisalDetail milesTone) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_confirm_yes_no);
        dialog.setCancelable(true);
        TextView txtDiaYesNo = (TextView) dialog.findViewById(R.id.txtDiaYesNo);
        txtDiaYesNo.setText(getResources().getString(R.string.lbl_peformance_milstone_delete_validate));
        Button btnYes = (Button) dialog.findViewById(R.id.btnDiaYes);
        Button btnNo = (Button) dialog.findViewById(R.id.btnDiaNo);
        btnYes.setOnClickListener(new DeleteClickListener(this, milesTone, dialog));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends a DELETE for the goal id kept in the milestone's sequence; for example, sequence 57
     * ends the URL with ?goalId=57. A progress dialog stays up until the reply arrives.
     */
    final void deleteMilestone(AppraisalDetail milesTone) {
        String url = AppController.getWserviceBaseUrl(getActivity())
                + getResources().getString(R.string.ser_delete_goal)
                + "?goalId=" + milesTone.getSequence();
        ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.lbl_peformance_milstone_deleting));
        pDialog.show();
        ApiRequests.deleteJson(getActivity(), url, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                // The progress dialog is hidden before the reply is read, so it goes away even if
                // the JSON cannot be parsed.
                pDialog.hide();
                JSONObject jData = (JSONObject) result;
                try {
                    // Only a true Success tells the host to reload; false shows the server's
                    // Message as an error toast.
                    if (jData.getBoolean("Success")) {
                        new CustomToast(getActivity(), getResources().getString(R.string.lbl_peformance_milstone_delete_success), "S");
                        if (listener != null) {
                            listener.onMilestonesChanged();
                        }
                    } else {
                        new CustomToast(getActivity(), jData.getString("Message"), "E");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object result) {
                pDialog.hide();
                VolleyError error = (VolleyError) result;
                // Only an error that carries a response body is read. An error with no network
                // response, such as a timeout, ends here and shows no toast.
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        String responseBody = new String(error.networkResponse.data);
                        try {
                            JSONObject responseObj = new JSONObject(responseBody);
                            boolean success = responseObj.getBoolean("Success");
                            // The body is shown only when it holds Success false. A body without
                            // Success or without Message throws, and the exception is only logged.
                            if (!success) {
                                new CustomToast(getActivity(), responseObj.getString("Message"), "E");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends a PUT with the new score for one milestone, with an empty comment. For example, goalId
     * 57, score 60 and appraisalId 12 with type "self" give
     * ?goalId=57&score=60&comment=&appraiserId=12&assessorType=SELF.
     */
    void updateMilestoneScore(AppraisalDetail milestone, int score) {
        String url = null;
        if (type.equals("self")) {
            url = AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_goal_list)
                    + "?goalId=" + milestone.getSequence() + "&score=" + score + "&comment=&appraiserId=" + appraisalId + "&assessorType=SELF";
        } else {
            url = AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_goal_list)
                    + "?goalId=" + milestone.getSequence() + "&score=" + score + "&comment=&appraiserId=" + appraisalId + "&assessorType=APP";
        }
        // The dialog is kept in a field so the reply callbacks can dismiss it.
        progressDialog = ProgressDialogHelper.show(getActivity());
        ApiRequests.putJson(getActivity(), url, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                // The isShowing check and the reset to null stop a dialog that is already closed
                // from being dismissed a second time.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                JSONObject json = (JSONObject) result;
                try {
                    // A false Success shows the server's Message and sends no reload notice,
                    // unlike the error path.
                    if (json.getBoolean("Success")) {
                        new CustomToast(getActivity(), getResources().getString(R.string.msg_suc_update_milestone), "S");
                        if (listener != null) {
                            listener.onMilestonesChanged();
                        }
                    } else {
                        new CustomToast(getActivity(), json.getString("Message"), "E");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object result) {
                VolleyError error = (VolleyError) result;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (error.networkResponse != null) {
                    // The server's "Message" is shown only when error.networkResponse.statusCode is 400. After any
                    // error the host is told to reload, so the slider returns to the saved score.
                    if (error.networkResponse.data != null && error.networkResponse.statusCode == 400) {
                        try {
                            String responseBody = new String(error.networkResponse.data);
                            JSONObject jsonObject = new JSONObject(responseBody);
                            String error_descr = jsonObject.getString("Message");
                            // Shown as a "w" toast, where the other server messages in this class
                            // use "E".
                            new CustomToast(getActivity(), error_descr, "w");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (listener != null) {
                    listener.onMilestonesChanged();
                }
            }
        });
    }
}
