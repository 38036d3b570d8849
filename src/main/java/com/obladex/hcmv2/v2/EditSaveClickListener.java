/*
 * Validates and submits changes to an existing timesheet item from the entry dialog's edit button.
 * It rejects zero hours, an empty description and a selected date later than today. It then saves
 * through the activity, first fetching a fresh token in identity-server mode via
 * EditTokenCallback, which reads this listener's fields. The dialog is dismissed only when all
 * three checks pass.
 */
package com.obladex.hcmv2.v2;

import android.app.Dialog;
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

class EditSaveClickListener implements View.OnClickListener {
    final TimeSheetRequestActivity owner;
    final EditText descriptionInput;
    final TimeSheetItem item;
    final Dialog dialog;

    EditSaveClickListener(TimeSheetRequestActivity owner, EditText descriptionInput, TimeSheetItem item, Dialog dialog) {
        this.owner = owner;
        this.descriptionInput = descriptionInput;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Hours are compared as text; 00:00 is what the dialog shows until the time picker sets a
        // value.
        if (owner.hoursText.getText().toString().equalsIgnoreCase("00:00")) {
            new CustomToast(owner, owner.getResources().getString(R.string.time_sheet_rq_hr_validation), "E");
        } else if (descriptionInput.getText().toString().equalsIgnoreCase("")) {
            new CustomToast(owner, owner.getResources().getString(R.string.time_sheet_rq_description_validation), "E");
        } else {
            Calendar calendar = Calendar.getInstance();
            // Today is formatted with the activity's MM/dd/yyyy format and parsed back, which
            // drops the time of day, so the comparison below is by calendar date only.
            String todaysDate = owner.dateFormat.format(calendar.getTime());
            try {
                Date inputDate = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(owner.selectedDate);
                Date compareToDate = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(todaysDate);

                // after is strict, so a selected date equal to today passes and only a later date
                // reaches the error toast.
                if (!inputDate.after(compareToDate)) {
                    if (AppController.getPreference(owner.getResources().getString(R.string.tag_is_identity_server_enable_company), owner.getApplicationContext())
                            .equalsIgnoreCase("true")) {
                        AuthState authState = owner.appController.identityManager.getAuthState();
                        authState.performActionWithFreshTokens(owner.appController.authService, new EditTokenCallback(this));

                    } else {
                        owner.saveItem(true, item, descriptionInput.getText().toString(), owner.hoursText.getText().toString());
                    }
                    dialog.dismiss();

                } else {
                    new CustomToast(owner, owner.getResources().getString(R.string.time_sheet_rq_date_validation), "E");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }
}
