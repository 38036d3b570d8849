/*
 * Shows a screen for cancelling leave, where one leave year and one leave type pick what two
 * tabbed lists show. On start, two preference flags decide the path. One flag makes the server
 * supply the leave year first, otherwise the device's calendar year is used. The other flag makes
 * every request wait for a token refresh. Balances for the chosen year fill a horizontal
 * leave-type strip, and the response sets the default leave type and calls reloadPages.
 * reloadPages rebuilds a Pending tab and an Approved tab, each a CancelLeaveFragment given the
 * year and the leave type code. The year arrows, a tap on a leave type and the fragment's
 * cancellation callback all run these same steps again, sharing leaveYear, selectedLeaveType and
 * the leaveBalances list.
 */
package com.obladex.hcmv2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import com.google.android.material.tabs.TabLayout;
import com.obladex.hcmv2.adapter.LeaveTypeAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.team.CancelLeaveFragment;
import com.obladex.hcmv2.model.LeaveBalance;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.adapter3.TabPagerAdapter;
import com.obladex.hcmv2.performance.views.NonSwipeableViewPager;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the fragment's cancel listener so a finished cancellation can rebuild the tabs, and
 * the click listener for the two year arrows.
 */
public class CancelLeaveActivity extends CheckAppIdentityEnableActivity
    implements CancelLeaveFragment.CancelLeaveListener, View.OnClickListener {
  private TabLayout tabLayout;
  private NonSwipeableViewPager viewPager;
  private RecyclerView monthList;
  private LinearLayoutManager monthLayoutManager;
  /**
   * Adapter for the horizontal leave-type strip; it is built on leaveBalances, and its selection
   * callback sets selectedLeaveType.
   */
  private LeaveTypeAdapter monthAdapter;
  private ImageButton prevYearButton, nextYearButton;
  private TextView leaveYearText;
  private Calendar calendar;
  /**
   * leaveYear is kept as text and parsed back with Integer.parseInt when stepping years, so it
   * must always hold digits; selectedLeaveType stays null until the first balances response or a
   * tap on a leave type.
   */
  private String leaveYear, selectedLeaveType;
  /**
   * currentYear is the fallback year when the leave-period request fails; changeLeaveYear keeps it
   * equal to the year being viewed.
   */
  int currentMonth, currentYear;
  private AppController controller;
  private TextView pendingTab, approvedTab;
  /**
   * Cleared and refilled for each balances response, with the synthetic ALL entry first when the
   * server returns anything.
   */
  ArrayList<LeaveBalance> leaveBalances = new ArrayList<>();
  /**
   * Set back to null after dismissal so a later callback does not dismiss the same dialog twice.
   */
  private ProgressDialog progressDialog = null;
  String requestTag = "json_arr_req";
  /**
   * Every balances request made here is recorded, and entries stay until onDestroy cancels and
   * clears them all together.
   */
  private final ArrayList<JsonArrayRequest> balanceRequests = new ArrayList<>();
  TextView loadingText;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cancel_leave);

    View mActionBarView = LayoutInflater.from(this).inflate(R.layout.my_actiion_bar, null);
    TextView txtTitle = mActionBarView.findViewById(R.id.txtAct_Title);
    TextView txtBack = mActionBarView.findViewById(R.id.txtActBack);

    loadingText = (TextView) findViewById(R.id.txtAfeLoading);

    //action bar
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
    }

    // controller is assigned only under the identity-server flag; fetchLeavePeriods reads it only
    // inside the same flag check.
    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
      controller = (AppController) getApplication();
    }


    prevYearButton = (ImageButton) findViewById(R.id.imgBtnLeaveYearBackward);
    nextYearButton = (ImageButton) findViewById(R.id.imgBtnleaveYearForward);
    prevYearButton.setOnClickListener(this);
    nextYearButton.setOnClickListener(this);

    leaveYearText = (TextView) findViewById(R.id.txtAL_leaveYear);

    //get Current date
    calendar = Calendar.getInstance();

    calendar.get(Calendar.MONTH);
    // The label starts at the device's current year; fetchLeavePeriods may replace it later with
    // the server's leave year.
    currentYear = calendar.get(Calendar.YEAR);
    leaveYear = Integer.toString(currentYear);
    leaveYearText.setText(leaveYear + "");

    monthLayoutManager = new LinearLayoutManager(CancelLeaveActivity.this, LinearLayoutManager.HORIZONTAL, false);
    monthList = (RecyclerView) findViewById(R.id.recyclerViewMonth);
    monthList.setLayoutManager(monthLayoutManager);
    monthList.setHasFixedSize(true);
    monthAdapter = new LeaveTypeAdapter(CancelLeaveActivity.this, leaveBalances);
    monthList.setAdapter(monthAdapter);

    // Picking a leave type does not fetch balances again; it stores the type's code and rebuilds
    // both tabs so the new fragments filter by that code.
    monthAdapter.setOnMonthSelectListener(new LeaveTypeAdapter.OnMonthSelectListener() {
      @Override
      public void onMonthSelected(LeaveBalance month, int position) {

        selectedLeaveType = month.getLeaveTypeCode();
        reloadPages();
      }
    });

    // Starts the strip at its first item, which is the ALL entry whenever the server returned at
    // least one balance.
    monthLayoutManager.scrollToPositionWithOffset(0, 0);

    // When the leave-period flag is "true", the server decides the leave year before balances
    // load. When the identity flag is also "true", AppAuth first supplies a fresh access token. It
    // is saved encrypted only if it differs from the stored one, and then the fetch runs. If the
    // refresh fails, only an error toast is shown and nothing is fetched.
    if (AppController.getPreference(getResources().getString(R.string.tag_is_default_leave_period_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
      if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
        fetchLeavePeriods();
      } else {
        AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
          @Override
          public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
            if (ex != null) {
              new CustomToast(CancelLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
            } else {
              if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CancelLeaveActivity.this).equals(accessToken)) {
                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
              }
              fetchLeavePeriods();
            }
          }
        });
      }
     } else {
      // Without leave periods the calendar year is used directly, with the same token-refresh gate
      // before fetching balances.
      leaveYear = Integer.toString(currentYear);
      leaveYearText.setText(leaveYear + "");
      if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
        fetchLeaveBalances();
      } else {
        AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
          @Override
          public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
            if (ex != null) {
              new CustomToast(CancelLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
            } else {
              if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CancelLeaveActivity.this).equals(accessToken)) {
                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
              }
              fetchLeaveBalances();
            }
          }
        });
      }
     }

  }

  /**
   * Maps the back arrow to "-" and the forward arrow to "+"; clicks from any other view return
   * without changing the year.
   */
  @Override
  public void onClick(View v) {

    String direction = "";
    if (v == prevYearButton) {
      direction = "-";
    } else if (v == nextYearButton) {
      direction = "+";
    } else {
      return;
    }

    changeLeaveYear(direction);
  }

  /**
   * Parses the shown year, steps it by one and refetches balances for the new year. For example,
   * "-" turns a parsed value Y into Y - 1, which goes into the label and the next request URL. Any
   * direction other than "-" or "+" changes only the calendar lines below.
   */
  void changeLeaveYear(String direction) {

    int currYear = Integer.parseInt(leaveYear);

    if (direction.equals("-")) {
      leaveYear = currYear - 1 + "";
      leaveYearText.setText(leaveYear);
      if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
        fetchLeaveBalances();
      } else {
        AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
          @Override
          public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
            if (ex != null) {
              new CustomToast(CancelLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
            } else {
              if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CancelLeaveActivity.this).equals(accessToken)) {
                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
              }
              fetchLeaveBalances();
            }
          }
        });
      }

    } else if (direction.equals("+")) {
      leaveYear = currYear + 1 + "";
      leaveYearText.setText(leaveYear);
      if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
        fetchLeaveBalances();
      } else {
        AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
          @Override
          public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
            if (ex != null) {
              new CustomToast(CancelLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
            } else {
              if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CancelLeaveActivity.this).equals(accessToken)) {
                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
              }
              fetchLeaveBalances();
            }
          }
        });
      }
    }

    // The calendar and currentYear follow the new leaveYear, so they stay in step with the year
    // being viewed.
    calendar.set(Calendar.YEAR, Integer.parseInt(leaveYear));
    calendar.get(Calendar.MONTH);
    currentYear = calendar.get(Calendar.YEAR);
  }

  /**
   * Called by a CancelLeaveFragment after a cancellation; rebuilding the pager gives fresh
   * fragments that reload with the same year and leave type.
   */
  @Override
  public void onLeaveCancelled() {
    reloadPages();
  }

  /**
   * Each call replaces the pager's adapter with two new fragments carrying the current leaveYear
   * and selectedLeaveType. setupTabs must run after setupWithViewPager, because the tabs are
   * created from the adapter's two pages. The final lines undo the hiding done by the balances
   * error handler.
   */
  void reloadPages() {
    tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    viewPager = (NonSwipeableViewPager) findViewById(R.id.listViewCancelLeave);

    viewPager.setPagingEnabled(true);
    viewPager.removeAllViews();
    setupPagerAdapter(viewPager);

    tabLayout.setupWithViewPager(viewPager);
    setupTabs();

    viewPager.setVisibility(View.VISIBLE);
    tabLayout.setVisibility(View.VISIBLE);
  }


  /**
   * Loads leave allocations for the stored employee code and leaveYear, then rebuilds the
   * leave-type strip and the tabs; the response handler is what sets the default leave type.
   */
  private void fetchLeaveBalances(){
    if(!CancelLeaveActivity.this.isFinishing()){
      // The dialog is only shown while the activity is not finishing, which is why both callbacks
      // check for null before dismissing.
      progressDialog = ProgressDialogHelper.show(CancelLeaveActivity.this);
      progressDialog.show();
    }

    try{
      String reqUrl = getResources().getString(R.string.ser_save_leave_alocations)+"?employeeCode="+
              AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext())
              + "&leaveYear=" + leaveYear + "&getViewModel=true&getPending=true";

      // A JsonArrayRequest built with only a URL and listeners is sent as a GET, so every
      // parameter travels in the query string above.
      JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(AppController.getWserviceBaseUrl(getApplicationContext())+reqUrl,
              new Response.Listener<JSONArray>(){
                @Override
                public void onResponse(JSONArray response) {
                  if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                  }
                  // Clearing first means balances from a previously viewed year never mix with the
                  // new ones.
                  leaveBalances.clear();
                  // The ALL entry, with zero consumed and zero allocated, is added whenever the
                  // array is non-empty. The list may then hold only ALL if every item is filtered
                  // out below.
                  if( response.length() > 0 ) {
                    LeaveBalance leaveBal = new LeaveBalance("all", "ALL", 0.00, 0.00, "all");
                    leaveBalances.add(leaveBal);
                  }
                  try{
                    for(int i=0; i<response.length(); i++)
                    {
                      JSONObject jo = response.getJSONObject(i);
                      JSONObject joAlloc = jo.getJSONObject("LeaveAllocation");
                      JSONObject joLeave = jo.getJSONObject("LeaveType");
                      LeaveBalance leaveBal;

                      String leaveTypeName = joLeave.getString("LeaveTypeName");
                      leaveTypeName = leaveTypeName.toLowerCase();

                      if((leaveTypeName.contains("annual")) || (leaveTypeName.contains("casual")) || (leaveTypeName.contains("medical"))
                              || (leaveTypeName.contains("maternity")) || (leaveTypeName.contains("lieu")))
                      {

                      }

                      // A leave type is listed when its allocation is above zero or it is
                      // unlimited, and consumed is Used plus Pending. For example, Used 2.5 and
                      // Pending 1 give 3.5 against an allocation of 10. getInt truncates, so an
                      // allocation of 0.5 reads as 0 and that type is kept only if it is
                      // unlimited.
                      if(joAlloc.getInt("Allocated") > 0) {
                        double consumed = joAlloc.getDouble("Used") + joAlloc.getDouble("Pending");

                        leaveBal = new LeaveBalance(joLeave.getString("SystemLeaveTypeCode"),
                                joLeave.getString("LeaveTypeName"),
                                consumed    ,
                                joAlloc.getDouble("Allocated"),
                                joLeave.getString("LeaveTypeCode"));

                        leaveBalances.add(leaveBal);
                      }
                      else if(joLeave.getBoolean("Unlimited")==true) {
                        double consumed = joAlloc.getDouble("Used") + joAlloc.getDouble("Pending");

                        leaveBal = new LeaveBalance(joLeave.getString("SystemLeaveTypeCode"),
                                joLeave.getString("LeaveTypeName"),
                                consumed,
                                joAlloc.getDouble("Allocated"),
                                joLeave.getString("LeaveTypeCode"));

                        leaveBalances.add(leaveBal);
                      }
                    }

                    monthAdapter.setItems(leaveBalances);

                    // The first entry's leave type code becomes the default filter for both tabs.
                    // With an empty array the previous selectedLeaveType is kept and the tabs are
                    // still rebuilt.
                    if(leaveBalances.size() >=1)
                      selectedLeaveType = leaveBalances.get(0).getLeaveTypeCode();

                    loadingText.setVisibility(View.GONE);

                    reloadPages();

                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
              },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                  if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                  }
                  leaveBalances.clear();
                  monthAdapter.setItems(leaveBalances);

                  int size=leaveBalances.size();

                  if(viewPager != null ) {
                    viewPager.setVisibility(View.GONE);
                  }
                  if(tabLayout != null) {
                    tabLayout.setVisibility(View.GONE);
                  }
                  loadingText.setText(getResources().getString(R.string.lbl_cl_no_leave_result));
                  loadingText.setVisibility(View.VISIBLE);

                  // the error type is inspected but not reported
                  if (!(volleyError instanceof com.android.volley.NetworkError) && !(volleyError instanceof ServerError)
                          && !(volleyError instanceof com.android.volley.AuthFailureError) && !(volleyError instanceof ParseError)
                          && !(volleyError instanceof NoConnectionError)) {
                    boolean isServerError = volleyError instanceof TimeoutError;
                  }
                }
              }
      )
      {
        @Override
        public Map<String, String> getHeaders() {
          Map<String, String> params = new HashMap<>();
          params.put("Authorization", getResources().getString(R.string.auth_join_key) + " " +
                  AppController.getPreference(getResources().getString(R.string.tag_mi_token),
                          getApplicationContext()));
          params.put("Content-Type", "json");
          return params;
        }
      };

      // Recorded so onDestroy can cancel it, then queued under the shared request tag.
      balanceRequests.add(jsonArrayRequest);
      AppController.getInstance().addToRequestQueue(jsonArrayRequest, requestTag);

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Asks the server for the employee's current leave period. Success adopts its LeaveYear and
   * failure falls back to currentYear; either way balances are then fetched, behind a token
   * refresh when the identity flag is "true". No progress dialog is shown for this step.
   */
  private void fetchLeavePeriods(){
    String reqUrl = getResources().getString(R.string.ser_get_all_leave_periods)+"" +
            "?employeeCode="+
            AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext()) +
            "&deviceType=mobile";

    ApiRequests.getJsonWithAuth(CancelLeaveActivity.this, AppController.getWserviceBaseUrl(CancelLeaveActivity.this)+reqUrl,
            null, new ResultListener() {
              @Override
              public void onSuccess(Object data) {
                JSONObject jsonObject = (JSONObject)data;
                try {
                  // If LeaveYear is missing, leaveYear keeps its earlier value, which is the
                  // calendar year set in onCreate, and the steps below still run.
                  leaveYear = jsonObject.getString("LeaveYear");
                } catch (JSONException e) {
                  e.printStackTrace();
                }
                // Calendar months are zero-based, so adding one turns January from 0 into 1.
                calendar.set(Calendar.YEAR, Integer.parseInt(leaveYear));
                currentMonth = calendar.get(Calendar.MONTH) + 1;
                currentYear = calendar.get(Calendar.YEAR);
                leaveYearText.setText("" + leaveYear);

                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                  // Uses the controller field, which onCreate assigns under this same identity
                  // flag.
                  controller.identityManager.getAuthState().performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
                      if (ex != null) {
                        new CustomToast(CancelLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                      } else {
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CancelLeaveActivity.this).equals(accessToken)) {
                          AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        fetchLeaveBalances();
                      }
                    }
                  });
                } else {
                  fetchLeaveBalances();
                }


              }

              @Override
              public void onError(Object error) {
                // The fallback is the year onCreate read from the device calendar, so balances
                // still load when the leave-period call fails.
                leaveYear = Integer.toString(currentYear);
                leaveYearText.setText("" + leaveYear);

                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
                  controller.identityManager.getAuthState().performActionWithFreshTokens(controller.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
                      if (ex != null) {
                        new CustomToast(CancelLeaveActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                      } else {
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CancelLeaveActivity.this).equals(accessToken)) {
                          AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        fetchLeaveBalances();
                      }
                    }
                  });
                } else {
                  fetchLeaveBalances();
                }


              }
            });
  }
  /**
   * Cancels every recorded balances request before the activity goes away; Volley does not deliver
   * responses to cancelled requests, so their listeners never touch this activity's views
   * afterwards.
   */
  @Override
  protected void onDestroy() {
    for (JsonArrayRequest request : balanceRequests) {
      request.cancel();
    }
    balanceRequests.clear();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's back arrow closes the screen.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Adding custom view to tab
   */
  private void setupTabs() {
    pendingTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_cancel_leave, null);
    pendingTab.setText(getResources().getString(R.string.lbl_cl_tab_pending));
    tabLayout.getTabAt(0).setCustomView(pendingTab);

    approvedTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_cancel_leave, null);
    approvedTab.setText(getResources().getString(R.string.lbl_cl_tab_approved));
    tabLayout.getTabAt(1).setCustomView(approvedTab);
  }

  /**
   * Adding Fragments to Tabs
   */
  private void setupPagerAdapter(ViewPager viewPager){
    TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

    Fragment pendingLeaves = new CancelLeaveFragment();
    Bundle bundle = new Bundle();
    bundle.putString("year", leaveYear);
    bundle.putString("leaveTypeCode", selectedLeaveType);
    bundle.putString("type", "P"); //P==Pending
    // A newly created fragment has no arguments yet, so this takes the setArguments branch.
    if (pendingLeaves.getArguments() != null){
      pendingLeaves.getArguments().putAll(bundle);
    } else {
      pendingLeaves.setArguments(bundle);
    }
    pendingLeaves.getArguments().putAll(bundle);
    adapter.addFragment(pendingLeaves, "PENDING");

    Fragment approvedLeaves = new CancelLeaveFragment();
    bundle = new Bundle();
    bundle.putString("year", leaveYear);
    bundle.putString("leaveTypeCode", selectedLeaveType);
    bundle.putString("type", "C");
    if (approvedLeaves.getArguments() != null){
      approvedLeaves.getArguments().putAll(bundle);
    } else {
      approvedLeaves.setArguments(bundle);
    }
    adapter.addFragment(approvedLeaves, "APPROVED");
    adapter.notifyDataSetChanged();
    // An offscreen limit of 2 covers both pages, so switching tabs does not recreate either
    // fragment.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(adapter);
  }
}
