/*
 * Shows an employee's payslip for a chosen month and year: a horizontal month list and a year
 * label set the period, and each change reloads data from the web service. Loading runs in two
 * steps that share selectedYear, selectedMonth and bankList: loadSummary rebuilds bankList and the
 * currency label, and once it finishes, whether it succeeds or fails, it calls loadPayslip for the
 * selected period. The payslip result feeds a two-page ViewPager built by setupPager, summary
 * first and bank accounts second, and fills the net pay title and amount. When the company's
 * identity-server preference reads "true", each request waits for a fresh access token and stores
 * it if it has changed.
 */
package com.obladex.hcmv2.v2;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;

import com.google.android.material.tabs.TabLayout;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.MonthListAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.BankAccountItem;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.PayslipBankFragment;
import com.obladex.hcmv2.team.PayslipSummaryFragment;
import com.obladex.hcmv2.utils.CustomToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Year changes arrive through onClick, month changes through the month list listener, and the
 * toolbar back arrow through onOptionsItemSelected; every path ends in loadSummary followed by
 * loadPayslip.
 */
public class PayslipActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener {

    private ImageButton prevYearButton,nextYearButton;
    private TextView yearLabel;
    /**
     * Year shown in yearLabel, kept as text; changeYear parses it, steps it by one and writes it
     * back, so it must hold a parseable integer.
     */
    private String yearValue;
    /**
     * Holds the selected period: the month listener writes its day and month, changeYear writes
     * its year and then reads the month back from it.
     */
    private Calendar calendar;

    private TextView payTitleText,netPayText,loadingText,currencyText;
    private LinearLayout dataLayout;

    private MonthListAdapter monthAdapter;
    private LinearLayoutManager monthLayoutManager;

    private RecyclerView monthRecycler;

    /**
     * Filled by loadMonthNames with twelve labels; list position i stands for month i+1.
     */
    ArrayList<String> monthNames = new ArrayList<String>();
    /**
     * Both hold one-based values sent as payPeriodYear and payPeriodMonth by loadPayslip;
     * Calendar.MONTH is zero-based, hence the +1 wherever selectedMonth is read from calendar.
     */
    int selectedYear,selectedMonth;

    ViewPager viewPager;
    TabLayout tabLayout;
    PagerAdapter pagerAdapter;

    /**
     * Placeholder until loadSummary reads CurrencySymbol from the response.
     */
    String currencySymbol="-";

    /**
     * LinkedArea codes compared with each payslip template entry; only the net pay code changes
     * the screen.
     */
    private String grossPayCode = "GRSP";
    private String grossDeductionCode = "GRSD";
    private String netPayCode = "NETP";
    /**
     * Groups thousands and always shows two decimals, e.g. 1234567.5 becomes 1,234,567.50 and 0
     * becomes 0.00; separators follow the default locale.
     */
    private DecimalFormat amountFormat = new DecimalFormat("#,###,###,##0.00");
    /**
     * The same list object is refilled by loadSummary and handed to the bank page by setupPager.
     */
    private ArrayList<BankAccountItem> bankList = new ArrayList<>();

    /**
     * Assigned only in initViews and only when the identity-server preference is "true"; otherwise
     * it stays null.
     */
    private AppController appController;


    /**
     * Rebuilds both pages for a new payslip result: the adapter is created once and later emptied
     * rather than replaced, then gets a fresh summary fragment holding the raw JSON text and a
     * fresh bank fragment holding bankList.
     */
    private void setupPager(ViewPager pager, String list) {

        if (pagerAdapter == null) {
            pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        } else {
            pagerAdapter.clearFragments();
        }


        Fragment bankAccountsFragment = new PayslipBankFragment();
        Bundle bankBundle = new Bundle();
        // bankList holds what the most recent loadSummary put there; a failed summary request
        // leaves the previous entries in place.
        bankBundle.putSerializable("paySlipBankList", bankList);
        bankBundle.putString("type","bank");
        bankAccountsFragment.setArguments(bankBundle);


        Fragment paysummaryFragment = new PayslipSummaryFragment();

        Bundle bundle = new Bundle();
        bundle.putString("paySlipList",list);
        bundle.putString("type","summary");
        paysummaryFragment.setArguments(bundle);

        if (pagerAdapter != null) {
            // Position 0 is the summary and position 1 the bank list, matching the tab titles that
            // loadPayslip sets by index.
            pagerAdapter.addFragment(paysummaryFragment);
            pagerAdapter.addFragment(bankAccountsFragment);
            // A limit of 2 keeps both pages created while the other one is showing.
            pager.setOffscreenPageLimit(2);
            pager.setAdapter(pagerAdapter);
            // getCount reads the list size, so the pager is told to refresh after the list was
            // cleared and refilled.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pager adapter over a plain list that setupPager clears and refills; the index in the list is
     * the page position.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList();

        public PagerAdapter(FragmentManager u){
            super(u);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

            // Any exception while restoring saved pager state is caught here and not passed on.
            try {
                super.restoreState(state, loader);
            }catch(Exception e){
                String message = "Error Restore State of Fragment : " + e.getMessage();
            }

        }
        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        public void clearFragments() {
            fragments.clear();
        }

        public void addFragment(Fragment fragment){
            fragments.add(fragment);
        }
    }

    /**
     * Copies the first twelve entries of the month array resource in order, so the resource needs
     * at least twelve entries; it appends, so each call adds twelve more items.
     */
    void loadMonthNames(){
        String months[] = getResources().getStringArray(R.array.lbl_lc_months);
        monthNames.add(months[0]);
        monthNames.add(months[1]);
        monthNames.add(months[2]);
        monthNames.add(months[3]);
        monthNames.add(months[4]);
        monthNames.add(months[5]);
        monthNames.add(months[6]);
        monthNames.add(months[7]);
        monthNames.add(months[8]);
        monthNames.add(months[9]);
        monthNames.add(months[10]);
        monthNames.add(months[11]);
    }

    /**
     * Steps the displayed year down for "-" or up for "+" (any other string keeps it), moves
     * calendar to that year, then reloads the summary and the payslip for that year.
     */
    void changeYear(String type){
        int year = Integer.parseInt(yearValue);
        if (type.equals("-")){
            yearValue = year-1+"";
            yearLabel.setText(""+yearValue);
        }
        else if(type.equals("+")){
            yearValue = year+1+"";
            yearLabel.setText(""+yearValue);
        }

        //set current year to the calender
        calendar.set(Calendar.YEAR, Integer.parseInt(yearValue));
        // The month is read back from calendar (zero-based, hence +1), so the month already chosen
        // in the list carries over to the new year.
        selectedMonth = calendar.get(Calendar.MONTH)+1;
        selectedYear = calendar.get(Calendar.YEAR);



        // With the identity server enabled, the load waits for a fresh access token; if the
        // refresh fails, an error toast is shown and nothing is loaded.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(PayslipActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                    } else {
                        // The token is written to the encrypted preference only when it differs
                        // from the saved one.
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PayslipActivity.this).equals(accessToken))
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());

                        loadSummary();
                    }
                }
            });

        }else {
            loadSummary();
        }


    }

    /**
     * Requests the PAY slip lines for one period as a JSON array; year and month go straight into
     * the query as one-based values.
     */
    void loadPayslip(int year,int month){

        ApiRequests.getJsonArray(PayslipActivity.this,
                AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_payslip) +
                        "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this) +
                        "&payPeriodYear=" + year + "&payPeriodMonth=" + month + "&slipType=PAY",
                new ResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // The pager is rebuilt before setupWithViewPager so the tabs are created
                        // from the new adapter; getTabAt(1) relies on setupPager having added two
                        // pages.
                        setupPager(viewPager, result.toString());
                        tabLayout.setupWithViewPager(viewPager);
                        tabLayout.getTabAt(0).setText(getResources().getString(R.string.lbl_pf_pay_summery));
                        tabLayout.getTabAt(1).setText(getResources().getString(R.string.lbl_pf_bank));
                        // Brings the summary page to the front after every reload.
                        tabLayout.getTabAt(0).select();
                        try {
                            // Each element must contain PayslipTemplate and Transactions objects;
                            // a missing key throws JSONException, which skips the remaining
                            // elements but still shows the data layout below. If no element
                            // carries the net pay code, the title and amount keep their earlier
                            // values.
                            JSONArray data = (JSONArray) result;
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = data.getJSONObject(i);

                                JSONObject template = obj.getJSONObject("PayslipTemplate");
                                JSONObject trans = obj.getJSONObject("Transactions");

                                if (grossPayCode.equals(template.getString("LinkedArea"))) {
                                    // gross pay is not shown here
                                } else if (grossDeductionCode.equals(template.getString("LinkedArea"))) {
                                    // gross deduction is not shown here
                                } else if (netPayCode.equals(template.getString("LinkedArea"))) {
                                    payTitleText.setText(template.getString("TransName"));
                                    // Amount is read as a double and formatted with amountFormat,
                                    // e.g. 2500 is shown as 2,500.00.
                                    netPayText.setText(amountFormat.format(trans.getDouble("Amount")));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataLayout.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError(Object result) {
                        // Any failure hides the figures and shows the no-items message in the
                        // loading text view instead.
                        dataLayout.setVisibility(View.GONE);
                        loadingText.setText(getResources().getString(R.string.lbl_pf_no_items));
                        loadingText.setVisibility(View.VISIBLE);
                        VolleyError error = (VolleyError) result;
                        NetworkResponse payload = error.networkResponse;
                        if (payload != null && payload.data != null) {
                            String data = new String(payload.data);
                            try {
                                JSONObject obj = new JSONObject(data);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        if (error instanceof AuthFailureError) {
                            // This is authorization error
                        } else if (error instanceof ParseError) {
                            // This is parsing error, usually it means that json received from server is corrupt
                        }
                    }
                });

    }

    /**
     * Fetches employee-level details that do not depend on the period (cost center, tax number,
     * currency symbol and an OtherBanks object) and rebuilds bankList from them. Afterwards it
     * calls loadPayslip on both success and error, each time behind the token refresh when the
     * identity server is enabled.
     */
    void loadSummary(){
        ApiRequests.getJsonWithAuth(PayslipActivity.this,
                AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_payslip)
                        + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code),this),
                null, new ResultListener() {
                    @Override
                    public void onSuccess(Object result) {

                        try {
                            // Cleared first, so a successful response replaces the list instead of
                            // adding to it; if parsing throws partway, the list keeps only the
                            // items built so far.
                            bankList.clear();
                            JSONObject data = (JSONObject) result;
                            String costCenter = data.getString("CostCenter");
                            String taxNum = data.getString("IncomeTaxNumber");
                            currencySymbol = data.getString("CurrencySymbol");

                            // OtherBanks maps bank names (its keys) to account numbers (its
                            // values, read as strings).
                            JSONObject banks = data.getJSONObject("OtherBanks");



                            currencyText.setText("("+currencySymbol+")");

                            // The keys are collected into a list first, then each key becomes one
                            // BankAccountItem with the shared cost center and tax number. For
                            // example, two keys give two items that differ only in bank name and
                            // account number.
                            Iterator<String> iterator = banks.keys();
                            ArrayList<String> bankNames = new ArrayList<>();
                            while (iterator.hasNext()){
                                bankNames.add(iterator.next());
                            }

                            for (int i = 0; i <bankNames.size() ; i++) {
                                String bankKey = bankNames.get(i);
                                String accNo = banks.getString(bankKey);
                                BankAccountItem item = new BankAccountItem();
                                item.setBankName(bankKey);
                                item.setAccountNumber(accNo);
                                item.setCostCenter(costCenter);
                                item.setTaxNumber(taxNum);
                                bankList.add(item);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // appController is assigned in initViews only when this flag was "true",
                        // so this branch relies on the flag keeping that value.
                        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {
                            appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(PayslipActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    } else {
                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PayslipActivity.this).equals(accessToken))
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        loadPayslip(selectedYear,selectedMonth);
                                    }
                                }
                            });

                        } else {
                            loadPayslip(selectedYear,selectedMonth);
                        }
                    }

                    // A failed summary still loads the payslip, so net pay can appear without
                    // fresh bank details; bankList then keeps its previous contents.
                    @Override
                    public void onError(Object result) {
                        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {
                            appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(PayslipActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    } else {
                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PayslipActivity.this).equals(accessToken))
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());

                                        loadPayslip(selectedYear,selectedMonth);
                                    }
                                }
                            });

                        } else {

                            loadPayslip(selectedYear,selectedMonth);
                        }
                    }
                });

    }

    /**
     * Looks up all views, starts from the current month and year, and triggers the first load.
     */
    void initViews(){

        //init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")){
            appController = (AppController) getApplication();
        }

        prevYearButton = (ImageButton) findViewById(R.id.imgBtnLeaveYearBackward);

        nextYearButton = (ImageButton) findViewById(R.id.imgBtnleaveYearForward);

        yearLabel  = (TextView) findViewById(R.id.txtAL_leaveYear);

        payTitleText = (TextView) findViewById(R.id.text_pay_title);
        netPayText = (TextView) findViewById(R.id.text_net_pay);

        dataLayout = (LinearLayout) findViewById(R.id.data_layout);
        loadingText = (TextView) findViewById(R.id.txtAfeLoading);

        currencyText = (TextView) findViewById(R.id.text_net_pay_currency);

        // Runs before monthNames is given to the adapter below, so the list starts with all twelve
        // months.
        loadMonthNames();

        // Calendar starts at the current date; its zero-based month is converted, so a
        // Calendar.MONTH of 0 gives selectedMonth 1.
        calendar =  Calendar.getInstance();
        selectedMonth = calendar.get(Calendar.MONTH)+1;
        selectedYear = calendar.get(Calendar.YEAR);

        yearValue = Integer.toString(selectedYear);
        yearLabel.setText(""+yearValue);

        //select month
        monthLayoutManager = new LinearLayoutManager(PayslipActivity.this, LinearLayoutManager.HORIZONTAL, false);
        monthRecycler = (RecyclerView) findViewById(R.id.recyclerViewMonth);
        monthRecycler.setLayoutManager(monthLayoutManager);
        monthRecycler.setHasFixedSize(true);
        monthAdapter = new MonthListAdapter(PayslipActivity.this,monthNames);
        monthRecycler.setAdapter(monthAdapter);
        // Choosing list position p selects month p+1 and reloads; the summary is fetched again
        // before the payslip each time.
        monthAdapter.setListener(new MonthListAdapter.MonthSelectListener() {
            @Override
            public void onMonthSelected(String name, int position) {
                selectedMonth = position + 1;
                //set selected month to the calender
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, selectedMonth - 1);

                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {
                    appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            if (ex != null) {
                                new CustomToast(PayslipActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            } else {
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PayslipActivity.this).equals(accessToken))
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());

                                loadSummary();
                            }
                        }
                    });

                } else {

                    loadSummary();
                }



            }
        });
        // Scrolls the list so the current month is the first visible item.
        monthLayoutManager.scrollToPositionWithOffset(selectedMonth - 1, 0);

        //load tabs
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.main_tab_content);

        // First load of the screen; like the other load paths, it waits for a fresh token when the
        // identity server is enabled.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        new CustomToast(PayslipActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                    } else {
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PayslipActivity.this).equals(accessToken))
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());

                        loadSummary();
                    }
                }
            });

        } else {
            loadSummary();
        }
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view by identity with the two year buttons; other views are
        // ignored.
        if (v==prevYearButton){
            changeYear("-");
        }
        else if (v==nextYearButton){
            changeYear("+");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since initViews looks up its views in it.
        setContentView(R.layout.activity_payslip);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar back arrow closes the screen; the call then still falls through to the
            // superclass handler.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
