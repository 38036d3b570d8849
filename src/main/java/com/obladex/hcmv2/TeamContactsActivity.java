/*
 * Shows the team of the employee whose code is stored in preferences as a horizontal list, with a
 * search box that queries the server and a detail panel for one member with a five-position wheel
 * of contact channels. initViews binds the views and starts loadContacts. Each successful list
 * load passes the first member's code to loadProfile, whose JSON goes to bindProfile, which fills
 * the panel, picks contactValue and rebuilds the wheel. The wheel's selection writes
 * selectedIndex, which onClick reads to choose the intent for the call or message button. When the
 * company preference enables the identity server, each load first refreshes the access token and
 * stores it if it changed.
 */
package com.obladex.hcmv2;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallalio.wheelview.WheelView;
import com.obladex.hcmv2.adapter.EmployeeImageAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.ContactItem;
import com.obladex.hcmv2.model.EmployeeProfile;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.JsonArrayRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.network.StringResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for both action buttons, so onClick tells them apart by
 * comparing the view reference.
 */
public class TeamContactsActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {

    FrameLayout callLayout;
    FrameLayout messageLayout;
    /**
     * Hidden in initViews and shown only after a list load finds at least one contact, so it never
     * appears without a bound profile.
     */
    WheelView wheelView;
    /**
     * Filled in bindProfile before the wheel adapter is created; ColorWheelAdapter reads it by
     * wheel position, so the order here fixes which channel each position means.
     */
    Drawable [] icons;
    /**
     * Matches the five icons and wheel positions 0 to 4: email, contact, and three messaging or
     * calling apps.
     */
    int wheelItemCount = 5;
    /**
     * Mirrors the wheel position last reported by the selection listener; 0 (email) until the
     * wheel reports otherwise.
     */
    int selectedIndex = 0;

    //DDV
    TextView nameView;
    TextView designationView;
    TextView idView;
    TextView departmentView;
    TextView reportingPersonView;
    TextView actionLabel;
    TextView actionValueView;

    //Team Search
    private ScrollView scrollView;
    private RelativeLayout bottomLayout;
    private FrameLayout wheelLayout;
    EditText searchEdit;
    TextView resultText;

    ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EmployeeImageAdapter adapter;
    /**
     * Holds the last profile parsed by bindProfile; onClick reads its email and Skype id, so it is
     * null until the first profile arrives.
     */
    EmployeeProfile profile;
    // Incremented for each load; only the response of the most recent load is applied.
    private int loadSeq = 0;


    //Identity api
    private AppController controller;
    /**
     * The string "0" marks that no usable number was found; every number-based action checks it
     * together with a minimum length of 9.
     */
    String contactValue = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_contacts);

        initViews();
    }


    //Whenever a view that has OnClickListener is clicked this method is executed
    @Override
    public void onClick(View v)
    {
        // Call button: positions 1 to 4 each start a different app or a phone call; position 0
        // hides this button, so it has no branch.
        if(v == callLayout)
        {
            if(selectedIndex == 1)
            {
                // A number passes only if it is not the "0" marker and has at least 9 characters,
                // e.g. "0771234567" (10) passes, "12345" (5) shows the invalid-number toast.
                if(!contactValue.equals("0") && contactValue.length()>=9) //Check number is valid or not
                {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactValue));


                    // A direct call needs the runtime CALL_PHONE permission; without it the
                    // permission is requested with code 1 and this tap returns without dialing.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},1);
                        return;
                    }

                    try {
                        startActivity(intent);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                } else {

                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.lbl_sd_not_valid_no),Toast.LENGTH_SHORT).show();
                }
            }
            else if(selectedIndex == 2) //Viber app
            {
                if(!contactValue.equals("0") && contactValue.length()>=9) //Check number is valid or not
                {
                    try {
                        // Uri.encode escapes characters such as '+' or spaces so the number
                        // survives as one tel: URI part.
                        String uri = "tel:" + Uri.encode(contactValue);
                        Intent viberIntent = new Intent(Intent.ACTION_VIEW);
                        // Targets one activity of one package explicitly, so if that app is absent
                        // startActivity throws ActivityNotFoundException and the catch shows the
                        // no-app toast.
                        viberIntent.setClassName("com.viber.voip", "com.viber.voip.WelcomeActivity");
                        viberIntent.setData(Uri.parse(uri));
                        startActivity(viberIntent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.lbl_sd_no_viber),Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.lbl_sd_not_valid_no),Toast.LENGTH_SHORT).show();
                }

            }
            else if(selectedIndex == 3) //What's app
            {
                if(!contactValue.equals("0") && contactValue.length()>=9) //Check number is valid or not
                {
                    PackageManager pm = getPackageManager();
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    String toNumber = "https://api.whatsapp.com/send?phone="+contactValue+"&text=";
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.setData(Uri.parse(toNumber));
                    // resolveActivity returns null when no installed activity of that package
                    // handles the link, so the toast is shown instead of letting startActivity
                    // throw.
                    if(sendIntent.resolveActivity(pm)!=null) {


                        startActivity(sendIntent);
                    }else{
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.lbl_sd_no_whats_app),Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.lbl_sd_not_valid_no),Toast.LENGTH_SHORT).show();
                }

            }
            else if(selectedIndex == 4) //Skype
            {
                // org.json's getString turns a JSON null into the text "null", so that text is
                // rejected along with ids of 3 characters or fewer.
                if(profile.getSkypeId().length()>3 && !profile.getSkypeId().equals("null"))
                {

                    // Checks the package before building the explicit intent, so a missing app
                    // gets a toast rather than an exception.
                    if(isPackageInstalled("com.skype.raider")) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setClassName("com.skype.raider", "com.skype.raider.Main");
                        i.setData(Uri.parse("skype:" + profile.getSkypeId()));
                        startActivity(i);
                    }else{
                        Toast.makeText(getApplicationContext(),"Please install skype.",Toast.LENGTH_SHORT).show();
                    }


                }
                else{
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.lbl_sd_not_valid_skype),Toast.LENGTH_SHORT).show();
                }

            }
        }
        else if (v == messageLayout)
        {
            if(selectedIndex == 0)//Email
            {
                // Requires a loaded profile and an email longer than 2 characters; otherwise the
                // tap does nothing.
                if(profile!=null && profile.getOfficeEmail().length()>2) {
                    try {

                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[] {profile.getOfficeEmail()});
                        PackageManager pm = getPackageManager();
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("*/*");
                        List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

                        for (int j = 0; j < matches.size(); j++) {
                            ResolveInfo info = matches.get(j);
                            if(info.activityInfo.packageName.contains("android.gm")){
                                i.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                                i.setAction(Intent.ACTION_SEND);
                                i.putExtra(Intent.EXTRA_EMAIL, new String[] {profile.getOfficeEmail()});
                                i.setType("message/rfc822");
                                i.putExtra(Intent.EXTRA_TEXT, "");
                                // Subject and empty body are added only in the pinned case; an
                                // unpinned intent carries just the address.
                                i.putExtra(Intent.EXTRA_SUBJECT, "Acme HCM Mobile App");

                            }
                        }

                        // If no package matched, the intent has no component but keeps the address and
                        // mail type set above; the catch below covers the case where nothing resolves it.
                        startActivity(i);

                    }catch (android.content.ActivityNotFoundException ex){

                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.lbl_sd_not_valid_email_client_install),Toast.LENGTH_SHORT).show();

                    }


                }
            }
            else if(selectedIndex == 1) //SMS
            {

                if(!contactValue.equals("0") && contactValue.length()>=9) //Check number is valid or not
                {

                    Intent smsIntent;
                    // Before Android O the SMS app is found by its MIME type; from O on, an "sms:"
                    // URI is used instead, and the number and empty body go in as extras either
                    // way.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setType("vnd.android-dir/mms-sms");
                    } else {
                        smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
                    }

                    smsIntent.putExtra("address", contactValue);
                    smsIntent.putExtra("sms_body", "");

                    startActivity(smsIntent);
                } else {

                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.lbl_sd_not_valid_no),Toast.LENGTH_SHORT).show();
                }
            }
            else if(selectedIndex == 2) //Viber app
            {
                if(!contactValue.equals("0") && contactValue.length()>=9) //Check number is valid or not
                {
                    try {
                        String uri = "tel:" + Uri.encode(contactValue);
                        Intent viberIntent = new Intent(Intent.ACTION_VIEW);
                        viberIntent.setClassName("com.viber.voip", "com.viber.voip.WelcomeActivity");
                        viberIntent.setData(Uri.parse(uri));
                        startActivity(viberIntent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.lbl_sd_no_viber),Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.lbl_sd_not_valid_no),Toast.LENGTH_SHORT).show();
                }

            }
            else if(selectedIndex == 3)//What's app
            {
                if(!contactValue.equals("0") && contactValue.length()>=9) //Check number is valid or not
                {
                    // Unlike the call-button branch, this one also catches any exception from
                    // building or starting the intent and shows the same no-app toast.
                    try {

                        PackageManager pm = getPackageManager();
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        String toNumber = "https://api.whatsapp.com/send?phone="+contactValue+"&text=";
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.setData(Uri.parse(toNumber));
                        if(sendIntent.resolveActivity(pm)!=null) {


                            startActivity(sendIntent);
                        }else{
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.lbl_sd_no_whats_app),Toast.LENGTH_SHORT).show();
                        }
                    } catch(Exception ex) {
                        ex.toString();
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.lbl_sd_no_whats_app),Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.lbl_sd_not_valid_no),Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is turned into
     * false; any installed package gives true.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's up arrow is handled here: it closes the screen; other items go to the
        // superclass.
        switch (item.getItemId()){

            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * mode 1 loads the whole team, mode 2 searches by display name with search_text; any other
     * mode falls back to the mode 1 URL without changing the status text.
     */
    void loadContacts(int mode,String search_text){

        if(adapter!=null){
            // Empties the shared list at once so stale contacts vanish while the request is in
            // flight.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contacts.clear();
                    adapter.updateItems(contacts);
                }
            });

        }

        // List taps are disabled until a load returns at least one contact.
        recyclerView.setEnabled(false);
        resultText.setVisibility(View.VISIBLE);
        String url = AppController.getWserviceBaseUrl(TeamContactsActivity.this)
                +getResources().getString(R.string.ser_get_team_profile)+"?employeeCode="
                +AppController.getPreference(getResources().getString(R.string.tag_employee_code),TeamContactsActivity.this);

        if(mode==1){
            resultText.setText(getResources().getString(R.string.lbl_te_search_loading));
            url = AppController.getWserviceBaseUrl(TeamContactsActivity.this)
                    +getResources().getString(R.string.ser_get_team_profile)+"?employeeCode="
                    +AppController.getPreference(getResources().getString(R.string.tag_employee_code),TeamContactsActivity.this);
        }else if(mode==2){
            resultText.setText(getResources().getString(R.string.lbl_te_searching));
            url = AppController.getWserviceBaseUrl(TeamContactsActivity.this)
                    +getResources().getString(R.string.ser_get_team_profile)+"?employeeCode="
                    +AppController.getPreference(getResources().getString(R.string.tag_employee_code),TeamContactsActivity.this)
                    +"&searchFields=DisplayName2&searchText="+Uri.encode(search_text)+"&team=true";
        }

        // Typing "a" then "ab" gives seq 2 and 3; if the reply for 2 arrives last, its seq no
        // longer equals loadSeq and it is dropped.
        final int seq = ++loadSeq;
        JsonArrayRequests.fetchJsonArray(TeamContactsActivity.this, url, new StringResultListener() {

            @Override
            public void onSuccess(Object data) {
                if (seq != loadSeq)
                    return;

                // The panels are shown before parsing and hidden again below only if the result is
                // empty.
                wheelLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);

                try {
                    contacts.clear();
                    JSONArray result = (JSONArray)data;

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject jsonObject = null;

                        jsonObject = result.getJSONObject(i);
                        // getInt and getString throw JSONException on a missing key, which jumps
                        // to the catch at the end and skips the rest of this block, including the
                        // adapter update.
                        ContactItem contactItem = new ContactItem(jsonObject.getInt("EmployeeCode"),
                                jsonObject.getString("Number"),
                                jsonObject.getString("DisplayName2"),
                                jsonObject.getString("ImagePath"));

                        contacts.add(contactItem);
                    }


                    // Both branches hide the status line; in search mode its text is still set to
                    // the count, e.g. "3 " plus the result label for three hits.
                    if(mode==1){
                        resultText.setVisibility(View.GONE);
                    }else{
                        resultText.setVisibility(View.GONE);
                        resultText.setText(contacts.size()+" "+getResources().getString(R.string.lbl_te_search_result));
                    }

                    if(contacts.size()>0){

                        // The first returned contact is shown in the detail panel automatically,
                        // so the panel always matches the head of the list.
                        final ContactItem ci = contacts.get(0);

                        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")){

                            // With the identity server enabled, the profile request waits for a
                            // refreshed token; on refresh failure a toast is shown and no profile
                            // is loaded.
                            AppController.identityManager.getAuthState().performActionWithFreshTokens( controller.authService, new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(TeamContactsActivity.this,getResources().getString(R.string.token_refresh_failed),"e");
                                        return;
                                    }else {


                                        // The token is written only when it differs from the
                                        // stored one, so unchanged tokens cause no preference
                                        // write.
                                        if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),TeamContactsActivity.this).equals(accessToken)){
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                        }
                                        loadProfile(ci.getEmployeeCode());
                                    }
                                }
                            });
                        }else {
                            loadProfile(ci.getEmployeeCode());
                        }

                        recyclerView.setEnabled(true);
                        wheelView.setVisibility(View.VISIBLE);

                    }else{

                        // An empty result hides the wheel and every panel and shows the not-found
                        // text instead.
                        wheelView.setVisibility(View.GONE);
                        resultText.setVisibility(View.VISIBLE);
                        resultText.setText(getResources().getString(R.string.lbl_sd_contact_not_found));
                        wheelLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                    }


                    //create adapter
                    if(adapter==null){
                        adapter = new EmployeeImageAdapter(TeamContactsActivity.this, contacts);
                        recyclerView.setAdapter(adapter);
                    }else{

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.updateItems(contacts);
                            }
                        });

                    }
                }  catch (JSONException e) {

                }



            }

            // Any request failure is shown as not found and hides the panels; the list was already
            // emptied when the load began.
            @Override
            public void onError(String err) {

                recyclerView.setEnabled(false);
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(getResources().getString(R.string.lbl_sd_contact_not_found));

                wheelView.setVisibility(View.GONE);
                wheelLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Requests the personal tab of one employee for the current calendar year, e.g. year 2024
     * gives "&year=2024"; the filter value is sent as two literal quote characters.
     */
    void loadProfile(int employeeCode){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        String url = AppController.getWserviceBaseUrl(getApplicationContext())
                +getResources().getString(R.string.ser_get_team_profile)+
                "?employeeCode="+employeeCode+"&tabName=personal&year="+year+"&filter=\"\"";

        // Errors are ignored, so a failed request leaves the previously bound profile on screen.
        ApiRequests.getJsonWithAuth(getApplicationContext(), url, null, new ResultListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject profileData = (JSONObject) data;
                bindProfile(profileData);
            }

            @Override
            public void onError(Object data) {

            }
        });
    }

    /**
     * Parses a profile, shows it in the detail panel, chooses contactValue, and builds the channel
     * wheel with its selection listener.
     */
    void bindProfile(JSONObject profileData){

        try {

            // The two constructor calls differ only in the org-structure argument: null when the
            // key holds JSON null, otherwise the array's JSON text, which the block below parses
            // again.
            if(profileData.isNull("OrgStructures")){
                profile = new EmployeeProfile(profileData.getString("DisplayName2"), profileData.getString("Designation"),
                        profileData.getString("Number"), "department", profileData.getString("ImagePath"), profileData.getString("OfficeEmail"),
                        profileData.getString("OfficeMobileNumber"), profileData.getString("PersonalMobileNumber"), profileData.getString("PersonalTpNumber"),
                        profileData.getString("ResidentialTpNumber"),null, profileData.getString("ReportingPersonName"),
                        profileData.getString("SkypId"));
            }else{
                profile = new EmployeeProfile(profileData.getString("DisplayName2"), profileData.getString("Designation"),
                        profileData.getString("Number"), "department", profileData.getString("ImagePath"), profileData.getString("OfficeEmail"),
                        profileData.getString("OfficeMobileNumber"), profileData.getString("PersonalMobileNumber"), profileData.getString("PersonalTpNumber"),
                        profileData.getString("ResidentialTpNumber"),profileData.getJSONArray("OrgStructures").toString(), profileData.getString("ReportingPersonName"),
                        profileData.getString("SkypId"));
            }


        } catch (JSONException e) {
            // On a parse error profile keeps what it held before, so the block below redraws the
            // earlier profile, or nothing if none was loaded yet.
            e.printStackTrace();
        }

        if(profile!=null) {
            nameView.setText(profile.getDisplayName());
            designationView.setText(profile.getDesignation());
            idView.setText(getResources().getString(R.string.lbl_tit_team_contacts_id)+" "+profile.getEmployeeNumber());

            // Checks the text "null" because org.json's getString returns that text for JSON null
            // values.
            if(profile.getReportingPersonName()==null || profile.getReportingPersonName().equals("null")){

                reportingPersonView.setText("");

            }else {
                reportingPersonView.setText(profile.getReportingPersonName());

            }

            try {


                String orgNames = "";

                if(profile.getOrgStructures()!=null){
                    JSONArray orgStructureJson = new JSONArray(profile.getOrgStructures());

                    // Walks from the last entry down to index 1 and joins the names with ", ",
                    // e.g. entries [A, B, C] give "C, B"; with one entry or none the text stays
                    // empty.
                    for (int i = orgStructureJson.length()-1; i >0; i--) {

                        if(i==orgStructureJson.length()-1){
                            orgNames = orgStructureJson.getJSONObject(i).getString("OrgLevelName");
                        }else{
                            orgNames += (", "+orgStructureJson.getJSONObject(i).getString("OrgLevelName"));
                        }

                    }
                }

                departmentView.setText(orgNames);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Prefers the office mobile unless it is "0", "n/a", "null" or blank; then uses the
            // personal mobile unless it is "0" or "n/a"; otherwise stores the "0" marker. A
            // personal value of "null" is kept but, at 4 characters, fails the later length check.
            if(profile.getOfficeMobileNumber().equals("0") || profile.getOfficeMobileNumber().equals("n/a")
                    || profile.getOfficeMobileNumber().equals("null") || profile.getOfficeMobileNumber().trim().isEmpty()){
                if(profile.getPersonalMobileNumber().equals("0") || profile.getPersonalMobileNumber().equals("n/a")) {
                    contactValue = "0";
                }else{
                    contactValue = profile.getPersonalMobileNumber();
                }
            }else{
                contactValue = profile.getOfficeMobileNumber();
            }

            icons = new Drawable[] {
                    getResources().getDrawable(R.drawable.ic_w_email),
                    getResources().getDrawable(R.drawable.ic_w_contacts),
                    getResources().getDrawable(R.drawable.ic_w_viber),
                    getResources().getDrawable(R.drawable.ic_w_whatsapp),
                    getResources().getDrawable(R.drawable.ic_w_skype)
            };

            // The colors come from a HashMap, so which five entries are taken below follows its
            // iteration order; getDrawable ignores the entries and draws icons by index.
            Map<String, Integer> colors = new HashMap<>(10);
            colors.put("custom_Color1", Color.parseColor("#FFFFFF"));
            colors.put("custom_Color2", Color.parseColor("#98ACCB"));
            colors.put("custom_Color3", Color.parseColor("#8eb4c4"));
            colors.put("custom_Color4", Color.parseColor("#8eb4c4"));
            colors.put("custom_Color5", Color.parseColor("#84a2af"));
            colors.put("custom_Color6", Color.parseColor("#8eb4c4"));
            colors.put("custom_Color7", Color.parseColor("#8eb4c4"));
            colors.put("custom_Color8", Color.parseColor("#BCE0EE"));
            colors.put("custom_Color9", Color.parseColor("#E9EEFF"));
            colors.put("custom_Color10", Color.parseColor("#E3F1FF"));

            List<Map.Entry<String, Integer>> colorsList = new ArrayList<>();
            colorsList.addAll(colors.entrySet());

            List<Map.Entry<String, Integer>> shortColorsList = new ArrayList<>(wheelItemCount);
            for (int i = 0; i < wheelItemCount; i++) {
                shortColorsList.add(colorsList.get(i));
            }

            wheelView.setAdapter(new TeamContactsActivity.ColorWheelAdapter(shortColorsList));

            // On the first bind no selection listener is attached yet when this runs, so the email
            // state is set directly below rather than through the listener.
            wheelView.setSelected(0);

            //email default
            wheelView.setVisibility(View.VISIBLE);

            // Email is the default channel: only the message button is shown, and the label shows
            // the office email.
            callLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);

            actionLabel.setText(getResources().getString(R.string.lbl_tit_team_contacts_email));
            actionValueView.setText(profile.getOfficeEmail());

            wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectListener() {
                @Override
                public void onWheelItemSelected(WheelView parent, Drawable drawable, int position) {
                    // Stored first so onClick acts on the channel now shown; each branch then
                    // shows only the buttons that channel supports.
                    selectedIndex = position;
                    if(position==0){

                        callLayout.setVisibility(View.GONE);
                        messageLayout.setVisibility(View.VISIBLE);

                        actionLabel.setText(getResources().getString(R.string.lbl_tit_team_contacts_email));
                        actionLabel.setTextColor(getResources().getColor(R.color.clr_di_email));
                        actionValueView.setText(profile.getOfficeEmail());

                    }else if(position==1){

                        // Contact: the call button places a phone call and the message button
                        // opens SMS, both using contactValue.
                        callLayout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);

                        actionLabel.setText(getResources().getString(R.string.lbl_tit_team_contacts_contact));
                        actionLabel.setTextColor(getResources().getColor(R.color.clr_di_contact));
                        actionValueView.setText(contactValue);

                    }
                    else if(position==2)//viber
                    {

                        callLayout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);

                        actionLabel.setText(getResources().getString(R.string.lbl_tit_team_contacts_viber));
                        actionLabel.setTextColor(getResources().getColor(R.color.clr_di_viber));
                        actionValueView.setText(contactValue);
                    }
                    else if(position==3){
                        callLayout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);

                        actionLabel.setText(getResources().getString(R.string.lbl_tit_team_contacts_whatsapp));
                        actionLabel.setTextColor(getResources().getColor(R.color.clr_di_whatsapp));
                        actionValueView.setText(contactValue);
                    }
                    else if(position==4){
                        // Skype has no message action, so only the call button stays visible; a
                        // JSON-null id shows as empty text.
                        callLayout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.GONE);

                        actionLabel.setText(getResources().getString(R.string.lbl_tit_team_contacts_skype));
                        actionLabel.setTextColor(getResources().getColor(R.color.clr_di_skype));
                        if(profile.getSkypeId().equals("null")){
                            actionValueView.setText("");
                        }else{
                            actionValueView.setText(profile.getSkypeId());
                        }
                    }
                }
            });

            wheelView.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
                @Override
                public void onWheelItemClick(WheelView parent, int position, boolean isSelected) {

                }
            });

            wheelView.setOnWheelAngleChangeListener(new WheelView.OnWheelAngleChangeListener() {
                @Override
                public void onWheelAngleChange(float angle) {

                }
            });
        }
    }

    /**
     * Runs once from onCreate; the adapter must exist before loadContacts and the item listener
     * use it, and controller must be set before any token refresh reads it.
     */
    void initViews(){

        // The custom title TextView is filled only when an action bar exists, since both steps sit
        // inside the null check.
        Toolbar toolbar =  findViewById(R.id.toolbar);

        // Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);

        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            getSupportActionBar().setTitle(getResources().getString(R.string.lbl_tit_team_contacts));
            ((TextView)findViewById(R.id.txtTilte)).setText(getResources().getString(R.string.lbl_tit_team_contacts));
        }

        //Identitiy api integration
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")){
            // Only set in this case; every later token-refresh branch uses controller.authService
            // and runs under the same preference check.
            controller = (AppController) getApplication();
        }


        //DDV
        nameView =  findViewById(R.id.txtDDVstaffName);
        designationView =  findViewById(R.id.txtDDVdesignation);
        idView =  findViewById(R.id.txtDDVID);
        departmentView =  findViewById(R.id.txtDDVdepartment);
        reportingPersonView =  findViewById(R.id.txtDDVreportingPerson);
        actionLabel =  findViewById(R.id.txtDDVaction);
        actionValueView =  findViewById(R.id.txtDDVactionValue);

        //search
        searchEdit =  findViewById(R.id.edtxtSDsearch);
        resultText =  findViewById(R.id.txtSDresult);

        //bottom layout
        scrollView =  findViewById(R.id.scroll);
        bottomLayout =  findViewById(R.id.bottomlay);
        wheelLayout =  findViewById(R.id.botlay_weel);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this,0,false);

        recyclerView =  findViewById(R.id.recyclerViewEmpList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // create an Object for Adapter
        adapter = new EmployeeImageAdapter(this, contacts);
        recyclerView.setAdapter(adapter);

        callLayout =  findViewById(R.id.fLayoutCall);
        messageLayout =  findViewById(R.id.fLayoutMessage);
        wheelView =  findViewById(R.id.wheelview);
        // Stays hidden until a successful list load binds a profile.
        wheelView.setVisibility(View.GONE);

        callLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);

        actionValueView.setSelected(true);

        //Api call
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")){
            // Refreshes the access token before the first load; on failure a toast is shown and no
            // list is requested, otherwise a changed token is saved encrypted and the full team is
            // loaded.
            AppController.identityManager.getAuthState().performActionWithFreshTokens( controller.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(TeamContactsActivity.this,getResources().getString(R.string.token_refresh_failed),"e");
                        return;
                    }else {

                        if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),TeamContactsActivity.this).equals(accessToken)){
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                        }
                        loadContacts(1,"");
                    }
                }
            });
        }else {
            loadContacts(1,"");
        }

        adapter.setOnItemClickListener(new EmployeeImageAdapter.EmployeeImageClickListener() {
            @Override
            public void onItemClick(ContactItem item, final int position) {
                // Looks the contact up in the shared list by position and loads that member's
                // profile, through a token refresh when the identity server is enabled.
                final ContactItem item1 = contacts.get(position);

                if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")){
                    AppController.identityManager.getAuthState().performActionWithFreshTokens( controller.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(TeamContactsActivity.this,getResources().getString(R.string.token_refresh_failed),"e");
                                return;
                            }else {


                                if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),TeamContactsActivity.this).equals(accessToken)){
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                }
                                loadProfile(item1.getEmployeeCode());
                            }
                        }
                    });
                }else {
                    loadProfile(item1.getEmployeeCode());
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, final int start, int before, final int count) {

                // Captured as final so the token-refresh callback searches for the text as it was
                // at this keystroke.
                final String search_text = searchEdit.getText().toString();
                final int length = search_text.length();

                if(adapter!=null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contacts.clear();
                            adapter.updateItems(contacts);
                        }
                    });

                }

                // Details are hidden while typing so the panel never shows a member from an
                // earlier result.
                wheelView.setVisibility(View.GONE);
                wheelLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);

                // Non-empty text searches by name (mode 2); clearing the box reloads the whole
                // team (mode 1).
                if(length>0){

                    if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")){
                        AppController.identityManager.getAuthState().performActionWithFreshTokens( controller.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(TeamContactsActivity.this,getResources().getString(R.string.token_refresh_failed),"e");
                                    return;
                                }else {


                                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),TeamContactsActivity.this).equals(accessToken)){
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                    }
                                    loadContacts(2,search_text);
                                }
                            }
                        });
                    }else {
                        loadContacts(2,search_text);
                    }


                }else{



                    if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")){
                        AppController.identityManager.getAuthState().performActionWithFreshTokens( controller.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(TeamContactsActivity.this,getResources().getString(R.string.token_refresh_failed),"e");
                                    return;
                                }else {


                                    if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),TeamContactsActivity.this).equals(accessToken)){
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken,getApplicationContext());
                                    }
                                    loadContacts(1,"");
                                }
                            }
                        });
                    }else {
                        loadContacts(1,"");
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    /**
     * Supplies the wheel's icons: getDrawable returns icons[index], so position 0 shows the email
     * icon and position 4 the Skype icon, matching the branches in onClick and the selection
     * listener.
     */
    class ColorWheelAdapter extends com.gallalio.wheelview.adapter.WheelArrayAdapter<Map.Entry<String, Integer>> {

        ColorWheelAdapter(List<Map.Entry<String, Integer>> list) {
            super(list);
        }

        @Override
        public Drawable getDrawable(int index) {
            return icons[index];
        }

    }


}
