/*
 * Fetches one goal's change history from the web service and shows it as a list of styled entries.
 * onCreateView reads the goal from the host activity's intent and wires the views. If the company
 * uses the identity server, it first gets a fresh access token; either way it then calls
 * loadHistory. loadHistory requests a JSON array, and populateHistory turns each record into a
 * StyledTextItem with a relative-time title, an author subtitle and a message built from the
 * change type. The result goes to an adapter that shares the historyEntries list, and the top
 * layout is then shown.
 */
package com.obladex.hcmv2.performance.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.adapter3.GoalHistoryAdapter;
import com.obladex.hcmv2.performance.model.GoalDetail;
import com.obladex.hcmv2.performance.model.StyledTextItem;
import com.obladex.hcmv2.team.custom.CustomItemAnimator;
import com.obladex.hcmv2.utils.CustomToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalHistoryFragment extends Fragment {


    /**
     * Made visible only at the end of a successful populateHistory, so the history area appears
     * only after the data has been parsed.
     */
    private LinearLayout topLayout;
    /**
     * Assigned only when the identity-server preference is "true"; otherwise it stays null.
     */
    private AppController ap;

    private TextView title_text, txtAfeLoading;
    private RecyclerView historyList;
    private GoalHistoryAdapter adapter;
    /**
     * Comes from the activity's "Goal" extra. Its rank becomes the goalId query parameter and its
     * name becomes the title, so it must be set before loadHistory runs.
     */
    private GoalDetail goal;
    /**
     * Holds the entry last tapped in the list; only the adapter's click listener sets it.
     */
    private StyledTextItem selectedEntry;
    private LinearLayoutManager layoutManager;
    /**
     * The same list instance is handed to the adapter's constructor and to updateData, and
     * populateHistory clears and refills it in place.
     */
    private List<StyledTextItem> historyEntries = new ArrayList<>();

    public GoalHistoryFragment() {
    }


    /**
     * Builds the URL as base URL + history path + "?goalId=" + rank, so a goal of rank 17 ends in
     * "?goalId=17". On error the loading text is hidden but no message is shown and the top layout
     * keeps its current visibility.
     */
    private void loadHistory() {
        String url = AppController.getWserviceBaseUrl(getActivity().getApplicationContext()) + getResources().getString(R.string.ser_get_goal_history) + "?goalId=" + goal.getRank();
        ApiRequests.getJsonArray(getActivity(), url, new ResultListener() {
            @Override
            public void onSuccess(Object data) {
                populateHistory(data);
            }

            @Override
            public void onError(Object error) {
                txtAfeLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A JSONException on any record stops the loop and is swallowed. Items added before it stay in
     * historyEntries, but updateData is not called and the top layout is not shown.
     */
    private void populateHistory(Object data) {
        try {
            txtAfeLoading.setVisibility(View.GONE);
            // Clearing first means a repeated call replaces the entries instead of appending
            // duplicates.
            historyEntries.clear();
            JSONArray strings = (JSONArray) data;
            int length = strings.length();
            StyledTextItem item = null;
            for (int i = 0; i < length; i++) {
                item = new StyledTextItem();

                JSONObject goalDetail = strings.getJSONObject(i);
                String name = goalDetail.getString("ChangeByName");
                // With exactly one hyphen, as in "code-name", the subtitle is the part after it.
                // With no hyphen it is the whole string. With two or more hyphens only the text
                // before the first hyphen is used.
                String[] split = name.split("[-]");
                if (split.length == 2) {
                    item.setSubtitle(split[1]);
                } else {
                    item.setSubtitle(split[0]);
                }

                // The pattern has no zone, so the server time is read in the device's default time
                // zone. It stops at the seconds, so a time with or without milliseconds is read.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date dt = null;
                try {
                    dt = sdf.parse(goalDetail.getString("ChangedDate"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date date = new Date();
                // Each gap truncates the same millisecond difference to a different unit, and the
                // chain below uses the first unit that is under its limit. For a change 90 minutes
                // ago: seconds 5400, minutes 90, hours 1, so the title is "1" plus the hour label.
                long gapinSecond = TimeUnit.MILLISECONDS.toSeconds(date.getTime() - dt.getTime());
                long gapinMinute = TimeUnit.MILLISECONDS.toMinutes(date.getTime() - dt.getTime());
                long gapinHour = TimeUnit.MILLISECONDS.toHours(date.getTime() - dt.getTime());
                long gapinDay = TimeUnit.MILLISECONDS.toDays(date.getTime() - dt.getTime());
                String userLocale = AppController.getPreference(getResources().getString(R.string.tag_user_language_code), getActivity());


                // A language code containing "th" adds a fixed Thai prefix before the number. The
                // unit labels come from string resources in both branches.
                if (userLocale.contains("th")) {

                    if (gapinSecond < 60) {
                        item.setTitle("เมื่อ " + gapinSecond + " " + getResources().getString(R.string.lbl_pefor_goal_his_sec));
                    } else if (gapinMinute < 60) {
                        item.setTitle("เมื่อ " + gapinMinute + " " + getResources().getString(R.string.lbl_pefor_goal_his_min));
                    } else if (gapinHour < 24) {
                        item.setTitle("เมื่อ " + gapinHour + " " + getResources().getString(R.string.lbl_pefor_goal_his_hr));
                    } else {
                        item.setTitle("เมื่อ " + gapinDay + " " + getResources().getString(R.string.lbl_pefor_goal_his_day));
                    }

                } else {
                    if (gapinSecond < 60) {
                        item.setTitle(gapinSecond + " " + getResources().getString(R.string.lbl_pefor_goal_his_sec));
                    } else if (gapinMinute < 60) {
                        item.setTitle(gapinMinute + " " + getResources().getString(R.string.lbl_pefor_goal_his_min));
                    } else if (gapinHour < 24) {
                        item.setTitle(gapinHour + " " + getResources().getString(R.string.lbl_pefor_goal_his_hr));
                    } else {
                        item.setTitle(gapinDay + " " + getResources().getString(R.string.lbl_pefor_goal_his_day));
                    }
                }

                // Only "create", "modify" and "acceptance" build a message. Any other change type
                // leaves it empty.
                String attri_name = goalDetail.getString("ChangeType");
                JSONArray array = goalDetail.getJSONArray("GoalChangeAttributes");
                int len = array.length();
                String message = "";
                // A create message is the label followed by the NewValue of every "Goal Name"
                // attribute, then a closing quote.
                if (attri_name.equals("create")) {

                    message = getResources().getString(R.string.lbl_pefor_goal_his_dis_cre_gl);
                    for (int j = 0; j < len; j++) {
                        JSONObject object = array.getJSONObject(j);
                        if (object.getString("FieldName").equals("Goal Name")) {

                            message = message + object.getString("NewValue");
                        }
                    }
                    message = message + "'";

                } else if (attri_name.equals("modify")) {
                    message = "";

                    for (int m = 0; m < len; m++) {
                        JSONObject attri = array.getJSONObject(m);
                        // These codes are skipped. The match is exact for EmployeeCode and
                        // ContributorCode but case-insensitive for importanceid.
                        if (attri.getString("FieldName").equals("EmployeeCode") || attri.getString("FieldName").equals("ContributorCode") || attri.getString("FieldName").toLowerCase().equals("importanceid")) {

                        } else {
                            // Each change is appended as: label, lower-cased field name, 'old',
                            // the "to" label, 'new', then a comma and a space.
                            message = message + getResources().getString(R.string.lbl_pefor_goal_his_dis_cha_gl) + " " + attri.getString("FieldName").toLowerCase() + " '" + attri.getString("OldValue") + "' " +
                                    getResources().getString(R.string.lbl_pefor_goal_his_dis_cha_gl_to) + " '" + attri.getString("NewValue") + "', ";
                        }
                    }
                    // The guard stops deleteCharAt from running on an empty string.
                    if (!message.equals("")) {
                        StringBuilder sb = new StringBuilder(message);
                        // Removes the second-to-last character, which is the trailing comma, so
                        // "…'b', " becomes "…'b' ".
                        sb.deleteCharAt(sb.length() - 2);
                        message = sb.toString();
                    }

                } else if (attri_name.equals("acceptance")) {
                    // In an acceptance record, GoalStatus "C" maps to the accept label and "R" to
                    // the reject label, compared case-insensitively. Any other status leaves only
                    // the remark part of the message.
                    String action = "";
                    String remark = "";
                    for (int m = 0; m < len; m++) {

                        JSONObject attri = array.getJSONObject(m);
                        if (attri.getString("FieldName").equals("GoalStatus")) {
                            action = attri.getString("NewValue");
                        } else if (attri.getString("FieldName").equals("Comment")) {
                            remark = "" + attri.getString("NewValue");
                        }
                    }


                    if (userLocale.contains("th")) {
                        if (action.equalsIgnoreCase("C")) {
                            message = getResources().getString(R.string.lbl_pefor_goal_his_dis_accept);
                        } else if (action.equalsIgnoreCase("R")) {
                            message = getResources().getString(R.string.lbl_pefor_goal_his_dis_reject);
                        }

                        // The Thai form separates the remark with two spaces and has no remarks
                        // label.
                        message = message + "  '" + remark + "'";
                    } else {
                        if (action.equalsIgnoreCase("C")) {
                            message = getResources().getString(R.string.lbl_pefor_goal_his_dis_accept);
                        } else if (action.equalsIgnoreCase("R")) {
                            message = getResources().getString(R.string.lbl_pefor_goal_his_dis_reject);
                        }

                        message = message + " " + getResources().getString(R.string.lbl_pefor_goal_his_dis_remarks) + " '" + remark + "'";
                    }
                }

                // The first pass decodes entities to text. The second parses that text as markup,
                // so escaped tags in the data, such as &lt;b&gt;, end up as styling.
                item.setStyledText(Html.fromHtml(Html.fromHtml(message).toString()));
                historyEntries.add(item);
            }
            // The adapter is set again after updateData so the list rebinds to the refilled data.
            adapter.updateData(historyEntries);
            historyList.setAdapter(adapter);

            topLayout.setVisibility(View.VISIBLE);
        } catch (JSONException ex) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goal_history, container, false);
        // Read before any view is bound, because the title and the request URL both depend on it.
        goal = (GoalDetail) getActivity().getIntent().getSerializableExtra("Goal");

        // The preference string is compared case-insensitively with "true". The same check is
        // repeated below to choose the token path.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            ap = (AppController) getActivity().getApplication();
        }

        title_text = view.findViewById(R.id.title_text);
        txtAfeLoading = view.findViewById(R.id.txtAfeLoading);
        topLayout = view.findViewById(R.id.top_lay);
        title_text.setText(goal.getGoalName());

        historyList = view.findViewById(R.id.recyclerView);

        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            // AppAuth calls execute with a current access token, refreshing it first if needed.
            // getActivity is checked because the fragment may be detached by the time the callback
            // runs. On failure a toast is shown, no request is made, and the loading text stays
            // visible.
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        if (getActivity() != null) new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                    } else {
                        if (getActivity() != null) {
                            // To check if saved token and new token is equal or not.
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken)) {
                                // The encrypted preference is rewritten only when the token has
                                // changed, so later requests read the current one.
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                            }
                            loadHistory();
                        }
                    }
                }
            });
        } else {
            loadHistory();
        }

        // The adapter is created after loadHistory has already started, while populateHistory
        // calls adapter.updateData. So this code needs the response to arrive after onCreateView
        // has returned.
        adapter = new GoalHistoryAdapter(getActivity(), historyEntries);
        layoutManager = new LinearLayoutManager(getActivity());

        // Without reverse layout, the first record of the response is drawn at the top.
        layoutManager.setReverseLayout(false);

        historyList.setItemAnimator(new CustomItemAnimator());
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(adapter);

        // Tapping an entry only records it in selectedEntry; nothing else happens here.
        adapter.setListener(new GoalHistoryAdapter.HistoryListener() {
            @Override
            public void onItemClicked(StyledTextItem item, View view) {
                selectedEntry = item;
            }
        });

        return view;
    }

}
