/*
 * Robolectric tests drive the approver's screens against the test server: each test seeds a
 * pending request from employee "1001" to approver "1002" through ApprovalApi.addRequest, signs in
 * as "mary", opens the pending list, reviews the only row and decides through
 * LR_ApproveOrRejectActivity. The assertions then read the server's own JSON records, namely the
 * object returned by addRequest and the arrays under server.data, to see the status letter and
 * approved values the decision wrote. The static helpers build forms in the shape the employee
 * screens submit.
 */
package com.obladex.hcmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.form.PriorOverTimePayload;
import com.obladex.hcmv2.form.TimeChangeRequest;
import com.obladex.hcmv2.utils.TimeEditText;
import com.obladex.hcmv2.v2.POT_RequestApprovalActivity;
import com.obladex.hcmv2.v2.PPOTR_RequestApprovalActivity;
import com.obladex.hcmv2.v2.PR_ApproverListActivity;
import com.obladex.hcmv2.v2.PR_RequestApprovalActivity;
import com.obladex.hcmv2.v2.PTC_RequestApprovalActivity;

import hrserver.ApprovalApi;
import hrserver.AttendanceApi;

import java.time.LocalDate;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The approver's side of time change, prior and post overtime, and claim requests: review, then approve or reject. */
@RunWith(RobolectricTestRunner.class)
public class RequestApprovalsTest extends AppHost {

    @Before
    public void freshServer() throws Exception {
        // Restarting before every test gives each one the server's starting data, so records
        // seeded here never leak into the next test and the claim tests can index their items from
        // 0.
        server.stop();
        startServer();
    }

    @Test
    public void anApprovedTimeChangeReplacesTheDaysPunches() throws Exception {
        // The request is queued before the to-do screen opens, so the count it loads already
        // includes it.
        JSONObject request = timeChangeOfMarch3();
        signedIn("mary");
        ThingsToDoActivity todo = open(ThingsToDoActivity.class);
        ListView types = todo.findViewById(R.id.listViewThingsToDo);
        // The adapter only appears once the screen has loaded its data, so reading position 0
        // earlier would fail.
        waitFor(() -> types.getAdapter() != null);
        View type = types.getAdapter().getView(0, null, types);
        // Row 0 pairs the request type with its pending count; one time change was seeded, so the
        // count reads "1".
        assertTrue(texts(type).containsAll(List.of("Time Change Request", "1")));
        type.performClick();
        PR_ApproverListActivity list = next(todo, PR_ApproverListActivity.class);
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter() != null);
        ApprovalsTest.row(list, 0).performClick();
        PTC_RequestApprovalActivity review = next(list, PTC_RequestApprovalActivity.class);
        // The review shows the original in time 08:45 beside the requested 08:30, plus the reason.
        assertTrue(texts(review.getWindow().getDecorView()).containsAll(List.of("John Perera", "08:45", "08:30", "Gate reader was down")));

        // decide is given the approve button's layout id and the approver's comment and returns
        // the decision screen it reaches.
        LR_ApproveOrRejectActivity decision = ApprovalsTest.decide(review, R.id.layoutRlprlApprove, "Checked with security");
        // The toast and the server records are checked only after the decision screen has
        // finished.
        waitFor(decision::isFinishing);
        assertEquals(string(R.string.lbl_lrar_msg_success_approve), toast());
        assertEquals("A", request.getString("RequestStatus"));
        // Approval rewrites the stored punch: In moves from 08:45 to the requested 08:30.
        assertEquals("2026-03-03T08:30:00", punchOfMarch3().getString("In"));
        assertEquals(0, server.counts("todo", "1002"));
    }

    @Test
    public void aRejectedTimeChangeLeavesThePunches() throws Exception {
        JSONObject request = timeChangeOfMarch3();
        signedIn("mary");
        // The numbers 2 and 44 match those timeChangeOfMarch3 passes to addRequest, so the list
        // holds this one request.
        PR_ApproverListActivity list = ApprovalsTest.pendingList(2, 44);
        ApprovalsTest.row(list, 0).performClick();
        LR_ApproveOrRejectActivity decision = ApprovalsTest.decide(next(list, PTC_RequestApprovalActivity.class), R.id.layoutRlprlReject, "No record of it");
        waitFor(decision::isFinishing);
        assertEquals(string(R.string.lbl_lrar_msg_success_reject), toast());
        assertEquals("R", request.getString("RequestStatus"));
        // Rejection leaves the punch at its original 08:45.
        assertEquals("2026-03-03T08:45:00", punchOfMarch3().getString("In"));
    }

    @Test
    public void anApproverShortensAPriorOvertimeAndApprovesIt() throws Exception {
        // The requested span 18:00 to 20:30 is 2.5 hours, hence "2.5" and "02:30".
        String form = new PriorOverTimePayload(0, 0, "1001", "2026-03-10T00:00:00", "18:00", "2026-03-10T00:00:00", "20:30", "2.5", "02:30",
                "00:00", "00:00", "0", "", "Month-end close", null, 2, 45).toJson();
        JSONObject request = ApprovalApi.addRequest(server, "1001", 2, 45, form, 3, "1002");
        signedIn("mary");
        PR_ApproverListActivity list = ApprovalsTest.pendingList(2, 45);
        ApprovalsTest.row(list, 0).performClick();
        POT_RequestApprovalActivity review = next(list, POT_RequestApprovalActivity.class);
        assertTrue(texts(review.getWindow().getDecorView()).containsAll(List.of("John Perera", "18:00", "20:30", "02:30", "Month-end close")));

        // Clicking this view opens the span dialog; its to_time field opens a time picker as the
        // newest dialog.
        review.findViewById(R.id.txtChangeApprover).performClick();
        Dialog span = ShadowDialog.getLatestDialog();
        span.findViewById(R.id.to_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Moving the end to 20:00 while 18:00 stays gives the two hours asserted below as "02:00".
        picker.updateTime(20, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        span.findViewById(R.id.btnSave).performClick();
        LR_ApproveOrRejectActivity decision = ApprovalsTest.decide(review, R.id.layoutRlprlApprove, "Two hours will do");
        waitFor(decision::isFinishing);
        assertEquals(string(R.string.lbl_lrar_msg_success_approve), toast());
        assertEquals("A", request.getString("RequestStatus"));
        // The approved span is stored back inside the request's form, a JSON string that must be
        // parsed again.
        JSONObject approved = new JSONObject(request.getString("RequestForm"));
        assertEquals("18:00", approved.getString("ApprovedFromTime"));
        assertEquals("20:00", approved.getString("ApprovedToTime"));
        assertEquals("02:00", approved.getString("ApprovedHourString"));
    }

    @Test
    public void approvedPostOvertimeLinesTakeTheApprovedHours() throws Exception {
        // The returned line is the server's record, asked for 01:00 at rate 1; it is asserted on
        // after approval.
        JSONObject line = AttendanceApi.overtimeLine(server, "1001", LocalDate.of(2026, 3, 2)).put("OvertimeRate1Requested", "01:00")
                .put("Remarks", "Server patching");
        // The form is a separate copy of the line plus RequestedDates, so the checks below on line
        // show the server updated the stored line itself.
        String form = new JSONObject(line.toString()).put("RequestedDates", "03/02/2026").toString();
        JSONObject request = ApprovalApi.addRequest(server, "1001", 2, 46, form, 3, "1002");
        signedIn("mary");
        PR_ApproverListActivity list = ApprovalsTest.pendingList(2, 46);
        ApprovalsTest.row(list, 0).performClick();
        PPOTR_RequestApprovalActivity review = next(list, PPOTR_RequestApprovalActivity.class);
        RecyclerView lines = review.findViewById(R.id.recyclerView);
        // The single seeded line must be bound before its row can be read.
        waitFor(() -> lines.getAdapter().getItemCount() == 1);
        assertTrue(texts(review.getWindow().getDecorView()).containsAll(List.of("John Perera", "2026", "March")));
        assertTrue(texts(rows(lines).get(0)).contains("01:00"));

        rows(lines).get(0).findViewById(R.id.post_ot_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        TimeEditText normal = edit.findViewById(R.id.txt_normal_ot);
        // 02:00 is more than the 01:00 requested and is refused with the validation toast; the
        // 00:45 set next is accepted and shown in the row.
        normal.setHour(2);
        edit.findViewById(R.id.btnSet).performClick();
        assertEquals(string(R.string.pen_post_over_time_request_validate_txt), toast());
        normal.setHour(0);
        normal.setMinutes(45);
        edit.findViewById(R.id.btnSet).performClick();
        assertTrue(texts(rows(lines).get(0)).contains("00:45"));

        LR_ApproveOrRejectActivity decision = ApprovalsTest.decide(review, R.id.layoutRlprlApprove, "Patching took less");
        waitFor(decision::isFinishing);
        assertEquals(string(R.string.lbl_lrar_msg_success_approve), toast());
        assertEquals("A", request.getString("RequestStatus"));
        // Approval marks the overtime line "C" and copies the edited 00:45 into
        // OvertimeRate1Approved.
        assertEquals("C", line.getString("RequestStatus"));
        assertEquals("00:45", line.getString("OvertimeRate1Approved"));
    }

    @Test
    public void anApprovedClaimSettlesItsItems() throws Exception {
        // Items are appended to the server's own array, so its status changes can be read straight
        // from items.
        JSONArray items = server.data.getJSONArray("claimItems");
        claimItem(items, 1, "R-100", 1500);
        claimItem(items, 2, "R-101", 250);
        // The budget period is the current year; the total is 1500 + 250 = 1750.
        String form = new JSONObject().put("ReimbursementId", 1).put("BudgetPeriodId", LocalDate.now().getYear()).put("TotalRequestAmount", 1750).toString();
        JSONObject request = ApprovalApi.addRequest(server, "1001", 14, 192, form, 5, "1002");
        signedIn("mary");
        PR_ApproverListActivity list = ApprovalsTest.pendingList(14, 192);
        ApprovalsTest.row(list, 0).performClick();
        PR_RequestApprovalActivity review = next(list, PR_RequestApprovalActivity.class);
        TextView total = review.findViewById(R.id.item_total_claim);
        // The total is shown with an "Rs" prefix and only after the items load, hence the wait.
        waitFor(() -> total.getText().toString().equals("Rs1750"));
        // The review shows the employee code and the server-assigned request id.
        assertTrue(texts(review.getWindow().getDecorView()).containsAll(List.of("John Perera", "1001", String.valueOf(request.getInt("RequestId")))));

        LR_ApproveOrRejectActivity decision = ApprovalsTest.decide(review, R.id.layoutRlprlApprove, "Receipts verified");
        waitFor(decision::isFinishing);
        assertEquals(string(R.string.lbl_lrar_msg_success_approve), toast());
        assertEquals("A", request.getString("RequestStatus"));
        // Approving the claim sets every item that stays ticked to "A".
        assertEquals("A", items.getJSONObject(0).getString("ApprovalStatus"));
        assertEquals("A", items.getJSONObject(1).getString("ApprovalStatus"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aClaimItemUntickedInItsRowIsNotApproved() throws Exception {
        JSONArray items = server.data.getJSONArray("claimItems");
        claimItem(items, 1, "R-100", 1500);
        claimItem(items, 2, "R-101", 250);
        claimItem(items, 3, "R-102", 100);
        // Three items: 1500 + 250 + 100 = 1850.
        String form = new JSONObject().put("ReimbursementId", 1).put("BudgetPeriodId", LocalDate.now().getYear()).put("TotalRequestAmount", 1850).toString();
        JSONObject request = ApprovalApi.addRequest(server, "1001", 14, 192, form, 5, "1002");
        signedIn("mary");
        PR_ApproverListActivity list = ApprovalsTest.pendingList(14, 192);
        ApprovalsTest.row(list, 0).performClick();
        PR_RequestApprovalActivity review = next(list, PR_RequestApprovalActivity.class);
        TextView total = review.findViewById(R.id.item_total_claim);
        waitFor(() -> total.getText().toString().equals("Rs1850"));
        RecyclerView claims = review.findViewById(R.id.listViewClaimApproveHistroy);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) claims.getAdapter();
        // A holder is created and bound by hand to mimic the list recycling one row view; position
        // 1 is receipt R-101.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(claims, adapter.getItemViewType(1));
        CheckBox box = holder.itemView.findViewById(R.id.checkbox);
        adapter.bindViewHolder(holder, 1);
        // Items start ticked, as the check on position 2 shows; this click unticks R-101 only.
        box.performClick();
        // The row's view, recycled for another item, shows that item's own tick.
        adapter.bindViewHolder(holder, 2);
        // Rebinding the same view to position 2 shows that item still ticked, so the tick belongs
        // to the item, not to the view.
        assertTrue(box.isChecked());
        adapter.bindViewHolder(holder, 1);
        // Binding back to position 1 restores R-101's unticked state.
        assertFalse(box.isChecked());

        LR_ApproveOrRejectActivity decision = ApprovalsTest.decide(review, R.id.layoutRlprlApprove, "Receipts verified");
        waitFor(decision::isFinishing);
        assertEquals("A", request.getString("RequestStatus"));
        // The request is still approved as a whole, but the unticked R-101 in the middle is set to
        // "R" and its neighbours to "A".
        assertEquals(List.of("A", "R", "A"), List.of(items.getJSONObject(0).getString("ApprovalStatus"),
                items.getJSONObject(1).getString("ApprovalStatus"), items.getJSONObject(2).getString("ApprovalStatus")));
    }

    /** John's time change of 3 March 2026 (in at 08:30 instead of 08:45), queued for Mary as the time change screen submits it. */
    static JSONObject timeChangeOfMarch3() throws Exception {
        // The original punches are 08:45 in and 17:35 out; the requested times are 08:30 and
        // 17:35, so only the in time changes.
        String form = new TimeChangeRequest().buildRequestJson("1001", "2026-03-03T00:00:00", "2026-03-03T08:45:00", "2026-03-03T17:35:00",
                "1901-01-01T00:00:00", "1901-01-01T00:00:00", "08:45", "17:35", "", "", "03/03/2026", "03/03/2026",
                string(R.string.lbl_tic_in_date2), string(R.string.lbl_tic_out_date2), "08:30", "17:35",
                string(R.string.lbl_tic_in_time2), string(R.string.lbl_tic_out_time2), "Gate reader was down", context());
        // Type 2, subtype 44 and approver "1002" are what aRejectedTimeChangeLeavesThePunches
        // lists by.
        return ApprovalApi.addRequest(server, "1001", 2, 44, form, 3, "1002");
    }

    /**
     * Returns the first stored punch of employee "1001" dated 2026-03-03, the same record the
     * approval is expected to rewrite.
     */
    static JSONObject punchOfMarch3() throws Exception {
        JSONArray punches = server.data.getJSONObject("attendance").getJSONArray("punches");
        for (int i = 0; i < punches.length(); i++) {
            JSONObject p = punches.getJSONObject(i);
            if (p.getString("EmployeeCode").equals("1001") && p.getString("Date").equals("2026-03-03")) return p;
        }
        // Reaching here means the server's data has no such punch, so the test fails outright
        // instead of comparing against null.
        throw new AssertionError("no punch");
    }

    /** A draft claim item of John's medical expenses, as the claim item screen saves it. */
    static void claimItem(JSONArray items, int id, String receipt, double amount) throws Exception {
        // RequestId 0 and an empty ApprovalStatus mark a draft not yet in any request;
        // ReimbursementId 1 matches the claim form's, and the decision later fills ApprovalStatus.
        items.put(new JSONObject().put("ReimburshmentOtherId", id).put("EmployeeCode", "1001").put("RequestId", 0).put("ApprovalStatus", "")
                .put("ReimbursementId", 1).put("ReceiptNo", receipt).put("ReceiptDate", "2026-03-02T00:00:00").put("Amount", amount)
                .put("CurrencyCode", 1).put("ExchangeRate", 1).put("BillAmount", "0").put("Comment", "Doctor visit").put("AttachedDocument", ""));
    }
}
