/*
 * Shows one team member's life-event timeline for one calendar year, with buttons to step the year
 * back and forward. onCreateView reads EmployeeCode from the arguments and binds the views.
 * bindViews starts at the current year and changeYear moves it by one, and both load through the
 * same path. When the company preference enables the identity server, each load first waits for
 * AuthState to supply fresh tokens and saves a changed access token. Otherwise loadTimeline runs
 * at once, and each reply refills the shared lifeEvents list and replaces the list adapter.
 */
package com.obladex.hcmv2.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.TimelineAdapter;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.TimelineEntry;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamTimelineFragment extends Fragment implements View.OnClickListener {
    View rootView;
    /**
     * getInt yields 0 when the arguments lack EmployeeCode, and that 0 is then sent as
     * employeeCode=0.
     */
    int employeeCode=0;
    /**
     * The year on screen; loadTimeline also compares against it to drop stale replies.
     */
    int year;
    TextView yearText;

    ListView timelineList;

    ImageButton yearForwardButton, yearBackButton;

    /**
     * Reused for every load and handed to each new adapter, so it is cleared rather than replaced.
     */
    ArrayList<TimelineEntry> lifeEvents = new ArrayList<>();

    private AppController app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_timeline, container, false);
        // Throws if the fragment was created without an arguments bundle.
        employeeCode = this.getArguments().getInt("EmployeeCode");
        bindViews(rootView);
        return rootView;
    }

    void bindViews(View view) {
        timelineList = (ListView) view.findViewById(R.id.listViewTimeline);

        yearText = (TextView) view.findViewById(R.id.txtTeAttYear);
        yearBackButton = (ImageButton) view.findViewById(R.id.imgBtnYearBackward);
        yearForwardButton = (ImageButton) view.findViewById(R.id.imgBtnYearForward);

        // Taken from the device calendar in its default time zone.
        year = Calendar.getInstance().get(Calendar.YEAR);
        yearText.setText("" + year);

        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            app = (AppController) getActivity().getApplication();
        }

        // With the identity server enabled, the token is refreshed before loading
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    // On a refresh error a toast is shown and nothing loads, so the list keeps its
                    // earlier rows.
                    if(ex!=null) {
                        if(getActivity()!=null) new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }

                    // The callback can run after the fragment detaches; a null activity skips both
                    // the save and the load, since getResources() would throw then.
                    if(getActivity()!=null) {
                        // Only a changed token is written, so an unchanged one skips the encrypted
                        // save.
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken))
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());

                            // Runs whether or not the token changed; the braceless if above covers
                            // only the save.
                            loadTimeline();
                    }
                }
            });
        }else{
            loadTimeline();
        }


        yearBackButton.setOnClickListener(this);
        yearForwardButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any view other than the two year buttons returns without a reload.
        String command = "";

        if (view == yearBackButton) {
            command = "-";
        } else if (view == yearForwardButton) {
           command = "+";
        } else return;

        changeYear(command);
    }

    /**
     * Any command other than "-" or "+" leaves year unchanged but still reloads. With "-" the
     * shown year drops by one before the request, and loadTimeline captures that new value.
     */
    void changeYear(String command) {
        if (command.equals("-")) {
            year--;
            yearText.setText("" + year);
        } else if (command.equals("+")) {
            year++;
            yearText.setText("" + year);
        }

        // With the identity server enabled, the token is refreshed before loading
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        if (getActivity() != null) new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }
                    // Same guard as in bindViews: a detached fragment neither saves nor loads.
                    if (getActivity() == null) return;

                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken))
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());

                    loadTimeline();
                }
            });
        } else {
            loadTimeline();
        }
    }


    /**
     * Only the reply for the year still shown is used, and it clears the list before filling it,
     * so entries of another year, or of an earlier reply, stay out of the result. For employee 42
     * the URL ends in "?employeeCode=42&tabName=timeline&year=" followed by the shown
     * year.
     */
    void loadTimeline() {
        // If the user steps away and back to the same year, both replies match and both are
        // applied; because each clears the list first, the later reply's rows are what remain.
        final int requestedYear = year;
        // The year is appended as a plain decimal integer.
        String api = AppController.getWserviceBaseUrl(getActivity())+getResources().getString(R.string.ser_get_team_profile) + "?employeeCode=" + employeeCode + "&tabName=timeline&year=" + year;

        ApiRequests.getJsonArray(getActivity(), api, new ResultListener() {
            @Override
            public void onSuccess(Object obj) {
                if (requestedYear != year) return;
                try {
                    lifeEvents.clear();
                    JSONArray array = (JSONArray) obj;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject anObject = array.getJSONObject(i);
                        // getString throws JSONException on a missing field; entries parsed before
                        // it stay in lifeEvents and no new adapter is set.
                        TimelineEntry item = new TimelineEntry(anObject.getString("LifeEventDescription"), anObject.getString("LifeEventStartDate"));
                        lifeEvents.add(item);
                    }

                    // An empty result sets an empty adapter, so no rows of the previous year stay.
                    if (getActivity() != null) {
                        // A new adapter is built on the same list each time, rather than notifying
                        // the old one.
                        TimelineAdapter adapter = new TimelineAdapter(getActivity(), lifeEvents);
                        timelineList.setAdapter(adapter);
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onError(Object obj) {

            }
        });
    }
}
