/*
 * Shows an employee's address and contact details fetched from a web service. onCreateView finds
 * the text views. When the identity-server preference is "true", it first gets a fresh access
 * token through AppAuth and stores it, then calls fetchSection once for the address section and
 * once for the contact section; otherwise it calls both straight away. Each fetchSection queues a
 * Volley GET under requestTag whose reply fills that section's views, writing "-" for blank
 * values, and the contact reply also swaps the loading text for the content. Errors produce
 * toasts, and onDestroy cancels whatever is still queued.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment {

    private AppController appController;
    /**
     * The residence views receive the R-prefixed fields of the address reply, and the permanent
     * views receive the P-prefixed ones.
     */
    private TextView apartmentText,streetText,cityText,postCodeText,districtText,countryText,permanentApartmentText;
    private TextView permanentStreetText,permanentCityText,permanentPostCodeText,permanentDistrictText,permanentCountryText;
    /**
     * These are filled from the contact reply, each from one field; for example imeiText takes
     * ImeiNo and perMailText takes OptionalEmail.
     */
    private TextView officePhoneText,extensionText,officeMailText,staffPhoneText,imeiText,resPhoneText,perPhoneText,perMobileText,perMailText,skypeText,linkedInText;
    /**
     * Only a successful contact reply changes these two views: it hides loadingText and makes the
     * scroll view visible.
     */
    private ScrollView contentScrollView;
    private TextView loadingText;
    /**
     * Every request from this fragment is queued under this one tag, which is this fragment's own,
     * so that onDestroy cancels only its requests.
     */
    String requestTag = "json_obj_req" + System.identityHashCode(this);

    public ContactFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_contact, container, false);

        // appController is assigned only when the identity-server preference reads "true",
        // compared case-insensitively; in every other case it stays null.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getActivity().getApplication();
        }
        //loading data display
        loadingText = rootView.findViewById(R.id.txtLoading);
        contentScrollView = rootView.findViewById(R.id.main_content_lay);

        apartmentText = rootView.findViewById(R.id.txt_apartment);
        streetText = rootView.findViewById(R.id.txt_street);
        cityText = rootView.findViewById(R.id.txt_city);
        postCodeText = rootView.findViewById(R.id.txt_post_code);
        districtText = rootView.findViewById(R.id.txt_district);
        countryText = rootView.findViewById(R.id.txt_country);
        permanentApartmentText = rootView.findViewById(R.id.txt_permenent_apartment);
        permanentStreetText = rootView.findViewById(R.id.txt_permenent_street);
        permanentCityText = rootView.findViewById(R.id.txt_permenent_city);
        permanentPostCodeText = rootView.findViewById(R.id.txt_permenent_post_code);
        permanentDistrictText = rootView.findViewById(R.id.txt_permanent_district);
        permanentCountryText = rootView.findViewById(R.id.txt_permenent_country);

        officePhoneText = rootView.findViewById(R.id.txt_office_phone);
        extensionText = rootView.findViewById(R.id.txt_extension_num);
        officeMailText = rootView.findViewById(R.id.txt_office_mail);
        staffPhoneText = rootView.findViewById(R.id.txt_staff_phone);
        imeiText = rootView.findViewById(R.id.txt_imi_num);
        resPhoneText = rootView.findViewById(R.id.txt_res_tel);
        perPhoneText = rootView.findViewById(R.id.txt_per_tel);
        perMobileText = rootView.findViewById(R.id.txt_per_mobile);
        perMailText = rootView.findViewById(R.id.txt_per_mail);
        skypeText = rootView.findViewById(R.id.txt_skipe);
        linkedInText = rootView.findViewById(R.id.txt_link_in);

        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            // performActionWithFreshTokens runs the callback with a current access token,
            // refreshing it first when needed. The fetches start only inside the callback, so
            // their headers carry that token.
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    // The callback can arrive after the fragment has left its activity, and
                    // getActivity and getResources need it attached, so each branch checks isAdded
                    // and a detached fragment does nothing. On a token error no fetch is made and
                    // the loading text stays.
                    if (ex != null) {
                        if (isAdded()) new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                    } else if (isAdded()) {

                        // The token is written only when it differs from the stored one. The write
                        // comes before fetchSection because getHeaders reads the stored token when
                        // each request is sent.
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).equals(accessToken))
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                        // The two requests run independently and their replies may come back in
                        // either order; each reply touches only its own section's views.
                        fetchSection("contactaddressinfo");
                        fetchSection("contactcntinfo");
                    }
                }
            });
        }
        //Fetch contact info from server
        else {
            // Without the identity server, the stored token is used as it is.
            fetchSection("contactaddressinfo");
            fetchSection("contactcntinfo");
        }

        // The view is returned before any reply arrives; Volley delivers the replies later on the
        // main thread, where they fill it in.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests still queued or in flight are dropped, so no header or reply reaches the
        // fragment after it has left its activity.
        AppController.getInstance().getRequestQueue().cancelAll(requestTag);
    }

    void fetchSection(final String section) {
        // The URL is the service base URL plus the profile-info path, with query parameters
        // employeeCode from preferences, section as passed, and legislativeFieldsAdded=true.
        final String your_reports_url = AppController.getWserviceBaseUrl(getActivity())+getResources().getString(R.string.ser_get_profile_info)+"?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code),getActivity()) + "&section="+section+"&legislativeFieldsAdded=true";
        // Method 0 is Volley's GET, and the null body means no JSON is sent.
        Request<JSONObject> jsonObjReq = new JsonObjectRequest(0,
                your_reports_url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The reply is read according to the section this request asked for,
                            // so one listener serves both calls.
                            if(section.equalsIgnoreCase("contactaddressinfo")) {
                                // All twelve values are read before any view is set, so a missing
                                // key throws JSONException here and leaves every view of the
                                // section untouched. org.json's getString returns a JSON null as
                                // the text "null", which the checks below treat as blank.
                                String rAddress1 = response.getString("RAddress1");
                                String rAddress2 = response.getString("RAddress2");
                                String rAddress3 = response.getString("RAddress3");
                                String rPostalCode = response.getString("RPostalCode");
                                String rDistrictName = response.getString("RDistrictName");
                                String rCountry = response.getString("RCountry");
                                String pAddress1 = response.getString("PAddress1");
                                String pAddress2 = response.getString("PAddress2");
                                String pAddress3 = response.getString("PAddress3");
                                String pPostalCode = response.getString("PPostalCode");
                                String pDistrictName = response.getString("PDistrictName");
                                String pCountry = response.getString("PCountry");

                                // Each field follows one rule: it is shown as it is unless it
                                // equals "null" in any letter case or is empty, and then "-" is
                                // shown. So "NULL" becomes "-", while a single space is shown as
                                // it is.
                                if (!(rAddress1.equalsIgnoreCase("null") || rAddress1.equalsIgnoreCase("")))
                                    apartmentText.setText(rAddress1);
                                else
                                    apartmentText.setText("-");

                                if (!(rAddress2.equalsIgnoreCase("null") || rAddress2.equalsIgnoreCase("")))
                                    streetText.setText(rAddress2);
                                else
                                    streetText.setText("-");

                                if (!(rAddress3.equalsIgnoreCase("null") || rAddress3.equalsIgnoreCase("")))
                                    cityText.setText(rAddress3);
                                else
                                    cityText.setText("-");

                                if (!(rPostalCode.equalsIgnoreCase("null") || rPostalCode.equalsIgnoreCase("")))
                                    postCodeText.setText(rPostalCode);
                                else
                                    postCodeText.setText("-");

                                if (!(rDistrictName.equalsIgnoreCase("null") || rDistrictName.equalsIgnoreCase("")))
                                    districtText.setText(rDistrictName);
                                else
                                    districtText.setText("-");

                                if (!(rCountry.equalsIgnoreCase("null") || rCountry.equalsIgnoreCase("")))
                                    countryText.setText(rCountry);
                                else
                                    countryText.setText("-");

                                // The permanent address applies the same rule to its P-prefixed
                                // fields.
                                if (!(pAddress1.equalsIgnoreCase("null") || pAddress1.equalsIgnoreCase("")))
                                    permanentApartmentText.setText(pAddress1);
                                else
                                    permanentApartmentText.setText("-");

                                if (!(pAddress2.equalsIgnoreCase("null") || pAddress2.equalsIgnoreCase("")))
                                    permanentStreetText.setText(pAddress2);
                                else
                                    permanentStreetText.setText("-");

                                if (!(pAddress3.equalsIgnoreCase("null") || pAddress3.equalsIgnoreCase("")))
                                    permanentCityText.setText(pAddress3);
                                else
                                    permanentCityText.setText("-");

                                if (!(pPostalCode.equalsIgnoreCase("null") || pPostalCode.equalsIgnoreCase("")))
                                    permanentPostCodeText.setText(pPostalCode);
                                else
                                    permanentPostCodeText.setText("-");

                                if (!(pDistrictName.equalsIgnoreCase("null") || pDistrictName.equalsIgnoreCase("")))
                                    permanentDistrictText.setText(pDistrictName);
                                else
                                    permanentDistrictText.setText("-");

                                if (!(pCountry.equalsIgnoreCase("null") || pCountry.equalsIgnoreCase("")))
                                    permanentCountryText.setText(pCountry);
                                else
                                    permanentCountryText.setText("-");
                            }
                            else if(section.equalsIgnoreCase("contactcntinfo")) {
                                // These eleven values are read first for the same reason as the
                                // address fields. A missing key aborts before anything changes, so
                                // the loading text stays.
                                String servicePhone = response.getString("ServicePhone");
                                String extension = response.getString("Extension");
                                String email = response.getString("Email");
                                String staffPhone = response.getString("StaffPhone");
                                String imeiNo = response.getString("ImeiNo");
                                String rTelephone = response.getString("RTelephone");
                                String pTelephone = response.getString("PTelephone");
                                String mobileNumber = response.getString("MobileNumber");
                                String optionalEmail = response.getString("OptionalEmail");
                                String skypeId = response.getString("SkypeId");
                                String linkedInId = response.getString("LinkedInId");

                                // This uses the same blank-to-"-" rule as the address section.
                                if (!(servicePhone.equalsIgnoreCase("null") || servicePhone.equalsIgnoreCase("")))
                                    officePhoneText.setText(servicePhone);
                                else
                                    officePhoneText.setText("-");

                                if (!(extension.equalsIgnoreCase("null") || extension.equalsIgnoreCase("")))
                                    extensionText.setText(extension);
                                else
                                    extensionText.setText("-");

                                if (!(email.equalsIgnoreCase("null") || email.equalsIgnoreCase("")))
                                    officeMailText.setText(email);
                                else
                                    officeMailText.setText("-");

                                if (!(staffPhone.equalsIgnoreCase("null") || staffPhone.equalsIgnoreCase("")))
                                    staffPhoneText.setText(staffPhone);
                                else
                                    staffPhoneText.setText("-");

                                if (!(imeiNo.equalsIgnoreCase("null") || imeiNo.equalsIgnoreCase("")))
                                    imeiText.setText(imeiNo);
                                else
                                    imeiText.setText("-");

                                if (!(rTelephone.equalsIgnoreCase("null") || rTelephone.equalsIgnoreCase("")))
                                    resPhoneText.setText(rTelephone);
                                else
                                    resPhoneText.setText("-");

                                if (!(pTelephone.equalsIgnoreCase("null") || pTelephone.equalsIgnoreCase("")))
                                    perPhoneText.setText(pTelephone);
                                else
                                    perPhoneText.setText("-");

                                if (!(mobileNumber.equalsIgnoreCase("null") || mobileNumber.equalsIgnoreCase("")))
                                    perMobileText.setText(mobileNumber);
                                else
                                    perMobileText.setText("-");

                                if (!(optionalEmail.equalsIgnoreCase("null") || optionalEmail.equalsIgnoreCase("")))
                                    perMailText.setText(optionalEmail);
                                else
                                    perMailText.setText("-");

                                if (!(skypeId.equalsIgnoreCase("null") || skypeId.equalsIgnoreCase("")))
                                    skypeText.setText(skypeId);
                                else
                                    skypeText.setText("-");

                                if (!(linkedInId.equalsIgnoreCase("null") || linkedInId.equalsIgnoreCase("")))
                                    linkedInText.setText(linkedInId);
                                else
                                    linkedInText.setText("-");

                                // Only this section reveals the content. The screen stays on the
                                // loading text until the contact response succeeds, whatever
                                // happens to the address response; a failed contact request
                                // shows the error in place of the loading text.
                                loadingText.setVisibility(View.GONE);
                                contentScrollView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A JSONException is only printed; if it comes from the contact
                            // section, the content stays hidden.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only errors carrying errorPayload with a non-null errorPayload.data are
                        // examined for a message. Anything else shows the server error.
                        com.android.volley.NetworkResponse errorPayload = error.networkResponse;
                        if (errorPayload != null) {
                            if ((errorPayload.data != null)) {
                                // The body bytes are decoded with the platform's default charset.
                                String errorJsonStr = new String(errorPayload.data);
                                // Only when errorPayload.statusCode equals 400 is the body parsed. A
                                // toast appears only if that JSON says Success is false.
                                if (errorPayload.statusCode == 400) {
                                    try {
                                        // A body that isn't JSON, or that lacks Success, or that
                                        // has Success false but no Message, ends in the catch and
                                        // shows no toast.
                                        JSONObject responseObj = new JSONObject(errorJsonStr);
                                        if (!responseObj.getBoolean("Success")) {
                                            new CustomToast(ContactFragment.this.getActivity(), responseObj.getString("Message"), "E");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // This test is the exact opposite of the nested checks above, so every
                        // error takes one path: a 400 with a body is handled there, and anything
                        // else here. A timeout, for example, carries no networkResponse and lands
                        // here.
                        if (errorPayload == null || errorPayload.data == null || errorPayload.statusCode != 400) {
                            new CustomToast(getActivity(), getString(R.string.msg_server_response_err), "E");
                            if (section.equalsIgnoreCase("contactcntinfo")) {
                                // Only the contact request replaces the loading text. An address
                                // failure shows just the toast and leaves the loading text to the
                                // contact reply.
                                loadingText.setText(R.string.msg_server_response_err);
                            }
                        }
                    }
                }) {


            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when the request is sent, so the stored token and
                // legislative code are read then, not when fetchSection ran. The Authorization
                // value is the auth_join_key string, a space, and the stored token.
                headers.put("Authorization", ContactFragment.this.getResources().getString(R.string.auth_join_key) + " " +AppController.getPreference(ContactFragment.this.getResources().getString(R.string.tag_mi_token),ContactFragment.this.getActivity()));
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("LegislativeCode", AppController.getPreference(ContactFragment.this.getResources().getString(R.string.tag_legislative_code),ContactFragment.this.getActivity()));
                return headers;
            }

        };

        // A 2500 ms timeout with zero retries and a zero backoff multiplier allows one attempt. If
        // no reply arrives within 2.5 seconds, the error listener runs with a TimeoutError.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2500,0, 0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, requestTag);

    }
}
