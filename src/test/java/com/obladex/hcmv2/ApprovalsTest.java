/*
 * Drives the approver screens against the test HR server: each test queues requests on the server,
 * writes the preferences of a signed-in approver and follows the screens the app starts one after
 * another. Checks read both what the screens show and the server's records after a decision.
 * Because the server outlives each test, the queue and leave entries are emptied before every
 * test, and changes to shared workflow data are undone in finally.
 */
package com.obladex.hcmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.v2.PCL_RequestApprovalActivity;
import com.obladex.hcmv2.v2.PLR_CoverflowActivity;
import com.obladex.hcmv2.v2.PP_RequestApprovalActivity;
import com.obladex.hcmv2.v2.PR_ApproverListActivity;
import com.obladex.hcmv2.v2.PSC_RequestApprovalActivity;
import com.obladex.hcmv2.v2.PSLR_CoverflowActivity;
import com.obladex.hcmv2.v2.PT_RequestApprovalActivity;

import hrserver.ApprovalApi;
import hrserver.HrServer;
import hrserver.LeaveApi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Approvals: things to do, the pending list of a type, reviewing one request, approve or reject. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest extends AppHost {
    @Before
    public void emptyQueue() throws Exception {
        // put returns the same object, so both lists are replaced in one chain.
        server.data.put("leaveEntries", new JSONArray()).put("requestQueue", new JSONArray());
    }

    /** The pending list of a type, opened the way a push notification opens it, once its rows are in. */
    static PR_ApproverListActivity pendingList(int moduleId, int objectId) {
        // The ids go in as strings; the pending list is opened as if from a notification, with no
        // things-to-do screen before it.
        Intent intent = new Intent(context(), PR_ApproverListActivity.class)
                .putExtra("ModuleId", "" + moduleId).putExtra("ObjectId", "" + objectId).putExtra("NotificationId", "7");
        PR_ApproverListActivity list = open(PR_ApproverListActivity.class, intent);
        // The adapter is set only once the list's reply is in, so the rows can be read after this.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter() != null);
        return list;
    }

    static View row(PR_ApproverListActivity list, int position) {
        // A position past the last row throws IndexOutOfBoundsException.
        return rows(list.findViewById(R.id.recyclerView)).get(position);
    }

    /** The review of the first pending leave request, opened from the leave pending list. */
    static PLR_CoverflowActivity leaveReview() {
        // Module 2 and object 20 match what appliedLeave queues, so row 0 is the first pending
        // leave.
        PR_ApproverListActivity list = pendingList(2, 20);
        row(list, 0).performClick();
        return next(list, PLR_CoverflowActivity.class);
    }

    /** Approves ("C") or rejects ("R") through the review screen's tile and LR_ApproveOrRejectActivity. */
    static LR_ApproveOrRejectActivity decide(android.app.Activity review, int tile, String comment) {
        // The tile is R.id.layoutRlprlApprove to approve or R.id.layoutRlprlReject to reject.
        review.findViewById(tile).performClick();
        LR_ApproveOrRejectActivity decision = next(review, LR_ApproveOrRejectActivity.class);
        ((EditText) decision.findViewById(R.id.edtxtComment)).setText(comment);
        decision.findViewById(R.id.btnLRARaction).performClick();
        // Returns without waiting, so the caller checks the toast or waits for the screen to
        // finish.
        return decision;
    }

    @Test
    public void thingsToDoCountsPendingRequestsByType() throws Exception {
        // Two pending leaves from two employees count 2; the third is approved at once and is not
        // pending.
        appliedLeave("1001", MONDAY, 2, false);
        appliedLeave("1003", MONDAY.plusDays(7), 1, false);
        appliedLeave("1001", MONDAY.plusDays(14), 1, true);
        // A timesheet, which no approver screen of the app handles, is left out.
        ApprovalApi.addRequest(server, "1001", 2, 47, "{\"Items\":[]}", 3, "1002");
        signedIn("mary");
        ThingsToDoActivity todo = open(ThingsToDoActivity.class);
        ListView types = todo.findViewById(R.id.listViewThingsToDo);
        waitFor(() -> types.getAdapter() != null);
        View row = types.getAdapter().getView(0, null, types);
        assertTrue(texts(row).containsAll(List.of("Leave Request", "2")));
        // Only one type row: the timesheet request does not add its own.
        assertEquals(1, types.getAdapter().getCount());

        row.performClick();
        PR_ApproverListActivity list = next(todo, PR_ApproverListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getItemCount());
        // The list's count label agrees with the number of rows.
        assertEquals("2", text(list, R.id.txtLRPL_Count));
        assertTrue(texts(row(list, 0)).contains("John Perera"));
    }

    @Test
    public void reviewShowsTheLeaveAndWhoElseIsAway() throws Exception {
        JSONObject request = appliedLeave("1001", MONDAY, 2, false);
        // The attachment is written into the queued request's form in place, before the review
        // screen fetches it.
        request.put("RequestForm", new JSONObject(request.getString("RequestForm"))
                .put("AttachedDocument", "[{\"DocumentId\":9,\"DocumentName\":\"ticket.png\",\"DocumentType\":\"image/png\"}]").toString());
        // The other employee's approved day overlaps the second day of the reviewed leave, so the
        // who-is-away dialog lists that one only.
        appliedLeave("1003", MONDAY.plusDays(1), 1, true);
        signedIn("mary");
        PLR_CoverflowActivity review = leaveReview();
        review.findViewById(R.id.imgBtn_la_attachment).performClick();
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.listViewLeaveList);
        assertTrue(texts(files.getAdapter().getView(0, null, files)).contains("ticket.png"));
        // Closed first, so the next dialog found below is the who-is-away one.
        ShadowDialog.getLatestDialog().dismiss();
        List<String> shown = texts(review.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("John Perera", "2", "Annual", "Family trip")));

        review.findViewById(R.id.imgBtn_la_whos_leave).performClick();
        // Until the new dialog shows, the latest dialog can still be the closed attachment one,
        // hence waiting for isShowing.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ListView away = ShadowDialog.getLatestDialog().findViewById(R.id.listViewLeaveList);
        assertEquals(1, away.getAdapter().getCount());
        assertTrue(texts(away.getAdapter().getView(0, null, away)).contains("Ann Fernando"));
    }

    @Test
    public void approvingMakesTheLeaveApprovedAndTakesItOffTheList() throws Exception {
        JSONObject request = appliedLeave("1001", MONDAY, 2, false);
        signedIn("mary");
        PLR_CoverflowActivity review = leaveReview();
        // With no document the count badge is hidden and tapping the attachment button only shows
        // a toast.
        assertEquals(View.GONE, review.findViewById(R.id.txtDocCount).getVisibility());
        assertEquals(string(R.string.str_err_no_attachment), toastAfter(() -> review.findViewById(R.id.imgBtn_la_attachment).performClick()));
        LR_ApproveOrRejectActivity decision = decide(review, R.id.layoutRlprlApprove, "Enjoy");
        // The decision screen finishes once the server's reply arrives, so the checks below see
        // the updated records.
        waitFor(decision::isFinishing);
        assertEquals(string(R.string.lbl_lrar_msg_success_approve), toast());
        assertEquals("A", request.getString("RequestStatus"));
        assertEquals("C", LeaveApi.entries(server, "1001").get(0).getString("Status"));
        // The approver's to-do count drops to 0.
        assertEquals(0, server.counts("todo", "1002"));
        PR_ApproverListActivity after = pendingList(2, 20);
        assertEquals(0, ((RecyclerView) after.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aTwoLevelWorkflowSendsTheRequestToTheNextApprover() throws Exception {
        // Adds a second level with approver 1003 to the first workflow; the finally block removes
        // it again, because later tests share this server data.
        JSONArray levels = server.data.getJSONArray("workflows").getJSONObject(0).getJSONArray("Levels");
        levels.put(new JSONObject().put("LevelType", "Single").put("AuthType", 1).put("Approvers", new JSONArray().put("1003")));
        try {
            JSONObject request = appliedLeave("1001", MONDAY, 2, false);
            signedIn("mary");
            PLR_CoverflowActivity review = leaveReview();
            review.findViewById(R.id.layoutRlprlApprove).performClick();
            LR_ApproveOrRejectActivity decision = next(review, LR_ApproveOrRejectActivity.class);
            // Before any action the decision screen names the approver of the next level.
            assertEquals("Ann Fernando", text(decision, R.id.txtNextApprover));
            decision.findViewById(R.id.btnLRARaction).performClick();
            waitFor(decision::isFinishing);
            assertEquals("P", request.getString("RequestStatus"));
            // After the first approval the request stays pending and moves to level 2.
            assertEquals(2, request.getInt("LevelId"));
            assertEquals(1, server.counts("todo", "1003"));
        } finally {
            levels.remove(1);
        }
    }

    @Test
    public void rejectingNeedsACommentAndFreesTheDays() throws Exception {
        JSONObject request = appliedLeave("1001", MONDAY, 2, false);
        signedIn("mary");
        // An empty comment on reject only shows a warning; the screen stays open for a second try.
        LR_ApproveOrRejectActivity decision = decide(leaveReview(), R.id.layoutRlprlReject, "");
        assertEquals(string(R.string.msg_war_required_comment), toast());
        ((EditText) decision.findViewById(R.id.edtxtComment)).setText("Release week");
        decision.findViewById(R.id.btnLRARaction).performClick();
        waitFor(decision::isFinishing);
        assertEquals("R", request.getString("RequestStatus"));
        assertEquals("R", LeaveApi.entries(server, "1001").get(0).getString("Status"));
    }

    @Test
    public void approvingACancelRequestFreesTheChosenHalfDays() throws Exception {
        appliedLeave("1001", MONDAY, 2, true);
        JSONObject entry = LeaveApi.entries(server, "1001").get(0);
        JSONObject firstHalf = entry.getJSONArray("Details").getJSONObject(0);
        // A half-day pick is the date, "fh" and the first detail's LeaveDetailId, joined by '|'.
        String day = MONDAY.format(HrServer.MDY) + "|fh|" + firstHalf.getInt("LeaveDetailId");
        String form = new JSONObject().put("EmployeeCode", "1001").put("RefLeaveEntryCode", entry.getInt("LeaveEntryCode"))
                .put("RefRequestId", entry.getInt("RequestId")).put("Remarks", "Back early").put("LeaveDayList", new JSONArray().put(day))
                .put("LeaveTypeName", "Annual").put("FromDate", entry.getString("StartDate")).put("ToDate", entry.getString("EndDate")).toString();
        // Object 22 is the pending list the cancel request is opened from below.
        ApprovalApi.addRequest(server, "1001", 2, 22, form, 2, "1002");
        signedIn("mary");
        PR_ApproverListActivity list = pendingList(2, 22);
        row(list, 0).performClick();
        PCL_RequestApprovalActivity review = next(list, PCL_RequestApprovalActivity.class);
        assertTrue(texts(review.getWindow().getDecorView()).contains("John Perera"));
        LR_ApproveOrRejectActivity decision = decide(review, R.id.layoutRlprlApprove, "Fine");
        waitFor(decision::isFinishing);
        // Freeing one half of a 2-day leave leaves 1.5 days.
        assertEquals(1.5, entry.getDouble("NoOfDays"), 0);
        assertEquals("X", firstHalf.getString("Status"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theRequestTypesThatNoScreenHereSubmitsOpenTheirReviewScreens() throws Exception {
        String moves = "\"DesignationName\":\"Engineer##Senior Engineer\",\"OldOrgLevelNames\":\"Department##IT\",\"NewOrgLevelNames\":\"Department##QA\","
                + "\"JobDescriptionName\":\"Dev##Lead\",\"ReportingDesignationName\":\"Manager##Director\",\"LocationName\":\"Colombo##Kandy\","
                + "\"ReportingPersonName\":\"Mary Silva##Mary Silva\",\"EffectDate\":\"2027-01-01T00:00:00\",\"Remarks\":\"Growth\"";
        // Each row holds the module id, object id, the value given before the approver to
        // addRequest, the form JSON and the review screen expected to open.
        Object[][] types = {
                {2, 21, 1, "{\"FromTimeString\":\"09:00\",\"ToTimeString\":\"11:00\",\"HourString\":\"02:00\",\"DateString\":\"01/04/2027\"}", PSLR_CoverflowActivity.class},
                {2, 24, 3, "{\"CurrentShiftName\":\"Day\",\"NewShiftName\":\"Night\",\"DateString\":\"01/04/2027\"}", PSC_RequestApprovalActivity.class},
                {4, 106, 4, "{" + moves + ",\"TransferReason\":\"Team move\"}", PT_RequestApprovalActivity.class},
                {4, 107, 4, "{" + moves + ",\"GradeName\":\"G1##G2\",\"CategoryName\":\"Staff##Staff\",\"PromotionReasonName\":\"Merit\",\"PromotionTypeName\":\"Regular\"}", PP_RequestApprovalActivity.class}};
        signedIn("mary");
        // Requests pile up across rounds, since the queue is emptied only before the test; each
        // list shows one module and object pair, so row 0 is that round's request.
        for (Object[] type : types) {
            ApprovalApi.addRequest(server, "1001", (int) type[0], (int) type[1], (String) type[3], (int) type[2], "1002");
            PR_ApproverListActivity list = pendingList((int) type[0], (int) type[1]);
            row(list, 0).performClick();
            // Fails when the row opens another screen than the one expected for this type.
            android.app.Activity review = next(list, (Class<? extends android.app.Activity>) type[4]);
            assertTrue(type[4] + " " + texts(review.getWindow().getDecorView()), texts(review.getWindow().getDecorView()).contains("John Perera"));
        }
    }
}
