/*
 * Shows an appraiser's team in a horizontal picker, with the goal summary of the member now
 * chosen, and lets the user switch appraisal group, search members by name and open that member's
 * goal list. Loading runs as a chain of requests: bindViews starts loadAppraisalGroups, its
 * handler calls loadTeamMembers, that handler picks a member and calls loadPerformanceTemplate,
 * and TemplateCallback then calls loadPerformanceSummary, which fills the goal views. The
 * progressDialog field is shared along the chain: an early step shows it, and the summary step or
 * a failure handler dismisses it. When the identity-server preference reads "true", each step
 * first asks the auth state for fresh tokens and stores a changed access token.
 */
package com.obladex.hcmv2.performance.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.adapter5.TeamProfileAdapter;
import com.obladex.hcmv2.performance.activity.GoalListActivity;
import com.obladex.hcmv2.performance.model.NamedValue;
import com.obladex.hcmv2.schedule.model.TeamMember;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with its own picker for item changes and with the goal view for clicks; the
 * scroll-start, scroll and scroll-end callbacks do nothing.
 */
public class TeamPerformanceFragment extends Fragment implements View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<TeamProfileAdapter.TeamProfileViewHolder>, DiscreteScrollView.OnItemChangedListener<TeamProfileAdapter.TeamProfileViewHolder> {


    private ImageButton backButton, forwardButton;
    private ScrollView listScrollView;
    private DiscreteScrollView picker;
    private TeamProfileAdapter adapter;
    private LinearLayoutManager layoutManager;
    View rootView;
    EditText searchEditText;
    TextView searchResultText;
    private TextView employeeNameText, leaveTypeText, noItemText,
            goalPercentageText, goalTotalText, goalCompletedText;
    RelativeLayout goalViewLayout;
    private ProgressBar goalProgressBar;
    private String employeeCode;
    /**
     * members is the list the picker shows and the one the search writes into; allMembers keeps
     * the full team of the current appraiser and is the source every search filters from.
     */
    private List<TeamMember> members = new ArrayList<>();
    private List<TeamMember> allMembers = new ArrayList<>();
    private LinearLayout employeeRowLayout;
    AppController appController;

    /**
     * One dialog shared by every step of a load chain; a step checks for null and isShowing before
     * opening or closing it.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Flat list of the appraisers of every appraisal group; each entry's value is the appraiser id
     * sent to the team-members request and to the goal list, and its name is the label shown in
     * leaveTypeText.
     */
    private ArrayList<NamedValue> appraisers = new ArrayList<>();
    /**
     * Position in appraisers of the group now shown; the back and forward buttons keep it between
     * 0 and size minus one.
     */
    private int appraisalIndex = 0;
    /**
     * Starts true so that the first team load fills allMembers, and is set true again whenever the
     * group changes.
     */
    private boolean shouldReload = true;

    public TeamPerformanceFragment() {
        new ArrayList<>();
        new Handler();
    }

    /**
     * Requests the appraisal groups of the logged-in employee, whose code comes from the stored
     * employee-code preference, and opens the dialog that stays up until the chain ends. A failure
     * ends the chain at once: the dialog closes and the no-item text appears.
     */
    private void loadAppraisalGroups() {
        String url = AppController.getWserviceBaseUrl(getActivity())
                + getResources().getString(R.string.ser_get_appraisal_group)

                + "?appraiserEmployeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), getActivity()) + "&viewData=true";

        if (!getActivity().isFinishing()) {
            progressDialog = ProgressDialogHelper.show(getActivity());
        }

        ApiRequests.getJsonArray(getActivity(), url, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                onAppraisalGroupsLoaded(result);
            }

            @Override
            public void onError(Object error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                noItemText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Requests the members of the appraiser at appraisalIndex and hands the response to
     * onTeamMembersLoaded. loadGoalId is true only from the back and forward buttons, which have
     * no dialog showing, so it opens one; the first load instead keeps the dialog that
     * loadAppraisalGroups opened.
     */
    private void loadTeamMembers(boolean isSummaryLoad, boolean loadGoalId) {
        String url = "";

        try {
            url = AppController.getWserviceBaseUrl(getActivity())
                    + getResources().getString(R.string.ser_get_team_members)
                    + "?appraiserId=" + appraisers.get(appraisalIndex).getValue();
        } catch (Exception e) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        if (loadGoalId) {
            if (!getActivity().isFinishing()) {
                progressDialog = ProgressDialogHelper.show(getActivity());
            }
        }

        ApiRequests.getJsonWithAuth(getActivity(), url, null, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                onTeamMembersLoaded(response);
            }

            @Override
            public void onError(Object error) {
                // The chain stops here, as on a failed group load.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                noItemText.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Last step of the load chain, called by TemplateCallback with the template code found for one
     * member, which is why it is package-private. Whichever way this request ends, it dismisses
     * the shared dialog and shows the employee row and the list area.
     */
    final void loadPerformanceSummary(final String employeeCode, String templateCode) {
        if (getActivity() != null) {
            String url = AppController.getWserviceBaseUrl(getActivity())
                    + getResources().getString(R.string.ser_get_performance_summary)

                    + "?employeeCode=" + employeeCode
                    + "&templateCode=" + templateCode;
            ApiRequests.getJsonWithAuth(getActivity(), url, null, new ResultListener() {
                @Override
                public void onSuccess(Object response) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    JSONObject summary = (JSONObject) response;
                    try {
                        if (getActivity() != null) {
                            // AverageEmployeeGoalScore is read as an int and used twice: a score
                            // of 75 shows as "75%" and sets the progress bar to 75.
                            goalPercentageText.setText(summary.getInt("AverageEmployeeGoalScore") + "%");
                            // The progress bar is looked up here rather than in bindViews, so
                            // goalProgressBar stays null until the first summary arrives.
                            goalProgressBar = (rootView.findViewById(R.id.progressBarGoal));
                            goalProgressBar.setProgress(summary.getInt("AverageEmployeeGoalScore"));
                            goalTotalText.setText(summary.getString("TotalGoalCount").toString());
                            goalCompletedText.setText(summary.getString("CompletedGoalCount").toString());
                        }
                        // These lines sit outside the activity check but inside the try, so a
                        // missing key skips them; the dialog was already dismissed above.
                        employeeRowLayout.setVisibility(View.VISIBLE);
                        listScrollView.setVisibility(View.VISIBLE);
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
                    employeeRowLayout.setVisibility(View.VISIBLE);
                    listScrollView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Requests one employee's appraisal template for the current period; TemplateCallback gets the
     * response and passes its template code on to loadPerformanceSummary. isSummaryLoad is true
     * only from onCurrentItemChanged, where a swipe starts a new chain that needs its own dialog;
     * the list loads pass false.
     */
    private void loadPerformanceTemplate(String employeeCode
            , boolean isSummaryLoad) {

        if (getActivity() != null) {
            String url = AppController.getWserviceBaseUrl(getActivity())
                    + getResources().getString(R.string.ser_get_performance_template)

                    + "?employeeCode=" + employeeCode + "&checkPeriod=True";

            // The inner if has no braces of its own, so the dialog needs both conditions. A dialog
            // that an earlier step still shows is kept, as that step's chain closes it.
            if (isSummaryLoad)
                if (!getActivity().isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
                    progressDialog = ProgressDialogHelper.show(getActivity());
                }

            // The employee code travels inside the callback, so the summary is fetched for the
            // member this request was made for even if employeeCode changes meanwhile.
            ApiRequests.getJsonWithAuth(getActivity(), url, null, new TemplateCallback(this, employeeCode));

        }
    }

    /**
     * Flattens the Appraisers arrays of every group, in order, into appraisers, shows the label at
     * appraisalIndex and then loads that appraiser's team. For example, one group holding two
     * appraisers and another holding one give three entries at indexes 0 to 2, each named from its
     * own AppraisalGroupName field.
     */
    private void onAppraisalGroupsLoaded(Object result) {
        try {
            // Cleared first so that a second response replaces the entries rather than adding to
            // them.
            appraisers.clear();
            JSONArray groups = (JSONArray) result;
            int groupCount = groups.length();
            for (int i = 0; i < groupCount; i++) {

                JSONObject group = groups.getJSONObject(i);

                JSONArray groupAppraisers = group.getJSONArray("Appraisers");
                int appraiserCount = groupAppraisers.length();
                for (int j = 0; j < appraiserCount; j++) {
                    NamedValue appraiser = new NamedValue();

                    JSONObject appraiserObj = groupAppraisers.getJSONObject(j);
                    appraiser.setValue(appraiserObj.getInt("AppraiserId"));
                    appraiser.update(appraiserObj.getString("AppraiserType"));
                    appraiser.setName(appraiserObj.getString("AppraisalGroupName"));

                    appraisers.add(appraiser);
                }
            }
            // An empty list makes this get throw, which jumps past the team load straight to the
            // handler at the end.
            leaveTypeText.setText(appraisers.get(appraisalIndex).getName().toString());
            if (getActivity() != null) {
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                    // Refresh pattern used at every step: on failure a toast shows and nothing
                    // more is requested; on success the access token is stored encrypted under the
                    // mi-token preference when it differs from the stored one, and then the next
                    // request starts.
                    AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException exception) {
                            if (exception != null) {
                                if (getActivity() != null) new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                                return;
                            } else {
                                if (getActivity() != null) {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), TeamPerformanceFragment.this.getActivity()).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                                    }
                                    loadTeamMembers(true, false);
                                }
                            }
                        }
                    });
                } else {
                    loadTeamMembers(true, false);
                }
            } else {
                // Without an activity no further request is made, so the dialog this chain opened
                // is closed here.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }catch (JSONException e) {
        } catch (IndexOutOfBoundsException e) {
            // No group has an appraiser: the chain ends here, as on a failed load.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            noItemText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds members from the TeamMembers array, shows them in the picker and picks the member
     * whose template to load: with four or more members the third, at index 2, is centred; with
     * one to three, the first; with none, the dialog closes and the name is hidden. For example,
     * six members centre the picker on index 2 and load that member, while two members load index
     * 0.
     */
    private void onTeamMembersLoaded(Object result) {
        try {
            // Cleared first so that the list holds only this response's members.
            members.clear();
            JSONObject response = (JSONObject) result;
            JSONArray empArray = response.getJSONArray("TeamMembers");
            int empCount = empArray.length();

            for (int i = 0; i < empCount; i++) {

                TeamMember teamMember = new TeamMember();
                JSONObject teamMemberObj = empArray.getJSONObject(i);
                teamMember.setEmployeeCode(teamMemberObj.getString("EmployeeCode"));
                teamMember.setDisplayName(teamMemberObj.getString("DisplayName2"));
                teamMember.setImagePath(teamMemberObj.getString("ImagePath"));

                members.add(teamMember);
            }

            // Only the first load after an appraiser change replaces allMembers with members.
            if (shouldReload) {
                allMembers.clear();
                for (int i = 0; i < members.size(); i++) {
                    allMembers.add(members.get(i));
                }
            }
            shouldReload = false;

            // A new adapter is built over the members list on every load and replaces the picker's
            // earlier one.
            adapter = new TeamProfileAdapter(getActivity(), members);
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setReverseLayout(false);

            picker.setAdapter(adapter);
            // Four or more members: the picker is scrolled so the third member sits in the centre.
            if (members.size() >= 4) {
                employeeNameText.setVisibility(View.VISIBLE);
                employeeNameText.setText(members.get(2).getDisplayName());
                picker.scrollToPosition(2);
                picker.setOffscreenItems(3);
                // employeeCode follows the chosen member; the goal-view click sends it to the goal
                // list.
                employeeCode = members.get(2).getEmployeeCode().toString();
                if (getActivity() != null) {
                    if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                        loadPerformanceTemplate(members.get(2).getEmployeeCode(), false);
                    } else {
                        AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException exception) {
                                // The screen may have been left while the token refreshed.
                                if (getActivity() == null) return;
                                if (exception != null) {
                                    new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                } else {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken))
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());

                                    loadPerformanceTemplate(members.get(2).getEmployeeCode(), false);
                                }
                            }
                        });
                    }
                }
            } else if (members.size() <= 3 && members.size() >= 1 && members != null) {
                employeeNameText.setVisibility(View.VISIBLE);
                employeeNameText.setText(members.get(0).getDisplayName());
                employeeCode = members.get(0).getEmployeeCode().toString();
                if (getActivity() != null) {
                    if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                        loadPerformanceTemplate(members.get(0).getEmployeeCode(), false);
                    } else {
                        AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException exception) {
                                if (getActivity() == null) return;
                                if (exception != null) {
                                    new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                } else {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken))
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());

                                    loadPerformanceTemplate(members.get(0).getEmployeeCode(), false);
                                }
                            }
                        });
                    }
                }
            } else {
                // No members: no template request follows, so this branch ends the chain and
                // closes its dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                employeeNameText.setVisibility(View.GONE);
            }
            // Shows the count first, e.g. 4 followed by the localized members-found label.
            searchResultText.setText(members.size() + " " + getResources().getString(R.string.lbl_team_peformance_members_found));

        } catch (JSONException e) {
        }
    }

    /**
     * Rebuilds members from allMembers for a search query, rebinds the picker and chooses a member
     * as onTeamMembersLoaded does, then loads that member's template. Matching is case-insensitive
     * containment on trimmed strings: " an " matches both "Anna" and "Joanne". allMembers itself
     * is never changed here, so clearing the query brings the whole team back.
     */
    private void filterMembers(String queryString) {

        members.clear();

        // Only the exact empty string takes this branch; a query of spaces trims to "" in the loop
        // below, and every name contains "", so it keeps all members too.
        if (queryString.equals("")) {
            for (int i = 0; i < allMembers.size(); i++) {
                members.add(allMembers.get(i));
            }
        } else {
            for (int i = 0; i < allMembers.size(); i++) {
                if (allMembers.get(i).getDisplayName().trim().toLowerCase().contains(queryString.trim().toLowerCase())) {
                    members.add(allMembers.get(i));
                }
            }
        }

        // No match hides the list area entirely.
        if (members.size() == 0) {
            listScrollView.setVisibility(View.GONE);
        } else {
            listScrollView.setVisibility(View.VISIBLE);
        }

        adapter = new TeamProfileAdapter(getActivity(), members);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(false);
        picker.setAdapter(adapter);

        // Chooses the member by the same size rule as onTeamMembersLoaded: index 2 from four
        // members up, index 0 for one to three.
        if (members.size() >= 4) {
            employeeNameText.setVisibility(View.VISIBLE);
            employeeNameText.setText(members.get(2).getDisplayName());
            picker.scrollToPosition(2);
            picker.setOffscreenItems(3);
            employeeCode = members.get(2).getEmployeeCode().toString();
            if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                loadPerformanceTemplate(members.get(2).getEmployeeCode(), false);
            } else {
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException exception) {
                        if (getActivity() == null) return;
                        if (exception != null) {
                            new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        } else {
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken))
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());

                            // The size is checked again after the refresh, because another
                            // keystroke can shrink members while the token is being refreshed.
                            if (members.size() >= 4) {
                                loadPerformanceTemplate(members.get(2).getEmployeeCode(), false);
                            }
                        }
                    }
                });
            }
        } else if (members.size() <= 3 && members.size() >= 1 && members != null) {
            employeeNameText.setVisibility(View.VISIBLE);
            employeeNameText.setText(members.get(0).getDisplayName());
            employeeCode = members.get(0).getEmployeeCode().toString();
            if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                loadPerformanceTemplate(members.get(0).getEmployeeCode(), false);
            } else {
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException exception) {
                        if (getActivity() == null) return;
                        if (exception != null) {
                            new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        } else {
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken))
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());

                            // Same recheck for the first-member branch, so an emptied list skips
                            // the load.
                            if (members.size() <= 3 && members.size() >= 1 && members != null) {
                                loadPerformanceTemplate(members.get(0).getEmployeeCode(), false);
                            }
                        }
                    }
                });
            }
        } else {
            // Empty result: no template is loaded, so any open dialog closes and the name is
            // hidden.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            employeeNameText.setVisibility(View.GONE);
        }
        searchResultText.setText(members.size() + " " + getResources().getString(R.string.lbl_team_peformance_members_found));

    }

    @Override
    public void onScrollStart(TeamProfileAdapter.TeamProfileViewHolder holder, int position) {
    }

    @Override
    public void onScroll(float scrollPosition, int currentIndex, int newIndex, TeamProfileAdapter.TeamProfileViewHolder holder, TeamProfileAdapter.TeamProfileViewHolder newHolder) {
    }

    /**
     * Runs when the picker settles on a new centred item: it updates the name and employeeCode,
     * then starts a new template-and-summary chain for that member with its own dialog.
     */
    @Override
    public void onCurrentItemChanged(TeamProfileAdapter.TeamProfileViewHolder holder, int position) {
        // Name and code update only while the list has members.
        if (members.size() > 0) {
            if (members != null) {
                employeeNameText.setText(members.get(position).getDisplayName());
                employeeCode = members.get(position).getEmployeeCode().toString();
            }
        }
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException exception) {
                    if (getActivity() == null) return;
                    if (exception != null) {
                        new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    } else {
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken))
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());

                        // A search may change the list while the token refreshes, so the member
                        // chosen last is loaded and not the one now at this position.
                        loadPerformanceTemplate(employeeCode, true);
                    }
                }
            });
        } else {
            loadPerformanceTemplate(members.get(position).getEmployeeCode(), true);
        }
    }

    @Override
    public void onScrollEnd(TeamProfileAdapter.TeamProfileViewHolder holder, int position) {
    }

    /**
     * Binds the views and the picker, starts the load chain, and wires the search field, the group
     * buttons and the goal-view click. Until onTeamMembersLoaded replaces it, the picker shows an
     * adapter over the members list, empty at first.
     */
    void bindViews(View rootView) {
        employeeRowLayout = rootView.findViewById(R.id.layoutEmpRow);
        listScrollView = rootView.findViewById(R.id.list_lay);
        noItemText = rootView.findViewById(R.id.no_item_text);
        goalPercentageText = (rootView.findViewById(R.id.txtGoalPercentage));
        goalTotalText = (rootView.findViewById(R.id.goal_total));
        goalCompletedText = (rootView.findViewById(R.id.txtGoalCompleted));
        employeeNameText = (rootView.findViewById(R.id.txtEmpName));
        leaveTypeText = rootView.findViewById(R.id.txtAL_leaveType);
        backButton = rootView.findViewById(R.id.imgBtnTypeBackward);
        forwardButton = rootView.findViewById(R.id.imgBtnTypeForward);
        searchEditText = rootView.findViewById(R.id.edtxtSDsearch);
        searchResultText = rootView.findViewById(R.id.txtSDresult);
        picker = rootView.findViewById(R.id.picker);
        picker.addScrollStateChangeListener(this);
        picker.addOnItemChangedListener(this);
        // Each item change animates for 150 ms, and items away from the centre shrink to as little
        // as 60% of their size.
        picker.setItemTransitionTimeMillis(150);
        picker.setItemTransformer(new com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder().setMinScale(0.6f).build());

        // The first load of the chain starts here, either directly or after a token refresh.
        if (getActivity() != null) {
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException exception) {
                        if (exception != null) {
                            if (getActivity() != null) new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        } else {
                            if (getActivity() != null) {
                                if (!AppController.getPreference(getActivity().getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken))
                                    AppController.saveEncryptedPreference(getActivity().getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                                loadAppraisalGroups();
                            }
                        }
                    }
                });
            } else {
                loadAppraisalGroups();
            }
        }

        adapter = new TeamProfileAdapter(getActivity(), members);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(false);

        picker.setAdapter(adapter);

        goalViewLayout = rootView.findViewById(R.id.layoutGoalView);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only editor action 6 runs the search and hides the keyboard; any other action
                // returns false and is left to the default handling.
                if (actionId == 6) {
                    String searchString = searchEditText.getText().toString();
                    filterMembers(searchString);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }

                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change refilters, so the list follows every keystroke; the editor
                // action above runs the same filter once more.
                String searchString = searchEditText.getText().toString();
                filterMembers(searchString);
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchEditText.length();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back only while not already at index 0. Setting shouldReload makes the
                // next team load refill allMembers, so later searches filter the new group's team.
                if (appraisalIndex != 0) {
                    appraisalIndex--;
                    leaveTypeText.setText(appraisers.get(appraisalIndex).getName().toString());
                    shouldReload = true;
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException exception) {
                                if (getActivity() == null) return;
                                if (exception != null) {
                                    new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                } else {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken))
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());

                                    // loadGoalId is true because no dialog is showing on this
                                    // path, so loadTeamMembers opens one.
                                    loadTeamMembers(true, true);
                                }
                            }
                        });
                    } else {
                        loadTeamMembers(true, true);
                    }

                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last group: with three appraisers the index never passes 2, and
                // with none the check fails, as size minus one is -1.
                if (appraisalIndex < appraisers.size() - 1) {
                    appraisalIndex++;
                    leaveTypeText.setText(appraisers.get(appraisalIndex).getName().toString());
                    shouldReload = true;
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException exception) {
                                if (getActivity() == null) return;
                                if (exception != null) {
                                    new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                } else {
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken))
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                                    loadTeamMembers(true, true);
                                }
                            }
                        });
                    } else {
                        loadTeamMembers(true, true);
                    }
                }
            }
        });
        goalViewLayout.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_team_performance, container, false);
        // appController is read only in the button handlers' identity-server branch, so it is set
        // only when that preference is on.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getActivity().getApplication();
        }
        // rootView is stored before bindViews runs, because loadPerformanceSummary later finds the
        // progress bar through this field.
        bindViews(rootView);
        return rootView;
    }

    /**
     * Opens the goal list for the chosen member with its employee code, the fixed type "app", the
     * current appraiser id and the name now shown, using request code 1.
     */
    @Override
    public void onClick(View view) {
        if (view == goalViewLayout) {
            Intent startIntent = new Intent(getActivity().getApplicationContext(),
                    GoalListActivity.class);
            startIntent.putExtra("empCode", employeeCode);
            startIntent.putExtra("type", "app");
            startIntent.putExtra("appraisalId", appraisers.get(appraisalIndex).getValue());
            startIntent.putExtra("empName", employeeNameText.getText().toString());
            startActivityForResult(startIntent, 1);
        }
    }

}
