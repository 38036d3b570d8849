/*
 * Shows one category of payslip lines in a RecyclerView. onCreateView reads a type and a JSON
 * string from the arguments and sets up the recycler. It then calls loadItems, which attaches an
 * adapter, sets the title from the type, and parses the JSON array. Only elements whose
 * PayslipTemplate LinkedArea matches the code for that type are kept, and the filtered list is
 * handed to the adapter. The type is "income", "deductions" or "contribution", the strings
 * PayslipSummaryFragment passes.
 */
package com.obladex.hcmv2.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.PaySlipAdapter;
import com.obladex.hcmv2.model.PaySlipItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayslipListFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView titleText;
    private String type, paySlipJson;
    private LinearLayoutManager layoutManager;
    private ArrayList<PaySlipItem> items;
    private PaySlipAdapter adapter;

    /**
     * LinkedArea codes compared with each entry's template; only the one matching the current type
     * is used.
     */
    private String incomeArea = "ERNG";
    private String deductionArea = "DDCT";
    private String contributionArea = "EPCT";

    public PayslipListFragment() {
        // Required empty public constructor
    }

    /**
     * Requires type, paySlipJson, items and layoutManager to have been set by onCreateView. The
     * adapter is attached before parsing, so the recycler has an adapter even when the JSON is
     * empty or fails to parse.
     */
    private void loadItems()
    {
        layoutManager.setReverseLayout(false);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new PaySlipAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

        // Any type other than the three strings leaves the title as inflated, and the branches
        // below then add no items.
        if (type.equals("income")) {

            titleText.setText(getResources().getString(R.string.lbl_pf_income_detail));

        }else if (type.equals("deductions")){

            titleText.setText(getResources().getString(R.string.lbl_pf_deduction_detail));

        }else if (type.equals("contribution")){

            titleText.setText(getResources().getString(R.string.lbl_pf_contribution_detail));
        }

        try {

            // An empty string skips parsing and updateItems entirely, so the list stays empty.
            if (!paySlipJson.isEmpty()) {

                // Cleared before refilling so repeated calls do not add the same entries twice.
                items.clear();

                // Each element must be an object with PayslipTemplate (LinkedArea, TransName) and
                // Transactions (Amount). A missing key throws JSONException, which ends the parse
                // and skips updateItems; the exception is only printed.
                JSONArray linkedObject = new JSONArray(paySlipJson);

                if (type.equals("income")) {

                    for (int i = 0; i < linkedObject.length(); i ++) {

                        JSONObject mainObject = linkedObject.getJSONObject(i);
                        JSONObject templateObject = mainObject.getJSONObject("PayslipTemplate");
                        JSONObject transactionObject = mainObject.getJSONObject("Transactions");

                        String linkedArea = templateObject.getString("LinkedArea");

                        // An element is kept only when its LinkedArea equals the income code. The
                        // same element is skipped on the deductions and contribution tabs, so each
                        // line appears under at most one tab.
                        if (incomeArea.equals(linkedArea)) {
                            String transName = templateObject.getString("TransName");
                            double amount = transactionObject.getDouble("Amount");
                            items.add(new PaySlipItem(transName,amount,linkedArea));
                        }
                    }

                } else if (type.equals("deductions")) {

                    for (int i = 0; i < linkedObject.length(); i ++) {

                        JSONObject mainObject = linkedObject.getJSONObject(i);
                        JSONObject templateObject = mainObject.getJSONObject("PayslipTemplate");
                        JSONObject transactionObject = mainObject.getJSONObject("Transactions");

                        String linkedArea = templateObject.getString("LinkedArea");

                        if (deductionArea.equals(linkedArea)) {

                            String transName = templateObject.getString("TransName");
                            double amount = transactionObject.getDouble("Amount");
                            items.add(new PaySlipItem(transName,amount,linkedArea));
                        }
                    }

                } else if (type.equals("contribution")){

                    for (int i = 0; i < linkedObject.length(); i ++ ) {

                        JSONObject mainObject = linkedObject.getJSONObject(i);
                        JSONObject templateObject = mainObject.getJSONObject("PayslipTemplate");
                        JSONObject transactionObject = mainObject.getJSONObject("Transactions");

                        String linkedArea = templateObject.getString("LinkedArea");

                        if (contributionArea.equals(linkedArea)) {

                            String transName = templateObject.getString("TransName");
                            double amount = transactionObject.getDouble("Amount");
                            items.add(new PaySlipItem(transName,amount,linkedArea));
                        }
                    }
                }

                // The adapter receives the filtered list once, after every element has been
                // checked.
                adapter.updateItems(items);
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pay_slip_list, container, false);

        type = getArguments().getString("type");
        paySlipJson = getArguments().getString("paySlipList");

        titleText = (TextView)view.findViewById(R.id.title_text);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());

        // A new list is made for each view creation; loadItems relies on it being non-null.
        items = new ArrayList<>();

        loadItems();

        return view;
    }
}
