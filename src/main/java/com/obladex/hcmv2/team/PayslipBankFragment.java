/*
 * Shows a person's bank accounts one at a time from a list passed in the fragment arguments, with
 * left and right arrows to step between them. onCreateView reads the list, binds the views, and
 * picks which views are visible from the list size. It then calls showBankDetails for the entry at
 * currentIndex. onClick moves currentIndex by one in either direction, stopping at the first and
 * last entries, and refills the same label and four text fields. currentIndex is the only state
 * shared between the two paths.
 */
package com.obladex.hcmv2.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.BankAccountItem;

import java.util.ArrayList;

public class PayslipBankFragment extends Fragment implements View.OnClickListener
{

    private TextView bankCountText, bankNameText, bankAccText, bankCostText, bankIncomeText, noBankText;
    private ImageView leftArrow, rightArrow;
    private LinearLayout midLayout;
    /**
     * Zero-based position in bankList of the account on screen. onClick changes it only after a
     * bounds check, so it stays within 0 to size-1 while the list is non-empty.
     */
    private int currentIndex = 0;
    private ArrayList<BankAccountItem> bankList;

    public PayslipBankFragment()
    {

    }

    /**
     * Fills the count label and the four detail fields from the entry at currentIndex. It does
     * nothing when the list is null or empty, so the fields keep their inflated text. The label is
     * the bank-name string followed by the one-based position, so index 0 shows "... 1".
     */
    void showBankDetails() {
        if (bankList != null && bankList.size()>0){

            BankAccountItem item = bankList.get(currentIndex);

            bankCountText.setText(getActivity().getResources().getString(com.obladex.hcmv2.R.string.lbl_pf_bank_name) + " " + (currentIndex+1));

            // A null or empty value falls back to "-" so a field is never left blank; the three
            // checks below follow the same rule.
            if (item.getBankName() != null && !item.getBankName().equals("")) {
                bankNameText.setText(item.getBankName());
            } else {
                bankNameText.setText("-");
            }

            if (item.getAccountNumber() != null && !item.getAccountNumber().equals("")) {
                bankAccText.setText(item.getAccountNumber());
            } else {
                bankAccText.setText("-");
            }

            if (item.getCostCenter() != null && !item.getCostCenter().equals("")) {
                bankCostText.setText(item.getCostCenter());
            } else {
                bankCostText.setText("-");
            }

            if (item.getTaxNumber() != null && !item.getTaxNumber().equals("")) {
                bankIncomeText.setText(item.getTaxNumber());
            } else {
                bankIncomeText.setText("-");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(com.obladex.hcmv2.R.layout.fragment_pay_slip_bank, container, false);

        getArguments().getString("type");

        // The unchecked cast expects the caller to have stored an ArrayList of BankAccountItem as
        // a Serializable under this key. getArguments() is dereferenced directly, so the fragment
        // must be created with arguments set.
        bankList = (ArrayList<BankAccountItem>) getArguments().getSerializable("paySlipBankList");

        bankCountText = (TextView) v.findViewById(R.id.txtBank_count);
        bankNameText = (TextView)v.findViewById(R.id.txtBankName);
        bankAccText = (TextView)v.findViewById(R.id.txtBankACC);
        bankCostText = (TextView)v.findViewById(R.id.txtBankCost);
        bankIncomeText = (TextView)v.findViewById(R.id.txtBankIncome);

        leftArrow = (ImageView)v.findViewById(R.id.bank_left_arrow);
        rightArrow = (ImageView)v.findViewById(R.id.bank_right_arrow);

        midLayout = (LinearLayout)v.findViewById(R.id.mid_lay);

        noBankText = (TextView)v.findViewById(R.id.txtNoBank);

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        if (bankList != null && bankList.size() > 0) {

            // With exactly one account there is nowhere to step, so both arrows are hidden while
            // the count label stays and reads "1".
            if (bankList.size()==1){
                bankCountText.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            }else{
                bankCountText.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            }

            midLayout.setVisibility(View.VISIBLE);
            noBankText.setVisibility(View.GONE);

        }else {
            // A null or empty list hides every account view and shows the no-bank message; the
            // call to showBankDetails below then returns without touching the fields.
            bankCountText.setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);

            midLayout.setVisibility(View.GONE);
            noBankText.setVisibility(View.VISIBLE);
        }

        // Runs after the visibility choice; on a fresh fragment currentIndex is 0, so the first
        // account is shown.
        showBankDetails();

        return v;
    }

    @Override
    public void onClick(View v)
    {
        // The tapped view is matched by identity against the two arrow views.
        if(v == leftArrow) {

            // Already on the first account, so return before get(currentIndex - 1) would ask for
            // index -1.
            if (currentIndex == 0) {
                return;
            }

            BankAccountItem item = bankList.get(currentIndex - 1);

            // currentIndex-1+1 is the one-based position of the previous entry; stepping from
            // index 2 to 1 shows "2".
            bankCountText.setText(getActivity().getResources().getString(com.obladex.hcmv2.R.string.lbl_pf_bank_name) + " " + (currentIndex-1+1));

            if (item.getBankName() != null && !item.getBankName().equals("")) {
                bankNameText.setText(item.getBankName());
            } else {
                bankNameText.setText("-");
            }

            if (item.getAccountNumber() != null && !item.getAccountNumber().equals("")) {
                bankAccText.setText(item.getAccountNumber());
            } else {
                bankAccText.setText("-");
            }

            if (item.getCostCenter() != null && !item.getCostCenter().equals("")) {
                bankCostText.setText(item.getCostCenter());
            } else {
                bankCostText.setText("-");
            }

            if (item.getTaxNumber() != null && !item.getTaxNumber().equals("")) {
                bankIncomeText.setText(item.getTaxNumber());
            } else {
                bankIncomeText.setText("-");
            }

            // The index is moved only after the fields are filled, which is why the reads above
            // use an offset from the old index.
            currentIndex = currentIndex - 1;

        } else if(v == rightArrow) {

            // Already on the last account; with three accounts, index 2 returns here.
            if (currentIndex == bankList.size() - 1 ) {
                return;
            }

            BankAccountItem item = bankList.get(currentIndex + 1);

            // currentIndex+1+1 is the one-based position of the next entry; stepping from index 0
            // to 1 shows "2".
            bankCountText.setText(getActivity().getResources().getString(com.obladex.hcmv2.R.string.lbl_pf_bank_name) + " " + (currentIndex+1+1));

            if (item.getBankName() != null && !item.getBankName().equals("")) {
                bankNameText.setText(item.getBankName());
            } else {
                bankNameText.setText("-");
            }

            if (item.getAccountNumber() != null && !item.getAccountNumber().equals("")) {
                bankAccText.setText(item.getAccountNumber());
            } else {
                bankAccText.setText("-");
            }

            if (item.getCostCenter() != null && !item.getCostCenter().equals("")) {
                bankCostText.setText(item.getCostCenter());
            } else {
                bankCostText.setText("-");
            }

            if (item.getTaxNumber() != null && !item.getTaxNumber().equals("")) {
                bankIncomeText.setText(item.getTaxNumber());
            } else {
                bankIncomeText.setText("-");
            }

            currentIndex = currentIndex + 1;
        }
    }
}
