/*
 * Exercises the leave screens under Robolectric against the shared test server: applying through
 * the form and the workflow screen, balances and entries, attachments, the calendar, withdrawal
 * and half-day cancellation, and team leave. Most tests sign in, seed entries with appliedLeave,
 * and reach a screen through the leave menu via tile. They then act on that screen's views and
 * read the result back from the server through LeaveApi or ApprovalApi. Helpers pick dates and
 * wait for the replies, feed a photo through a registered content provider, and find calendar
 * cells and cancel-screen tabs. Before each test only the leave entries and the request queue are
 * emptied; the server itself is not restarted.
 */
package com.obladex.hcmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.form.LeaveApplicationPayload;

import com.obladex.hcmv2.team.activity.TeamMenuActivity;
import com.obladex.hcmv2.v2.LeaveCalenderV2Activity;
import com.obladex.hcmv2.v2.LeaveDashboardActivity;
import com.roomorama.caldroid.CaldroidFragment;

import hrserver.ApprovalApi;
import hrserver.HrServer;
import hrserver.LeaveApi;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Leave: apply, balances and entries, calendar, cancel, team leave (from the leave menu or the Team menu). */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest extends AppHost {
    @Before
    public void noLeaveYet() throws Exception {
        // Both arrays are replaced with empty ones, so each test starts with no leave and no
        // queued requests; the list sizes and the queue index used below rely on this. Other
        // server data, such as leaveAllocations, carries over between tests, so a test that
        // changes it must restore it.
        server.data.put("leaveEntries", new JSONArray()).put("requestQueue", new JSONArray());
    }

    /** The leave menu's tile, as the dashboard's leave tile opens the menu. */
    static <T extends android.app.Activity> T tile(int tile, Class<T> screen) {
        // The menu is opened directly instead of through the dashboard. next returns the screen
        // that the tile's click started, typed as the class the caller asked for.
        LeaveDashboardActivity menu = open(LeaveDashboardActivity.class);
        menu.findViewById(tile).performClick();
        return next(menu, screen);
    }

    /**
     * Picks a date in the date picker that the view opens, and waits for the replies to the calls
     * that the pick makes (the day count), so that a later pick's reply can't be overtaken.
     */
    static void pick(View view, LocalDate date) {
        view.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 while LocalDate months count from 1, hence the minus one:
        // May, for example, is passed as 4.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The positive button applies the date, which starts the day-count call. settle then lets
        // that call and its reply finish before the caller picks again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Applies, then submits on the workflow screen with the workflow and approver it chose by itself. */
    static ALWorkflowActivity submit(ApplyLeaveActivity apply) {
        apply.findViewById(R.id.btnApplyLeave).performClick();
        ALWorkflowActivity workflow = next(apply, ALWorkflowActivity.class);
        // The workflow screen loads the workflow and its default approver from the server. Waiting
        // for the approver's name ensures that applyNow has an approver to send.
        waitFor(() -> text(workflow, R.id.txtALW_approver).equals("Mary Silva"));
        workflow.findViewById(R.id.btnALW_applyNow).performClick();
        // The screen finishes once the server accepts the submission, so waiting for isFinishing
        // waits for the application to be stored.
        waitFor(workflow::isFinishing);
        return workflow;
    }

    @Test
    public void applyForLeave() throws Exception {
        signedIn("john");
        ApplyLeaveActivity apply = tile(R.id.layout_ldb_applyleave, ApplyLeaveActivity.class);
        // The form fills its default leave type and reason from the server before any date is
        // picked; picking earlier would race those replies.
        waitFor(() -> text(apply, R.id.txtAL_leaveType).equals("Annual") && text(apply, R.id.txtAL_reasonType).equals("Vacation"));
        // Monday to Tuesday gives 2 days. Moving the end back to Monday gives 1 day and shows the
        // half-day choice. The end then goes back to Tuesday for the 2-day application that is
        // submitted.
        pick(apply.findViewById(R.id.layoutFromDate), MONDAY);
        pick(apply.findViewById(R.id.layoutToDate), MONDAY.plusDays(1));
        waitFor(() -> text(apply, R.id.txtAL_noOfDays).equals("2"));
        pick(apply.findViewById(R.id.layoutToDate), MONDAY);
        waitFor(() -> text(apply, R.id.txtAL_noOfDays).equals("1"));
        assertTrue(apply.findViewById(R.id.layoutHalfDaySelection).isShown());
        pick(apply.findViewById(R.id.layoutToDate), MONDAY.plusDays(1));
        waitFor(() -> text(apply, R.id.txtAL_noOfDays).equals("2"));
        ((EditText) apply.findViewById(R.id.edtxt_AL_comment)).setText("Family trip");
        assertEquals("Leave approval", text(submit(apply), R.id.txtALW_workflow));
        assertEquals(string(R.string.msg_suc_apply_leave_submit), toast());
        // The stored entry is pending ("P") with 2 days, and the server counts one to-do item for
        // employee 1002.
        JSONObject entry = LeaveApi.entries(server, "1001").get(0);
        assertEquals("P", entry.getString("Status"));
        assertEquals(2.0, entry.getDouble("NoOfDays"), 0);
        assertEquals(1, server.counts("todo", "1002"));
    }

    @Test
    public void aLeaveFormKeepsItsDaysWhenTheReasonCodeIsNotANumber() {
        // Builds the form payload directly, with no screen. The reason code is an empty string,
        // and the list of leave days is given as the text of a JSON array.
        String form = new LeaveApplicationPayload("1001", "2026", "1", "", "", "1", "full", "full", "false", "", "", "", "",
                "[\"12/14/2026-full\"]", "ANN", "Annual", "", "", "", "null", new java.util.ArrayList<>(), 0, "", "", "",
                false, false, "", "", "", "", null, "", "", "").toJson();
        // The expected text has each slash of the date escaped, as the serializer in use writes
        // it. Finding it unquoted after LeaveDayList shows the day list was kept as an array.
        assertTrue(form, form.contains("\"LeaveDayList\":[\"12\\/14\\/2026-full\"]"));
    }

    @Test
    public void anEmployeeWithNoLeaveTypesIsNotLeftWaiting() throws Exception {
        signedIn("john");
        JSONObject allocations = server.data.getJSONObject("leaveAllocations"), noPay = server.data.getJSONArray("leaveTypes").getJSONObject(3);
        // The user's allocation is taken out and the fourth leave type is made limited. The saved
        // allocation is kept, so the finally block can put it back.
        Object mine = allocations.remove("1001");
        noPay.put("Unlimited", false);
        try {
            tile(R.id.layout_ldb_applyleave, ApplyLeaveActivity.class);
            // The test passes once the latest dialog is no longer showing, rather than waiting
            // forever. The finally block restores both changes, because this class keeps the
            // server from one test to the next.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            allocations.put("1001", mine);
            noPay.put("Unlimited", true);
        }
    }

    @Test
    public void applyForAHalfDayWithACoverAndAPhoto() throws Exception {
        signedIn("john");
        ApplyLeaveActivity apply = tile(R.id.layout_ldb_applyleave, ApplyLeaveActivity.class);
        waitFor(() -> text(apply, R.id.txtAL_leaveType).equals("Annual"));
        pick(apply.findViewById(R.id.layoutFromDate), MONDAY);
        ((Spinner) apply.findViewById(R.id.spinnerLeaveType)).setSelection(1);
        waitFor(() -> text(apply, R.id.txtAL_noOfDays).equals("0.5"));

        apply.findViewById(R.id.txtAL_SelectCoverPerson).performClick();
        Dialog covers = ShadowDialog.getLatestDialog();
        ListView found = covers.findViewById(R.id.listViewCoveringPerson);
        // The cover search first lists two people, and typing "ann" narrows it to one. Both waits
        // accept a null adapter while the list is being filled.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        ((EditText) covers.findViewById(R.id.edtxtDiaCoveringPerson)).setText("ann");
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // performItemClick runs the list's item listener as a tap would, with the row view built
        // for position 0.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals("Ann Fernando", text(apply, R.id.txtALCoveringPerson));

        // The upload tap starts the picker for a result. choose answers it with the photo's URI,
        // and the file list then gains its single entry.
        apply.findViewById(R.id.txtUploadDoc).performClick();
        choose(apply, photo());
        ListView files = apply.findViewById(R.id.listViewFile);
        waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1);

        submit(apply);
        JSONObject entry = LeaveApi.entries(server, "1001").get(0);
        assertEquals(0.5, entry.getDouble("NoOfDays"), 0);
        assertEquals("Ann Fernando", entry.getString("CoveringPersonName"));
        // The stored attachment carries the photo's file name, taken from the path that the Photos
        // provider reports for the URI.
        assertTrue(entry.getString("AttachedDocument").contains("ticket.png"));
    }

    @Test
    public void hourlyLeaveIsCountedInHoursWithoutTheMealBreak() throws Exception {
        signedIn("john");
        // Hourly leave is turned on in the company preferences; with it on, entry 2 of the spinner
        // is the hourly choice and shows a day count of 1.
        pref(R.string.tag_is_hourly_leave_enable_company, "true");
        ApplyLeaveActivity apply = tile(R.id.layout_ldb_applyleave, ApplyLeaveActivity.class);
        waitFor(() -> text(apply, R.id.txtAL_leaveType).equals("Annual"));
        pick(apply.findViewById(R.id.layoutFromDate), MONDAY);
        ((Spinner) apply.findViewById(R.id.spinnerLeaveType)).setSelection(2);
        waitFor(() -> text(apply, R.id.txtAL_noOfDays).equals("1"));
        // No times are set yet, so the hour count is zero and applying is refused at once with a
        // toast.
        apply.findViewById(R.id.btnApplyLeave).performClick();
        assertEquals(string(R.string.num_hours_must_be_above_zero), toast());

        apply.findViewById(R.id.txtAL_fromTime).performClick();
        // 10:00 to 14:30 is 4 h 30 min. Taking out the 12:00–13:00 meal break that the screen
        // shows leaves 03:30.
        pickTime(10, 0);
        apply.findViewById(R.id.txtAL_toTime).performClick();
        pickTime(14, 30);
        waitFor(() -> text(apply, R.id.txtAL_noOfTime).equals("03:30"));
        assertTrue(text(apply, R.id.textMealTime).contains("12:00 - 13:00"));
        // The screen keeps "hourly" in a static field: back to a full day for the tests that follow.
        ((Spinner) apply.findViewById(R.id.spinnerLeaveType)).setSelection(0);
        // idle lets the spinner's selection handler run before the test ends, so the static field
        // is reset in time for the next test.
        idle();
    }

    @Test
    public void theChecksOfTheFormAndOfTheServerAreShown() throws Exception {
        signedIn("john");
        // A 2-day entry from Monday makes the Tuesday used below a day that has already been
        // applied for.
        appliedLeave("1001", MONDAY, 2, true);
        ApplyLeaveActivity apply = tile(R.id.layout_ldb_applyleave, ApplyLeaveActivity.class);
        waitFor(() -> text(apply, R.id.txtAL_leaveType).equals("Annual"));
        // Saturday and Sunday together count as 0 days, and the form refuses the application
        // itself before anything is sent.
        LocalDate saturday = MONDAY.plusDays(5);
        pick(apply.findViewById(R.id.layoutFromDate), saturday);
        pick(apply.findViewById(R.id.layoutToDate), saturday.plusDays(1));
        waitFor(() -> text(apply, R.id.txtAL_noOfDays).equals("0"));
        apply.findViewById(R.id.btnApplyLeave).performClick();
        assertEquals(string(R.string.num_leave_must_be_above_zero), toast());

        // Tuesday alone passes the form's own check but overlaps the seeded entry. The refusal
        // therefore comes from the server, names that date in the server's MDY format, and arrives
        // later, so expectToast waits for it.
        pick(apply.findViewById(R.id.layoutFromDate), MONDAY.plusDays(1));
        pick(apply.findViewById(R.id.layoutToDate), MONDAY.plusDays(1));
        waitFor(() -> text(apply, R.id.txtAL_noOfDays).equals("1"));
        apply.findViewById(R.id.btnApplyLeave).performClick();
        expectToast("You have already applied for leave on " + MONDAY.plusDays(1).format(HrServer.MDY) + ".");

        signedIn("mary");
        // The workflow screen is opened directly with an empty form and a single day. For the
        // second user it loads the workflow, but applyNow is refused with the request to choose an
        // approver.
        Intent form = new Intent(context(), ALWorkflowActivity.class).putExtra("formData", "{}").putExtra("reason", "")
                .putExtra("startDate", MONDAY.format(HrServer.MDY)).putExtra("endDate", MONDAY.format(HrServer.MDY)).putExtra("startingSession", "full")
                .putExtra("endingSession", "full").putExtra("uploadFileList", new java.util.ArrayList<>());
        ALWorkflowActivity workflow = open(ALWorkflowActivity.class, form);
        waitFor(() -> text(workflow, R.id.txtALW_workflow).equals("Leave approval"));
        workflow.findViewById(R.id.btnALW_applyNow).performClick();
        assertEquals(string(R.string.msg_war_select_approver), toast());
    }

    @Test
    public void balancesAndEntriesOfTheYear() throws Exception {
        signedIn("john");
        // One entry is made with true and one with false. In the cancel test below, these land in
        // the approved and pending tabs respectively.
        appliedLeave("1001", MONDAY, 2, true);
        appliedLeave("1001", MONDAY.plusDays(7), 1, false);
        LeaveSummeryActivity summary = tile(R.id.layout_ldb_leave_summary, LeaveSummeryActivity.class);
        RecyclerView types = summary.findViewById(R.id.recyclerViewMonth), entries = summary.findViewById(R.id.listViewLeaveHistroy);
        // Four leave types show. The entry list first holds only the 1-day entry, the one whose
        // texts include "1".
        waitFor(() -> types.getAdapter().getItemCount() == 4 && entries.getAdapter() != null && entries.getAdapter().getItemCount() == 1);
        assertTrue(texts(rows(types).get(0)).contains("Annual"));
        assertTrue(texts(rows(entries).get(0)).toString(), texts(rows(entries).get(0)).containsAll(List.of("Annual", "1", "Vacation")));
        summary.findViewById(R.id.txt_ls_history).performClick();
        // The history tab switches the list to the other entry, the 2-day one.
        waitFor(() -> entries.getAdapter().getItemCount() == 1 && texts(rows(entries).get(0)).contains("2"));
    }

    @Test
    public void anEntrysAttachmentIsAddedOpenedAndDeleted() throws Exception {
        signedIn("john");
        appliedLeave("1001", MONDAY, 1, false);
        // The first entry is moved to leave type code 3. The test keeps the server's own object,
        // so the later checks see the changes the app makes to it.
        JSONObject entry = LeaveApi.entries(server, "1001").get(0).put("LeaveTypeCode", 3);
        appliedLeave("1001", MONDAY.plusDays(7), 1, false);
        // Write-storage permission is granted up front for the download step later in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LeaveSummeryActivity summary = tile(R.id.layout_ldb_leave_summary, LeaveSummeryActivity.class);
        RecyclerView types = summary.findViewById(R.id.recyclerViewMonth), entries = summary.findViewById(R.id.listViewLeaveHistroy);
        waitFor(() -> entries.getAdapter().getItemCount() == 1 && texts(rows(entries).get(0)).contains("Annual"));
        // The circle of the third type filters the entries to that type, which now holds only the
        // moved entry.
        rows(types).get(2).findViewById(R.id.circleView).performClick();
        waitFor(() -> entries.getAdapter().getItemCount() == 1 && texts(rows(entries).get(0)).contains("Medical"));
        rows(entries).get(0).findViewById(R.id.shadow_view).performClick();
        rows(entries).get(0).findViewById(R.id.attachment).performClick();
        // The attachment button starts a picker for a result. The result is sent back with the
        // photo's URI, and the screen saves it to the entry on the server.
        ShadowActivity.IntentForResult chooser = shadowOf(summary).getNextStartedActivityForResult();
        shadowOf(summary).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo()));
        expectToast("The attachments were saved.");
        assertTrue(entry.getString("AttachedDocument").contains("ticket.png"));

        // The attachment list is a ListView inside the row. A fresh view for position 0 is built
        // for each action: download, then delete. The delete needs the yes dialog, after which the
        // server's AttachedDocument is empty.
        ListView attachments = rows(entries).get(0).findViewById(R.id.recyclerView_half);
        attachments.getAdapter().getView(0, null, attachments).findViewById(R.id.download).performClick();
        expectToast(string(R.string.str_suc_file_download));
        attachments.getAdapter().getView(0, null, attachments).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDiaYes).performClick();
        expectToast(string(R.string.lbl_ls_deleting_success_txt));
        assertEquals("", entry.getString("AttachedDocument"));
    }

    @Test
    public void theCalendarPaintsMyLeaveAndADateShowsWhoIsAway() throws Exception {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // Takes the first of this month, or the following Monday when the first is a Saturday or
        // Sunday (getValue 6 or 7). If the first is a Saturday, for example, the leave goes on the
        // 3rd. Either way it stays within the shown month.
        LocalDate day = first.getDayOfWeek().getValue() > 5 ? first.with(TemporalAdjusters.next(DayOfWeek.MONDAY)) : first;
        // Employee 1003's leave is added before signing in and the user's own leave after; both
        // fall on the same day.
        appliedLeave("1003", day, 1, true);
        signedIn("john");
        appliedLeave("1001", day, 1, false);
        LeaveCalenderV2Activity calendar = tile(R.id.layout_ldb_leave_calender, LeaveCalenderV2Activity.class);
        // The cell gets a background once the user's own leave has been painted on it.
        waitFor(() -> cell(calendar, day.getDayOfMonth()).getBackground() != null);
        // In the user's own calendar, the chosen day lists one person, the signed-in user.
        cell(calendar, day.getDayOfMonth()).performClick();
        ListView away = calendar.findViewById(R.id.listViewLeaveHistroy);
        assertEquals(1, away.getAdapter().getCount());
        assertTrue(texts(away.getAdapter().getView(0, null, away)).contains("John Perera"));

        calendar.findViewById(R.id.txt_lc_teamCalendar).performClick();
        // The team calendar loads in the background, so the click is repeated on every poll until
        // the day lists both people.
        waitFor(() -> {
            cell(calendar, day.getDayOfMonth()).performClick();
            return away.getAdapter().getCount() == 2;
        });
        int year = Integer.parseInt(text(calendar, R.id.txtAL_leaveYear));
        // The forward arrow moves the shown year up by one at once, with no wait.
        calendar.findViewById(R.id.imgBtnleaveYearForward).performClick();
        assertEquals(String.valueOf(year + 1), text(calendar, R.id.txtAL_leaveYear));
    }

    @Test
    public void withdrawAPendingLeaveAndCancelHalfDaysOfAnApprovedOne() throws Exception {
        signedIn("john");
        appliedLeave("1001", MONDAY, 2, true);
        JSONObject pending = appliedLeave("1001", MONDAY.plusDays(7), 1, false);
        CancelLeaveActivity cancel = tile(R.id.layout_ldb_leave_cancel, CancelLeaveActivity.class);
        // list waits until the cancel screen has both tab fragments, then picks each tab by its
        // type argument.
        RecyclerView pendingList = list(cancel, "P"), approvedList = list(cancel, "C");
        waitFor(() -> pendingList.getAdapter().getItemCount() == 1 && approvedList.getAdapter().getItemCount() == 1);
        // Tapping a pending row asks whether to withdraw it. After Yes, the server marks that
        // entry's request "W".
        rows(pendingList).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDiaYes).performClick();
        expectToast("Your request was withdrawn.");
        assertEquals("W", pending.getString("RequestStatus"));

        // The approved 2-day entry opens in the detail screen, which lists one row per day.
        rows(approvedList).get(0).performClick();
        CancelLeaveDetailActivity detail = next(cancel, CancelLeaveDetailActivity.class);
        ListView halves = detail.findViewById(R.id.recyclerView_half);
        waitFor(() -> halves.getAdapter() != null && halves.getAdapter().getCount() == 2);
        // Submitting without a comment is refused before anything is sent.
        detail.findViewById(R.id.textViewSubmit).performClick();
        assertEquals(string(R.string.lbl_cl_leave_detail_validate_comment), toast());
        ((EditText) detail.findViewById(R.id.editTextComment)).setText("Back early");
        // On the second day's row, both the first and the second half are tapped before
        // submitting.
        View second = halves.getAdapter().getView(1, null, halves);
        second.findViewById(R.id.first_half).performClick();
        second.findViewById(R.id.second_half).performClick();
        detail.findViewById(R.id.textViewSubmit).performClick();
        CL_WorkflowActivity workflow = next(detail, CL_WorkflowActivity.class);
        waitFor(() -> text(workflow, R.id.txtALW_approver).equals("Mary Silva"));
        workflow.findViewById(R.id.btnALW_applyNow).performClick();
        waitFor(workflow::isFinishing);
        assertEquals(string(R.string.lbl_clw_Leave_cancel_success), toast());
        // The third queued request is the cancellation made through the workflow screen.
        JSONObject request = ApprovalApi.queue(server).getJSONObject(2);
        assertEquals(22, request.getInt("ObjectId"));
        JSONArray details = LeaveApi.entries(server, "1001").get(0).getJSONArray("Details");
        // Counts the entry's detail records that point at the new request's RequestId, and expects
        // 2.
        int asked = 0;
        for (int i = 0; i < details.length(); i++) if (details.getJSONObject(i).getInt("CancelRequestId") == request.getInt("RequestId")) asked++;
        assertEquals(2, asked);
    }

    @Test
    public void teamLeaveShowsWhoIsAwayTodayThisWeekAndMonth() throws Exception {
        appliedLeave("1001", LocalDate.now(), 1, true);
        // One leave is placed today for 1001, and one for 1003 on the first of the month, or on
        // the 2nd when today is the first. Only one leave falls today, while both fall in this
        // month.
        appliedLeave("1003", LocalDate.now().withDayOfMonth(1).equals(LocalDate.now()) ? LocalDate.now().plusDays(1) : LocalDate.now().withDayOfMonth(1), 1, false);
        signedIn("mary");
        TeamMenuActivity menu = open(TeamMenuActivity.class);
        RecyclerView items = menu.findViewById(R.id.recyclerView);
        // The test waits for the menu list to be enabled before tapping an item.
        waitFor(items::isEnabled);
        // The item at position 2 is tapped through its back_lay view; the assertion below shows
        // that it opens team leave.
        items.getChildAt(2).findViewById(R.id.back_lay).performClick();
        // Two seconds of main-looper time let any delayed start of the next screen run before next
        // looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TeamLeaveActivity team = next(menu, TeamLeaveActivity.class);
        // A month count of 2 and a today count of 1 follow from the two seeded leaves.
        waitFor(() -> text(team, R.id.txtTleMonthCount).equals("2"));
        assertEquals("1", text(team, R.id.txtTleTodayCount));
        ListView away = team.findViewById(R.id.listviewLeave);
        assertTrue(texts(away.getAdapter().getView(0, null, away)).contains("John Perera"));
    }

    /** A photo in the phone's media store, as the image picker returns it. */
    static Uri photo() throws Exception {
        // The static file is the path that the Photos provider reports, so it has to be written
        // before the screen queries the provider.
        Photos.file = new File(context().getCacheDir(), "ticket.png");
        Files.write(Photos.file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // The provider is registered under the authority that the URI below uses.
        Robolectric.setupContentProvider(Photos.class, "media");
        Uri uri = Uri.parse("content://media/external/images/media/42");
        // The resolver serves the same bytes when a stream is opened on the URI, so reading by
        // stream and reading by the provider's path give the same content.
        shadowOf(context().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}));
        return uri;
    }

    /** Answers the image picker that the screen opened with the photo, or cancels it when there is none. */
    static void choose(Activity screen, Uri photo) {
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        // With a null photo the picker is answered with RESULT_CANCELED and no data; otherwise
        // with RESULT_OK and the URI as the intent's data.
        shadowOf(screen).receiveResult(chooser.intent, photo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, photo == null ? null : new Intent().setData(photo));
    }

    /** The phone's media store, holding the one photo. */
    public static class Photos extends ContentProvider {
        /**
         * Set by photo; it must be set before any query, because query reads its path.
         */
        static File file;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }
    }

    /** Waits for the toast with this text (a test fails with "timed out waiting" when another one stays). */
    static void expectToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** The calendar's cell of a day of the shown month. */
    static TextView cell(LeaveCalenderV2Activity calendar, int day) {
        // Only the first CaldroidFragment is searched. Among TextViews whose text is the day
        // number, light-gray ones are skipped, and the first remaining one is returned.
        for (Fragment f : calendar.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof CaldroidFragment)) continue;
            List<TextView> cells = new java.util.ArrayList<>();
            collectCells(f.getView(), String.valueOf(day), cells);
            return cells.get(0);
        }
        throw new AssertionError("no calendar");
    }

    private static void collectCells(View view, String day, List<TextView> out) {
        // Walks the view tree depth first, so cells are collected in layout order.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(day) && ((TextView) view).getCurrentTextColor() != Color.LTGRAY) out.add((TextView) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectCells(((ViewGroup) view).getChildAt(i), day, out);
    }

    /** The list of the cancel screen's tab for a status ("P" pending, "C" approved). */
    static RecyclerView list(CancelLeaveActivity cancel, String status) {
        // The tabs' fragments are added after the screen starts, so the search begins only once at
        // least two are present.
        waitFor(() -> cancel.getSupportFragmentManager().getFragments().size() >= 2);
        for (Fragment f : cancel.getSupportFragmentManager().getFragments()) {
            if (status.equals(f.getArguments().getString("type"))) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no tab " + status);
    }
}
