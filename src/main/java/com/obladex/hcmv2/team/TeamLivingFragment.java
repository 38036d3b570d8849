/*
 * Shows a team member's living details (marital status, number of dependants, NIC, passport and
 * emergency contact) in fixed text views. onCreateView inflates the layout, reads the employee
 * code and calls bindViews. bindViews looks up the views and then starts the profile request,
 * either directly or after AppAuth supplies a fresh token (saved when it changed). The returned
 * JSON object goes to showLivingDetails, which copies its fields into the bound views.
 */
package com.obladex.hcmv2.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import java.util.Calendar;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamLivingFragment extends Fragment{
    private AppController   appController;
    View                    rootView;
    TextView                maritalStatusText;
    TextView                dependantsText;
    TextView                nicText;
    TextView                passportText;
    TextView                emergencyNameText;
    TextView                emergencyMobileText;
    /**
     * Read from the "EmployeeCode" argument in onCreateView before bindViews runs, so the request
     * URL carries the right code.
     */
    int                     employeeCode = 0;

    /**
     * Fetches the "personal" profile tab for the current calendar year and passes the JSON object
     * to showLivingDetails; a failed request leaves the views unchanged.
     */
    void loadLivingProfile() {
        String url;

        Calendar    cal     = Calendar.getInstance();
        int         year    = cal.get(Calendar.YEAR);


        // The query ends with "&filter=" followed by two literal double-quote characters, inserted
        // as-is without URL encoding; the year comes from Calendar.getInstance() at call time.
        url = AppController.getWserviceBaseUrl(getActivity())
                + getResources().getString(R.string.ser_get_team_profile)
                + "?employeeCode="   + employeeCode
                + "&tabName="       + "personal"
                + "&year="          + year
                + "&filter="        + "\"\"" ;

        ApiRequests.getJsonWithAuth(getActivity(), url, null, new ResultListener() {
            @Override
            public void onSuccess(Object data) {
                // The cast assumes getJsonWithAuth delivers a JSONObject; another type would throw
                // ClassCastException in the callback.
                JSONObject jObj = (JSONObject) data;
                showLivingDetails(jObj);
            }

            @Override
            public void onError(Object error) {
            }
        });
    }

    /**
     * Besides finding the views, this starts the network load, so it must run after the layout is
     * inflated and employeeCode is set; onCreateView keeps that order.
     */
    void bindViews(View rootView) {
        maritalStatusText  = (TextView) rootView.findViewById(R.id.txt_te_marital_status);
        dependantsText  = (TextView) rootView.findViewById(R.id.txt_te_no_dependants);
        nicText  = (TextView) rootView.findViewById(R.id.txt_te_nic);
        passportText  = (TextView) rootView.findViewById(R.id.txt_te_passport);
        emergencyNameText  = (TextView) rootView.findViewById(R.id.txt_te_emerName);
        emergencyMobileText  = (TextView) rootView.findViewById(R.id.txt_te_emerMobile);
        TextView emergencyNameText2  = (TextView) rootView.findViewById(R.id.txt_te_emerName2);
        TextView emergencyMobileText2  = (TextView) rootView.findViewById(R.id.txt_te_emerMobile2);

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
                                    // while attached, and the profile is not loaded.
                                    if (ex != null) {
                                        if (getActivity() != null) {
                                            new CustomToast(
                                                    getActivity(),
                                                    getResources().getString(R.string.token_refresh_failed),
                                                    "e");
                                        }
                                        return;
                                    } else {
                                        if (getActivity() != null) {
                                            // The token is saved encrypted only when it differs
                                            // from the value already stored under tag_mi_token.
                                            if (!AppController.getPreference(
                                                            getResources().getString(R.string.tag_mi_token), getActivity())
                                                    .equals(accessToken)) {
                                                AppController.saveEncryptedPreference(
                                                        getResources().getString(R.string.tag_mi_token),
                                                        accessToken,
                                                        getActivity().getApplicationContext());
                                            }
                                            // The load runs only if the fragment still has an
                                            // activity when the callback arrives.
                                            loadLivingProfile();
                                        }
                                    }
                                }
                            });
        } else {
            loadLivingProfile();
        }
    }

    /**
     * Copies the profile fields into the views in order; a missing key throws JSONException, which
     * leaves every later field unset.
     */
    void showLivingDetails(JSONObject jObj) {
        try {
            maritalStatusText.setText(jObj.getString("MaritalStatusName"));
            dependantsText.setText(jObj.getString("NoOfDependants"));
            nicText.setText(jObj.getString("NicNumber"));
            passportText.setText(jObj.getString("PassportNumber"));
            // A contact name of "0" or "n/a" is treated as no value, so the layout's existing text
            // is kept; any other string, including an empty one, is shown.
            if (!(jObj.getString("ContactPersonName").equals("0") || jObj.getString("ContactPersonName").equals("n/a"))) {
                emergencyNameText.setText(jObj.getString("ContactPersonName"));
            }
            // The mobile number uses the same "0" / "n/a" rule as the contact name.
            if (!(jObj.getString("ContactPersonMobileNumber").equals("0") || jObj.getString("ContactPersonMobileNumber").equals("n/a"))) {
                emergencyMobileText.setText(jObj.getString("ContactPersonMobileNumber"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_living, container, false);
        // Bundle.getInt yields 0 when "EmployeeCode" is absent, which then goes into the request
        // URL.
        employeeCode = getArguments().getInt("EmployeeCode");
        bindViews(rootView);
        return rootView;
    }

}
