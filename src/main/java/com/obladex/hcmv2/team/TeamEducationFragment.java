/*
 * Shows a team member's qualifications and skills as two lists of rows built from JSON arrays
 * fetched from the web service. onCreateView reads the employee code, binds the two container
 * layouts, then starts both fetches. It starts them at once, or, when the identity-server
 * preference is "true", only after AppAuth supplies a fresh access token, which is saved to
 * preferences when it differs from the stored one. Each fetch passes its array to a show method
 * that inflates one row per element and appends it to the matching container. The containers must
 * be bound before any response arrives, because the show methods add rows straight into them.
 */
package com.obladex.hcmv2.team;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamEducationFragment extends Fragment{
    private AppController               appController;

    /**
     * Holds the inflated fragment_team_education layout returned from onCreateView.
     */
    View                                rootView;
    LinearLayout qualificationLayout;
    LinearLayout skillLayout;
    /**
     * Stays 0 until onCreateView reads it from the arguments; it is inserted into both request
     * URLs.
     */
    int                                 employeeCode = 0;
    ArrayList<Object> qualificationItems = new ArrayList<>();

    /**
     * Requests the member's qualifications asynchronously and, on success, hands the array to
     * showQualifications; on failure it shows a short "no items" toast.
     */
    void loadTeamQualifications() {
        Calendar    cal         = Calendar.getInstance();
        int         year        = cal.get(Calendar.YEAR);
        String      url;

        // For employee code 1042 the query part becomes "?employeeCode=1042&getViewModel=true",
        // appended to the base URL plus the qualification service path resource.
        url = AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_team_qualification)
                + "?employeeCode=" + employeeCode
                + "&getViewModel=true";

        ApiRequests.getJsonArray(getActivity(), url, new ResultListener() {
            @Override
            public void onSuccess(Object data) {
                // The cast assumes getJsonArray delivers a JSONArray; any other type would throw
                // ClassCastException inside the callback.
                JSONArray jsonArray = (JSONArray) data;

                showQualifications(jsonArray);
            }

            @Override
            public void onError(Object error) {
                // The response can arrive after the fragment has detached, and getResources() then
                // throws IllegalStateException, so the toast is shown only while an activity is
                // present.
                if(getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.lbl_te_qualifications_no_items), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same request pattern as loadTeamQualifications, using the skill service path; a failed
     * request shows no message and adds no rows.
     */
    void loadTeamSkills() {

        Calendar    cal  = Calendar.getInstance();
        int         year = cal.get(Calendar.YEAR);
        String url;

        url = AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_team_skill)
                + "?employeeCode=" + employeeCode
                + "&getViewModel=true";

        ApiRequests.getJsonArray(getActivity(), url, new ResultListener() {
            @Override
            public void onSuccess(Object data) {
                JSONArray jsonArray = (JSONArray) data;

                showSkills(jsonArray);
            }

            @Override
            public void onError(Object error) {
            }
        });
    }

    /**
     * Returns at once when detached. Otherwise, for each element it inflates one
     * include_team_skill row, fills it from SkillCategory, Skill and SkillDescription, and appends
     * it to skillLayout. Rows are only appended, so a second call adds a second set.
     */
    void showSkills(JSONArray jArry) {
        if(getActivity() == null) return;

        try {
            LayoutInflater  inflater     = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            try {
                for (int i = 0; i < jArry.length(); i++) {
                    View                    view;
                    JSONObject jObjSkill   = jArry.getJSONObject(i);
                    TextView txtSkillCat = null, txtSkill = null, txtSkillDes = null;

                    // Passing skillLayout with attachToRoot false gives the row that parent's
                    // layout params without attaching it; addView below does the attaching.
                    view         = inflater.inflate(R.layout.include_team_skill, skillLayout, false);
                    txtSkillCat = view.findViewById(R.id.txt_te_skillCat);
                    txtSkill     = view.findViewById(R.id.txt_te_skill);
                    txtSkillDes = view.findViewById(R.id.txt_te_skillDes);
                    txtSkillCat.setText(jObjSkill.getString("SkillCategory"));
                    txtSkill.setText(jObjSkill.getString("Skill"));
                    txtSkillDes.setText(jObjSkill.getString("SkillDescription"));
                    skillLayout.addView(view);
                }
            } catch (JSONException e) {
                // getString throws on a missing key, which ends the loop; rows already added stay
                // on screen.
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Must run before any show method, since those add rows to the two layouts found here;
     * onCreateView calls it before starting the loads.
     */
    void bindViews(View rootView) {
        qualificationLayout = rootView.findViewById(R.id.layoutTeamQualification);
        skillLayout = rootView.findViewById(R.id.layoutTeamSkill);
    }

    /**
     * Each element must hold QualificationType, EmpQualification, Qualification and
     * AcademicInstitute objects. Every element becomes one include_team_qualification row appended
     * to qualificationLayout, showing type, qualification, institute and from/to year with month
     * name.
     */
    void showQualifications(JSONArray jArry) {
        qualificationItems.clear();

        if(getActivity() == null) return;

        try {
            LayoutInflater  inflater     = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            try {
                for (int i = 0; i < jArry.length(); i++) {
                    JSONObject              jObjTimeline        = null;
                    JSONObject              jObjEmpQualification= null;
                    JSONObject              jObjQualification   = null;
                    JSONObject              jObjInst            = null;
                    JSONObject              jObjQualificationType= null;
                    View        view;
                    TextView txtType = null, txtQualification = null, txtSchool = null;
                    TextView                txtSeparator        = null;
                    TextView                txtFromYear         = null;
                    TextView                txtToYear           = null;
                    String  monthFrom   = "";
                    String  monthTo     = "";
                    int                     iFMonth, iTMonth;

                    jObjTimeline    = jArry.getJSONObject(i);
                    jObjQualificationType = jObjTimeline.getJSONObject("QualificationType");
                    jObjEmpQualification = jObjTimeline.getJSONObject("EmpQualification");
                    jObjQualification = jObjTimeline.getJSONObject("Qualification");
                    jObjInst        = jObjTimeline.getJSONObject("AcademicInstitute");


                    // Months are 1-based, so only values 1 to 12 get a name; 0 or anything out of
                    // range leaves the month string empty.
                    iFMonth = jObjEmpQualification.getInt("FromMonth");
                    iTMonth = jObjEmpQualification.getInt("ToMonth");

                    if(iFMonth > 0 && iFMonth <= 12) {
                        // getMonths() is zero-indexed and uses the default locale, so FromMonth 3
                        // gives index 2, "March" in an English locale.
                        monthFrom = (new DateFormatSymbols().getMonths())[iFMonth-1];
                    }

                    if(iTMonth > 0 && iTMonth <= 12) {
                        monthTo = (new DateFormatSymbols().getMonths())[iTMonth-1];
                    }

                    view         = inflater.inflate(R.layout.include_team_qualification, qualificationLayout, false);
                    txtSeparator= view.findViewById(R.id.lbl_te_separator);
                    txtType     = view.findViewById(R.id.txt_te_qType);
                    txtQualification = view.findViewById(R.id.txt_te_qualification);
                    txtSchool     = view.findViewById(R.id.txt_te_school);
                    txtFromYear = view.findViewById(R.id.txt_te_From);
                    txtToYear   = view.findViewById(R.id.txt_te_to);

                    // Only the first row hides its separator; INVISIBLE keeps the separator's
                    // space so rows stay aligned.
                    if(i == 0) txtSeparator.setVisibility(View.INVISIBLE);

                    txtType.setText(jObjQualificationType.getString("QualificationTypeName"));
                    txtQualification.setText(jObjQualification.getString("QualificationName"));
                    txtSchool.setText(jObjInst.getString("InsName"));
                    // FromYear "2015" with FromMonth 9 shows "2015 September"; with FromMonth 0 it
                    // shows "2015 " followed by an empty month.
                    txtFromYear.setText(jObjEmpQualification.getString("FromYear") + " " + monthFrom);
                    txtToYear.setText(jObjEmpQualification.getString("ToYear") + " " + monthTo);

                    qualificationLayout.addView(view);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Bundle.getInt returns 0 when the "EmployeeCode" key is absent, so the requests would then
     * use employeeCode=0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_education, container, false);
        employeeCode = getArguments().getInt("EmployeeCode");

        // The preference is matched case-insensitively against "true", so "TRUE" also enables the
        // identity-server path.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getActivity().getApplication();
        }

        bindViews(rootView);
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            // performActionWithFreshTokens refreshes the token when needed, then calls execute
            // with either the tokens or an AuthorizationException.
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
                                    // When the refresh fails, an error-style toast is shown (when
                                    // attached) and neither list is loaded.
                                    if (ex != null) {
                                        if (getActivity() == null) return;
                                        new CustomToast(
                                                getActivity(),
                                                getResources().getString(R.string.token_refresh_failed),
                                                "e");
                                        return;
                                    } else {
                                        if (getActivity() != null) {
                                            // The token is written, encrypted, only when it
                                            // differs from the stored value, which avoids a write
                                            // on every view creation.
                                            if (!AppController.getPreference(
                                                            getResources().getString(R.string.tag_mi_token), getActivity())
                                                    .equals(accessToken)) {
                                                AppController.saveEncryptedPreference(
                                                        getResources().getString(R.string.tag_mi_token),
                                                        accessToken,
                                                        getActivity().getApplicationContext());
                                            }
                                            // Both loads start from inside the callback, after the
                                            // token check, and only while the fragment still has
                                            // an activity.
                                            loadTeamQualifications();
                                            loadTeamSkills();
                                        }
                                    }
                                }
                            });
        } else {
            // Without the identity server, both loads start immediately, before the view is
            // returned.
            loadTeamQualifications();
            loadTeamSkills();
        }
        return rootView;
    }
}
