/*
 * Shows a claim sub-menu of three shadowed tiles (travel, reimbursement, general) under a toolbar
 * with a custom back arrow. onCreate inflates the layout, sets up the toolbar and registers the
 * activity as the single click listener for all the tiles, so onClick tells them apart by
 * comparing the clicked view with the stored references.
 */
package com.obladex.hcmv2.claim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopeer.shadow.ShadowView;
import com.obladex.hcmv2.R;

public class ClaimSubMenuActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ShadowView travelView;
    private ShadowView reimbursementView;
    private ShadowView generalView;

    @Override
    public void onClick(View view) {
        // Only the reimbursement tile opens a screen
        if (view != travelView && view == reimbursementView) {
            startActivity(new Intent(getApplicationContext(),ReimbursementRequestSummaryActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_sub_menu);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        TextView headerTitle = (TextView) toolbar.findViewById(R.id.title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The action-bar title is hidden and the up arrow is drawn with the app's own back
            // drawable.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        travelView = (ShadowView)findViewById(R.id.shadow_view_travel);
        reimbursementView = (ShadowView)findViewById(R.id.shadow_view_reimbursement);
        generalView = (ShadowView)findViewById(R.id.shadow_view_general);

        // The travel and general tiles also deliver clicks here, but onClick ignores them.
        travelView.setOnClickListener(this);
        reimbursementView.setOnClickListener(this);
        generalView.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home; it just finishes,
            // returning to whatever screen is below in the back stack.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
