/*
 * Payslip summary screen that shows the gross pay and gross deduction totals taken from a JSON
 * string. It also has three tabs, each of which swaps a PayslipListFragment into a content
 * container. onCreateView reads the JSON, binds the views, and styles the income tab as active. It
 * then commits the income list and fills the totals through showTransactions. onClick restyles the
 * tabs and replaces the content with a new list for the tapped type, always passing the same JSON
 * string so each list does its own filtering.
 */
package com.obladex.hcmv2.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obladex.hcmv2.R;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayslipSummaryFragment extends Fragment implements View.OnClickListener
{
    private TextView incomeTitleText, totalPayText, deductionTitleText, totalDeductionText;
    private TextView incomeTab, deductionTab, contributionTab;
    private TextView incomeSeparator, deductionSeparator, contributionSeparator;
    private String paySlipJson;
    /**
     * Formats amounts with thousands grouping and exactly two decimals, so 1234567.5 becomes
     * "1,234,567.50" and 0 becomes "0.00". The grouping and decimal symbols follow the default
     * locale.
     */
    private DecimalFormat decimalFormat;
    /**
     * LinkedArea codes for the summary lines. The net pay code is matched but produces no output.
     */
    private String grossPayArea = "GRSP";
    private String grossDeductionArea = "GRSD";
    private String netPayArea = "NETP";

    FragmentManager fragmentManager;

    public PayslipSummaryFragment()
    {
        decimalFormat = new DecimalFormat("#,###,###,##0.00");
    }

    /**
     * Makes one pass over the array and dispatches each element on its template's LinkedArea. The
     * gross pay element sets the income title and total; the gross deduction element sets the
     * deduction title and total. If a code appears more than once the last one wins, and if it is
     * absent the views keep their layout text. A parse error stops the pass, leaves the views
     * already set, and only prints the trace.
     */
    void showTransactions() {

        // Fill the gross pay and gross deduction totals by the LinkedArea of each PayslipTemplate

        try{
            JSONArray linkedObject = new JSONArray(paySlipJson);

            for (int i = 0; i < linkedObject.length(); i ++ ) {

                JSONObject mainObject = linkedObject.getJSONObject(i);
                JSONObject templateObject = mainObject.getJSONObject("PayslipTemplate");
                JSONObject transactionObject = mainObject.getJSONObject("Transactions");

                if (grossPayArea.equals(templateObject.getString("LinkedArea"))) {

                    incomeTitleText.setText(templateObject.getString("TransName"));
                    double amount = transactionObject.getDouble("Amount");
                    // The sign is added as text in front of the formatted amount, so 2500 shows
                    // "+2,500.00".
                    totalPayText.setText("+" +decimalFormat.format(amount));

                }else if (grossDeductionArea.equals(templateObject.getString("LinkedArea"))) {

                    deductionTitleText.setText(templateObject.getString("TransName"));
                    double amount = transactionObject.getDouble("Amount");
                    // Same for deductions: 300 shows "-300.00".
                    totalDeductionText.setText("-" +decimalFormat.format(amount));

                }else if (netPayArea.equals(templateObject.getString("LinkedArea"))) {

                    // Net pay is not shown here

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(com.obladex.hcmv2.R.layout.fragment_pay_slip_pay_summery, container, false);

        getArguments().getString("type");
        paySlipJson = getArguments().getString("paySlipList");

        incomeTitleText = (TextView)v.findViewById(R.id.text_total_pay_title);
        totalPayText = (TextView)v.findViewById(R.id.text_total_pay);
        deductionTitleText = (TextView)v.findViewById(R.id.text_total_pay_deduc_title);
        totalDeductionText = (TextView)v.findViewById(R.id.text_total_pay_deduction);

        // The activity's fragment manager is kept for onClick, which replaces the list in the same
        // container.
        fragmentManager = getActivity().getSupportFragmentManager();

        incomeTab = (TextView)v.findViewById(R.id.txt_lc_income);
        deductionTab = (TextView)v.findViewById(R.id.txt_lc_deduction);
        contributionTab = (TextView)v.findViewById(R.id.txt_lc_contribution);

        incomeSeparator = (TextView)v.findViewById(R.id.txt_per_sep1);
        deductionSeparator = (TextView)v.findViewById(R.id.txt_per_sep2);
        contributionSeparator = (TextView)v.findViewById(R.id.txt_per_sep3);

        incomeTab.setOnClickListener(this);
        deductionTab.setOnClickListener(this);
        contributionTab.setOnClickListener(this);

        // The initial styling marks income as active, matching the income list committed below, so
        // the highlighted tab and the shown list agree on first display.
        incomeTab.setTextColor(getResources().getColor(R.color.clr_pf_text_netpay));
        deductionTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));
        contributionTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));

        incomeSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_active));
        deductionSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));
        contributionSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));

        // The list fragment gets the whole JSON string plus a type and filters it itself.
        Fragment fragment = new PayslipListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("paySlipList",paySlipJson);
        bundle.putString("type","income");
        fragment.setArguments(bundle);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_paySlip_content, fragment);
        // Commits asynchronously and is allowed after the activity state is saved, in which case
        // the change is not kept if that state is restored.
        transaction.commitAllowingStateLoss();

        // The totals are filled independently of the list fragment, which parses its own copy of
        // the string.
        showTransactions();

        return v;
    }

    @Override
    public void onClick(View v)
    {
        // Each branch sets the tapped tab's text and separator to the active colours and the other
        // two to inactive. It then replaces the content with a new list fragment, even when the
        // tab was already active.
        if(v == incomeTab)
        {
            incomeTab.setTextColor(getResources().getColor(R.color.clr_pf_text_netpay));
            deductionTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));
            contributionTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));

            incomeSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_active));
            deductionSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));
            contributionSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));

            Fragment fragment = new PayslipListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("paySlipList",paySlipJson);
            bundle.putString("type","income");
            fragment.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.layout_paySlip_content, fragment);
            transaction.commitAllowingStateLoss();

        }else if(v == deductionTab)
        {
            deductionTab.setTextColor(getResources().getColor(R.color.clr_pf_text_netpay));
            contributionTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));
            incomeTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));

            incomeSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));
            deductionSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_active));
            contributionSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));

            Fragment fragment = new PayslipListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("paySlipList",paySlipJson);
            // "deductions" (plural) must match the string PayslipListFragment.loadItems compares
            // against, or the list stays empty and untitled.
            bundle.putString("type","deductions");
            fragment.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.layout_paySlip_content, fragment);
            transaction.commitAllowingStateLoss();

        }else if(v == contributionTab)
        {
            incomeTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));
            deductionTab.setTextColor(getResources().getColor(R.color.clr_ls_leave_list_inactive));
            contributionTab.setTextColor(getResources().getColor(R.color.clr_pf_text_netpay));

            incomeSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));
            deductionSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_inactive));
            contributionSeparator.setBackgroundColor(getResources().getColor(R.color.clr_ls_sep_active));

            Fragment fragment = new PayslipListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("paySlipList",paySlipJson);
            // "contribution" likewise must match the check in loadItems.
            bundle.putString("type","contribution");
            fragment.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.layout_paySlip_content, fragment);
            transaction.commitAllowingStateLoss();

        }
    }
}
