/*
 * Checks the dashboard and the session around it under Robolectric: menu tiles and counts,
 * sign-out, the check made when a backgrounded dashboard comes back, push token registration and
 * notification taps. Each test signs in with signedIn, opens or builds DashboardActivity and
 * compares views and stored preferences with the server's data. The two session tests share
 * backgroundDashboard, then change the server, restart the activity and undo the change in a
 * finally block. The server is not restarted between these tests, so the restore keeps later tests
 * from seeing the change. receive sends a push bundle to NotificationHandler and returns the
 * intent of the notification with the given title.
 */
package com.obladex.hcmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obladex.hcmv2.fcm.MyInstanceIDService;
import com.obladex.hcmv2.fcm.NotificationHandler;
import com.obladex.hcmv2.fcm.RegistrationIntentService;
import com.obladex.hcmv2.model.DashboardMenuItem;
import com.obladex.hcmv2.noticeboard.NoticeBoardActivity;
import com.obladex.hcmv2.v2.LeaveDashboardActivity;
import com.obladex.hcmv2.v2.PR_ApproverListActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The dashboard, sign-out, the session recheck and push, each behind a finished sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppHost {

    @Test
    public void dashboardShowsTheUserATilePerMenuIdAndTheCounts() throws Exception {
        signedIn("mary");
        DashboardActivity dashboard = open(DashboardActivity.class);
        GridView grid = dashboard.findViewById(R.id.gridviewDashboard);
        // The grid's adapter is set only after the menus load, so the test waits for it.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("Mary", ((TextView) dashboard.findViewById(R.id.txtLoggedUser)).getText().toString());
        assertEquals("Engineering Manager", pref(R.string.tag_employee_designation));
        // Three fixed tiles come before one tile per server menu, so Things to do sits at position
        // 0 and the first server menu, Leave, at position 3.
        assertEquals(3 + server.data.getJSONArray("menus").length(), grid.getAdapter().getCount());
        assertEquals(string(R.string.lbl_dsb_menu_things_to_do), tile(grid, 0).getTitle());
        assertEquals(string(R.string.lbl_dsb_menu_leave), tile(grid, 3).getTitle());
        int todo = server.counts("todo", "1002");
        View thingsToDo = grid.getAdapter().getView(0, null, grid);
        // The badge is shown only when Mary has something to do, and its text is empty otherwise.
        assertEquals(todo > 0, thingsToDo.findViewById(R.id.count_lay).getVisibility() == View.VISIBLE);
        assertEquals(todo > 0 ? todo + "" : "", ((TextView) thingsToDo.findViewById(R.id.txtCount)).getText().toString());
        // Clicking position 3 starts the leave dashboard.
        grid.performItemClick(null, 3, 0);
        assertEquals(LeaveDashboardActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // The company geo fence setting is stored after the dashboard loads, so it is waited on.
        waitFor(() -> "100".equals(pref(R.string.tag_is_geo_fence_enable_company)));
    }

    @Test
    public void aTemplateWithoutAnEndDateStillLoadsTheMenu() throws Exception {
        signedIn("mary");
        JSONObject template = server.data.getJSONObject("performanceTemplate");
        // The end date is taken off the shared template and put back in finally, because server
        // data changed here would otherwise carry into later tests.
        Object end = template.remove("AppraisalEndDate");
        try {
            GridView grid = open(DashboardActivity.class).findViewById(R.id.gridviewDashboard);
            waitFor(() -> grid.getAdapter() != null);
            assertEquals(3 + server.data.getJSONArray("menus").length(), grid.getAdapter().getCount());
        } finally {
            template.put("AppraisalEndDate", end);
        }
    }

    @Test
    public void signOutReturnsToLoginAndClearsTheSession() throws Exception {
        signedIn("john");
        DashboardActivity dashboard = open(DashboardActivity.class);
        dashboard.findViewById(R.id.txtSignOut).performClick();
        next(dashboard, LoginActivity.class);
        assertTrue(dashboard.isFinishing());
        // "-999" is the logged-out marker, and the saved login response is emptied.
        assertEquals("-999", pref(R.string.tag_is_user_logged));
        assertEquals("", pref(R.string.tag_login_response));
    }

    /** The signed-in user's dashboard, put in the background (no process of the app in the foreground). */
    static ActivityController<DashboardActivity> backgroundDashboard() throws Exception {
        signedIn("ann");
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        // An empty process list means the app has no process in the foreground.
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        // Pausing and then stopping leaves the dashboard ready for restart(), which makes it run
        // its session check.
        return dashboard.pause().stop();
    }

    @Test
    public void sessionRecheckSendsAUserTheServerMadeInactiveToLogin() throws Exception {
        ActivityController<DashboardActivity> dashboard = backgroundDashboard();
        // Meanwhile HR deactivates the user.
        server.employee("1003").put("IsActive", false);
        try {
            // Coming back to the foreground makes the dashboard check the user again, and it finds
            // the user inactive.
            dashboard.restart().resume();
            next(dashboard.get(), LoginActivity.class);
            assertEquals("-999", pref(R.string.tag_is_user_logged));
        } finally {
            // The user is set back to active so that tests sharing this server still see an active
            // Ann.
            server.employee("1003").put("IsActive", true);
        }
    }

    @Test
    public void sessionRecheckNoticesThatTheCompanyMovedToIdentityServerSignIn() throws Exception {
        // Company set-up stores the identity settings that LoginActivity reads in identity mode.
        next(SignInTest.setUpCompany("ACME"), LoginActivity.class);
        ActivityController<DashboardActivity> dashboard = backgroundDashboard();
        JSONObject company = server.data.getJSONArray("companies").getJSONObject(0);
        // The flag is stored as the string "true", matching the value the app later saves in
        // preferences.
        company.put("IsIdentityEnabled", "true");
        try {
            dashboard.restart().resume();
            waitFor(() -> "true".equals(pref(R.string.tag_is_identity_server_enable_company)));
            assertEquals("-999", pref(R.string.tag_is_user_logged));
            assertTrue(dashboard.get().isFinishing());
            LoginActivity login = next(dashboard.get(), LoginActivity.class);
            // In identity mode the login screen hides the password field.
            assertEquals(View.GONE, login.findViewById(R.id.etxtPassword).getVisibility());
        } finally {
            company.put("IsIdentityEnabled", "false");
        }
    }

    @Test
    public void newTokenIsRegisteredAndANotificationOpensWhatItNames() throws Exception {
        signedIn("john");
        Robolectric.buildService(MyInstanceIDService.class).create().get().onNewToken("new-token");
        // A new token queues registration as job 11 instead of sending it straight away.
        assertNotNull(context().getSystemService(JobScheduler.class).getPendingJob(11));
        // The job scheduler runs the queued registration.
        Method work = RegistrationIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        // setAccessible is needed because getDeclaredMethod can return a method that is not
        // public, and the test calls onHandleWork itself with an empty intent.
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(RegistrationIntentService.class).create().get(), new Intent());
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The server stores the token under 1001, John's code.
        waitFor(() -> token.equals(server.data.optJSONObject("deviceTokens").optString("1001")));

        // Leave notifications open the approver list and pass ModuleId and ObjectId on as extras.
        Intent approvals = receive("Leave request", "NotificationType", "Leave", "NotificationId", "5", "ModuleId", "1", "ObjectId", "2");
        assertEquals(PR_ApproverListActivity.class.getName(), approvals.getComponent().getClassName());
        assertEquals("1", approvals.getStringExtra("ModuleId"));
        assertEquals("2", approvals.getStringExtra("ObjectId"));
        // Notice notifications open the notice board with the document id.
        Intent notice = receive("New notice", "NotificationType", "Notice", "NoticeDocumentId", "7");
        assertEquals(NoticeBoardActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("7", notice.getStringExtra("NoticeDocumentId"));
    }

    /** A push with the title and data arrives; returns what its notification opens when tapped. */
    static Intent receive(String title, String... data) {
        Bundle push = new Bundle();
        push.putString("gcm.notification.title", title);
        push.putString("gcm.notification.body", title);
        // The data arrives as key and value pairs, so an odd number of strings makes data[i + 1]
        // throw.
        for (int i = 0; i < data.length; i += 2) push.putString(data[i], data[i + 1]);
        new NotificationHandler().onReceive(context(), push);
        // Earlier pushes in the same test stay posted, so the notification is found by its title
        // rather than by its position.
        for (Notification n : shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (title.equals(shadowOf(n).getContentTitle().toString())) return shadowOf(n.contentIntent).getSavedIntent();
        }
        // Reached when no posted notification has the title.
        throw new AssertionError("no notification " + title);
    }

    static DashboardMenuItem tile(GridView grid, int position) {
        // The grid's items are DashboardMenuItem objects, so the cast gives access to the tile's
        // title.
        return (DashboardMenuItem) grid.getAdapter().getItem(position);
    }
}
