/*
 * Drives the attendance screens end to end under Robolectric against the test server, acting as a
 * signed-in user and checking views, toasts and the requests the app places in ApprovalApi.queue.
 * Most tests steer a screen to the March 2026 data with the year arrows and month strip. They work
 * through dialogs caught with ShadowDialog.getLatestDialog and then read the JSON RequestForm the
 * app posted. The static helpers at the bottom share that navigation: march2026 and toYear2026
 * step the year until it reads 2026 and wait after every click, tap scrolls a RecyclerView row
 * into place before clicking it, and addEntry fills the timesheet entry dialog and returns the
 * toast it produced.
 */
package com.obladex.hcmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.form.PriorOverTimePayload;
import com.obladex.hcmv2.form.TimeChangeRequest;
import com.obladex.hcmv2.model.TimeSheetRecord;
import com.obladex.hcmv2.utils.TimeEditText;
import com.obladex.hcmv2.v2.AttendanceMenuActivity;
import com.obladex.hcmv2.v2.OTR_WorkflowActivity;
import com.obladex.hcmv2.v2.OverTimeRequestActivity;
import com.obladex.hcmv2.v2.POR_WorkflowActivity;
import com.obladex.hcmv2.v2.PostOverTimeRequestActivity;
import com.obladex.hcmv2.v2.RequestStatusActivity;
import com.obladex.hcmv2.v2.TimeChangeRequestActivity;
import com.obladex.hcmv2.v2.TimeChangeWorkflowActivity;
import com.obladex.hcmv2.v2.TimeSheetRequestActivity;

import hrserver.ApprovalApi;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Attendance: my month, my team's day, the attendance menu, timesheet entries, time change, overtime and request status. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends AppHost {

    /**
     * Runs before every test: the server is stopped and started again and john is signed in, so
     * each test starts as john unless it calls signedIn itself, and the assertions on exact queue
     * lengths count only that test's requests.
     */
    @Before
    public void freshServer() throws Exception {
        server.stop();
        startServer();
        signedIn("john");
    }

    @Test
    public void myMonthShowsEachDayWithItsTimesAndTheYearArrowsChangeTheYear() {
        TimeSheetActivity sheet = open(TimeSheetActivity.class);
        // The year comes from the device clock, so the first check expects the label to read one
        // less than the current year, for example 2025 when the test runs in 2026.
        int now = Calendar.getInstance().get(Calendar.YEAR);
        sheet.findViewById(R.id.imgBtnLeaveYearBackward).performClick();
        assertEquals(String.valueOf(now - 1), text(sheet, R.id.txtAL_leaveYear));
        // march2026 starts from that earlier year and steps forward until the label reads 2026,
        // waiting for each reload.
        march2026(sheet);
        // Index 1 is the second day because march2026 has already checked that row 0 is 1 March;
        // the row carries the day number, the in and out punches and the shift name.
        assertTrue(day(sheet, 1).containsAll(List.of("2", "08:25", "18:40", "General Shift")));
        assertTrue(day(sheet, 4).contains("Absent"));
        assertTrue(day(sheet, 6).contains("Release support"));
    }

    @Test
    public void aManagerSeesTheTeamsTimesForADay() throws Exception {
        signedIn("mary");
        TeamAttendanceActivity team = open(TeamAttendanceActivity.class);
        ListView list = team.findViewById(R.id.listviewAttendance);
        // The first load has to finish before team.year and team.monthIndex are read by the loops
        // that step to March 2026.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        while (Integer.parseInt(team.year) != 2026) (Integer.parseInt(team.year) > 2026 ? team.yearBackButton : team.yearForwardButton).performClick();
        while (team.monthIndex != 2) (team.monthIndex > 2 ? team.monthBackButton : team.monthForwardButton).performClick();
        // Tapping a date starts a fresh load, so the list is waited on again before the adapter is
        // counted.
        tap(team.findViewById(R.id.recyclerViewDateList), 1, R.id.txtRMonth);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Mary's team that day has two rows: John with both punches and Ann with only an in time
        // shown.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).containsAll(List.of("John Perera", "08:25", "18:40", "Head Office, Colombo")));
        assertTrue(texts(list.getAdapter().getView(1, null, list)).containsAll(List.of("Ann Fernando", "08:10", "Branch, Galle")));

        // John has no team, so the second screen ends on the result label instead of a filled
        // list.
        signedIn("john");
        TeamAttendanceActivity none = open(TeamAttendanceActivity.class);
        waitFor(() -> text(none, R.id.txtTeamLeaveResult).equals(string(R.string.lbl_te_le_result)));
    }

    @Test
    public void theAttendanceMenuOffersWhatTheRightsAllowAndOpensIt() throws Exception {
        AttendanceMenuActivity menu = open(AttendanceMenuActivity.class);
        RecyclerView tiles = menu.findViewById(R.id.recyclerView);
        // John's rights give three tiles, and the adapter fills only after the rights load, hence
        // the wait.
        waitFor(() -> tiles.getAdapter().getItemCount() == 3);
        assertTrue(texts(tiles).containsAll(List.of(string(R.string.lbl_dsb_menu_time_sheet),
                string(R.string.lbl_dsb_menu_post_ot_request), string(R.string.lbl_dsb_menu_overtime_request))));
        // The tile at position 1 opens the post overtime screen.
        tap(tiles, 1, R.id.back_lay);
        // The main looper is moved on two seconds so that delayed work from the tap runs before
        // next() looks for the started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(menu, PostOverTimeRequestActivity.class);

        signedIn("ann");
        AttendanceMenuActivity annMenu = open(AttendanceMenuActivity.class);
        RecyclerView annTiles = annMenu.findViewById(R.id.recyclerView);
        waitFor(() -> annTiles.getAdapter().getItemCount() == 1);
        assertTrue(texts(annTiles).contains(string(R.string.lbl_dsb_menu_time_sheet)));
        // 1003 is Ann's employee code, the same one DashboardTest deactivates. Giving it an empty
        // rights array leaves the menu with nothing to show, so the screen toasts and finishes
        // itself.
        server.data.getJSONObject("objectRights").put("1003", new JSONArray());
        AttendanceMenuActivity empty = open(AttendanceMenuActivity.class);
        assertEquals(string(R.string.attendance_menu_noitem), awaitToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void timesheetEntriesAreAddedEditedDeletedAndTheDaySubmitted() throws Exception {
        TimeSheetRequestActivity day = open(TimeSheetRequestActivity.class);
        RecyclerView entries = day.findViewById(R.id.recyclerView);
        // The empty-result label marks that today's entries have loaded and there are none yet.
        waitFor(() -> text(day, R.id.txtTeamLeaveResult).equals(string(R.string.lbl_te_le_result)));
        day.findViewById(R.id.layoutAdd).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        // The category opens a number picker dialog, and value 1 selects "Meetings".
        entry.findViewById(R.id.category).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(1);
        picker.findViewById(R.id.button1).performClick();
        assertEquals("Meetings", ((TextView) entry.findViewById(R.id.text_view_category)).getText().toString());
        // The entry dialog stays open after a save, so both entries are added through the same
        // dialog.
        assertEquals("The entry was saved.", addEntry(entry, 1, 0, "Sprint planning"));
        waitFor(() -> entries.getAdapter().getItemCount() == 1);
        assertEquals("The entry was saved.", addEntry(entry, 2, 30, "Release build"));
        waitFor(() -> entries.getAdapter().getItemCount() == 2);
        // The total is the sum of the entries: 01:00 + 02:30 = 03:30.
        assertEquals("03:30", text(day, R.id.total_hr));
        entry.dismiss();

        // The first row's edit button opens a dialog already filled with that entry, so only the
        // description is changed.
        tap(entries, 0, R.id.edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editTextDescription)).setText("Sprint planning and review");
        assertEquals("The entry was saved.", toastAfter(() -> edit.findViewById(R.id.layoutSubmit).performClick()));
        // The second row is the 02:30 "Release build" entry, and deleting it asks for confirmation
        // first.
        tap(entries, 1, R.id.delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.time_sheet_rq_delete_validation), ((TextView) confirm.findViewById(R.id.txtDiaYesNo)).getText().toString());
        assertEquals("The entry was deleted.", toastAfter(() -> confirm.findViewById(R.id.btnDiaYes).performClick()));
        waitFor(() -> entries.getAdapter().getItemCount() == 1);
        // After the delete only the edited one-hour entry remains, so the submitted total below is
        // 01:00.
        assertTrue(texts(entries).containsAll(List.of("Sprint planning and review", "Meetings", "01:00")));

        assertEquals("The timesheet was submitted for approval.", toastAfter(() -> day.findViewById(R.id.layoutSubmit).performClick()));
        // Submitting the day queues exactly one approval request, with object 47 and Mary's code
        // 1002 as approver.
        JSONObject request = only(ApprovalApi.queue(server));
        assertEquals(47, request.getInt("ObjectId"));
        assertEquals("1002", request.getString("ApproverCode"));
        assertEquals("01:00", new JSONObject(request.getString("RequestForm")).getString("TotalHours"));
        // Submitted entries turn pending and lose their edit button, and a second submit finds
        // nothing new to send.
        waitFor(() -> texts(entries).contains(string(R.string.time_sheet_rq_pending)));
        assertEquals(View.GONE, entries.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit).getVisibility());
        assertEquals("There are no new entries to submit for this day.", toastAfter(() -> day.findViewById(R.id.layoutSubmit).performClick()));

        // Position i of the date strip is taken to be day i+1, so position 0 is picked unless
        // today is the 1st, where position 1 is used; either way the tapped day is not today.
        tap(day.findViewById(R.id.recyclerViewDateList), java.time.LocalDate.now().getDayOfMonth() == 1 ? 1 : 0, R.id.txtRMonth);
        waitFor(() -> text(day, R.id.txtTeamLeaveResult).equals(string(R.string.lbl_te_le_result)));
        // The other day has no entries, so the total resets and the list is hidden.
        assertEquals("00:00", text(day, R.id.total_hr));
        assertEquals(View.GONE, entries.getVisibility());
    }

    @Test
    public void timesheetEntriesAreRefusedWithoutHoursDescriptionOrPastTheDay() {
        TimeSheetRequestActivity day = open(TimeSheetRequestActivity.class);
        waitFor(() -> text(day, R.id.txtTeamLeaveResult).equals(string(R.string.lbl_te_le_result)));
        // Submitting an empty day is refused before any dialog opens.
        assertEquals(string(R.string.time_sheet_rq_item_validation), toastAfter(() -> day.findViewById(R.id.layoutSubmit).performClick()));
        day.findViewById(R.id.layoutAdd).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        // Zero hours is refused, then one hour with an empty description is refused.
        assertEquals(string(R.string.time_sheet_rq_hr_validation), addEntry(entry, 0, 0, "Idle"));
        assertEquals(string(R.string.time_sheet_rq_description_validation), addEntry(entry, 1, 0, ""));
        // 20:00 is saved, so adding 05:00 more would make 25:00 for the day and is refused against
        // the 24:00 limit.
        assertEquals("The entry was saved.", addEntry(entry, 20, 0, "Data migration"));
        assertEquals("The hours of a day can not exceed 24:00.", addEntry(entry, 5, 0, "Night support"));
        entry.dismiss();
        // Moving the year forward and picking the first day gives a future date, which the entry
        // dialog refuses.
        day.findViewById(R.id.imgBtnleaveYearForward).performClick();
        tap(day.findViewById(R.id.recyclerViewDateList), 0, R.id.txtRMonth);
        day.findViewById(R.id.layoutAdd).performClick();
        assertEquals(string(R.string.time_sheet_rq_date_validation), addEntry(ShadowDialog.getLatestDialog(), 1, 0, "Planning"));
    }

    @Test
    public void aTimeChangeGoesFromTheDayToTheManagersQueue() throws Exception {
        TimeChangeRequestActivity change = timeChangeOfMarch3();
        change.findViewById(R.id.txtTicInTime).performClick();
        // The in time changes from the recorded 08:45 to 08:30, and the form later keeps both
        // values.
        pickTime(8, 30);
        ((EditText) change.findViewById(R.id.edtxtTicReason)).setText("Gate reader was down");
        change.findViewById(R.id.btnRequest).performClick();
        TimeChangeWorkflowActivity flow = next(change, TimeChangeWorkflowActivity.class);
        // The workflow screen loads the approver from the server, so the test waits for Mary's
        // name before applying.
        waitFor(() -> text(flow, R.id.txtALW_approver).equals("Mary Silva"));
        assertEquals("Attendance approval", text(flow, R.id.txtALW_workflow));
        assertEquals(string(R.string.msg_suc_apply_time_change_submit), toastAfter(() -> flow.findViewById(R.id.btnALW_applyNow).performClick()));
        JSONObject request = only(ApprovalApi.queue(server));
        // A time change is object 44, the same id used when a time change is seeded in the request
        // status test.
        assertEquals(44, request.getInt("ObjectId"));
        assertEquals("1002", request.getString("ApproverCode"));
        JSONObject form = new JSONObject(request.getString("RequestForm"));
        assertEquals("08:30", form.getString("NewInTime"));
        assertEquals("2026-03-03T08:45:00", form.getString("OldInDate"));
    }

    @Test
    public void aTimeChangeNeedsItsTimesInOrder() throws Exception {
        TimeChangeRequestActivity change = timeChangeOfMarch3();
        change.findViewById(R.id.txtTicOutTime).performClick();
        // 07:00 is earlier than the 08:45 in time, so the request is refused.
        pickTime(7, 0);
        assertEquals("The out time must be after the in time.", toastAfter(() -> change.findViewById(R.id.btnRequest).performClick()));
        // This button clears the in time, so the next request fails on the empty in time instead.
        change.findViewById(R.id.imgTicInTime).performClick();
        assertEquals(string(R.string.err_msg_empty_time_in1), toastAfter(() -> change.findViewById(R.id.btnRequest).performClick()));
        // Neither refused request reached the server.
        assertEquals(0, ApprovalApi.queue(server).length());
    }

    @Test
    public void priorOvertimeGoesToTheManagersQueueOnceForATime() throws Exception {
        OverTimeRequestActivity overtime = open(OverTimeRequestActivity.class);
        // With no times chosen, the request is refused at once.
        assertEquals(string(R.string.lbl_over_time_validation_error_message), toastAfter(() -> overtime.findViewById(R.id.textViewRequest).performClick()));
        overtime.findViewById(R.id.from_time).performClick();
        pickTime(18, 0);
        overtime.findViewById(R.id.to_time).performClick();
        pickTime(20, 30);
        // 18:00 to 20:30 gives a total of 02:30.
        assertEquals("02:30", text(overtime, R.id.total_hr));
        EditText reason = overtime.findViewById(R.id.editTextReason);
        reason.setText("Month-end close");
        // The soft keyboard's Done key sends no key event.
        reason.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With the times and reason set, the request moves on to the workflow screen.
        overtime.findViewById(R.id.textViewRequest).performClick();
        OTR_WorkflowActivity flow = next(overtime, OTR_WorkflowActivity.class);
        waitFor(() -> text(flow, R.id.txtALW_approver).equals("Mary Silva"));
        assertEquals(string(R.string.lbl_otrw_ot_request_success), toastAfter(() -> flow.findViewById(R.id.btnALW_applyNow).performClick()));
        JSONObject form = new JSONObject(only(ApprovalApi.queue(server)).getString("RequestForm"));
        assertEquals("18:00", form.getString("OverTimeFrom"));
        assertEquals("02:30", form.getString("HourString"));

        // 19:00–21:00 overlaps the 18:00–20:30 request that was just queued, so the server refuses
        // it.
        OverTimeRequestActivity again = open(OverTimeRequestActivity.class);
        again.findViewById(R.id.from_time).performClick();
        pickTime(19, 0);
        again.findViewById(R.id.to_time).performClick();
        pickTime(21, 0);
        assertEquals("Another overtime request already covers this time.", toastAfter(() -> again.findViewById(R.id.textViewRequest).performClick()));
    }

    @Test
    public void postOvertimeLinesAreAdjustedAndRequested() throws Exception {
        PostOverTimeRequestActivity post = open(PostOverTimeRequestActivity.class);
        // awaitLoading serves as the Runnable that toYear2026 runs after each year click, since
        // this screen shows a loading dialog instead of a status text.
        toYear2026(post, AttendanceTest::awaitLoading);
        // Month position 2 is March.
        tap(post.findViewById(R.id.recyclerViewMonth), 2, R.id.txtRMonth);
        RecyclerView lines = post.findViewById(R.id.recyclerView);
        waitFor(() -> lines.getAdapter().getItemCount() == 3);
        // Each line shows the date, the punches and the overtime available; the third line is a
        // day with no punches and 04:00 of overtime.
        assertTrue(texts(rows(lines).get(0)).containsAll(List.of("03/02/2026", "08:25", "18:40", "01:10")));
        assertTrue(texts(rows(lines).get(2)).containsAll(List.of("03/07/2026", "00:00", "04:00")));
        // Requesting with no line checked is refused.
        assertEquals(string(R.string.post_over_time_request_list_no_selected), toastAfter(() -> post.findViewById(R.id.textViewRequest).performClick()));
        tap(lines, 0, R.id.checkbox);
        tap(lines, 0, R.id.post_ot_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        TimeEditText normal = edit.findViewById(R.id.txt_normal_ot);
        // Two hours is more than the 01:10 on the row and is refused; 00:45 is then accepted.
        normal.setHour(2);
        assertEquals(string(R.string.post_over_time_request_validate_txt), toastAfter(() -> edit.findViewById(R.id.btnSet).performClick()));
        normal.setHour(0);
        normal.setMinutes(45);
        ((EditText) edit.findViewById(R.id.editTextDescription)).setText("Server patching");
        edit.findViewById(R.id.btnSet).performClick();
        post.findViewById(R.id.textViewRequest).performClick();
        POR_WorkflowActivity flow = next(post, POR_WorkflowActivity.class);
        waitFor(() -> text(flow, R.id.txtALW_approver).equals("Mary Silva"));
        assertEquals(string(R.string.lbl_otrw_ot_request_success), toastAfter(() -> flow.findViewById(R.id.btnALW_applyNow).performClick()));
        // Only the checked line's date goes into the request form.
        assertEquals("03/02/2026", new JSONObject(only(ApprovalApi.queue(server)).getString("RequestForm")).getString("RequestedDates"));
        // The server's first post overtime line now holds the requested 00:45, the remarks and the
        // pending status "P".
        JSONObject line = server.data.getJSONArray("postOvertime").getJSONObject(0);
        assertEquals("P", line.getString("RequestStatus"));
        assertEquals("00:45", line.getString("OvertimeRate1Requested"));
        assertEquals("Server patching", line.getString("Remarks"));
        // Reloading March lists only two lines, as the line now pending drops out.
        tap(post.findViewById(R.id.recyclerViewMonth), 2, R.id.txtRMonth);
        waitFor(() -> lines.getAdapter().getItemCount() == 2);
    }

    @Test
    public void requestStatusShowsEachKindOfMyRequestsWithItsState() throws Exception {
        // The requests are built with the app's own TimeChangeRequest and PriorOverTimePayload so
        // the status screen reads forms of the same shape it sends.
        String timeChange = new TimeChangeRequest().buildRequestJson("1001", "2026-03-03T00:00:00", "2026-03-03T08:45:00", "2026-03-03T17:35:00",
                "1901-01-01T00:00:00", "1901-01-01T00:00:00", "08:45", "17:35", "", "", "03/03/2026", "03/03/2026",
                string(R.string.lbl_tic_in_date2), string(R.string.lbl_tic_out_date2), "08:30", "17:35",
                string(R.string.lbl_tic_in_time2), string(R.string.lbl_tic_out_time2), "Gate reader was down", context());
        // The time change is marked approved ("A") and the overtime request stays as added, so the
        // two types show different states.
        ApprovalApi.addRequest(server, "1001", 2, 44, timeChange, 3, "1002").put("RequestStatus", "A");
        String overtime = new PriorOverTimePayload(0, 0, "1001", "2026-03-10T00:00:00", "18:00", "2026-03-10T00:00:00", "20:30", "2.5", "02:30",
                "00:00", "00:00", "0", "", "Month-end close", null, 2, 45).toJson();
        ApprovalApi.addRequest(server, "1001", 2, 45, overtime, 3, "1002");

        RequestStatusActivity status = open(RequestStatusActivity.class);
        RecyclerView requests = status.findViewById(R.id.recyclerView);
        // The first request type shown is time change, and its single row carries the approved
        // label.
        waitFor(() -> text(status, R.id.txtRS_RequestType).equals("Time Change Request") && requests.getAdapter().getItemCount() == 1);
        assertTrue(texts(requests).contains(string(R.string.request_state_btn_approve)));
        // The forward arrow moves to the overtime type, whose row is pending and shows its reason.
        status.findViewById(R.id.imgBtnRequestTypeForward).performClick();
        waitFor(() -> text(status, R.id.txtRS_RequestType).equals("Overtime Request") && texts(requests).contains(string(R.string.request_state_btn_pending)));
        assertTrue(String.join(" ", texts(requests)).contains("Month-end close"));

        // Ann has no requests, so the screen shows the no-items text and "-" as the type.
        signedIn("ann");
        RequestStatusActivity none = open(RequestStatusActivity.class);
        waitFor(() -> text(none, R.id.txtLoading).equals(string(R.string.request_state_no_items)));
        assertEquals("-", text(none, R.id.txtRS_RequestType));
    }

    /** Picks the hours in the entry dialog's time picker, types the description and adds the entry; returns the toast. */
    static String addEntry(Dialog entry, int hours, int minutes, String description) {
        // The hours field opens its own time dialog, which is closed with btnSet before the
        // description is typed.
        entry.findViewById(R.id.hr_layout).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((TimeEditText) time.findViewById(R.id.txt_hours)).setHour(hours);
        ((TimeEditText) time.findViewById(R.id.txt_hours)).setMinutes(minutes);
        time.findViewById(R.id.btnSet).performClick();
        ((EditText) entry.findViewById(R.id.editTextDescription)).setText(description);
        // Adding leaves the entry dialog open, so the same dialog can be passed to addEntry again.
        return toastAfter(() -> entry.findViewById(R.id.layoutAdd).performClick());
    }

    /** Opens the time change of 3 March 2026 from its row in my month, as the row's button does. */
    static TimeChangeRequestActivity timeChangeOfMarch3() {
        TimeSheetActivity sheet = open(TimeSheetActivity.class);
        march2026(sheet);
        ListView days = sheet.findViewById(R.id.listViewTimeSheet);
        // Row 2 is 3 March, as row 0 is the 1st. Its time change button opens the request with
        // that day's times.
        days.getAdapter().getView(2, null, days).findViewById(R.id.imgRtsTimeChange).performClick();
        TimeChangeRequestActivity change = next(sheet, TimeChangeRequestActivity.class);
        // The form is ready once the in time shows the recorded 08:45.
        waitFor(() -> text(change, R.id.txtTicInTime).equals("08:45"));
        return change;
    }

    /** Moves my month to March 2026 (the seeded punches) with the year arrows and the month strip. */
    static void march2026(TimeSheetActivity sheet) {
        TextView status = sheet.findViewById(R.id.txtTslResultStatus);
        // A load counts as finished when the status text is hidden or no longer shows the
        // please-wait text.
        Runnable loaded = () -> waitFor(() -> status.getVisibility() == View.GONE || !status.getText().toString().equals(string(R.string.lbl_tsl_please_wait)));
        // The first load must finish before toYear2026 reads the year label.
        loaded.run();
        toYear2026(sheet, loaded);
        // Month position 2 is March.
        tap(sheet.findViewById(R.id.recyclerViewMonth), 2, R.id.txtRMonth);
        ListView days = sheet.findViewById(R.id.listViewTimeSheet);
        // The wait ends only when the list holds 31 days starting on 1 March 2026, not the month
        // shown before.
        waitFor(() -> days.getAdapter().getCount() == 31 && ((TimeSheetRecord) days.getAdapter().getItem(0)).getDate().equals("2026-03-01T00:00:00"));
    }

    /**
     * Clicks back while the year label is above 2026 and forward while it is below, running loaded
     * after each click so the next comparison reads the reloaded label.
     */
    static void toYear2026(Activity screen, Runnable loaded) {
        TextView year = screen.findViewById(R.id.txtAL_leaveYear);
        while (Integer.parseInt(year.getText().toString()) != 2026) {
            screen.findViewById(Integer.parseInt(year.getText().toString()) > 2026 ? R.id.imgBtnLeaveYearBackward : R.id.imgBtnleaveYearForward).performClick();
            loaded.run();
        }
    }

    /** The texts of one day's row of my month. */
    static List<String> day(TimeSheetActivity sheet, int index) {
        ListView list = sheet.findViewById(R.id.listViewTimeSheet);
        return texts(list.getAdapter().getView(index, null, list));
    }

    /** Taps a view of a list row, as the user would after scrolling to it. */
    static void tap(RecyclerView list, int position, int viewId) {
        // Scrolling first makes the RecyclerView bind a holder for the position; otherwise
        // findViewHolderForAdapterPosition can return null for an off-screen row.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("row " + position + " is not shown");
        holder.itemView.findViewById(viewId).performClick();
        // Idling after the click lets the work it posts run before the caller checks the result.
        idle();
    }

    /** Waits until the screen's loading dialog has closed. */
    static void awaitLoading() {
        // A null latest dialog means no dialog has been shown at all, which counts as loaded too.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    static JSONObject only(JSONArray queue) throws Exception {
        // Fails unless the queue holds exactly one request, then returns that request.
        assertEquals(1, queue.length());
        return queue.getJSONObject(0);
    }
}
