/*
 * Shows an employee's profile by fetching four sections (personal, identification, ethnic, living)
 * from a web service and writing each JSON field into its own TextView, with "-" wherever a value
 * is missing. onCreateView binds the views and then either gets a fresh OAuth token through
 * AppAuth and stores it before fetching, or fetches at once with whatever token is already stored.
 * Each fetchProfileSection call queues one Volley GET under requestTag. Its headers read the
 * stored token when the request is sent, and onDestroy cancels every request under that tag. The
 * content stays hidden behind the loading text until the living section answers, and calculateAge
 * turns the parsed birth date into the age shown.
 */
package com.obladex.hcmv2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    /**
     * Views on this row and the next two are filled by the "personal" response; the following
     * three rows belong to identification, ethnic and living in that order.
     */
    private TextView initialsView,knownNameView,lastNameView,middleNameView,fullNameView;
    private TextView forenameView,maidenNameView;
    private TextView dateOfBirthView,ageView,maritalStatusView,titleView,genderView,bloodGroupView;
    private TextView nicView,passportNumberView,passportExpiryView,licenceView,expatriateView;
    private TextView religionView,nationalityView,raceView;
    private TextView livingSituationView,incomeView,dependentsView,childrenView;
    /**
     * This view and loadingTextView are swapped only by the "living" response; loadingTextView is
     * also where a failed "living" request writes its error.
     */
    private ScrollView mainContentScrollView;
    private TextView loadingTextView;
    /**
     * Every section request is queued under this one tag, which is this fragment's own, so that
     * onDestroy cancels only its requests.
     */
    String requestTag = "json_obj_req" + System.identityHashCode(this);
    /**
     * Assigned only in onCreateView, and only when the identity-server preference reads "true";
     * otherwise it stays null.
     */
    private AppController appController;

    /**
     * Returns the number of whole years from the given birth date to now, as a decimal string,
     * with the month zero-based as Calendar expects. It subtracts the years and then takes one off
     * when this year's birthday has not come yet. Example: birth month 5, day 20, today month 5,
     * day 10, years 24 apart: same month and 20 > 10, so it returns "23".
     */
    public static String calculateAge(int birth_year, int birth_month,
                                      int birth_day) {
        Calendar today = Calendar.getInstance();
        Calendar c_birthday = Calendar.getInstance();
        // Calendar is lenient by default, so set() accepts out-of-range fields and the reads below
        // return normalized values; for example, day 31 in a 30-day month reads back as day 1 of
        // the next month.
        c_birthday.set(birth_year, birth_month, birth_day);
        int birth_date = c_birthday.get(Calendar.DAY_OF_MONTH);
        int birth_m = c_birthday.get(Calendar.MONTH);
        int birth_y = c_birthday.get(Calendar.YEAR);
        int today_date = today.get(Calendar.DAY_OF_MONTH);
        int today_m = today.get(Calendar.MONTH);
        int today_y = today.get(Calendar.YEAR);
        int age = today_y - birth_y;
        // A birth month later than the current month means the birthday is still ahead this year.
        if (birth_m > today_m) {
            age--;
        } else if (birth_m == today_m) {
            // Only the day decides within the same month. Someone born on day 29 of month 1
            // (February) is still one year younger on day 28 of that month in a non-leap year, and
            // turns the age on day 1 of the next month.
            if (birth_date > today_date)
                age--;
        }

        // Concatenation always yields digits with an optional minus sign, never an empty string.
        return age + "";
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // The stored preference is compared case-insensitively to "true"; the same test below
        // decides whether the sections wait for a token refresh.
        if (AppController.getPreference(getString(R.string.tag_is_identity_server_enable_company),
                getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getActivity().getApplication();

        }

        loadingTextView = (TextView)view.findViewById(R.id.txtLoading);
        mainContentScrollView = (ScrollView)view.findViewById(R.id.main_content_lay);
        initialsView = (TextView) view.findViewById(R.id.txt_initials);
        knownNameView = (TextView)view.findViewById(R.id.txt_known_name);
        lastNameView = (TextView)view.findViewById(R.id.txt_last_name);
        middleNameView = (TextView)view.findViewById(R.id.txt_middle_name);
        fullNameView = (TextView)view.findViewById(R.id.txt_fullname);

        forenameView = (TextView)view.findViewById(R.id.txt_forename);
        maidenNameView = (TextView)view.findViewById(R.id.txt_maidenname);

        dateOfBirthView = (TextView)view.findViewById(R.id.txt_date_of_birth);
        ageView = (TextView)view.findViewById(R.id.txt_age);
        maritalStatusView = (TextView)view.findViewById(R.id.txt_marital_status);
        titleView = (TextView)view.findViewById(R.id.txt_title);
        genderView = (TextView)view.findViewById(R.id.txt_gender);
        bloodGroupView = (TextView)view.findViewById(R.id.txt_blood_group);

        nicView = (TextView)view.findViewById(R.id.txt_nic);
        passportNumberView = (TextView)view.findViewById(R.id.txt_pass_num);
        passportExpiryView = (TextView)view.findViewById(R.id.txt_pass_ex_date);
        licenceView = (TextView)view.findViewById(R.id.txt_licen);
        expatriateView = (TextView)view.findViewById(R.id.txt_expatriate);

        religionView = (TextView)view.findViewById(R.id.txt_religion);
        nationalityView = (TextView)view.findViewById(R.id.txt_nationality);
        raceView = (TextView)view.findViewById(R.id.txt_Race);

        livingSituationView = (TextView)view.findViewById(R.id.txt_living_situation);
        incomeView = (TextView)view.findViewById(R.id.txt_income);
        dependentsView = (TextView)view.findViewById(R.id.txt_dependent);
        childrenView = (TextView)view.findViewById(R.id.txt_children);

        if (AppController.getPreference(getString(R.string.tag_is_identity_server_enable_company), getActivity().getApplicationContext()).equalsIgnoreCase("true")) {

            // AppAuth refreshes the access token if it needs to and then calls execute with either
            // the token or an exception, possibly after onCreateView has returned. In this branch
            // the sections are requested only from inside that callback, so the loading text shows
            // until then.
            AppController.identityManager.getAuthState().performActionWithFreshTokens(
                    AppController.authService,
                    new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            // On a refresh failure no section is fetched, so the loading text
                            // stays. The toast and getString run only while the fragment is still
                            // attached, because getActivity needs an attached fragment.
                            if (ex != null) {
                                if (isAdded()) new CustomToast(getActivity(), getString(R.string.token_refresh_failed), "e");
                            } else if (isAdded()) {
                                // new token comes through
                                if ( ! AppController.getPreference(getString(R.string.tag_mi_token),
                                        getActivity()).equals(accessToken)) {
                                    // The token must be saved before the fetches below, because
                                    // getHeaders reads it from the preference and not from
                                    // accessToken; it is rewritten only when it differs from the
                                    // stored value.
                                    AppController.saveEncryptedPreference(getString(R.string.tag_mi_token),
                                            accessToken, getActivity().getApplicationContext());
                                }
                                fetchProfileSection("personal");
                                fetchProfileSection("identification");
                                fetchProfileSection("ethnic");
                                fetchProfileSection("living");
                            }
                        }
                    }
            );
        } else {
            // Without the identity server, the section requests carry whatever token is already
            // stored, unrefreshed.
            fetchProfileSection("personal");
            fetchProfileSection("identification");
            fetchProfileSection("ethnic");
            fetchProfileSection("living");
        }



        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Section requests still queued or in flight are dropped, so no header or reply reaches
        // the fragment after it has left its activity.
        AppController.getInstance().getRequestQueue().cancelAll(requestTag);
    }

    /**
     * Queues one GET for the named section. Its listener fills only that section's views, so the
     * four calls are independent and may complete in any order. The section string picks both the
     * server's "section" parameter and the branch that parses the reply.
     */
    void fetchProfileSection(final String section){
        String REQUEST_URL;
        // Example for "living": base URL + service path + "?employeeCode=<stored
        // code>&section=living&legislativeFieldsAdded=true"; the values are inserted as they are.
        REQUEST_URL = AppController.getWserviceBaseUrl(getActivity()) + getString(R.string.ser_get_profile_info)+"?employeeCode="+ AppController.getPreference(getString(R.string.tag_employee_code),
                getActivity())+"&section="+section+"&legislativeFieldsAdded=true" ;

        // A GET with a null JSON body; Volley delivers both listeners on the main thread, which is
        // why they can set view text directly.
        Request<JSONObject> jsonObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                REQUEST_URL,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // In every branch all keys are read before any view is touched, so a
                        // missing key throws JSONException and that whole section keeps its layout
                        // text.
                        try {
                            // The name is matched ignoring case; a section name matching none of
                            // the four branches updates nothing.
                            if (section.equalsIgnoreCase("personal")) {
                                //personal
                                String firstName = response.getString("FirstName");
                                // Only the surname is trimmed, so a whitespace-only surname
                                // becomes "" and shows "-", while the other fields keep their
                                // spaces.
                                String lastName = response.getString("Surname").trim();
                                String initials = response.getString("Initials");
                                String middleName = response.getString("MiddleName");
                                String fullName = response.getString("FullName");

                                String forename = response.getString("Forename");
                                String maidenName = response.getString("MaidenName");


                                String maritalStatus = response.getString("MaritalStatus");
                                String gender = response.getString("GenderName");
                                String title = response.getString("Title");
                                String bloodGroup = response.getString("BloodGroup");

                                // Stays "" when formatting throws, which the check below turns
                                // into "-".
                                String dob = "";

                                // The pattern has no zone or fraction part; DateFormat.parse may
                                // stop before the end of the text, so trailing characters after
                                // the seconds are ignored.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                Calendar calendar = Calendar.getInstance();
                                try {
                                    dob = DateUtils2.formatMonthFirstDate(response.getString("DateOfBirth"));
                                    // A ParseException from either call leaves the calendar at the
                                    // current time, so calculateAge receives today and returns
                                    // "0". A missing DateOfBirth key throws JSONException instead,
                                    // which this catch does not handle.
                                    calendar.setTime(sdf.parse(response.getString("DateOfBirth")));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                String age = ProfileFragment.calculateAge(calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH));

                                // getString turns a JSON null into the text "null", so that text,
                                // in any case, or an empty string shows "-"; every field below
                                // follows the same rule.
                                if (!initials.equalsIgnoreCase("null") && !initials.equalsIgnoreCase("")) {
                                    initialsView.setText(initials);
                                } else {
                                    initialsView.setText("-");
                                }

                                if (!firstName.equalsIgnoreCase("null") && !firstName.equalsIgnoreCase("")) {
                                    knownNameView.setText(firstName);
                                } else {
                                    knownNameView.setText("-");
                                }

                                if (!lastName.equalsIgnoreCase("null") && !lastName.equalsIgnoreCase("")) {
                                    lastNameView.setText(lastName);
                                } else {
                                    lastNameView.setText("-");
                                }

                                if (!middleName.equalsIgnoreCase("null") && !middleName.equalsIgnoreCase("")) {
                                    middleNameView.setText(middleName);
                                } else {
                                    middleNameView.setText("-");
                                }
                                if (!fullName.equalsIgnoreCase("null") && !fullName.equalsIgnoreCase("")) {
                                    fullNameView.setText(fullName);
                                } else {
                                    fullNameView.setText("-");
                                }
                                if (!forename.equalsIgnoreCase("null") && !forename.equalsIgnoreCase("")) {
                                    forenameView.setText(forename);
                                } else {
                                    forenameView.setText("-");
                                }

                                if (!maidenName.equalsIgnoreCase("null") && !maidenName.equalsIgnoreCase("")) {
                                    maidenNameView.setText(maidenName);
                                } else {
                                    maidenNameView.setText("-");
                                }

                                if (!dob.equalsIgnoreCase("null") && !dob.equalsIgnoreCase("")) {
                                    dateOfBirthView.setText(dob);
                                } else {
                                    dateOfBirthView.setText("-");
                                }

                                if (!age.equalsIgnoreCase("null") && !age.equalsIgnoreCase("")) {
                                    ageView.setText(age);
                                } else {
                                    ageView.setText("-");
                                }

                                if (!maritalStatus.equalsIgnoreCase("null") && !maritalStatus.equalsIgnoreCase("")) {
                                    maritalStatusView.setText(maritalStatus);
                                } else {
                                    maritalStatusView.setText("-");
                                }

                                if (!title.equalsIgnoreCase("null") && !title.equalsIgnoreCase("")) {
                                    titleView.setText(title);
                                } else {
                                    titleView.setText("-");
                                }

                                if (!gender.equalsIgnoreCase("null") && !gender.equalsIgnoreCase("")) {
                                    genderView.setText(gender);
                                } else {
                                    genderView.setText("-");
                                }

                                if (!bloodGroup.equalsIgnoreCase("null") && !bloodGroup.equalsIgnoreCase("")) {
                                    bloodGroupView.setText(bloodGroup);
                                } else {
                                    bloodGroupView.setText("-");
                                }

                            } else if (section.equalsIgnoreCase("identification")) {
                                //identification
                                String nic = response.getString("NicNumber");
                                String passport = response.getString("PassportNumber");
                                String passExpiry = "";
                                try {
                                    // As with the birth date, a ParseException leaves passExpiry
                                    // as "", which shows "-".
                                    passExpiry = DateUtils2.formatMonthFirstDate(response.getString("PassportExpiryDate"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                String license = response.getString("DriverLicenseNumber");
                                // A missing or non-boolean Expatriate throws JSONException before
                                // any identification view is set.
                                boolean expatriate = response.getBoolean("Expatriate");

                                if (!nic.equalsIgnoreCase("null") && !nic.equalsIgnoreCase("")) {
                                    nicView.setText(nic);
                                } else {
                                    nicView.setText("-");
                                }

                                if (!passport.equalsIgnoreCase("null") && !passport.equalsIgnoreCase("")) {
                                    passportNumberView.setText(passport);
                                } else {
                                    passportNumberView.setText("-");
                                }

                                // Besides "null" and empty, a formatted expiry equal to the
                                // literal checked here also shows "-", so this test works only
                                // while DateUtils2 formats dates in that same layout.
                                if (!passExpiry.equalsIgnoreCase("null") && !passExpiry.equalsIgnoreCase("") && !passExpiry.equalsIgnoreCase("01/01/1901")) {
                                    passportExpiryView.setText(passExpiry);
                                } else {
                                    passportExpiryView.setText("-");
                                }

                                if (!license.equalsIgnoreCase("null") && !license.equalsIgnoreCase("")) {
                                    licenceView.setText(license);
                                } else {
                                    licenceView.setText("-");
                                }

                                // The text comes from string resources, so this view never shows
                                // "-".
                                if (expatriate) {
                                    expatriateView.setText(getString(R.string.my_profile_yes));
                                } else {
                                    expatriateView.setText(getString(R.string.my_profile_no));
                                }

                            } else if (section.equalsIgnoreCase("ethnic")) {
                                //Ethnic
                                String religion = response.getString("ReligionName");
                                String nationality = response.getString("NationalityName");
                                String race = response.getString("RaceName");

                                if (!religion.equalsIgnoreCase("null") && !religion.equalsIgnoreCase("")) {
                                    religionView.setText(religion);
                                } else {
                                    religionView.setText("-");
                                }

                                if (!nationality.equalsIgnoreCase("null") && !nationality.equalsIgnoreCase("")) {
                                    nationalityView.setText(nationality);
                                } else {
                                    nationalityView.setText("-");
                                }

                                if (!race.equalsIgnoreCase("null") && !race.equalsIgnoreCase("")) {
                                    raceView.setText(race);
                                } else {
                                    raceView.setText("-");
                                }

                            } else if (section.equalsIgnoreCase("living")) {
                                //living situation
                                String livingSituation = response.getString("Living");
                                // getString also returns numeric JSON values as text, so counts
                                // and income appear exactly as the server wrote them.
                                String income = response.getString("Income");
                                String dependants = response.getString("NoOfDependants");
                                String children = response.getString("NoOfChildren");

                                if (!livingSituation.equalsIgnoreCase("null") && !livingSituation.equalsIgnoreCase("")) {
                                    livingSituationView.setText(livingSituation);
                                } else {
                                    livingSituationView.setText("-");
                                }

                                if (!income.equalsIgnoreCase("null") && !income.equalsIgnoreCase("")) {
                                    incomeView.setText(income);
                                } else {
                                    incomeView.setText("-");
                                }

                                if (!dependants.equalsIgnoreCase("null") && !dependants.equalsIgnoreCase("")) {
                                    dependentsView.setText(dependants);
                                } else {
                                    dependentsView.setText("-");
                                }

                                if (!children.equalsIgnoreCase("null") && !children.equalsIgnoreCase("")) {
                                    childrenView.setText(children);
                                } else {
                                    childrenView.setText("-");
                                }
                                // Only the "living" response reveals the content. The four section
                                // requests run in parallel and can finish in any order. If its
                                // JSON lacks a key, the loading text stays and the scroll view
                                // stays hidden even when the other sections have loaded; if the
                                // request fails, the loading text shows the error instead.
                                loadingTextView.setVisibility(View.GONE);
                                mainContentScrollView.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // A parse failure is only logged: no toast appears, and for the
                            // "living" section the loading text stays.
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no HTTP reply arrived, as on a timeout or
                        // with no connection.
                        NetworkResponse apiResp = error.networkResponse;

                        if (apiResp != null && apiResp.data != null) {

                            // A 400 whose body is JSON with Success false shows its message.
                            if (apiResp.statusCode == 400) {

                                // Bad Request Error code 400
                                String responseBody = null;
                                try {
                                    // The body is decoded with the platform default charset.
                                    responseBody = new String(apiResp.data);
                                    JSONObject data = new JSONObject(responseBody);
                                    // A body that is not JSON or lacks Success throws here and is
                                    // only logged. Because the status is 400, the generic branch
                                    // below is also skipped, so nothing is shown; a 400 with
                                    // Success true shows nothing either.
                                    boolean output = data.getBoolean("Success");
                                    if (!output) {
                                        String msg = data.getString("Message");
                                        CustomToast toast = new CustomToast(getActivity(), msg, "E");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        // Any other status, a missing body or a timeout shows the server error,
                        // and a failed "living" section shows it in place of the loading text.
                        if (apiResp == null || apiResp.data == null || apiResp.statusCode != 400) {
                            new CustomToast(getActivity(), getString(R.string.msg_server_response_err), "E");
                            if (section.equalsIgnoreCase("living")) {
                                // Only the "living" failure reaches the loading text; a failure in
                                // any other section leaves its views at their layout text.
                                loadingTextView.setText(R.string.msg_server_response_err);
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls this when it performs the request, so the token and legislative
                // code are read at send time, not when the request is queued.
                Map<String, String> headers = new HashMap<String, String>();
                // The header value is the scheme word from resources, one space, and the stored
                // token.
                headers.put("Authorization",
                        getString(R.string.auth_join_key) + " "+ AppController.getPreference(getString(R.string.tag_mi_token),
                                getActivity()));
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The stored legislative code travels with every section request as its own
                // header.
                headers.put("LegislativeCode", AppController.getPreference(getString(R.string.tag_legislative_code),
                        getActivity()));
                return headers;
            }


        };

        int socketTimeout = 2500;//2.5 seconds
        // The arguments are the initial timeout in milliseconds, the retry count and the backoff
        // multiplier. With 0 retries each section gets a single 2.5-second attempt, and a timeout
        // reaches the error listener with a null networkResponse, which shows the generic server
        // error.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, 0.0f);
        jsonObjRequest.setRetryPolicy(retryPolicy);

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjRequest,
                requestTag);
    }
}
