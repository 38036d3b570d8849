/*
 * Lists the pending requests of one kind that the signed-in employee must approve, chosen by a
 * moduleId/objectId pair. The pair comes either from a notification's string extras or from a
 * serialized ApprovalSummary. onCreate reads the pair, initViews binds the views,
 * prepareListForType allocates the list for the pair and fills the titles, and then
 * fetchApproverList loads one page from the server, after a token refresh when the identity-server
 * preference is "true". The success callback turns each JSON record into the model type for the
 * pair and binds a matching adapter whose item clicks call back into this activity. Each click
 * opens an approval screen with request code 1; a "100" result lowers the count and restarts this
 * activity with the updated intent, so the list is fetched again.
 */
package com.obladex.hcmv2.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.DashboardActivity;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.ApproverAdapter;
import com.obladex.hcmv2.adapter.ApproverAdapter2;
import com.obladex.hcmv2.adapter.ApproverHistoryAdapter;
import com.obladex.hcmv2.adapter.ApproverListAdapter;
import com.obladex.hcmv2.adapter.ApproverListAdapter2;
import com.obladex.hcmv2.adapter.ApproverListAdapter3;
import com.obladex.hcmv2.adapter.ApproverRosterAdapter;
import com.obladex.hcmv2.adapter.LeaveApproverAdapter;
import com.obladex.hcmv2.adapter.PendingApproverAdapter;
import com.obladex.hcmv2.adapter.RequestListAdapter;
import com.obladex.hcmv2.appauth.AuthLauncher;
import com.obladex.hcmv2.appauth.AuthStateManager;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.ApprovalSummary;
import com.obladex.hcmv2.model.ApproverInfo;
import com.obladex.hcmv2.model.Approver;
import com.obladex.hcmv2.model.ApproverItem;
import com.obladex.hcmv2.model.CancelLeaveDetail;
import com.obladex.hcmv2.model.ExpenseApplication;
import com.obladex.hcmv2.model.FieldSpec;
import com.obladex.hcmv2.model.FieldValue;
import com.obladex.hcmv2.model.LeaveObject;
import com.obladex.hcmv2.model.SiteDetail;
import com.obladex.hcmv2.model.SiteInfo;
import com.obladex.hcmv2.model.TravelApplication;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.CustomItemAnimator;
import com.obladex.hcmv2.utils.CustomToast;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for ten adapter types and as the AuthLauncher callback. Each
 * adapter reports clicks with its own model type, so the onItemClick overloads are told apart by
 * parameter type. Every click handler shown starts its screen with request code 1, which is the
 * only code onActivityResult acts on.
 */
public class PR_ApproverListActivity extends CheckAppIdentityEnableActivity implements AuthLauncher.AuthReadyListener,ApproverListAdapter2.ApproverClickListener,
        ApproverListAdapter.ApproverClickListener,ApproverAdapter2.ApproverClickListener,LeaveApproverAdapter.ItemClickListener,
        RequestListAdapter.RequestClickListener,ApproverRosterAdapter.ApproverRosterClickListener, ApproverAdapter.ApproverClickListener
        , PendingApproverAdapter.ItemClickListener,ApproverHistoryAdapter.ItemClickListener,ApproverListAdapter3.ItemClickListener {
    TextView countText,titleText;
    TextView headerText,itemCountText;
    /**
     * Set only on the non-notification path, so it is null whenever notificationId > 0;
     * onActivityResult branches on notificationId before touching it.
     */
    ApprovalSummary summary;
    /**
     * notificationId stays 0 when the intent has no extras; any value above 0 selects the
     * notification path in onCreate, onSuccess and onActivityResult.
     */
    int moduleId,objectId,notificationId;
    /**
     * approverCount is the count shown in the titles, taken from the summary or from the response
     * length; approverTotal starts as a copy and is lowered once per approval reported back.
     */
    int approverCount,approverTotal=0;
    ActionBar actionBar;
    private RecyclerView recyclerView;
    /**
     * One list per request kind. prepareListForType allocates only the list that matches
     * moduleId/objectId; the others stay null and are never added to, because onSuccess uses the
     * same pair to pick its list.
     */
    ArrayList<Approver> shortLeaveItems; ArrayList<SiteInfo> leaveItems; ArrayList<ApproverItem> leaveTransferItems;
    ArrayList<FieldSpec> promotionItems;ArrayList<ApproverInfo> transferItems; ArrayList<FieldValue> reimbursementItems;
    ArrayList<SiteDetail> overtimeItems;
    ArrayList<LeaveObject> postOvertimeItems; ArrayList<TravelApplication> shiftChangeItems;
    ArrayList<ExpenseApplication> timeChangeItems;
    /**
     * Sent as retCount and loadedList. With the values set here, each fetch asks for the first 20
     * pending requests.
     */
    int pageSize=20;
    int loadedCount=0;
    TextView loadingText;
    /**
     * All ten listener fields are set to this activity in onCreate and are passed to the adapters
     * as they are created.
     */
    private ApproverListAdapter2.ApproverClickListener leaveClickListener;private ApproverListAdapter.ApproverClickListener shortLeaveClickListener;
    private ApproverAdapter2.ApproverClickListener cancelLeaveClickListener;private LeaveApproverAdapter.ItemClickListener shiftChangeClickListener;
    private RequestListAdapter.RequestClickListener timeChangeClickListener;private ApproverRosterAdapter.ApproverRosterClickListener overtimeClickListener;
    private ApproverAdapter.ApproverClickListener transferClickListener; private PendingApproverAdapter.ItemClickListener promotionClickListener;
    private ApproverHistoryAdapter.ItemClickListener reimbursementClickListener;private ApproverListAdapter3.ItemClickListener postOvertimeClickListener;
    private LinearLayoutManager layoutManager;

    private AppController appController;
    /**
     * Holds the AuthorizationService delivered by onAuthReady, so onDestroy can dispose of it.
     */
    private AuthorizationService authState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pr__approver_list);

        // The toolbar becomes the support action bar. actionBar is assigned only inside the null
        // check, but prepareListForType calls setTitle on it, so the layout must supply this
        // toolbar before initViews runs.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            actionBar = getSupportActionBar();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // The stored preference is compared case-insensitively with "true". When it matches,
        // AuthLauncher connects and later calls onAuthReady, and initViews takes the token-refresh
        // route before fetching.
        if (AppController.getPreference(getResources()
                .getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController = ((AppController) getApplication());
            AuthLauncher authLauncher=new AuthLauncher(this,this);
            authLauncher.connect();
        }
        // Every listener field refers to this activity.
        leaveClickListener=this; shortLeaveClickListener=this; cancelLeaveClickListener=this; shiftChangeClickListener=this; timeChangeClickListener=this; overtimeClickListener=this; transferClickListener=this;
        promotionClickListener=this;reimbursementClickListener=this;postOvertimeClickListener=this;

        // Integer.parseInt throws NumberFormatException on a null or non-numeric value, so any
        // extras bundle must carry NotificationId as a numeric string. An intent without extras
        // leaves notificationId at 0.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            notificationId = Integer.parseInt(extras.getString("NotificationId"));
        }
        // Notification path: the pair arrives as ModuleId and ObjectId strings. approverCount
        // starts at 0 and is replaced by the response length in onSuccess.
        if(notificationId>0){
            Bundle extras1 = getIntent().getExtras();
            if(extras1 != null) {
                moduleId =Integer.parseInt(extras1.getString("ModuleId"));
                objectId=Integer.parseInt(extras1.getString("ObjectId"));

            }
            approverCount=0;
        }else {
            // Summary path: the serialized ApprovalSummary under "Object" supplies the pair and
            // the count shown. If that extra is absent, getModuleId fails on null.
            summary = (ApprovalSummary) getIntent().getSerializableExtra("Object");
            moduleId = summary.getModuleId();
            objectId = summary.getObjectId();
            approverCount = summary.getCount();
        }
        // headerText must be bound before initViews, because prepareListForType, which initViews
        // calls, writes to it.
        headerText=findViewById(R.id.txtTitle);

        initViews();
    }

    /**
     * Builds a GET URL from the service base URL, the resource path, the stored employee code, the
     * pair, the paging values and autoApproval=true, for example
     * "...?employeeCode=E1&moduleId=2&objectId=20&loadedList=0&retCount=20&autoApproval=true".
     * ApiRequests.getJsonArray passes the parsed array to onSuccess or the VolleyError to onError.
     */
    void fetchApproverList(){
        ApiRequests.getJsonArray(this,
                AppController.getWserviceBaseUrl(getApplicationContext())+
                        getResources().getString(R.string.ser_get_pending_request_list)
                        + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this)
                        + "&moduleId=" + moduleId +
                        "&objectId=" + objectId +
                        "&loadedList=" + loadedCount +
                        "&retCount=" + pageSize + "&autoApproval=true",
                new ResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // The listener gets an Object, and the success result is cast to a
                        // JSONArray.
                        JSONArray responseArray=(JSONArray)result;
                        // On the notification path the count is known only now. prepareListForType
                        // runs again so the titles show the count, for example "... - 3" for three
                        // records, and the list is reallocated empty before any record is added to
                        // it.
                        if(notificationId>0){
                            approverCount=responseArray.length();//for notification
                            prepareListForType();
                        }
                        // The loading label is hidden only when the count is above 0. With an
                        // empty response it stays on screen while an empty adapter is still set
                        // below.
                        if(approverCount>0) loadingText.setVisibility(View.GONE);
                        JSONObject docvar,jsondocvar,approverdocvar; JSONObject requestForm;
                        // Each element holds a RequestDetails object, a RequesterDetails object
                        // and approval metadata. RequestDetails.RequestForm is a string that holds
                        // JSON, so it is parsed a second time. A JSONException in one record skips
                        // that record only; rows already added stay, and the loop goes on.
                        for(int h=0;h<responseArray.length();h++) {
                            try {
                                docvar = responseArray.getJSONObject(h); jsondocvar = docvar.getJSONObject("RequestDetails");
                                approverdocvar = docvar.getJSONObject("RequesterDetails");
                                requestForm = new JSONObject(jsondocvar.getString("RequestForm"));

                                // The branches cover the same pairs as prepareListForType. A pair
                                // with no branch adds nothing here and gets no adapter below.
                                if(moduleId==2){
                                    // Four constructor variants differ only in two fields. If
                                    // LeaveReasonName is present, the form's Remarks and
                                    // LeaveReasonName are used; otherwise the form's remarks are
                                    // not read and the reason is empty. If HourlyFromDate is null,
                                    // the two hourly date fields are empty strings; otherwise
                                    // HourlyFromDate and HourlyToDate are read.
                                    if(objectId==20){
                                        leaveItems.add(requestForm.has("LeaveReasonName")?(
                                                requestForm.isNull("HourlyFromDate")?new SiteInfo(approverdocvar.getString("Name"),
                                                        approverdocvar.getString("EmployeeNumber"),approverdocvar.getString("Location"),"",
                                                        jsondocvar.getInt("RequestId"),jsondocvar.getInt("AutoId"),
                                                        docvar.getJSONArray("NextLevelApprovers").toString(),
                                                        requestForm.getString("StartDate"), requestForm.getString("EndDate"),
                                                        requestForm.getDouble("NoOfDays"), approverdocvar.getString("ImagePath"),
                                                        requestForm.getString("LeaveTypeName"), requestForm.getString("Remarks"),
                                                        requestForm.getString("LeaveReasonName"),
                                                        requestForm.getString("AttachedDocument"),requestForm.getString("LeaveDayList"),
                                                        requestForm.getBoolean("IsHourly"),requestForm.getString("FromTime"),
                                                        requestForm.getString("ToTime"),requestForm.getString("HourString"), "","",
                                                        docvar.getBoolean("Skipped"),docvar.getInt("LevelAfterSkipped"),jsondocvar.getString("RequestedDate"))
                                                       :new SiteInfo(approverdocvar.getString("Name"),
                                                        approverdocvar.getString("EmployeeNumber"),approverdocvar.getString("Location"),"",
                                                        jsondocvar.getInt("RequestId"),jsondocvar.getInt("AutoId"),
                                                        docvar.getJSONArray("NextLevelApprovers").toString(),
                                                        requestForm.getString("StartDate"), requestForm.getString("EndDate"),
                                                        requestForm.getDouble("NoOfDays"), approverdocvar.getString("ImagePath"),
                                                        requestForm.getString("LeaveTypeName"), requestForm.getString("Remarks"),
                                                        requestForm.getString("LeaveReasonName"),requestForm.getString("AttachedDocument"),
                                                        requestForm.getString("LeaveDayList"),requestForm.getBoolean("IsHourly"),
                                                        requestForm.getString("FromTime"),requestForm.getString("ToTime"),
                                                        requestForm.getString("HourString"),requestForm.getString("HourlyFromDate"),
                                                        requestForm.getString("HourlyToDate"),docvar.getBoolean("Skipped"),docvar.getInt("LevelAfterSkipped"),
                                                        jsondocvar.getString("RequestedDate")

                                                ))
                                                :requestForm.isNull("HourlyFromDate")?
                                                new SiteInfo(approverdocvar.getString("Name"),
                                                        approverdocvar.getString("EmployeeNumber"),approverdocvar.getString("Location"),"",
                                                        jsondocvar.getInt("RequestId"),jsondocvar.getInt("AutoId"),
                                                        docvar.getJSONArray("NextLevelApprovers").toString(),
                                                        requestForm.getString("StartDate"), requestForm.getString("EndDate"),
                                                        requestForm.getDouble("NoOfDays"), approverdocvar.getString("ImagePath"),
                                                        requestForm.getString("LeaveTypeName"), "Remarks",
                                                        "",
                                                        requestForm.getString("AttachedDocument"),requestForm.getString("LeaveDayList"),
                                                        requestForm.getBoolean("IsHourly"),requestForm.getString("FromTime"),
                                                        requestForm.getString("ToTime"),requestForm.getString("HourString"),"","",
                                                        docvar.getBoolean("Skipped"),docvar.getInt("LevelAfterSkipped"),
                                                        jsondocvar.getString("RequestedDate")
                                                ):new SiteInfo(approverdocvar.getString("Name"),
                                                        approverdocvar.getString("EmployeeNumber"),approverdocvar.getString("Location"),"",
                                                        jsondocvar.getInt("RequestId"),jsondocvar.getInt("AutoId"),
                                                        docvar.getJSONArray("NextLevelApprovers").toString(),
                                                        requestForm.getString("StartDate"), requestForm.getString("EndDate"),
                                                        requestForm.getDouble("NoOfDays"), approverdocvar.getString("ImagePath"),
                                                        requestForm.getString("LeaveTypeName"), "Remarks",
                                                        "",
                                                        requestForm.getString("AttachedDocument"),requestForm.getString("LeaveDayList"),
                                                        requestForm.getBoolean("IsHourly"),requestForm.getString("FromTime"),
                                                        requestForm.getString("ToTime"),requestForm.getString("HourString"),requestForm.getString("HourlyFromDate"),
                                                        requestForm.getString("HourlyToDate"),docvar.getBoolean("Skipped"),docvar.getInt("LevelAfterSkipped"),
                                                        jsondocvar.getString("RequestedDate")
                                                ));
                                    }else if(objectId==21){
                                        // The times and the date are taken as the form's
                                        // preformatted strings (FromTimeString, ToTimeString,
                                        // DateString), not parsed here.
                                        shortLeaveItems.add(new Approver(approverdocvar.getString("Name"),
                                                approverdocvar.getString("EmployeeNumber"),"",
                                                jsondocvar.getInt("RequestId"),jsondocvar.getInt("AutoId"),
                                                docvar.getJSONArray("NextLevelApprovers").toString(),
                                                requestForm.getString("FromTimeString"), requestForm.getString("ToTimeString"),
                                                requestForm.getString("HourString"), approverdocvar.getString("ImagePath"),
                                                requestForm.getString("DateString"),docvar.getBoolean("Skipped"),docvar.getInt("LevelAfterSkipped"),
                                                jsondocvar.getString("RequestedDate")));
                                    }
                                    else if(objectId==22){
                                        // selectedDays gets one merged entry per distinct date.
                                        // size1 counts the raw comma-separated entries, so it can
                                        // be larger than selectedDays.size().
                                        List<CancelLeaveDetail> selectedDays=new ArrayList<>();
                                        int size1=0;
                                        try {
                                            // LeaveDayList is a JSON array whose first element is
                                            // one string holding all entries with escaped
                                            // characters. stripEscapes removes the backslashes
                                            // before the string is split on commas.
                                            String sonarqubeBugFix1=stripEscapes(requestForm.getJSONArray("LeaveDayList").getString(0));
                                            String days[] = (sonarqubeBugFix1).split("[,]");
                                            size1=days.length;
                                            List<CancelLeaveDetail> tempSelectedDays=new ArrayList<>();
                                            // each entry is "date|half|value"; a half containing "fh" marks the first half
                                            for (int j = 0; j < days.length; j++) {
                                                CancelLeaveDetail selectedDetail=new CancelLeaveDetail();
                                                // Each entry must split on '|' into at least three
                                                // parts with an integer third part, because only
                                                // JSONException is caught around this loop.
                                                String day[] = (days[j]).split("[|]");
                                                selectedDetail.setLeaveDate(day[0]);
                                                // The half marker is lower-cased before the "fh"
                                                // test, so "FH" and "fh" both mark the first half
                                                // and any other marker counts as the second half.
                                                // The id of the half not selected is set to -1.
                                                if (day[1].toLowerCase().contains("fh")) {
                                                    selectedDetail.setFirstHalf(true);
                                                    selectedDetail.setFirstHalfId(Integer.parseInt(day[2]));
                                                    selectedDetail.setSecondHalf(false);
                                                    selectedDetail.setSecondHalfId(-1);
                                                } else {
                                                    selectedDetail.setSecondHalf(true);
                                                    selectedDetail.setSecondHalfId(Integer.parseInt(day[2]));
                                                    selectedDetail.setFirstHalf(false);
                                                    selectedDetail.setFirstHalfId(-1);
                                                }
                                                tempSelectedDays.add(selectedDetail);
                                            }
                                            // Keeps the first raw entry for each date, in the
                                            // order the dates first appear, so each date is merged
                                            // only once below.
                                            List<CancelLeaveDetail> filteredSelectedDays=new ArrayList<>();
                                            for(int k=0;k<tempSelectedDays.size();k++){
                                                String tempDate=tempSelectedDays.get(k).getLeaveDate();
                                                boolean contains=false;
                                                for(int z=0;z<filteredSelectedDays.size();z++){
                                                    if(filteredSelectedDays.get(z).getLeaveDate().equals(tempDate)) contains=true;
                                                }
                                                if(!contains){
                                                    filteredSelectedDays.add(tempSelectedDays.get(k));
                                                }
                                            }
                                            // merge both halves of the same date into one entry
                                            for(int m=0;m<filteredSelectedDays.size();m++){
                                                // Each merged entry starts with both halves off and
                                                // both ids at -1, and every raw entry with the same
                                                // date turns its half on. Example
                                                // "D1|FH|11,D1|sh|12,D2|SH|13": size1 is 3, D1 gets
                                                // first half 11 and second half 12, and D2 gets
                                                // first half off (-1) and second half 13.
                                                CancelLeaveDetail cldSelected=new CancelLeaveDetail();
                                                cldSelected.setFirstHalf(false);
                                                cldSelected.setFirstHalfId(-1);
                                                cldSelected.setSecondHalf(false);
                                                cldSelected.setSecondHalfId(-1);
                                                String testStr=filteredSelectedDays.get(m).getLeaveDate();
                                                for(int n=0;n<tempSelectedDays.size();n++){
                                                    if(tempSelectedDays.get(n).getLeaveDate().equals(testStr)){
                                                        if(tempSelectedDays.get(n).isFirstHalf()){
                                                            cldSelected.setFirstHalf(true);
                                                            cldSelected.setFirstHalfId(tempSelectedDays.get(n).getFirstHalfId());
                                                            cldSelected.setLeaveDate(tempSelectedDays.get(n).getLeaveDate());
                                                        }else{
                                                            cldSelected.setSecondHalf(true);
                                                            cldSelected.setSecondHalfId(tempSelectedDays.get(n).getSecondHalfId());
                                                            cldSelected.setLeaveDate(tempSelectedDays.get(n).getLeaveDate());
                                                        }
                                                    }
                                                }
                                                selectedDays.add(cldSelected);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // JSONObject.isNull is true both for an explicit null and
                                        // for a missing key. Either way the item is built as
                                        // non-hourly, with false and empty strings for the hourly
                                        // fields.
                                        if(requestForm.isNull("IsHourly")){
                                            leaveTransferItems.add(new ApproverItem(approverdocvar.getString("Name"),
                                                    approverdocvar.getString("EmployeeNumber"),jsondocvar.getInt("RequestId"),jsondocvar.getInt("AutoId"),
                                                    docvar.getJSONArray("NextLevelApprovers").toString(), requestForm.getString("FromDate"), requestForm.getString("ToDate"),
                                                    approverdocvar.getString("ImagePath"),requestForm.getString("LeaveTypeName"),requestForm.getString("Remarks"),selectedDays,size1,
                                                    docvar.getBoolean("Skipped"),docvar.getInt("LevelAfterSkipped"),jsondocvar.getString("RequestedDate"),false,"","","","",
                                                    "",false));
                                        }else{
                                            // For hourly requests, a null HourlyFromDate gives
                                            // empty hourly dates and false for the midnight flag.
                                            // Otherwise HourlyFromDate, HourlyToDate and
                                            // IsHourlyMidnight are read.
                                            leaveTransferItems.add(requestForm.isNull("HourlyFromDate")?
                                                    new ApproverItem(approverdocvar.getString("Name"),
                                                            approverdocvar.getString("EmployeeNumber"),jsondocvar.getInt("RequestId"),jsondocvar.getInt("AutoId"),
                                                            docvar.getJSONArray("NextLevelApprovers").toString(), requestForm.getString("FromDate"), requestForm.getString("ToDate"),
                                                            approverdocvar.getString("ImagePath"),requestForm.getString("LeaveTypeName"),requestForm.getString("Remarks"),selectedDays,size1,
                                                            docvar.getBoolean("Skipped"),docvar.getInt("LevelAfterSkipped"),jsondocvar.getString("RequestedDate"),requestForm.getBoolean("IsHourly"),requestForm.getString("FromTime"),
                                                            requestForm.getString("ToTime"),requestForm.getString("HourString"),"","",false
                                                    ):new ApproverItem(approverdocvar.getString("Name"),
                                                            approverdocvar.getString("EmployeeNumber"),jsondocvar.getInt("RequestId"),jsondocvar.getInt("AutoId"),
                                                            docvar.getJSONArray("NextLevelApprovers").toString(), requestForm.getString("FromDate"), requestForm.getString("ToDate"),
                                                            approverdocvar.getString("ImagePath"),requestForm.getString("LeaveTypeName"),requestForm.getString("Remarks"),selectedDays,size1,
                                                            docvar.getBoolean("Skipped"),docvar.getInt("LevelAfterSkipped"),jsondocvar.getString("RequestedDate"),requestForm.getBoolean("IsHourly"),requestForm.getString("FromTime"),
                                                            requestForm.getString("ToTime"),requestForm.getString("HourString"),requestForm.getString("HourlyFromDate"),
                                                            requestForm.getString("HourlyToDate"),requestForm.getBoolean("IsHourlyMidnight")
                                                    )  );
                                        }

                                    }
                                    else if(objectId==24) {
                                        // Only the current and new shift names and the
                                        // preformatted date are taken from the form; the adapter
                                        // shows these fields.
                                        shiftChangeItems.add(new TravelApplication(approverdocvar.getString("Name"),
                                                approverdocvar.getString("EmployeeNumber"), "", jsondocvar.getInt("RequestId"),
                                                jsondocvar.getInt("AutoId"), docvar.getJSONArray("NextLevelApprovers").toString(),
                                                requestForm.getString("CurrentShiftName"),requestForm.getString("NewShiftName"),approverdocvar.getString("ImagePath"),
                                                requestForm.getString("DateString"),docvar.getBoolean("Skipped"),docvar.getInt("LevelAfterSkipped"),
                                                jsondocvar.getString("RequestedDate")));
                                    }
                                    else if(objectId==44) {
                                        // mass requests are not listed here
                                        if(!requestForm.getString("RequestType").equals("mass")) timeChangeItems.add(new ExpenseApplication(approverdocvar.getString("Name"),
                                                approverdocvar.getString("EmployeeNumber"),jsondocvar.getString("RequestForm"),
                                                jsondocvar.getInt("RequestId"),jsondocvar.getInt("AutoId"),
                                                docvar.getJSONArray("NextLevelApprovers").toString(), approverdocvar.getString("ImagePath"),
                                                jsondocvar.getString("RequestedDate"),docvar.getBoolean("Skipped"),docvar.getInt("LevelAfterSkipped")));
                                    }
                                    else if(objectId==45) overtimeItems.add(
                                            new SiteDetail(approverdocvar.getString("Name"), approverdocvar.getString("EmployeeNumber"),
                                                    jsondocvar.getInt("RequestId"), jsondocvar.getInt("AutoId"), jsondocvar.getInt("LevelId"), jsondocvar.getString("RequestForm"),
                                                    docvar.getJSONArray("NextLevelApprovers").toString(), requestForm.getString("Date"),
                                                    requestForm.getString("ToDate"), requestForm.getString("OverTimeFrom"), requestForm.getString("OverTimeTo"), requestForm.getString("Remarks"),
                                                    approverdocvar.getString("ImagePath"), jsondocvar.getString("RequestedDate"), requestForm.getString("OverTimeFrom"),
                                                    requestForm.getString("Date"), requestForm.getString("OverTimeTo"), requestForm.getString("ToDate"),
                                                    requestForm.getString("HourString"), requestForm.getDouble("Hours"), requestForm.getString("HourString"), requestForm.getString("Hours"),
                                                    docvar.getBoolean("Skipped"),docvar.getInt("LevelAfterSkipped")));
                                    else if(objectId==46) postOvertimeItems.add(new LeaveObject(approverdocvar.getString("Name"),approverdocvar.getString("EmployeeNumber"),
                                            jsondocvar.getString("RequestForm"),jsondocvar.getInt("RequestId"),jsondocvar.getInt("AutoId"),
                                            jsondocvar.getInt("LevelId"), docvar.getJSONArray("NextLevelApprovers").toString(), approverdocvar.getString("ImagePath"),
                                            jsondocvar.getString("RequestedDate"),docvar.getJSONArray("OrgStructure").toString(),docvar.getBoolean("Skipped"),docvar.getInt("LevelAfterSkipped")));
                                }else if(moduleId==4){
                                    // The items for both objects keep the raw RequestForm string
                                    // and the OrgStructure array as a string, next to the
                                    // requester and approval fields.
                                    if(objectId==106){
                                        transferItems.add(new ApproverInfo(approverdocvar.getString("Name"),approverdocvar.getString("EmployeeNumber"),
                                                jsondocvar.getString("RequestForm"),jsondocvar.getInt("RequestId"),jsondocvar.getInt("AutoId"),
                                                docvar.getJSONArray("NextLevelApprovers").toString(), approverdocvar.getString("ImagePath"),
                                                jsondocvar.getString("RequestedDate"),docvar.getJSONArray("OrgStructure").toString(),docvar.getBoolean("Skipped"),docvar.getInt("LevelAfterSkipped")));
                                    }else if(objectId==107){
                                        promotionItems.add(new FieldSpec(approverdocvar.getString("Name"),approverdocvar.getString("EmployeeNumber"),
                                                jsondocvar.getString("RequestForm"),jsondocvar.getInt("RequestId"),jsondocvar.getInt("AutoId"),
                                                docvar.getJSONArray("NextLevelApprovers").toString(), approverdocvar.getString("ImagePath"),
                                                jsondocvar.getString("RequestedDate"),docvar.getJSONArray("OrgStructure").toString(),docvar.getBoolean("Skipped"),docvar.getInt("LevelAfterSkipped")));
                                    }
                                }else  if(moduleId==14){
                                    // The requester's EmployeeNumber is passed twice, once after
                                    // the name and again next to EtfNo, together with the
                                    // request's LevelId.
                                    if(objectId==192){
                                        reimbursementItems.add(new FieldValue(approverdocvar.getString("Name"),approverdocvar.getString("EmployeeNumber"),
                                                jsondocvar.getString("RequestForm"),jsondocvar.getInt("RequestId"),jsondocvar.getInt("AutoId"),
                                                docvar.getJSONArray("NextLevelApprovers").toString(), approverdocvar.getString("ImagePath"),
                                                jsondocvar.getString("RequestedDate"),docvar.getJSONArray("OrgStructure").toString(),docvar.getBoolean("Skipped"),
                                                docvar.getInt("LevelAfterSkipped"),jsondocvar.getInt("LevelId"),approverdocvar.getString("EmployeeNumber"),approverdocvar.getString("EtfNo")));
                                    }
                                }

                            } catch (JSONException e) {
                                // The failing record is skipped and only its stack trace is
                                // printed; the user sees no message for it.
                                e.printStackTrace();
                            }
                        }

                        // The adapter is created after the loop, over the complete list for the
                        // pair. Each fetch replaces any earlier adapter, and every adapter reports
                        // clicks to this activity through the listener fields.
                        if(moduleId==2){
                            if(objectId==20) 
                                recyclerView.setAdapter(new ApproverListAdapter2(PR_ApproverListActivity.this, leaveItems, objectId, moduleId, leaveClickListener));
                            else if(objectId==21) recyclerView.setAdapter(new ApproverListAdapter(PR_ApproverListActivity.this, shortLeaveItems, objectId, moduleId, shortLeaveClickListener));
                            else if(objectId==22) {
                                ApproverAdapter2 adapter2 = new ApproverAdapter2(PR_ApproverListActivity.this, leaveTransferItems, objectId, moduleId, cancelLeaveClickListener);
                                recyclerView.setAdapter(new ApproverAdapter2(PR_ApproverListActivity.this, leaveTransferItems, objectId, moduleId, cancelLeaveClickListener));
                                for(int k=0;k<leaveTransferItems.size();k++){
                                    List<CancelLeaveDetail> detailList=leaveTransferItems.get(k).getSelectedDays();
                                    for(int l=0;l<detailList.size();l++){
                                        System.out.println("tessa"+k+detailList.get(l).getLeaveDate()+"*"+detailList.get(l).isSecondHalf()+detailList.get(l).isFirstHalf());
                                    }
                                }
                            }
                            else if(objectId==24) recyclerView.setAdapter(new LeaveApproverAdapter(PR_ApproverListActivity.this, shiftChangeItems, objectId, moduleId, shiftChangeClickListener));
                            else if(objectId==44) recyclerView.setAdapter(new RequestListAdapter(PR_ApproverListActivity.this, timeChangeItems, objectId, moduleId, timeChangeClickListener));
                            else if(objectId==45) recyclerView.setAdapter(new ApproverRosterAdapter(PR_ApproverListActivity.this, overtimeItems, objectId, moduleId, overtimeClickListener));
                            else if(objectId==46) recyclerView.setAdapter(new ApproverListAdapter3(PR_ApproverListActivity.this, postOvertimeItems, objectId, moduleId, postOvertimeClickListener));

                        }else  if(moduleId==4){
                            // Transfer and promotion adapters for module 4 get the same arguments
                            // in the same order as the module 2 adapters.
                            if(objectId==106) recyclerView.setAdapter(new ApproverAdapter(PR_ApproverListActivity.this, transferItems, objectId, moduleId, transferClickListener));
                            else if(objectId==107) recyclerView.setAdapter(new PendingApproverAdapter(PR_ApproverListActivity.this, promotionItems, objectId, moduleId, promotionClickListener));
                        }else if(moduleId==14){
                            // Module 14 has only object 192, listed with ApproverHistoryAdapter
                            // over reimbursementItems.
                            if(objectId==192) recyclerView.setAdapter(new ApproverHistoryAdapter(PR_ApproverListActivity.this, reimbursementItems, objectId, moduleId, reimbursementClickListener));
                        }

                    }

                    @Override
                    public void onError(Object error) {
                        // Errors from ApiRequests are cast to VolleyError; networkResponse is null
                        // when no HTTP response came back, for example on a timeout.
                        VolleyError apiError = (VolleyError) error;
                        // The loading label becomes the no-list message, and no adapter is set.
                        loadingText.setText(getResources().getString(R.string.msg_ttd_no_list));
                        String responseBody = null;

                        NetworkResponse payload = apiError.networkResponse;

                        if (payload != null) {
                            byte[] body = payload.data;

                            if (body != null) {
                                // new String(byte[]) decodes the body with the platform default
                                // charset.
                                responseBody = new String(payload.data);
                            }
                        }
                    }
                });
    }

    /**
     * Writes the count into both count views, resets approverTotal to it, allocates a fresh empty
     * list for the pair, and puts one label into titleText and headerText and "label - count" into
     * the action bar title. Because the list is replaced, a call after records have been added
     * would drop them; onSuccess calls it only before its parse loop.
     */
    void prepareListForType(){
        countText.setText(""+approverCount );itemCountText.setText(""+approverCount);
        // approverTotal is reset here, so after a restart the lowered count comes from the updated
        // summary rather than from the finished instance.
        approverTotal=approverCount;
        if(moduleId==2){
            if(objectId==20) {
                leaveItems=new ArrayList<>();
                titleText.setText(getResources().getString(R.string.lbl_lrpl_leave_request));
                actionBar.setTitle(this.getResources().getString(R.string.lbl_lrpl_leave_request) + " - " + approverCount);
                headerText.setText(getResources().getString(R.string.lbl_lrpl_leave_request));
            }
            else if(objectId==21) {
                shortLeaveItems=new ArrayList<>();
                titleText.setText(getResources().getString(R.string.lbl_lrpl_short_leave_request));
                actionBar.setTitle(this.getResources().getString(R.string.lbl_lrpl_short_leave_request)+" - "+approverCount);
                headerText.setText(getResources().getString(R.string.lbl_lrpl_short_leave_request));
            }
            else if(objectId==22) {
                leaveTransferItems=new ArrayList<>();
                titleText.setText(getResources().getString(R.string.lbl_lrpl_cancel_leave_request));
                actionBar.setTitle(this.getResources().getString(R.string.lbl_lrpl_cancel_leave_request)+" - "+approverCount);
                headerText.setText(getResources().getString(R.string.lbl_lrpl_cancel_leave_request));
            }
            else if(objectId==24) {
                shiftChangeItems=new ArrayList<>();
                titleText.setText(getResources().getString(R.string.lbl_lrpl_shift_change_request));
                actionBar.setTitle(this.getResources().getString(R.string.lbl_lrpl_shift_change_request)+" - "+approverCount);
                headerText.setText(getResources().getString(R.string.lbl_lrpl_shift_change_request));
            }
            else if(objectId==44) {
                timeChangeItems=new ArrayList<>();
                titleText.setText(getResources().getString(R.string.lbl_lrpl_time_change_request));
                actionBar.setTitle(this.getResources().getString(R.string.lbl_lrpl_time_change_request)+" - "+approverCount);
                headerText.setText(getResources().getString(R.string.lbl_lrpl_time_change_request));
            }
            else if(objectId==45) {
                overtimeItems=new ArrayList<>();
                titleText.setText(getResources().getString(R.string.lbl_lrpl_over_time_request));
                actionBar.setTitle(this.getResources().getString(R.string.lbl_lrpl_over_time_request)+" - "+approverCount);
                headerText.setText(getResources().getString(R.string.lbl_lrpl_over_time_request));
            }
            else if(objectId==46) {
                postOvertimeItems=new ArrayList<>();
                titleText.setText(getResources().getString(R.string.lbl_lrpl_post_over_time_request));
                actionBar.setTitle(this.getResources().getString(R.string.lbl_lrpl_post_over_time_request)+" - "+approverCount);
                headerText.setText(getResources().getString(R.string.lbl_lrpl_post_over_time_request));
            }
        }else if(moduleId==4){
            if(objectId==106) {
                transferItems=new ArrayList<>();
                titleText.setText(getResources().getString(R.string.lbl_lrpl_transfer_request));
                actionBar.setTitle(this.getResources().getString(R.string.lbl_lrpl_transfer_request)+" - "+approverCount);
                headerText.setText(getResources().getString(R.string.lbl_lrpl_transfer_request));
            }
            else if(objectId==107) {
                promotionItems=new ArrayList<>();
                titleText.setText(getResources().getString(R.string.lbl_lrpl_promotion_request));
                actionBar.setTitle(this.getResources().getString(R.string.lbl_lrpl_promotion_request)+" - "+approverCount);
                headerText.setText(getResources().getString(R.string.lbl_lrpl_promotion_request));
            }
        }else if(moduleId==14){
            if(objectId==192) {
                reimbursementItems=new ArrayList<>();
                titleText.setText(getResources().getString(R.string.lbl_lrpl_reimbursement_request));
                actionBar.setTitle(this.getResources().getString(R.string.lbl_lrpl_reimbursement_request)+" - "+approverCount);
                headerText.setText(getResources().getString(R.string.lbl_lrpl_reimbursement_request));
            }
        }
    }
    /**
     * The views must be bound before prepareListForType writes to them, and prepareListForType
     * must run before the fetch so the target list exists when onSuccess adds to it.
     */
    void initViews(){
        countText= (TextView)findViewById(R.id.txtLRPL_Count);itemCountText=(TextView)findViewById(R.id.item_count);
        titleText= (TextView)findViewById(R.id.txtLRPL_leave);recyclerView = findViewById(R.id.recyclerView);
        loadingText=(TextView)findViewById(R.id.txtLoading);
        layoutManager = new LinearLayoutManager(this);
        // A non-reversed layout shows the rows top-down in response order.
        layoutManager.setReverseLayout(false);
        recyclerView.setItemAnimator(new CustomItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        prepareListForType();
        if (AppController.getPreference(getResources()
                .getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            // performActionWithFreshTokens refreshes the access token when needed and then calls
            // execute with either the tokens or an AuthorizationException.
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService,
                    new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                // When the refresh fails, a toast is shown and fetchApproverList
                                // is not called, so the screen stays on its loading label.
                                new CustomToast(PR_ApproverListActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                String tag_mi_token = AppController.getPreference(getResources().getString(R.string.tag_mi_token), PR_ApproverListActivity.this);
                                // The stored token is rewritten, encrypted, only when the fresh
                                // one differs. This happens before fetchApproverList runs.
                                if (!tag_mi_token.equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),accessToken, getApplicationContext());
                                }
                                fetchApproverList();
                            }
                        }
                    });
        }else{
            // When the identity server is off, the list is fetched at once, with no token step.
            fetchApproverList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code every click handler passes to startActivityForResult; other
        // codes and other results are ignored.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                // A RESULT_OK reply must carry an Intent with a "result" extra, because both data
                // and result1 are used without a null check.
                String result1 = data.getStringExtra("result");
                // "100" is the only result value that lowers the count and reloads the list.
                if(result1.equals("100")) {
                    int recordIndex=data.getIntExtra("recordIndex",0);
                    int ObjectID=data.getIntExtra("ObjectID",0);
                    // Example: with 5 pending, one approval reported back makes approverTotal 4,
                    // and both count views show 4 before the restart.
                    approverTotal--;
                    countText.setText(""+approverTotal);itemCountText.setText(""+approverTotal);
                    Intent intent;
                    // On the notification path the same launch intent is reused, with the pair
                    // written back into it as strings.
                    if(notificationId>0){
                        intent = getIntent();
                        intent.putExtra("moduleID",""+moduleId );
                        intent.putExtra("ObjectId", ""+objectId);
                    }else{
                        // On the summary path the count goes into the summary, so the new instance
                        // reads 4 and prepareListForType titles the screen "... - 4".
                        summary.setCount(approverTotal);
                        intent = getIntent();
                        intent.putExtra("Object", summary);
                    }
                    // NotificationId is written as a string because onCreate reads it with
                    // getString and parseInt.
                    intent.putExtra("NotificationId", notificationId+"");
                    // Finishing and then starting the updated intent creates a new instance, which
                    // fetches the list again from the server.
                    finish();
                    startActivity(intent);
                }

            }
        }

    }
        @Override
        protected void onDestroy() {
            // Releases the AuthorizationService received in onAuthReady, and clears the field so
            // it is disposed of at most once.
            super.onDestroy();
            if (authState != null) {
                authState.dispose();
                authState = null;
            }
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // When this activity is the root of its task, DashboardActivity is started first,
                // so Up still leads to a screen after this one finishes.
                if(isTaskRoot()) {
                    Intent i = new Intent(this, DashboardActivity.class);
                    startActivity(i);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Removes escape text from a string that must not be null. replaceAll first drops each literal
     * backslash-r-backslash-n sequence, then doubled and tripled backslashes are dropped, and then
     * any single backslash left. As a result every backslash is removed, so the text \"D1|FH|11\"
     * becomes "D1|FH|11".
     */
    public static String stripEscapes(String str) {
        return str.replaceAll("\\\\r\\\\n","").replace("\\\\","").replace("\\\\\\","").replace("\\","");
    }

    @Override
    public void onAuthReady(AuthorizationService authService, AuthStateManager authStateManager) {
        authState = authService;
    }

    @Override
    public void onItemClick(SiteInfo pendingRequest, int position) {
        Intent intent=new Intent(this,PLR_CoverflowActivity.class);
        intent.putExtra("LeaveObject",pendingRequest);
        intent.putExtra("recordIndex",position);
        intent.putExtra("ObjectID",objectId);
        intent.putExtra("moduleID",moduleId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(ApproverItem item, int position) {
        Intent intent=new Intent(this,PCL_RequestApprovalActivity.class);
        intent.putExtra("LeaveObject",item);
        intent.putExtra("recordIndex",position);
        intent.putExtra("ObjectID",objectId);
        intent.putExtra("moduleID",moduleId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(TravelApplication item, int position) {
        Intent intent=new Intent(this,PSC_RequestApprovalActivity.class);
        intent.putExtra("LeaveObject",item);
        intent.putExtra("recordIndex",position);
        intent.putExtra("ObjectID",objectId);
        intent.putExtra("moduleID",moduleId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestClicked(ExpenseApplication request, int position) {
        Intent intent=new Intent(this,PTC_RequestApprovalActivity.class);
        intent.putExtra("LeaveObject",request);
        intent.putExtra("recordIndex",position);
        intent.putExtra("ObjectID",objectId);
        intent.putExtra("moduleID",moduleId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(SiteDetail item, int position) {
        Intent intent=new Intent(this,POT_RequestApprovalActivity.class);
        intent.putExtra("LeaveObject",item);
        intent.putExtra("recordIndex",position);
        intent.putExtra("ObjectID",objectId);
        intent.putExtra("moduleID",moduleId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onApproverClicked(Approver item, int position) {
        Intent intent=new Intent(this,PSLR_CoverflowActivity.class);
        intent.putExtra("LeaveObject",item);
        intent.putExtra("recordIndex",position);
        intent.putExtra("ObjectID",objectId);
        intent.putExtra("moduleID",moduleId);
        startActivityForResult(intent, 1);
    }


    @Override
    public void onItemClick(ApproverInfo pendingRequest, int position) {
        Intent intent=new Intent(this,PT_RequestApprovalActivity.class);
        intent.putExtra("LeaveObject",pendingRequest);
        intent.putExtra("recordIndex",position);
        intent.putExtra("ObjectID",objectId);
        intent.putExtra("moduleID",moduleId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(FieldSpec item, int position) {
        Intent intent=new Intent(this,PP_RequestApprovalActivity.class);
        intent.putExtra("LeaveObject",item);
        intent.putExtra("recordIndex",position);
        intent.putExtra("ObjectID",objectId);
        intent.putExtra("moduleID",moduleId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(LeaveObject item, int position) {
        Intent intent=new Intent(this,PPOTR_RequestApprovalActivity.class);
        intent.putExtra("LeaveObject",item);
        intent.putExtra("recordIndex",position);
        intent.putExtra("ObjectID",objectId);
        intent.putExtra("moduleID",moduleId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(FieldValue item, int position) {
        Intent intent=new Intent(this,PR_RequestApprovalActivity.class);
        intent.putExtra("LeaveObject",item);
        intent.putExtra("recordIndex",position);
        intent.putExtra("ObjectID",objectId);
        intent.putExtra("moduleID",moduleId);
        startActivityForResult(intent, 1);
    }
}
