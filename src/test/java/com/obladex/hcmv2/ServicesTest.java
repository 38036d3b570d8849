/*
 * End-to-end tests of the service screens against the HR server that AppHost holds. Each test
 * signs a user in, opens a screen, drives its views, and waits for the asynchronous replies to
 * appear on screen. It then checks both what the screen shows and what the server stored in
 * server.data. freshServer restarts the server before every test, so questions, meal orders and
 * claims written by one test never reach the next. The static helpers openClaims, addItem and
 * returnResult walk the claim screens. They pass started activities and their results along by
 * hand, because Robolectric only records an activity start and does not run the started screen.
 */
package com.obladex.hcmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.claim.activity.ClaimR_WorkflowActivity;
import com.obladex.hcmv2.claim.activity.ClaimSubMenuActivity;
import com.obladex.hcmv2.claim.activity.ReimbursementRequestActivity;
import com.obladex.hcmv2.claim.activity.ReimbursementRequestSummaryActivity;
import com.obladex.hcmv2.claim.activity.ScanClaimActivity;
import com.obladex.hcmv2.meal.activity.MealMenuActivity;
import com.obladex.hcmv2.noticeboard.NoticeBoardActivity;
import com.obladex.hcmv2.team.activity.TrainingProgramsActivity;
import com.obladex.hcmv2.team.activity.TrainingProgramsDetailsActivity;
import com.obladex.hcmv2.v2.AppDashboardActivity;
import com.obladex.hcmv2.v2.PayslipActivity;
import com.obladex.hcmv2.v2.PayslipPDFViewActivity;
import com.obladex.hcmv2.v2.ReachHR_Activity;

import hrserver.ApprovalApi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Payslips and their PDFs, the notice board, reach HR, partner apps, trainings, meals and claims. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppHost {

    @Before
    public void freshServer() throws Exception {
        // The server is restarted rather than reused, so that every test begins from the same
        // data.
        server.stop();
        startServer();
    }

    @Test
    public void aMonthsPayslipShowsItsPayDeductionsAndBankAccounts() throws Exception {
        signedIn("john");
        PayslipActivity payslip = open(PayslipActivity.class);
        TextView net = payslip.findViewById(R.id.text_net_pay);
        // The default month loads asynchronously, and waiting for any net pay first ensures the
        // month rows exist before one is clicked.
        waitFor(() -> net.getText().length() > 0);
        rows(payslip.findViewById(R.id.recyclerViewMonth)).get(0).findViewById(R.id.txtRMonth).performClick();
        // The net pay is the 170,000.00 earnings less the 20,500.00 deductions checked below:
        // 170,000 − 20,500 = 149,500.
        waitFor(() -> net.getText().toString().equals("149,500.00"));
        View pages = payslip.findViewById(R.id.main_tab_content);
        waitFor(() -> texts(pages).containsAll(List.of("+170,000.00", "-20,500.00", "Basic salary")));
        assertTrue(texts(pages).containsAll(List.of("Commercial Bank", "8001234501", "CC-IT-01")));

        // This user has no payslip data, so the loading label must turn into the no-items text
        // instead of staying blank.
        signedIn("ann");
        PayslipActivity none = open(PayslipActivity.class);
        TextView loading = none.findViewById(R.id.txtAfeLoading);
        waitFor(() -> loading.getText().toString().equals(string(R.string.lbl_pf_no_items)));
    }

    @Test
    public void aPayslipPdfIsShownWhenAllowedAndItsPeriodExists() throws Exception {
        signedIn("john");
        // Read permission is granted before the screen opens, so the first request goes on to show
        // the PDF.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PayslipPDFViewActivity pdf = open(PayslipPDFViewActivity.class);
        pdf.findViewById(R.id.txt_request).performClick();
        View page = pdf.findViewById(R.id.pdfView);
        waitFor(() -> page.getVisibility() == View.VISIBLE);

        ((Spinner) pdf.findViewById(R.id.spinnerType)).setSelection(1);
        // The selection is handed on through the main looper, so idle runs it before the second
        // request uses the newly chosen period.
        idle();
        pdf.findViewById(R.id.txt_request).performClick();
        assertEquals(string(R.string.pdf_pay_slip_no_payslip), awaitToast());

        signedIn("mary");
        // This user's request is refused by the server, and toastAfter performs the click and
        // returns the toast it raised.
        assertEquals(string(R.string.pdf_pay_slip_request_error), toastAfter(open(PayslipPDFViewActivity.class).findViewById(R.id.txt_request)::performClick));
    }

    @Test
    public void aNoticeIsDownloadedOpenedAndItsConsentAccepted() throws Exception {
        signedIn("john");
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not create content providers on its own, so the FileProvider is built
        // from the manifest entry for the app's authority before the notice is opened.
        Robolectric.buildContentProvider(FileProvider.class)
                .create(context().getPackageManager().resolveContentProvider("com.obladex.hcmv2.provider", PackageManager.GET_META_DATA));
        NoticeBoardActivity board = open(NoticeBoardActivity.class);
        ExpandableListView list = board.findViewById(R.id.expListViewNotice);
        // The adapter is set only once the notice list has arrived.
        waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals("Policies", list.getExpandableListAdapter().getGroup(0));
        list.expandGroup(0);
        // Flat position 1 is the first child of group 0: once group 0 is expanded, position 0 is
        // the group header and position 1 is child 0.
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), 1, 0);
        PdfViewerActivity viewer = next(board, PdfViewerActivity.class);
        TextView consent = viewer.findViewById(R.id.concentTxt);
        View bar = viewer.findViewById(R.id.bottomLay);
        // The consent bar becomes visible only after the notice and its consent text have loaded.
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals("I have read the code of conduct and agree to follow it.", consent.getText().toString());
        assertEquals("Thank you, your acceptance was recorded.", toastAfter(viewer.findViewById(R.id.btnAccept)::performClick));
        assertEquals(View.GONE, bar.getVisibility());
        // The consent is stored under notice 501 for employee code 1001, which ties the accepted
        // toast to a record on the server.
        assertEquals("1001", server.data.getJSONObject("noticeConsents").getJSONArray("501").getJSONObject(0).getString("EmployeeCode"));
    }

    @Test
    public void aQuestionToHrNeedsASubjectMessageAndTypeAndIsStored() throws Exception {
        signedIn("john");
        ReachHR_Activity hr = open(ReachHR_Activity.class);
        View send = hr.findViewById(R.id.btnRHRaction);
        // Each click with a field still missing gives the toast for the first missing one, in the
        // order subject, message, then type.
        send.performClick();
        assertEquals(string(R.string.btn_enter_subject), toast());
        ((EditText) hr.findViewById(R.id.edtxtRHRsubject)).setText("Tax certificate");
        send.performClick();
        assertEquals(string(R.string.btn_enter_inquiry), toast());
        ((EditText) hr.findViewById(R.id.edtxtRHRmsg)).setText("When is this year's certificate issued?");
        send.performClick();
        assertEquals(string(R.string.btn_select_feedback_type), toast());

        View select = hr.findViewById(R.id.txtSelectFeedback);
        // The type selector gets its click listener only once the feedback types have loaded.
        waitFor(select::hasOnClickListeners);
        select.performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listViewCoveringPerson);
        // Item 0 of the dialog's list is the type shown as Payroll, which is stored with
        // FeedbackTypeId 1 below.
        types.performItemClick(null, 0, 0);
        assertEquals("Payroll", ((TextView) hr.findViewById(R.id.txtHR_feedbackName)).getText().toString());
        send.performClick();
        // Success is reported in a dialog, not a toast, so its text is read from the latest
        // dialog's window.
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(string(R.string.msg_rhr_success)));
        JSONObject question = server.data.getJSONArray("hrQuestions").getJSONObject(0);
        assertEquals("Tax certificate", question.getString("Subject"));
        assertEquals(1, question.getInt("FeedbackTypeId"));
    }

    @Test
    public void aPartnerAppIsLaunchedWhenInstalledAndOfferedFromTheStoreOtherwise() throws Exception {
        signedIn("john");
        ComponentName wellness = new ComponentName("com.acme.wellness", "com.acme.wellness.Main");
        // Only the wellness package gets a MAIN/LAUNCHER activity, so it counts as installed and
        // the travel app does not.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(wellness);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(wellness, launcher);
        AppDashboardActivity apps = open(AppDashboardActivity.class);
        RecyclerView grid = apps.findViewById(R.id.recyclerView);
        // The grid fills once the partner list arrives; tile 0 is the travel app and tile 1 is the
        // wellness app.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        List<View> tiles = rows(grid);
        assertTrue(texts(tiles.get(0)).contains("Acme Travel"));

        tiles.get(1).performClick();
        // An installed partner app is launched directly by its package.
        assertEquals("com.acme.wellness", shadowOf(apps).getNextStartedActivity().getComponent().getPackageName());
        tiles.get(0).performClick();
        // A partner app that is not installed opens an offer dialog, and its yes button opens the
        // store page for that package.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(texts(offer.getWindow().getDecorView()).contains(string(R.string.lbl_app_error_string)));
        offer.findViewById(R.id.btnDiaYes).performClick();
        assertEquals("market://details?id=com.acme.travel", shadowOf(apps).getNextStartedActivity().getDataString());
    }

    @Test
    public void myTrainingsAreGroupedByStateAndATrainingShowsItsSchedule() throws Exception {
        signedIn("john");
        TrainingProgramsActivity trainings = open(TrainingProgramsActivity.class);
        TextView ongoing = trainings.findViewById(R.id.ongoing_quantity);
        // All three counts come from one reply, so waiting on the ongoing count is enough before
        // reading the other two.
        waitFor(() -> ongoing.getText().toString().equals("1"));
        assertEquals("1", ((TextView) trainings.findViewById(R.id.scheduled_quantity)).getText().toString());
        assertEquals("1", ((TextView) trainings.findViewById(R.id.completed_quantity)).getText().toString());
        ListView scheduled = trainings.findViewById(R.id.recyclerView_schedule);
        // A ListView row exists only through its adapter, so the row is built with getView and its
        // own click listener opens the details screen.
        scheduled.getAdapter().getView(0, null, scheduled).performClick();
        TrainingProgramsDetailsActivity details = next(trainings, TrainingProgramsDetailsActivity.class);
        ListView days = details.findViewById(R.id.recyclerView_schedule);
        // The detail screen loads the schedule separately; the two rows are the training's two
        // days.
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 2);
        assertEquals("Leading teams", ((TextView) details.findViewById(R.id.training_name)).getText().toString());
        // The location shows the venue and the city on separate lines.
        assertEquals("PIM\nColombo 3", ((TextView) details.findViewById(R.id.location)).getText().toString());
    }

    @Test
    public void todaysMealIsOrderedOnceChosenAndShowsWhenTheMenuOpensAgain() throws Exception {
        signedIn("john");
        MealMenuActivity meals = open(MealMenuActivity.class);
        RelativeLayout tiles = meals.findViewById(R.id.menu_lay);
        // The default meal type has two meals to choose from.
        waitFor(() -> tiles.getChildCount() == 2);
        meals.findViewById(R.id.btnMealSubmit).performClick();
        // Submitting with no meal chosen is refused.
        assertEquals(string(R.string.meal_request_validation), toast());
        // A meal chosen under another meal type is not ordered.
        tiles.getChildAt(1).performClick();
        Spinner types = meals.findViewById(R.id.spinnerOptions);
        types.setSelection(1);
        // Meal type index 1 offers a single meal, and the tile count changing is what shows the
        // menu was rebuilt for the new type.
        waitFor(() -> tiles.getChildCount() == 1);
        assertEquals(string(R.string.meal_request_validation), toastAfter(meals.findViewById(R.id.btnMealSubmit)::performClick));
        types.setSelection(0);
        waitFor(() -> tiles.getChildCount() == 2);
        // Back under the first type, the second tile is chosen again. Submitting it then stores
        // meal code L2 and closes the screen.
        tiles.getChildAt(1).performClick();
        assertEquals(string(R.string.msg_suc_meal_created), toastAfter(meals.findViewById(R.id.btnMealSubmit)::performClick));
        assertTrue(meals.isFinishing());
        assertEquals("L2", server.data.getJSONArray("mealRequests").getJSONObject(0).getString("MealCode"));

        RelativeLayout again = open(MealMenuActivity.class).findViewById(R.id.menu_lay);
        // A reopened menu reads today's order back from the server and ticks the ordered meal.
        waitFor(() -> again.getChildCount() == 2 && again.getChildAt(1).findViewById(R.id.tick).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aClaimItemIsAddedAndTheClaimSubmittedThroughItsWorkflow() throws Exception {
        signedIn("john");
        ReimbursementRequestSummaryActivity summary = openClaims();
        // Receipt R-100 for 1500 is added with a photo, so it is uploaded as a document and linked
        // to the item.
        addItem(summary, "R-100", "1500", LeaveTest.photo());
        TextView count = summary.findViewById(R.id.item_count);
        waitFor(() -> count.getText().toString().equals("1"));
        assertTrue(texts(rows(summary.findViewById(R.id.listViewClaimHistroy)).get(0)).contains("R-100"));
        // AttachedDocument is stored as a JSON array inside a string, so it is parsed before its
        // first entry is compared with the uploaded document record.
        JSONObject receipt = new JSONArray(server.data.getJSONArray("claimItems").getJSONObject(0).getString("AttachedDocument")).getJSONObject(0);
        JSONObject document = server.data.getJSONArray("documents").getJSONObject(0);
        assertEquals(document.getInt("DocumentId"), receipt.getInt("DocumentId"));
        assertEquals("ticket.png", receipt.getString("DocumentName"));
        assertEquals("ticket.png", document.getString("FileName"));

        summary.findViewById(R.id.submitbtn).performClick();
        // Submitting opens the workflow screen, which loads the approver before the claim can be
        // applied.
        ClaimR_WorkflowActivity workflow = next(summary, ClaimR_WorkflowActivity.class);
        TextView approver = workflow.findViewById(R.id.txtALW_approver);
        waitFor(() -> approver.getText().toString().equals("Mary Silva"));
        workflow.findViewById(R.id.btnALW_applyNow).performClick();
        waitFor(workflow::isFinishing);
        // The workflow's result goes back to the summary, and that is what makes the summary
        // finish.
        returnResult(summary, workflow);
        assertTrue(summary.isFinishing());
        // The newest request in the approval queue is the claim's. Its RequestId is also written
        // back onto the claim item, which links the two records.
        JSONObject request = ApprovalApi.queue(server).getJSONObject(ApprovalApi.queue(server).length() - 1);
        assertEquals(192, request.getInt("ObjectId"));
        assertEquals("1002", request.getString("ApproverCode"));
        assertEquals(request.getInt("RequestId"), server.data.getJSONArray("claimItems").getJSONObject(0).getInt("RequestId"));
    }

    @Test
    public void aReceiptClaimedTwiceAndAClaimOverTheBalanceAreRefused() throws Exception {
        signedIn("ann");
        ReimbursementRequestSummaryActivity summary = openClaims();
        // A null image makes the scan screen go on without a picture.
        addItem(summary, "R-7", "60000", null);
        TextView count = summary.findViewById(R.id.item_count);
        waitFor(() -> count.getText().toString().equals("1"));
        ReimbursementRequestActivity again = addItem(summary, "R-7", "10", null);
        // Receipt R-7 is already held by the first item, so the second attempt is refused with a
        // toast.
        assertEquals("Receipt R-7 is already claimed.", toast());
        // The refused form stays open; addItem returns it unfinished and passes no result back.
        assertFalse(again.isFinishing());

        // The single 60,000 item is over the 50,000.00 Medical balance, so the whole claim is
        // refused at submit.
        assertEquals("The claim exceeds the balance of 50,000.00 for Medical expenses.", toastAfter(summary.findViewById(R.id.submitbtn)::performClick));
    }

    /** The claims menu as the dashboard's claim entry opens it, and its reimbursement tile. */
    static ReimbursementRequestSummaryActivity openClaims() {
        // The path is the dashboard tile, then the claims sub-menu, then its reimbursement tile.
        DashboardActivity dashboard = open(DashboardActivity.class);
        tile(dashboard, R.string.lbl_dsb_menu_claim_request);
        ClaimSubMenuActivity menu = next(dashboard, ClaimSubMenuActivity.class);
        menu.findViewById(R.id.shadow_view_reimbursement).performClick();
        ReimbursementRequestSummaryActivity summary = next(menu, ReimbursementRequestSummaryActivity.class);
        TextView count = summary.findViewById(R.id.item_count);
        // A count of 0 shows the item list has loaded before any item is added.
        waitFor(() -> count.getText().toString().equals("0"));
        return summary;
    }

    /** Adds an item through the add button, the scan screen (choosing the image, or none) and the item form; returns the form. */
    static ReimbursementRequestActivity addItem(ReimbursementRequestSummaryActivity summary, String receipt, String amount, android.net.Uri image) {
        // The summary shows either the add bar or the scan button, depending on whether
        // bot_add_lay is visible, and both lead to the scan screen.
        summary.findViewById(summary.findViewById(R.id.bot_add_lay).getVisibility() == View.VISIBLE ? R.id.add_btn : R.id.scanbtn).performClick();
        ScanClaimActivity scan = next(summary, ScanClaimActivity.class);
        LeaveTest.choose(scan, image);
        ReimbursementRequestActivity form = next(scan, ReimbursementRequestActivity.class);
        TextView currency = form.findViewById(R.id.currency);
        waitFor(() -> currency.getText().length() > 0);
        ((EditText) form.findViewById(R.id.receipt_num)).setText(receipt);
        ((EditText) form.findViewById(R.id.amount)).setText(amount);
        ((EditText) form.findViewById(R.id.editTextComment)).setText("Doctor visit");
        // The reset means the wait below can only be ended by a toast raised by this click.
        ShadowToast.reset();
        form.findViewById(R.id.nextbtn).performClick();
        // Either outcome ends the wait: the form finishes when the item is accepted, or it raises
        // a toast when the item is refused.
        waitFor(() -> form.isFinishing() || ShadowToast.getLatestToast() != null);
        if (form.isFinishing()) {
            // Results are passed back innermost first, form to scan and then scan to summary, the
            // order in which the screens close.
            returnResult(scan, form);
            returnResult(summary, scan);
        }
        return form;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void returnResult(Activity parent, Activity child) {
        // The child's launching intent stands for the request, and the child's result code and
        // data go back through the parent's onActivityResult; idle then runs any work that
        // onActivityResult posted.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }
}
