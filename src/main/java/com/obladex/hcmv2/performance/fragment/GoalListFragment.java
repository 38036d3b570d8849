/*
 * Shows one tab of an appraisal's goals (in progress, completed or not started) from a JSON string
 * passed in the fragment arguments, and lets the user open, edit or delete a goal. onCreateView
 * reads the arguments and calls populateGoalList, which parses every goal, keeps those matching
 * layType, binds them to a GoalListAdapter and wires the row click and the edit and delete
 * actions. Delete goes through confirmDeleteGoal, which may refresh the identity-server access
 * token first, and then deleteGoal, which sends the request and calls the host's
 * OnGoalListChangedListener on success.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.performance.activity.CreateGoalActivity;
import com.obladex.hcmv2.performance.activity.MyGoalActivity;
import com.obladex.hcmv2.adapter3.GoalListAdapter;
import com.obladex.hcmv2.performance.model.GoalDetail;
import com.obladex.hcmv2.performance.model.RankedItem;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnGoalListChangedListener, or onAttach throws.
 */
public class GoalListFragment extends Fragment {

    /**
     * Called after a goal is deleted on the server, so the host can react to the changed list.
     */
    public interface OnGoalListChangedListener {
        void onChanged();
    }

    View rootView;

    private String goalListJson;
    private String type;

    private String layType;

    /**
     * Read from the "proccessSignOff" argument and copied into every GoalDetail built here.
     */
    private boolean processSignOff = false;

    /**
     * Read from the "appreserSignOff" argument; passed into each GoalDetail and on to
     * MyGoalActivity under the same key.
     */
    private boolean appraiserSignOff = false;

    private boolean appraiseeSignOff = false;

    /**
     * Holds the goals of this tab; the row click handler indexes it by list position, so it must
     * stay in the order the adapter shows.
     */
    private ArrayList<GoalDetail> goals = new ArrayList<>();

    private TextView noItemText;

    private int appraisalId;
    private String empCode;
    private String empName;
    private GoalListAdapter adapter;

    private ListView listView;

    /**
     * Static, so it is shared by every instance of this fragment and holds whichever host attached
     * last.
     */
    private static OnGoalListChangedListener listener;
    AppController controller;

    /**
     * Fails fast at attach time instead of failing later when a delete succeeds and the listener
     * is needed.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnGoalListChangedListener) {
            listener = (OnGoalListChangedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnChildFragmentToActivityInteractionListener");
        }
    }

    /**
     * Reads every argument before populating; the argument keys, including their spelling, must
     * match what the caller puts in the Bundle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_goal_list, container, false);

        goalListJson = getArguments().getString("goalList");
        type = getArguments().getString("type");
        empCode = getArguments().getString("empCode");
        empName = getArguments().getString("empName");
        appraisalId = getArguments().getInt("appraisalId");

        layType = getArguments().getString("layType");
        processSignOff = getArguments().getBoolean("proccessSignOff");

        appraiserSignOff = getArguments().getBoolean("appreserSignOff");
        appraiseeSignOff = getArguments().getBoolean("appreseeSignOff");
        // controller is set only when the identity-server preference is "true"; confirmDeleteGoal
        // uses it only under the same check.
        if (AppController.getPreference(getResources().getString(R.string.
                tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            controller = ((AppController) getActivity().getApplication());
        }
        populateGoalList(rootView);
        return rootView;
    }

    /**
     * Parses goalListJson, filters by layType and binds the result; a JSONException stops parsing
     * at the failing goal, keeping the goals already added.
     */
    void populateGoalList(View view) {
        // A first adapter is bound before parsing, so the list and the action listener below have
        // an adapter even when no goal matches.
        adapter = new GoalListAdapter(getActivity(), goals, true);
        listView = (ListView) view.findViewById(R.id.listViewGoal);
        listView.setAdapter(adapter);

        noItemText = view.findViewById(R.id.no_item_text);

        // Cleared before parsing so a repeated call does not duplicate goals.
        goals.clear();

        try {

            // An empty string skips parsing entirely, and in that case the no-item text is not
            // made visible.
            if (!goalListJson.isEmpty()) {

                JSONArray jsonArray = new JSONArray(goalListJson);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    GoalDetail goalDetail = null;

                    // Defaults used when the goal has no GoalSignOff object: not signed, rating 0,
                    // empty comment.
                    int RatingCode = 0;

                    boolean IsSigned = false;
                    String Comment = "";

                    ArrayList<RankedItem> summaryList = new ArrayList<>();

                    // With a GoalSignOff present, each summary entry's own GoalSignOff is optional
                    // and read only when not null.
                    if (!jsonObject.isNull("GoalSignOff")) {

                        JSONObject jsonObject1 = jsonObject.getJSONObject("GoalSignOff");

                        IsSigned = jsonObject1.getBoolean("IsSignedOff");

                        RatingCode = jsonObject1.getInt("RatingCode");

                        Comment = jsonObject1.getString("Comment");

                        if (!jsonObject.isNull("GoalScoreSummary")) {

                            JSONArray jsonArray1 = jsonObject.getJSONArray("GoalScoreSummary");

                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject jsonObject2 = jsonArray1.getJSONObject(j);

                                RankedItem rankedItem = new RankedItem();
                                rankedItem.setTotal(jsonObject2.getInt("Score"));
                                rankedItem.setLabel(jsonObject2.getString("SignOffByDisplayName"));
                                rankedItem.setDetail(jsonObject2.getString("UpdatedByImagePath"));
                                // Only when the entry carries its own sign-off are position, code
                                // and update set on the RankedItem.
                                if (!jsonObject2.isNull("GoalSignOff")) {

                                    JSONObject jsonObject3 = jsonObject2.getJSONObject("GoalSignOff");
                                    rankedItem.setPosition(jsonObject3.getInt("RatingCode"));
                                    rankedItem.setCode(jsonObject3.getString("Comment"));
                                    rankedItem.update(jsonObject3.getInt("AppraiserEmployeeCode"));
                                }

                                summaryList.add(rankedItem);

                            }

                        }

                    } else {

                        // Without a goal-level sign-off, the score summary is read only if the
                        // employee has signed off.
                        if (jsonObject.getBoolean("IsSignedoffByEmployee")) {
                            if (!jsonObject.isNull("GoalScoreSummary")) {

                                JSONArray jsonArray1 = jsonObject.getJSONArray("GoalScoreSummary");

                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject2 = jsonArray1.getJSONObject(j);

                                    RankedItem rankedItem = new RankedItem();
                                    rankedItem.setTotal(jsonObject2.getInt("Score"));

                                    rankedItem.setLabel(jsonObject2.getString("SignOffByDisplayName"));
                                    rankedItem.setDetail(jsonObject2.getString("UpdatedByImagePath"));

                                    // Here the entry's GoalSignOff is read without a null check,
                                    // so an entry lacking it raises JSONException and parsing
                                    // ends.
                                    JSONObject jsonObject3 = jsonObject2.getJSONObject("GoalSignOff");
                                    rankedItem.setPosition(jsonObject3.getInt("RatingCode"));
                                    rankedItem.setCode(jsonObject3.getString("Comment"));
                                    rankedItem.update(jsonObject3.getInt("AppraiserEmployeeCode"));

                                    summaryList.add(rankedItem);

                                }

                            }

                        }
                    }

                    // score drives the tab filter below; both known types set it from
                    // EmployeeScore.
                    double score = 0.00;
                    // "app" and "self" build the same GoalDetail except that the Score and
                    // EmployeeScore arguments are swapped; for any other type goalDetail stays
                    // null.
                    if (type.equals("app")) {

                        boolean createdByMe = jsonObject.getBoolean("CreatedByMe");

                        goalDetail = new GoalDetail(
                                jsonObject.getInt("GoalId"),
                                jsonObject.getString("GoalName"),
                                jsonObject.getString("CreatedDate"),
                                jsonObject.getDouble("Score"),
                                jsonObject.getDouble("EmployeeScore"),
                                IsSigned,
                                RatingCode,
                                Comment,
                                layType,
                                jsonObject.getString("GoalDescription"),
                                jsonObject.getString("GoalWeight"),
                                jsonObject.getInt("ImportanceId"),
                                jsonObject.getString("ContributorCode"),
                                jsonObject.getString("ContributorType"),
                                jsonObject.getString("TargetDate"),
                                jsonObject.getString("Visibility"),
                                jsonObject.getString("AppraiserCode"),
                                createdByMe,
                                jsonObject.getBoolean("IsSignedoffByEmployee"),
                                processSignOff,
                                summaryList,
                                type,
                                appraiserSignOff,
                                appraiseeSignOff
                        );

                        score = jsonObject.getDouble("EmployeeScore");


                    } else if (type.equals("self")) {


                        goalDetail = new GoalDetail(
                                jsonObject.getInt("GoalId"),
                                jsonObject.getString("GoalName"),
                                jsonObject.getString("CreatedDate"),
                                jsonObject.getDouble("EmployeeScore"),
                                jsonObject.getDouble("Score"),
                                IsSigned,
                                RatingCode,
                                Comment,
                                layType,
                                jsonObject.getString("GoalDescription"),
                                jsonObject.getString("GoalWeight"),
                                jsonObject.getInt("ImportanceId"),
                                jsonObject.getString("ContributorCode"),
                                jsonObject.getString("ContributorType"),
                                jsonObject.getString("TargetDate"),
                                jsonObject.getString("Visibility"),
                                jsonObject.getString("AppraiserCode"),
                                jsonObject.getBoolean("CreatedByMe"),
                                jsonObject.getBoolean("IsSignedoffByEmployee"),
                                processSignOff,
                                summaryList,
                                type,
                                appraiserSignOff,
                                appraiseeSignOff
                        );

                        score = jsonObject.getDouble("EmployeeScore");
                    }

                    // The IsCompleted flag lets a goal count as completed even when its score is
                    // below 100.
                    boolean isComp = jsonObject.getBoolean("IsCompleted");

                    // keep only the goals that belong to the selected progress tab
                    if (layType.equals("inprogress")) {


                        // In progress means strictly between 0 and 100 and not flagged completed;
                        // for example a score of 50 with IsCompleted false lands here.
                        if (score > 0 && score < 100 && !isComp) {

                            goals.add(goalDetail);

                        }

                    } else if (layType.equals("completed")) {

                        // A score of 100 or more counts as completed whatever IsCompleted says;
                        // for example 40 with IsCompleted true also lands here.
                        if (score >= 100.00) {


                            goals.add(goalDetail);
                        } else {

                            if (isComp) {
                                goals.add(goalDetail);
                            }
                        }

                    } else if (layType.equals("notstarted")) {

                        // Not started needs a score of exactly 0 and no completed flag; a negative
                        // score that is not flagged completed matches no tab.
                        if (score == 0 && !isComp) {

                            goals.add(goalDetail);
                        }

                    }

                }

                // Shown only after a successful parse that yields no goals for this tab.
                if (goals.size() == 0) {
                    noItemText.setVisibility(View.VISIBLE);
                }

            }

        } catch (JSONException e) {
            // Parse errors are only printed; the user sees whatever goals were added before the
            // failure.
            e.printStackTrace();
        }

        // When goals exist, the adapter is rebuilt with its third argument true for "app" and
        // false otherwise; when none exist the first adapter stays bound.
        if (goals.size() != 0) {
            if (type.equals("app")) {
                adapter = new GoalListAdapter(getActivity(), goals, true);
            } else {
                adapter = new GoalListAdapter(getActivity(), goals, false);
            }
            listView.setAdapter(adapter);
        }
        // Opens the goal detail screen for the tapped row, passing along the appraisal context and
        // tab.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), MyGoalActivity.class);

                // Relies on the row position matching the index in goals.
                intent.putExtra("Goal", goals.get(position));
                intent.putExtra("type", type);
                // The key here is "empcode", in lower case, unlike the "empCode" argument key.
                intent.putExtra("empcode", empCode);
                intent.putExtra("empName", empName);
                intent.putExtra("appraisalId", appraisalId);
                intent.putExtra("appreserSignOff", appraiserSignOff);
                intent.putExtra("appreseeSignOff", appraiseeSignOff);
                intent.putExtra("layType", layType);
                // Both this and the edit launch use request code 1, so results from the two cannot
                // be told apart by request code.
                startActivityForResult(intent, 1);
            }

        });

        // Set on whichever adapter is bound at this point, so it must come after the possible
        // rebuild above.
        adapter.setListener(new GoalListAdapter.GoalActionListener() {

            @Override
            public void onEdit(GoalDetail goalDetail) {

                Intent intent = new Intent(getActivity(), CreateGoalActivity.class);
                intent.putExtra("appraisalId", appraisalId);
                intent.putExtra("empcode", empCode);
                intent.putExtra("empName", empName);
                intent.putExtra("Goal", goalDetail);
                // editType true opens CreateGoalActivity to edit the passed goal rather than
                // create one.
                intent.putExtra("editType", true);
                intent.putExtra("type", type);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onDelete(GoalDetail goalDetail) {

                confirmDeleteGoal(goalDetail);
            }
        });

    }


    /**
     * Asks for confirmation in a full-screen, title-less dialog; cancelling or tapping the cancel
     * button does nothing else.
     */
    void confirmDeleteGoal(final GoalDetail goalDetail) {

        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        //to set layout to the dialog window
        dialog.setContentView(R.layout.dialog_confirm_yes_no);
        dialog.setCancelable(true);

        TextView msg = (TextView) dialog.findViewById(R.id.txtDiaYesNo);

        msg.setText(getResources().getString(R.string.lbl_peformance_goal_list_delete_goal_validate));

        Button btnYes = (Button) dialog.findViewById(R.id.btnDiaYes);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnDiaNo);

        //to set on click listener for yes button in dialog
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the identity server enabled, the delete runs only inside the fresh-token
                // callback; a token error shows a toast and skips the delete.
                if (AppController.getPreference(getResources().getString(R.string.
                        tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                    AuthState as = controller.identityManager.getAuthState();
                    as.performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                // The stored token is rewritten only when the fresh one differs
                                // from it.
                                if (!AppController.getPreference(getResources().getString(R.string.
                                        tag_mi_token), getActivity()).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.
                                            tag_mi_token), accessToken, getActivity().getApplicationContext());
                                }
                                // Runs asynchronously after the token action, possibly after the
                                // dialog is already dismissed.
                                deleteGoal(goalDetail);
                            }
                        }
                    });

                } else {
                    deleteGoal(goalDetail);
                }
                // Dismissed right away on both paths, without waiting for the token refresh or the
                // delete request.
                dialog.dismiss();
            }
        });

        //to set onclick listener for cancel button in dialog
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //to show dialog
        dialog.show();

    }

    /**
     * Sends a delete request for the goal and reports the outcome with toasts.
     */
    final void deleteGoal(GoalDetail goalDetail) {
        // The goal id in the query string comes from goalDetail.getRank(); for example a rank of
        // 42 appends "?goalId=42".
        String jsonUrl = AppController.getWserviceBaseUrl(getActivity())
                + getResources().getString(R.string.ser_delete_goal)
                + "?goalId=" + goalDetail.getRank();

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.lbl_peformance_goal_list_deleting));
        // The progress dialog is hidden in both the success and the error callbacks.
        progressDialog.show();

        // No request body is sent; the goal is identified only by the URL.
        ApiRequests.deleteJson(getActivity(), jsonUrl, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                progressDialog.hide();
                JSONObject object = (JSONObject) result;
                try {
                    // A response with Success false shows the server's Message and does not notify
                    // the listener.
                    if (object.getBoolean("Success")) {
                        new CustomToast(getActivity(),getResources().getString(R.string.lbl_peformance_goal_list_deleting_success),"S");
                        // The listener is told of the change only after a confirmed success, so
                        // the host refreshes only when the goal is gone.
                        if (listener != null)
                            listener.onChanged();
                    } else {
                        new CustomToast(getActivity(),object.getString("Message"),"E");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                progressDialog.hide();
                // The error is read through networkResponse of the cast error and then data of that response. If
                // either is null, nothing is shown.
                NetworkResponse response = ((VolleyError) error).networkResponse;
                // Without a response body nothing is shown, so the user sees only the progress
                // dialog close.
                if (response != null && response.data != null) {
                    // Decodes the body with the platform default charset.
                    String json = new String(response.data);
                    try {
                        JSONObject object = new JSONObject(json);
                        // Only an error body that parses as JSON with Success false produces a
                        // toast; other bodies just print a stack trace.
                        if (!object.getBoolean("Success")) {
                            new CustomToast(getActivity(),object.getString("Message"),"E");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

}
