/*
 * Validates and submits a new timesheet item from the entry dialog's add button, applying the same
 * hours, description and not-after-today checks as the edit path. In identity-server mode the save
 * and field reset run in AddEntryTokenCallback once a fresh token arrives; otherwise they run here
 * directly. The dialog is never dismissed here, so several entries can be added in a row.
 */
package com.obladex.hcmv2.v2;

import android.view.View;
import android.widget.EditText;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.model.TimeSheetItem;
import com.obladex.hcmv2.utils.CustomToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.openid.appauth.AuthState;

class SaveEntryClickListener implements View.OnClickListener {
    final TimeSheetRequestActivity owner;
    final EditText descriptionInput;
    /**
     * Null when the dialog was opened for a new entry; saveItem does not read it because isEdit is
     * false.
     */
    final TimeSheetItem item;

    SaveEntryClickListener(TimeSheetRequestActivity owner, EditText descriptionInput, TimeSheetItem item) {
        this.owner = owner;
        this.descriptionInput = descriptionInput;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (owner.hoursText.getText().toString().equalsIgnoreCase("00:00")) {
            new CustomToast(owner, owner.getResources().getString(R.string.time_sheet_rq_hr_validation), "E");
        } else if (descriptionInput.getText().toString().equalsIgnoreCase("")) {
            new CustomToast(owner, owner.getResources().getString(R.string.time_sheet_rq_description_validation), "E");
        } else {
            Calendar calendar = Calendar.getInstance();
            // Round-tripping today through MM/dd/yyyy strips the time to midnight, so selectedDate
            // and today compare as whole days and today itself passes.
            String todaysDate = owner.dateFormat.format(calendar.getTime());
            try {
                Date inputDate = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(owner.selectedDate);
                Date compareToDate = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(todaysDate);

                if (!inputDate.after(compareToDate)) {

                    if (AppController.getPreference(owner.getResources().getString(R.string.tag_is_identity_server_enable_company), owner.getApplicationContext())
                            .equalsIgnoreCase("true")) {
                        AuthState authState = owner.appController.identityManager.getAuthState();
                        authState.performActionWithFreshTokens(owner.appController.authService, new AddEntryTokenCallback(this));

                    } else {
                        owner.saveItem(false, item, descriptionInput.getText().toString(), owner.hoursText.getText().toString());
                        // These resets match AddEntryTokenCallback so both paths leave the open
                        // dialog in its new-entry state: 00:00 hours, the first category and an
                        // empty description.
                        owner.hoursText.setText("00:00");
                        owner.categoryText.setText(owner.categories.get(0).getCategoryName());
                        owner.categoryId = owner.categories.get(0).getCategoryId();
                        descriptionInput.setText("");
                    }

                } else {
                    new CustomToast(owner, owner.getResources().getString(R.string.time_sheet_rq_date_validation), "E");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }
}
