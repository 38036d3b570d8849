/*
 * Shows a team member's personal profile: designation, organisation path, appointment date, age,
 * length of service and a horizontal list of direct reports. onCreateView reads the employee code
 * and calls bindViews, which wires the views and sets up a RecyclerView backed by the shared
 * directReports list. It then loads the profile, either directly or after an AppAuth token
 * refresh. showPersonalDetails fills the text views and passes the DirectReporting array to
 * showDirectReports, which refills directReports and hands it to the adapter.
 */
package com.obladex.hcmv2.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.ReportPersonAdapter;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.ContactItem;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamPersonalFragment extends Fragment{
    private AppController            appController;
    private RecyclerView             directReportsRecycler;
    private LinearLayoutManager      layoutManager;
    private ReportPersonAdapter      adapter;
    /**
     * Passed to the adapter at construction and refilled in place by showDirectReports, which then
     * also calls setItems.
     */
    private ArrayList<ContactItem>   directReports = new ArrayList<ContactItem>();

    View                  rootView;
    TextView              designationText;
    TextView              companyText;
    TextView              appointmentDateText;
    TextView              ageText;
    TextView              serviceText;
    TextView              directReportCountText;
    TextView              noDirectReportsLabel;
    LinearLayout directReportLayout;
    /**
     * Set from the "EmployeeCode" argument before bindViews starts the load; 0 when the argument
     * is absent.
     */
    int                   employeeCode = 0;

    /**
     * Rebuilds directReports from the array, one ContactItem per element built from DisplayName2,
     * ImagePath and Designation with a fixed 0 and "" for the first two arguments. The try sits
     * inside the loop, so an element with a missing key is skipped while the rest are still added.
     * An empty result disables and hides the list.
     */
    void showDirectReports(JSONArray jArry) {
        directReports.clear();
        for(int i = 0; i < jArry.length(); i++) {
            try {
                JSONObject jsonObject = jArry.getJSONObject(i);
                ContactItem item = new ContactItem(0, "", jsonObject.getString("DisplayName2"), jsonObject.getString("ImagePath"), jsonObject.getString("Designation"));
                directReports.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(getActivity() != null) {
            if (directReports.size() > 0) {
                directReportsRecycler.setEnabled(true);
                directReportsRecycler.setVisibility(View.VISIBLE);
                adapter.setItems(directReports);
            } else {
                directReportsRecycler.setEnabled(false);
                directReportsRecycler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Age in whole years: the calendar-year difference, minus one when today's day-of-year is
     * still before the birth day-of-year. Born on day 200, checked on day 150, thirty years later:
     * 30 - 1 = 29.
     */
    String getAge(String dob) {
        Date       date = DateUtils2.parseIsoDate(dob);
        Calendar dOfBirth = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        int        age = 0;

        dOfBirth.setTime(date);
        age = today.get(Calendar.YEAR) - dOfBirth.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < dOfBirth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        // Returned as a decimal string so the caller can join it with the age label text.
        return new Integer(age).toString();
    }

    /**
     * Counts whole years of service the same way as getAge, then picks a label. More than 1 gives
     * "N " plus the plural resource (5 gives "5 " + lbl_te_service_years), exactly 1 uses the
     * singular resource, and 0 or less uses the less-than-one resource. Each branch returns ""
     * when not attached, because reading resources would throw.
     */
    String getServiceDuration(String doApp) {
        Date       date = DateUtils2.parseIsoDate(doApp);
        Calendar cDateApp = Calendar.getInstance();
        Calendar  today = Calendar.getInstance();
        int        age = 0;

        cDateApp.setTime(date);
        age = today.get(Calendar.YEAR) - cDateApp.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < cDateApp.get(Calendar.DAY_OF_YEAR)){
            age--;
        }

        String serviceDuration = "";

        if(age > 1) {
            serviceDuration = isAdded() ? age + " " + getResources().getString(R.string.lbl_te_service_years) : "";
        } else if(age == 1) {
            serviceDuration = isAdded() ? age + " " + getResources().getString(R.string.lbl_te_service_year) : "";
        } else {
            serviceDuration = isAdded() ? getResources().getString(R.string.lbl_te_service_less1) : "";
        }

        return  serviceDuration;
    }

    /**
     * Uses the same profile endpoint and "personal" tab as the living-details screen, with the
     * current year and a literal "" filter; the JSON object goes to showPersonalDetails.
     */
    void loadPersonalProfile() {
        String url;

        Calendar    cal     = Calendar.getInstance();
        int         year    = cal.get(Calendar.YEAR);

        url = AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_team_profile)
                + "?employeeCode="   + employeeCode
                + "&tabName="       + "personal"
                + "&year="          + year
                + "&filter="        + "\"\"" ;

        ApiRequests.getJsonWithAuth(getActivity(), url, null, new ResultListener() {
            @Override
            public void onSuccess(Object data) {

                JSONObject jObj = (JSONObject) data;

                    showPersonalDetails(jObj);

            }

            @Override
            public void onError(Object error) {
            }
        });
    }

    /**
     * Creates the adapter before the load starts, so showDirectReports always has an adapter to
     * update; the load itself begins at the end of this method.
     */
    void bindViews(View rootView) {
        FrameLayout reportsLayout = rootView.findViewById(R.id.layoutTeamReports);
        directReportLayout = rootView.findViewById(R.id.layoutDirectReport);
        designationText  = rootView.findViewById(R.id.txt_te_designation);
        companyText     = rootView.findViewById(R.id.txt_te_company);
        appointmentDateText = rootView.findViewById(R.id.txt_te_date_appointment);
        ageText = rootView.findViewById(R.id.txt_te_age);
        serviceText = rootView.findViewById(R.id.txt_te_service);
        noDirectReportsLabel = rootView.findViewById(R.id.lbl_te_dNoReports);
        directReportCountText = rootView.findViewById(R.id.txt_te_NoDirectReports);

        directReportsRecycler = rootView.findViewById(R.id.recyclerViewItems);
        // The list scrolls horizontally; setHasFixedSize tells the RecyclerView that content
        // changes do not alter its own size.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        directReportsRecycler.setLayoutManager(layoutManager);
        directReportsRecycler.setHasFixedSize(true);
        adapter = new ReportPersonAdapter(getActivity(), directReports);
        directReportsRecycler.setAdapter(adapter);

        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getActivity().getApplication();
        }
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager
                    .getAuthState()
                    .performActionWithFreshTokens(
                            AppController.authService,
                            new AuthState.AuthStateAction() {
                                @Override
                                public void execute(
                                        String accessToken,
                                        String idToken,
                                        AuthorizationException ex) {
                                    // When the token refresh fails, the error toast is shown only
                                    // if the fragment is still added, and the profile is not
                                    // loaded.
                                    if (ex != null) {
                                        if (isAdded()) new CustomToast(
                                                getActivity(),
                                                getResources().getString(R.string.token_refresh_failed),
                                                "e");
                                        return;
                                    } else {
                                        if (getActivity() != null) {
                                            // The new access token is saved encrypted only when it
                                            // differs from the stored one, and the profile load
                                            // follows.
                                            if (!AppController.getPreference(
                                                            getResources().getString(R.string.tag_mi_token), getActivity())
                                                    .equals(accessToken)) {
                                                AppController.saveEncryptedPreference(
                                                        getResources().getString(R.string.tag_mi_token),
                                                        accessToken,
                                                        getActivity().getApplicationContext());
                                            }
                                            loadPersonalProfile();
                                        }
                                    }
                                }
                            });
        } else {
            loadPersonalProfile();
        }
    }

    /**
     * Fills the fields in order; a JSONException from a missing key or a ParseException from date
     * formatting stops the method, leaving later fields unset.
     */
    void showPersonalDetails(JSONObject jObj) {
        try {
            // A JSON null and the literal string "null" both display as "-".
            if(!jObj.isNull("Designation") && !jObj.getString("Designation").equals("null"))
                designationText.setText(jObj.getString("Designation"));
            else
                designationText.setText("-");
            appointmentDateText.setText(DateUtils2.formatDayMonthYear(jObj.getString("DateOfAppointment")));
            // Set only when attached because it reads a string resource. It shows the age, the age
            // label, then the formatted birth date separated by " / ".
            if(isAdded()) ageText.setText(getAge(jObj.getString("DateOfBirth")) + " " + getResources().getString(R.string.lbl_te_age_value) + " / " + DateUtils2.formatDayMonthYear(jObj.getString("DateOfBirth")));
            serviceText.setText(getServiceDuration(jObj.getString("DateOfAppointment")));

            JSONArray organization = jObj.getJSONArray("OrgStructures");
            String company = "";
            // Walks OrgStructures from last to first, joining OrgLevelName values with " / ". The
            // array [A, B, C] gives "C / B / A", and an empty array gives "".
            for (int j = organization.length() - 1; j >= 0; j--) {
                if(j != 0) {
                    company += organization.getJSONObject(j).getString("OrgLevelName") + " / ";
                } else {
                    company += organization.getJSONObject(j).getString("OrgLevelName");
                }
            }
            companyText.setText(company);

            JSONArray jArry = jObj.getJSONArray("DirectReporting");

            // With at least one direct report, the count and labels are shown and the rows built;
            // otherwise the whole direct-report section is hidden.
            if(jArry.length() > 0) {
                directReportsRecycler.setVisibility(View.VISIBLE);
                directReportCountText.setText("" + jArry.length());
                directReportCountText.setVisibility(View.VISIBLE);
                noDirectReportsLabel.setVisibility(View.VISIBLE);
                directReportLayout.setVisibility(View.VISIBLE);
                showDirectReports(jArry);
            } else {
                noDirectReportsLabel.setVisibility(View.GONE);
                directReportCountText.setVisibility(View.GONE);
                directReportsRecycler.setVisibility(View.GONE);
                directReportLayout.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_personal_info, container, false);
        // Read before bindViews, since bindViews immediately starts the request that uses it.
        employeeCode = getArguments().getInt("EmployeeCode");
        bindViews(rootView);
        return rootView;
    }

}
