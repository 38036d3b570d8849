/*
 * Shows one pending claim request for an approver. The requester's details come from the
 * serialized FieldValue extra, and the claim's line items are fetched as a JSON array and listed
 * with checkboxes. onCreate reads the extras and sets up the list. When the company preference
 * enables the identity server, it refreshes the access token before calling loadClaimItems;
 * otherwise it loads straight away. Checkbox changes are written into claimList, the same list the
 * approve and reject buttons pass to LR_ApproveOrRejectActivity with an action code. When that
 * screen reports result "100", onActivityResult hands the record index and object ID back to this
 * screen's caller and closes.
 */
package com.obladex.hcmv2.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import com.obladex.hcmv2.LR_ApproveOrRejectActivity;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter.ClaimApproveAdapter;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.ClaimItem;
import com.obladex.hcmv2.model.FieldValue;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PR_RequestApprovalActivity extends CheckAppIdentityEnableActivity {
    private TextView nameView;
    private TextView empIdView;
    private TextView etfView;
    private TextView claimIdView;
    private TextView totalClaimView;

    private LinearLayout approveLayout,rejectLayout;
    private CircleImageView photo;
    /**
     * Request passed in under "LeaveObject". Its getWidth value is both the request ID sent to the
     * server and the claim ID shown, and getY supplies the level ID.
     */
    private FieldValue leaveObject;
    private RecyclerView historyList;
    private LinearLayoutManager layoutManager;
    private ClaimApproveAdapter adapter;
    private AppController controller;

    /**
     * Taken from the intent (0 when absent) and passed through unchanged to the approve/reject
     * screen.
     */
    private int recordIndex = 0;
    private int objectId = 0;
    private int moduleId = 0;

    /**
     * Shared by the adapter, the checkbox listener and the approve/reject intents. Parsed items
     * are added here and their flags are toggled in place, so the intents carry the user's current
     * selection.
     */
    private ArrayList<ClaimItem> claimList = new ArrayList<ClaimItem>();
    /**
     * Starts at 0; loadClaimItems adds each parsed Amount to it.
     */
    private int totalAmount = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Both buttons use request code 1, so only results for that code are handled here.
        if(requestCode == 1) {

            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                int tempRecordIndex = data.getIntExtra("recordIndex",0);
                int tempObjectID = data.getIntExtra("ObjectID",0);
                // Only result "100" closes this screen. It forwards the index and ID returned by
                // the approve/reject screen rather than this screen's own fields; any other result
                // leaves this screen open.
                if(result.equals("100"))
                {
                    Intent intent = new Intent();
                    intent.putExtra("result","100");
                    intent.putExtra("recordIndex", tempRecordIndex);
                    intent.putExtra("ObjectID", tempObjectID);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView( R.layout.activity_pr__request_approval );

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // Every later step reads this object (URL, header texts, photo), so the caller must supply
        // it.
        leaveObject = (FieldValue) getIntent().getSerializableExtra("LeaveObject");

        recordIndex = getIntent().getIntExtra("recordIndex",0);
        objectId = getIntent().getIntExtra("ObjectID",0);
        moduleId = getIntent().getIntExtra("moduleID",0);
        nameView = findViewById(R.id.txtRlrplName);
        empIdView = findViewById(R.id.emp_id);
        etfView = findViewById(R.id.etf);
        claimIdView = findViewById(R.id.item_claim_id);
        totalClaimView = findViewById(R.id.item_total_claim);
        photo = findViewById(R.id.imgRlrpl);

        approveLayout = findViewById(R.id.layoutRlprlApprove);
        rejectLayout = findViewById(R.id.layoutRlprlReject);

        // The application object is kept only when the company preference reads "true"
        // (case-insensitive); otherwise controller stays null.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            controller = (AppController) getApplication();
        }
        layoutManager = new LinearLayoutManager(PR_RequestApprovalActivity.this);
        layoutManager.setReverseLayout(false);
        historyList = (RecyclerView)findViewById(R.id.listViewClaimApproveHistroy);
        historyList.setLayoutManager(layoutManager);
        historyList.setHasFixedSize(true);

        // With the identity server enabled, the access token is refreshed before the items are loaded
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {

                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    // On a refresh failure only a toast is shown and no items are loaded, so the
                    // list stays empty.
                    if (ex != null) {
                        new CustomToast(PR_RequestApprovalActivity.this, getResources().getString(R.string.token_refresh_failed), "e");

                    } else {
                        if (PR_RequestApprovalActivity.this != null) {
                            // The encrypted token preference is rewritten only when the fresh
                            // token differs from the stored one, and this happens before the items
                            // are loaded.
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PR_RequestApprovalActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            loadClaimItems();
                        }
                    }
                }
            });
        } else {
            loadClaimItems();
        }

        // The adapter is given claimList; loadClaimItems later pushes the parsed list through
        // updateItems.
        adapter = new ClaimApproveAdapter(PR_RequestApprovalActivity.this, claimList);
        historyList.setAdapter(adapter);
        bindDetails();

        adapter.setOnClaimCheckedListener(new ClaimApproveAdapter.OnClaimCheckedListener()
        {
            @Override
            public void onClaimChecked(ClaimItem claimItem, boolean isChecked, int position)
            {
                // Writes the checkbox state into the list entry at the adapter position. Because
                // every loaded item starts selected, unchecking clears that item's flag in the
                // list sent with the action.
                claimList.get(position).setSelected(isChecked);
            }

        });

        approveLayout.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Approve sends action "C" and reject sends "R". Both pass the same extras and
                // request code 1, which onActivityResult checks.
                Intent intent = new Intent(PR_RequestApprovalActivity.this, LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject", leaveObject);
                intent.putExtra("Action", "C");
                intent.putExtra("recordIndex",recordIndex);
                intent.putExtra("ObjectID",objectId);
                intent.putExtra("moduleID", moduleId);
                intent.putExtra("claimList", claimList);
                startActivityForResult(intent, 1);
            }
        });
        rejectLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PR_RequestApprovalActivity.this, LR_ApproveOrRejectActivity.class);
                intent.putExtra("LeaveObject", leaveObject);
                intent.putExtra("Action", "R");
                intent.putExtra("recordIndex",recordIndex);
                intent.putExtra("ObjectID",objectId);
                intent.putExtra("moduleID", moduleId);
                intent.putExtra("claimList", claimList);
                startActivityForResult(intent, 1);
            }
        });

    }

    private void loadClaimItems()
    {
        // Builds the GET URL from the web service base and a resource path, then adds requestId
        // from getWidth, viewData=True and levelId from getY. For example, width 345 and y 2 give
        // ...?requestId=345&viewData=True&levelId=2.
        String loadMyClaimHistroyURL = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_benifit_get_other_items) + "?requestId=" + leaveObject.getWidth() + "&viewData=True" + "&levelId=" + leaveObject.getY();

        ApiRequests.getJsonArray(PR_RequestApprovalActivity.this, loadMyClaimHistroyURL, new ResultListener() {
            @Override
            public void onSuccess(Object result)
            {
                // Clearing first keeps a repeated load from duplicating rows.
                claimList.clear();
                try {
                    JSONArray detailsArray = (JSONArray) result;
                    int length = detailsArray.length();
                    // Holds the symbol of the last item parsed, which the total label uses. An
                    // empty array leaves the label as just the number.
                    String currencySymbol = "";
                    for (int i = 0; i < length; i++) {
                        ClaimItem leaveTypes = new ClaimItem();
                        JSONObject jsonRootObject = detailsArray.getJSONObject(i);
                        // Amount, ExchangeRate and the IDs are read as ints, and BillAmount as a
                        // string. A missing key or wrong type throws JSONException, which abandons
                        // the loop.
                        leaveTypes.setAmount( jsonRootObject.getInt("Amount"));
                        leaveTypes.setReceiptNumber(jsonRootObject.getString("ReceiptNo"));
                        leaveTypes.setExchangeRate( jsonRootObject.getInt("ExchangeRate"));
                        leaveTypes.setCurrencySymbol(jsonRootObject.getString("CurrencySymbol"));
                        leaveTypes.setClaimType( "Other");
                        leaveTypes.setBillAmount(jsonRootObject.getString("BillAmount"));
                        leaveTypes.setReimbursementOtherId(jsonRootObject.getInt("ReimburshmentOtherId") );
                        leaveTypes.setReimbursementId(jsonRootObject.getInt("ReimbursementId"));
                        leaveTypes.setCurrencyCode(jsonRootObject.getInt("CurrencyCode"));
                        leaveTypes.setComment(jsonRootObject.getString("Comment"));
                        leaveTypes.setApprovalStatus(jsonRootObject.getString("ApprovalStatus"));
                        // Every item starts selected, so approving without touching the checkboxes
                        // includes all of them.
                        leaveTypes.setSelected(true);

                        currencySymbol = jsonRootObject.getString("CurrencySymbol");
                        // A ReceiptDate that fails to parse only leaves the date unset; the item
                        // is still added.
                        try {
                            leaveTypes.setReceiptDate( DateUtils2.formatMonthFirstDate(jsonRootObject.getString("ReceiptDate")) );
                        }catch (ParseException e){e.printStackTrace();}

                        // Worked example: starting from 0, amounts 1500 and 250 with symbol "$ "
                        // make the label read "$1750", because the symbol is trimmed before the
                        // total is appended.
                        totalAmount = totalAmount + jsonRootObject.getInt("Amount");
                        claimList.add(leaveTypes);
                    }
                    adapter.updateItems(claimList);
                    totalClaimView.setText(currencySymbol.trim() + totalAmount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Object error)
            {
                VolleyError err = (VolleyError)error;
                // On a network error the list is emptied, so the buttons then pass an empty claim
                // list.
                claimList.clear();
                adapter.updateItems(claimList);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow closes without calling setResult, so the caller receives
            // RESULT_CANCELED.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void bindDetails()
    {
        // Maps the FieldValue getters to the header: key is the name, caption the employee ID,
        // note the ETF value, and width the claim ID.
        nameView.setText(leaveObject.getKey());
        empIdView.setText(leaveObject.getCaption());
        etfView.setText(leaveObject.getNote());
        claimIdView.setText(""+leaveObject.getWidth());
        // Photo URL is the image base + getFormat() + "/" + the stored schema code. The default
        // person drawable shows while loading and if the load fails.
        RequestCreator creator = Picasso.get()
                .load(AppController.getImageBaseUrl(this)+leaveObject.getFormat()+ "/" +
                        AppController.getPreference(getResources().getString(R.string.tag_db_schema_code), PR_RequestApprovalActivity.this));
        creator.placeholder( R.drawable.ic_default_person );
        creator.error( R.drawable.ic_default_person );
        creator.into(photo);
    }

}
