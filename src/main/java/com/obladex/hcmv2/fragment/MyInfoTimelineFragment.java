/*
 * Shows an employee's timeline as a horizontal strip of years over a vertical list of life events
 * for one year. onCreateView hands the shared years and lifeEvents lists to their adapters. When
 * the identity-server preference is "true", it first refreshes tokens; then it calls loadYears.
 * loadYears fills and sorts the years and, if any exist, loads the events of the first one through
 * loadLifeEvents. Tapping a year marks it and reloads events for that year through the same
 * refresh-then-load path, while loadingText and noItemText report progress, empty results and
 * errors.
 */
package com.obladex.hcmv2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.adapter4.MonthAdapter;
import com.obladex.hcmv2.adapter4.TimeLineAdapter;
import com.obladex.hcmv2.model2.LifeEvent;
import com.obladex.hcmv2.model2.SortableName;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoTimelineFragment extends Fragment implements View.OnClickListener {

    private LinearLayoutManager yearLayoutManager, lifeEventLayoutManager;
    private RecyclerView yearRecycler, lifeEventRecycler;
    private MonthAdapter yearAdapter;
    private TimeLineAdapter lifeEventAdapter;

    private TextView loadingText, noItemText;

    /**
     * Assigned only in onCreateView when the identity-server preference is "true"; each use below
     * sits behind that same check, so it may stay null otherwise.
     */
    private AppController appController;

    /**
     * These list instances are passed to the adapters in onCreateView and are cleared and refilled
     * in place by the load callbacks, so adapters and callbacks work on the same lists.
     */
    private List<LifeEvent> lifeEvents = new ArrayList<>();
    private List<SortableName> years = new ArrayList<>();

    /**
     * Requests the timeline endpoint for one year with an empty filter, using the employee code
     * stored in preferences. An entry missing any of the three keys throws JSONException and is
     * skipped, so lifeEvents can end up shorter than the response array.
     */
    private void loadLifeEvents(String year) {
        String url = AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_profile_timelime_info)
                + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), getActivity())
                + "&year=" + year+"&filter=";
        ApiRequests.getJsonArray(getActivity(), url, new ResultListener() {
            @Override
            public void onSuccess(Object body) {
                // Cleared first so events from a previously selected year do not remain when this
                // year's list is shown.
                lifeEvents.clear();
                JSONArray array = (JSONArray) body;
                for (int i = 0, s = array.length(); i < s; i++) {
                    try {
                        JSONObject lifeObj = array.getJSONObject(i);
                        String lifeEventDescription = lifeObj.getString("LifeEventDescription");
                        String date = lifeObj.getString("LifeEventStartDate");
                        String lifeEventHeader = lifeObj.getString("LifeEventHeader");

                        LifeEvent lifeEvent = new LifeEvent();
                        lifeEvent.setStartDate(date);
                        lifeEvent.setDescription(lifeEventDescription);
                        lifeEvent.setDescriptionHeader(lifeEventHeader);

                        lifeEvents.add(lifeEvent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                lifeEventAdapter.updateItems(lifeEvents);
                lifeEventRecycler.setAdapter(lifeEventAdapter);

                // Decided by the raw array length, not by lifeEvents: a response of 3 entries that
                // all fail to parse still hides noItemText and shows an empty list.
                if (array.length() == 0) {
                    noItemText.setVisibility(View.VISIBLE);
                } else {
                    noItemText.setVisibility(View.GONE);
                }
                loadingText.setVisibility(View.GONE);
            }

            @Override
            public void onError(Object message) {
                // On failure the list keeps whatever it held before; only the text views change.
                noItemText.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses the same endpoint as loadLifeEvents but without the year and filter parameters, and
     * reads each entry as a Year name with its ItemCount, which is stored as the priority.
     */
    private void loadYears() {
        String url = AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_profile_timelime_info)
                + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), getActivity());
        ApiRequests.getJsonArray(getActivity(), url, new ResultListener() {
            @Override
            public void onSuccess(Object body) {
                years.clear();
                JSONArray array = (JSONArray) body;
                // With 5 entries the loop reads indices 0 to 3, giving at most 4 years; with 0
                // entries end - 1 is -1 and the loop does not run.
                int end = array.length();
                // The last entry of the response is not read as a year
                for (int i = 0; i < end - 1; i++) {
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String year = jsonObject.getString("Year");
                        int itemCount = jsonObject.getInt("ItemCount");
                        SortableName sortableName = new SortableName();
                        sortableName.setName(year);
                        sortableName.setPriority(itemCount);
                        years.add(sortableName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reverses SortableName's natural ordering, and years.get(0) below takes the first
                // element after this sort as the year loaded by default.
                Collections.sort(years, Collections.<SortableName>reverseOrder());
                yearAdapter.updateItems(years);

                // Returning here keeps years.get(0) from being called on an empty list.
                if (years.isEmpty()) {
                    noItemText.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.GONE);
                    return;
                }

                // If the fragment is no longer attached when the response arrives, no events are
                // loaded and loadingText stays visible.
                if (getActivity() != null) {

                    String isIdentityServerEnabled = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext());
                    if (isIdentityServerEnabled.equalsIgnoreCase("true")) {
                        // Refreshes tokens before loading events; if the refresh fails, only a
                        // toast is shown, loadLifeEvents is not called and loadingText stays
                        // visible.
                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                                } else {
                                    // The stored token is rewritten only when the fresh access
                                    // token differs from it.
                                    if (!(AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken))) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                                    }
                                    loadLifeEvents(years.get(0).getName());
                                }
                            }
                        });
                    } else {
                        loadLifeEvents(years.get(0).getName());
                    }
                }
            }

            @Override
            public void onError(Object message) {
                noItemText.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_info_time_line, container, false);

        // Read once here and compared without regard to case, so "TRUE" also enables the
        // token-refresh path; the click handler reads it again on each tap.
        String isIdentityServerEnabled = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext());
        if (isIdentityServerEnabled.equalsIgnoreCase("true"))
            appController = (AppController) getActivity().getApplication();

        // Years scroll sideways; the events list uses the default vertical orientation.
        yearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        yearRecycler = (RecyclerView) view.findViewById(R.id.recyclerViewYear);
        yearRecycler.setLayoutManager(yearLayoutManager);
        yearRecycler.setHasFixedSize(true);
        // Both adapters must exist before loadYears runs, because its callbacks call updateItems
        // on them.
        yearAdapter = new MonthAdapter(getActivity(), years);
        yearRecycler.setAdapter(yearAdapter);

        lifeEventRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        lifeEventLayoutManager = new LinearLayoutManager(getActivity());
        // Keeps events in list order from top to bottom.
        lifeEventLayoutManager.setReverseLayout(false);
        lifeEventRecycler.setLayoutManager(lifeEventLayoutManager);
        lifeEventAdapter = new TimeLineAdapter(getActivity(), lifeEvents);
        lifeEventRecycler.setAdapter(lifeEventAdapter);

        // Assigned before any request starts below, since both callbacks change the visibility of
        // these views.
        loadingText = (TextView) view.findViewById(R.id.txtAfeLoading);
        noItemText = (TextView) view.findViewById(R.id.no_item_text);

        // Same refresh-then-load sequence as in loadYears: store the fresh token if it changed,
        // then fetch the years.
        if (isIdentityServerEnabled.equalsIgnoreCase("true")) {
            appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                    } else {
                        if (!(AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken))) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());

                        }
                        loadYears();
                    }
                }
            });
        } else {
            loadYears();
        }

        yearAdapter.setOnMonthClickListener(new MonthAdapter.OnMonthClickListener() {
            @Override
            public void onMonthClick(SortableName year, int position) {
                // Show the selection marker only on the clicked year
                for (int index = 0; index < yearRecycler.getChildCount(); index++) {
                    // Each attached year item view is expected to hold a txtMonthSelect view; the
                    // loop only visits children currently attached to the strip.
                    TextView selectedMonth = (TextView) yearRecycler.getChildAt(index).findViewById(R.id.txtMonthSelect);
                    if (index == position)
                        selectedMonth.setVisibility(View.VISIBLE);
                    else
                        selectedMonth.setVisibility(View.GONE);
                }

                // Guards the preference read and token refresh, both of which need the activity; a
                // tap while detached only updates the markers.
                if (getActivity() != null) {

                    String isIdentityServerEnabled = AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext());
                    if (isIdentityServerEnabled.equalsIgnoreCase("true")) {
                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                                } else {
                                    if (!(AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken))) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());

                                    }
                                    // Loads events for the tapped year's name rather than the
                                    // default first year chosen in loadYears.
                                    loadLifeEvents(year.getName());
                                }
                            }
                        });
                    } else {
                        loadLifeEvents(year.getName());
                    }
                }
            }
        });

        return view;
    }

}
