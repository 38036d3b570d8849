/*
 * Handles each staff search reply for the activity. On success it turns every JSON element into an
 * EmployeeProfile added to the activity's staffList, clearing the list first unless the request
 * was a next-page load. It then enables the carousel and shows a profile. The first successful
 * reply creates the carousel adapter, and later ones go through RefreshListTask. On error it rolls
 * skipCount back by one page, then either keeps the existing list or, for a fresh search, hides
 * the result views.
 */
package com.obladex.hcmv2.v2;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.adapter3.TeamTrainingProfileAdapter;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.EmployeeProfile;
import com.obladex.hcmv2.network.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * append is true only for next-page requests from onCurrentItemChanged. directory is the activity
 * whose fields this class reads and changes directly.
 */
class StaffSearchCallback implements ResultListener {         //searchStaff
        final boolean append;
        final DirectoryV2Activity directory;

        StaffSearchCallback(DirectoryV2Activity activity, boolean append) {
        this.directory = activity;
        this.append = append;
        }

        public void onSuccess(Object obj) {

                // runOnUiThread runs ClearListTask at once when called on the UI thread and queues
                // it otherwise. Before the first reply there is no adapter, so only the clear
                // below applies.
                if (this.directory.staffAdapter != null) {
                        this.directory.runOnUiThread(new ClearListTask(this));
                        }
                // A reply of any length shows the result area again, undoing what a failed fresh
                // search hid.
                this.directory.wheelLayout.setVisibility(View.VISIBLE);
                this.directory.bottomLayout.setVisibility(View.VISIBLE);
                this.directory.scrollView.setVisibility(View.VISIBLE);
                this.directory.staffScroller.setVisibility(View.VISIBLE);
                if (!this.append) {
                        this.directory.staffList.clear();
                        }
                try {
                        JSONArray jsonArray = (JSONArray) obj;
                        EmployeeProfile profile;
                        JSONObject jsonObject;
                        for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                // The fourth argument is fixed text; showStaffProfile builds the
                                // department line from the OrgStructures array, kept here as a
                                // JSON string. A missing field throws JSONException, which is
                                // caught with nothing done, so profiles parsed before it stay in
                                // the list and the views below are not updated.
                                profile = new EmployeeProfile(
                                        jsonObject.getString("DisplayName2"),
                                        jsonObject.getString("Designation"),
                                        jsonObject.getString("EmployeeNumber"),
                                        "department",
                                        jsonObject.getString("ImagePath"),
                                        jsonObject.getString("OfficeEmail"),
                                        jsonObject.getString("OfficeMobileNumber"),
                                        jsonObject.getString("PersonalMobileNumber"),
                                        jsonObject.getString("PersonalTpNumber"),
                                        jsonObject.getString("ResidentialTpNumber"),
                                        jsonObject.getJSONArray("OrgStructures").toString(),
                                        jsonObject.getString("ReportingPersonName"),
                                        jsonObject.getString("SkypId")
                                );
                                this.directory.staffList.add(profile);
                                }

                        // With results, the wheel shows and the carousel is enabled. A next page
                        // shows the profile at selectedIndex again, and a fresh search starts at
                        // index 0. An empty reply hides the wheel and keeps the carousel disabled.
                        if (this.directory.staffList.size() > 0) {
                                String imagePath = AppController.getImageBaseUrl(this.directory) + this.directory.staffList.get(0).getImagePath() + "/" + AppController.getPreference(this.directory.getResources().getString(R.string.tag_db_schema_code), this.directory);
                                this.directory.wheelView.setVisibility(View.VISIBLE);
                                this.directory.staffScroller.setEnabled(true);
                                if (this.append) {
                                        this.directory.staffScroller.scrollToPosition(this.directory.selectedIndex);
                                        this.directory.staffScroller.setOffscreenItems(this.directory.selectedIndex + 1);
                                        DirectoryV2Activity directoryActivity = this.directory;
                                        directoryActivity.showStaffProfile(directoryActivity.staffList.get(this.directory.selectedIndex));
                                } else {
                                        this.directory.selectedIndex = 0;
                                        DirectoryV2Activity directoryActivity = this.directory;
                                        directoryActivity.showStaffProfile(directoryActivity.staffList.get(0));
                                }
                        } else {
                                this.directory.wheelView.setVisibility(View.GONE);
                                this.directory.staffScroller.setEnabled(false);
                        }
                        this.directory.resultText.setVisibility(View.GONE);
                        // The first reply builds the adapter on staffList. With at least 4
                        // profiles, a fresh search then moves to index 2 with 3 offscreen items
                        // and shows that profile, so 20 results show the third one; with 3 or
                        // fewer, index 0 stays. Later replies do the same through RefreshListTask
                        // after notifying the adapter.
                        if (this.directory.staffAdapter == null) {
                                this.directory.staffAdapter = new TeamTrainingProfileAdapter(this.directory, this.directory.staffList);
                                this.directory.layoutManager = new LinearLayoutManager(this.directory);
                                this.directory.layoutManager.setReverseLayout(false);
                                this.directory.staffScroller.setAdapter(this.directory.staffAdapter);
                                if (this.directory.staffList.size() >= 4) {
                                        if (this.append) {
                                                this.directory.staffScroller.scrollToPosition(this.directory.selectedIndex);
                                                this.directory.staffScroller.setOffscreenItems(this.directory.selectedIndex + 1);
                                                DirectoryV2Activity directoryActivity = this.directory;
                                                directoryActivity.showStaffProfile(directoryActivity.staffList.get(this.directory.selectedIndex));
                                        } else {
                                                this.directory.selectedIndex = 2;
                                                this.directory.staffScroller.scrollToPosition(2);
                                                this.directory.staffScroller.setOffscreenItems(3);
                                                DirectoryV2Activity directoryActivity2 = this.directory;
                                                directoryActivity2.showStaffProfile(directoryActivity2.staffList.get(2));
                                        }
                                }
                        } else {
                                this.directory.runOnUiThread(new RefreshListTask(this));
                        }
                } catch (JSONException e) {

                }
        }

        @Override
        public void onError(Object error) {
                // Undoes the 20 that searchStaff added, so the next page request asks for the same
                // offset again.
                this.directory.skipCount -= 20;

                // A failed next page keeps the loaded list and enables the carousel again. A
                // failed fresh search shows the not-found text and hides the carousel, the wheel,
                // and the bottom and scroll areas.
                if (this.append) {
                        this.directory.resultText.setVisibility(View.GONE);
                        this.directory.staffScroller.setEnabled(true);
                } else {
                        this.directory.resultText.setVisibility(View.VISIBLE);
                        this.directory.resultText.setText(this.directory.getResources().getString(R.string.lbl_sd_contact_not_found));
                        this.directory.wheelView.setVisibility(View.GONE);
                        this.directory.staffScroller.setEnabled(false);
                        this.directory.staffScroller.setVisibility(View.GONE);
                        this.directory.wheelLayout.setVisibility(View.GONE);
                        this.directory.bottomLayout.setVisibility(View.GONE);
                        this.directory.scrollView.setVisibility(View.GONE);
                }
        }
}
