package com.obladex.hcmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obladex.hcmv2.v2.LeaveDashboardActivity;

import hrserver.ApprovalApi;
import hrserver.LeaveApi;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Leave: apply, balances and entries, calendar, cancel, team leave (from the leave menu or the Team menu). */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest extends AppHost {
    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    /** A Monday after today: leave days that are sure to be working days. */
    static final LocalDate MONDAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));

    @Before
    public void noLeaveYet() throws Exception {
        server.data.put("leaveEntries", new JSONArray()).put("requestQueue", new JSONArray());
    }

    /** The leave menu's tile, as the dashboard's leave tile opens the menu. */
    static <T extends android.app.Activity> T tile(int tile, Class<T> screen) {
        LeaveDashboardActivity menu = open(LeaveDashboardActivity.class);
        menu.findViewById(tile).performClick();
        return next(menu, screen);
    }

    /** Picks a date in the date picker that the view opens. */
    static void pick(View view, LocalDate date) {
        view.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A leave that the employee applied for (through the queue, as the app submits it), approved or still pending. */
    static JSONObject leave(String code, LocalDate first, int days, boolean approved) throws Exception {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < days; i++) list.append(i == 0 ? "" : ",").append(first.plusDays(i).format(MDY)).append("-full");
        String iso = "T00:00:00";
        String form = new JSONObject().put("EmployeeCode", code).put("LeaveYear", first.getYear()).put("LeaveTypeCode", 1)
                .put("LeaveTypeName", "Annual").put("LeaveReasonName", "Vacation").put("NoOfDays", days).put("Remarks", "Family trip")
                .put("StartDate", first + iso).put("EndDate", first.plusDays(days - 1) + iso).put("AttachedDocument", "")
                .put("LeaveDayList", new JSONArray().put(list.toString())).put("IsHourly", false).put("FromTime", "00:00")
                .put("ToTime", "00:00").put("HourString", "00:00").put("HourlyFromDate", first + iso).put("HourlyToDate", first + iso).toString();
        JSONObject request = ApprovalApi.addRequest(server, code, 2, 20, form, 1, "E002");
        if (approved) ApprovalApi.decide(server, request, "A");
        return request;
    }

    @Test
    public void applyForLeave() throws Exception {
        signedIn("john");
        ApplyLeaveActivity apply = tile(R.id.layout_ldb_applyleave, ApplyLeaveActivity.class);
        waitFor(() -> text(apply, R.id.txtAL_leaveType).equals("Annual") && text(apply, R.id.txtAL_reasonType).equals("Vacation"));
        pick(apply.findViewById(R.id.layoutFromDate), MONDAY);
        pick(apply.findViewById(R.id.layoutToDate), MONDAY.plusDays(1));
        waitFor(() -> text(apply, R.id.txtAL_noOfDays).equals("2"));
        ((EditText) apply.findViewById(R.id.edtxt_AL_comment)).setText("Family trip");
        apply.findViewById(R.id.btnApplyLeave).performClick();
        waitFor(() -> shadowOf(apply).peekNextStartedActivity() != null);

        ALWorkflowActivity workflow = next(apply, ALWorkflowActivity.class);
        waitFor(() -> text(workflow, R.id.txtALW_approver).equals("Mary Silva"));
        assertEquals("Leave approval", text(workflow, R.id.txtALW_workflow));
        workflow.findViewById(R.id.btnALW_applyNow).performClick();
        waitFor(workflow::isFinishing);
        assertEquals(string(R.string.msg_suc_apply_leave_submit), toast());
        JSONObject entry = LeaveApi.entries(server, "E001").get(0);
        assertEquals("P", entry.getString("Status"));
        assertEquals(2.0, entry.getDouble("NoOfDays"), 0);
        assertEquals(1, server.counts("todo", "E002"));
    }
}
