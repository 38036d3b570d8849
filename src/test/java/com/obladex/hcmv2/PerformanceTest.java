/*
 * Covers the performance screens under Robolectric against a test server that is restarted before
 * each test, with the appraisal period set to the current year. Tests sign in as john or mary and
 * reach the goal list through the performance screen. They act on goal rows, the goal screen's
 * pages, sign-off dialogs and forms, then check both the shown texts and the server's performance
 * data. Two tests sign in through the identity server with a token refresh held on latches, to
 * check what happens when the refresh finishes after the user has moved on. Helpers find list
 * pages inside nested ViewPagers, wait for them to be built, and look goals up on the server by
 * id.
 */
package com.obladex.hcmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.performance.activity.CreateGoalActivity;
import com.obladex.hcmv2.performance.activity.CreateNewMilestoneActivity;
import com.obladex.hcmv2.performance.activity.DetailGoalFeedActivity;
import com.obladex.hcmv2.performance.activity.GoalListActivity;
import com.obladex.hcmv2.performance.activity.GoalSignoffActivity;
import com.obladex.hcmv2.performance.activity.MyGoalActivity;
import com.obladex.hcmv2.performance.fragment.ActivityFeedFragment;
import com.obladex.hcmv2.performance.fragment.GoalFeedbackFragment;
import com.obladex.hcmv2.performance.fragment.GoalHistoryFragment;
import com.obladex.hcmv2.performance.fragment.MyGoalFragment;
import com.obladex.hcmv2.v2.PerformanceActivity;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import hrserver.StartApi;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenResponse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Performance: the template and summaries, goals by progress, a goal's progress, sign-offs, milestones, feedback and feed. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceTest extends AppHost {
    /**
     * Goal names as shown in the rows; names compares them exactly.
     */
    static final String LEAVE = "Ship the leave module", KOTLIN = "Learn Kotlin";
    /**
     * Read once when the class loads; the appraisal period and the expected target dates are built
     * from it.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /** A fresh server whose appraisal period is this year, so that new goals may target it. */
    @Before
    public void freshServer() throws Exception {
        server.stop();
        startServer();
        // The period runs from January 1 to December 31 of YEAR, at midnight; a new goal's target
        // date is expected to equal the end date.
        server.data.getJSONObject("performanceTemplate").put("AppraisalStartDate", YEAR + "-01-01T00:00:00")
                .put("AppraisalEndDate", YEAR + "-12-31T00:00:00");
    }

    @Test
    public void thePerformanceTileOpensPerformanceOnlyWhileTheTemplateIsBeingSet() throws Exception {
        signedIn("john");
        // With template state "c", the tile refuses with a toast and starts no activity; with "s",
        // it opens the performance screen.
        server.data.getJSONObject("performanceTemplate").put("TemplateState", "c");
        DashboardActivity dashboard = open(DashboardActivity.class);
        tile(dashboard, R.string.lbl_dsb_menu_performance);
        assertEquals(string(R.string.msg_war_performance_disable), awaitToast());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        server.data.getJSONObject("performanceTemplate").put("TemplateState", "s");
        // A fresh dashboard is opened for the second attempt.
        dashboard = open(DashboardActivity.class);
        tile(dashboard, R.string.lbl_dsb_menu_performance);
        next(dashboard, PerformanceActivity.class);
    }

    @Test
    public void performanceStoresTheTemplateAndShowsMySummary() throws Exception {
        signedIn("john");
        // The stored template code is cleared, so the screen must fetch the code and store it
        // again.
        pref(R.string.tag_performance_template_code, "");
        PerformanceActivity perf = performance();
        assertEquals("PT2026", pref(R.string.tag_performance_template_code));
        assertEquals(List.of("2", "0", "20%"), List.of(text(perf, R.id.goal_total), text(perf, R.id.txtGoalCompleted), text(perf, R.id.txtGoalPercentage)));
    }

    @Test
    public void teamPerformanceShowsMyTeamAndOpensAMembersGoals() throws Exception {
        signedIn("mary");
        PerformanceActivity perf = performance();
        myTeam(perf);
        // The result line joins the member count with its label.
        assertEquals("2 " + string(R.string.lbl_team_peformance_members_found), text(perf, R.id.txtSDresult));
        // The type field shows the appraisal group's name.
        assertEquals("Engineering 2026", text(perf, R.id.txtAL_leaveType));
        perf.findViewById(R.id.layoutGoalView).performClick();
        GoalListActivity goals = loaded(next(perf, GoalListActivity.class));
        assertEquals("John Perera", text(goals, R.id.textView14));
        // The member's in-progress tab holds only the leave goal.
        assertEquals(List.of(LEAVE), names(goals, 1));
    }

    @Test
    public void theNextAppraisalGroupsSearchListsEachMemberOnce() throws Exception {
        signedIn("mary");
        // A second appraiser entry adds another group with employee 1002. Moving to that group and
        // searching must list the member once.
        server.data.getJSONObject("performance").getJSONArray("appraisers").put(new JSONObject().put("AppraiserId", 8)
                .put("AppraiserType", "APP").put("AppraisalGroupName", "Quality 2026").put("EmployeeCode", "1002"));
        PerformanceActivity perf = performance();
        myTeam(perf);
        perf.findViewById(R.id.imgBtnTypeForward).performClick();
        assertEquals("Quality 2026", text(perf, R.id.txtAL_leaveType));
        // Every shown dialog has to close before the search is typed, so the search filters the
        // members of the new group.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        ((TextView) perf.findViewById(R.id.edtxtSDsearch)).setText("john");
        assertEquals("1 " + string(R.string.lbl_team_peformance_members_found), text(perf, R.id.txtSDresult));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void aMemberPickedWhileTheTokenRefreshesYieldsToASearchMadeMeanwhile() throws Exception {
        // asked opens when the app asks the token endpoint for a new token; answer holds the
        // server's reply until the test releases it.
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        AuthState identity = identitySignedIn("mary", asked, answer);
        PerformanceActivity perf = performance();
        myTeam(perf);
        String token = identity.getAccessToken();
        // The second member is picked while the token is due for a refresh; a search then leaves John alone.
        identity.setNeedsTokenRefresh(true);
        ((DiscreteScrollView) perf.findViewById(R.id.picker)).fling(4000, 0);
        // Two seconds of main-looper time let the scroll come to rest and start the member's load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits until the refresh request is held inside the server's handler.
        waitFor(() -> asked.getCount() == 0);
        ((TextView) perf.findViewById(R.id.edtxtSDsearch)).setText("john");
        answer.countDown();
        // The stored token changes once the app has handled the refresh reply.
        waitFor(() -> !token.equals(pref(R.string.tag_mi_token)));
        settle();
        // The first member and his 2 goals still show: the member load that followed the refresh
        // did not replace the search result.
        assertEquals("John Perera", text(perf, R.id.txtEmpName));
        assertEquals("2", text(perf, R.id.goal_total));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void leavingTeamPerformanceWhileTheTokenRefreshesLoadsNoMore() throws Exception {
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        AuthState identity = identitySignedIn("mary", asked, answer);
        server.data.getJSONObject("performance").getJSONArray("appraisers").put(new JSONObject().put("AppraiserId", 8)
                .put("AppraiserType", "APP").put("AppraisalGroupName", "Quality 2026").put("EmployeeCode", "1002"));
        // The activity is built through a controller, so the test can take it through pause, stop
        // and destroy while the refresh is held.
        ActivityController<PerformanceActivity> screen = Robolectric.buildActivity(PerformanceActivity.class).setup();
        PerformanceActivity perf = shown(screen.get());
        myTeam(perf);
        String token = identity.getAccessToken();
        // The forward arrow asks for the next group's members, which is the call that meets the
        // due refresh.
        perf.findViewById(R.id.imgBtnTypeForward).performClick();
        // The next group's members come back to a token that is due for a refresh.
        identity.setNeedsTokenRefresh(true);
        waitFor(() -> asked.getCount() == 0);
        screen.pause().stop().destroy();
        answer.countDown();
        // The refresh finishes on the AuthState itself, even though the screen is gone.
        waitFor(() -> !token.equals(identity.getAccessToken()));
        settle();
        // The preference still holds the old token, so nothing was stored for the destroyed screen
        // after the refresh.
        assertEquals(token, pref(R.string.tag_mi_token));
    }

    @Test
    public void myGoalsAreListedByProgress() throws Exception {
        signedIn("john");
        GoalListActivity goals = myGoals();
        // Tabs 0, 1 and 2 hold the not-started, in-progress and completed goals.
        assertEquals(List.of(List.of(KOTLIN), List.of(LEAVE), List.of()), List.of(names(goals, 0), names(goals, 1), names(goals, 2)));
        // The in-progress row shows the goal's target date and 40.0%, and its progress bar reads
        // 40.
        assertTrue(texts(goalRow(goals, 1, 0)).containsAll(List.of("2026-02-01", "40.0%")));
        assertEquals(40, ((android.widget.ProgressBar) goalRow(goals, 1, 0).findViewById(R.id.prgBarGoalAppComp)).getProgress());
    }

    @Test
    public void aNewGoalIsCreatedAndListed() throws Exception {
        signedIn("john");
        GoalListActivity goals = myGoals();
        CreateGoalActivity form = goalForm(goals);
        ((TextView) form.findViewById(R.id.goal_name)).setText("Mentor a new hire");
        ((TextView) form.findViewById(R.id.editTextDescription)).setText("Pair weekly");
        // Importance Medium is stored as ImportanceId 2, and the team choice is stored as
        // visibility "tem".
        pick(form, R.id.importance, "Medium");
        form.findViewById(R.id.textViewTeam).performClick();
        form.findViewById(R.id.textViewCreate).performClick();
        assertEquals(string(R.string.msg_suc_goal_created), awaitToast());
        JSONObject goal = goal(105);
        // The target date was never set in the form, so it equals the appraisal end date; the
        // owner is the signed-in user's code.
        assertEquals(List.of("Mentor a new hire", "tem", 2, YEAR + "-12-31T00:00:00", "1001"), List.of(goal.getString("GoalName"),
                goal.getString("Visibility"), goal.getInt("ImportanceId"), goal.getString("TargetDate"), goal.getString("EmployeeCode")));
        // The goal list started the form for a result. Sending RESULT_OK back makes the list
        // reload, and the new goal joins the not-started tab.
        shadowOf(goals).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> List.of(KOTLIN, "Mentor a new hire").equals(names(goals, 0)));
    }

    @Test
    public void theGoalFormRefusesMissingOrPastValuesAndShowsTheServersRefusal() throws Exception {
        signedIn("john");
        CreateGoalActivity form = goalForm(myGoals());
        TextView name = form.findViewById(R.id.goal_name), importance = form.findViewById(R.id.text_view_importance),
                date = form.findViewById(R.id.text_view_date);
        View create = form.findViewById(R.id.textViewCreate);
        // Each click stops at the first missing field: first the name, then the importance.
        create.performClick();
        assertEquals(string(R.string.required), String.valueOf(name.getError()));
        name.setText("Mentor a new hire");
        create.performClick();
        assertEquals(string(R.string.required), String.valueOf(importance.getError()));
        pick(form, R.id.importance, "High");
        // A target date last year is refused by the form itself. One next year passes the form,
        // but the server refuses it as outside the appraisal period.
        date.setText("12/31/" + (YEAR - 1));
        create.performClick();
        assertEquals(string(R.string.dateset), toast());
        date.setText("01/15/" + (YEAR + 1));
        assertEquals("The target date must fall within the appraisal period.", toastAfter(create::performClick));
        // Still four goals: none of the attempts was stored.
        assertEquals(4, server.data.getJSONObject("performance").getJSONArray("goals").length());
    }

    @Test
    public void anEditedGoalShowsItsChangeInTheGoalHistory() throws Exception {
        signedIn("john");
        GoalListActivity goals = myGoals();
        // The update button of the in-progress row opens the goal form for that goal; the wait
        // below lets its name load first.
        goalRow(goals, 1, 0).findViewById(R.id.update).performClick();
        CreateGoalActivity form = next(goals, CreateGoalActivity.class);
        TextView name = form.findViewById(R.id.goal_name);
        waitFor(() -> name.getText().toString().equals(LEAVE));
        name.setText("Ship leave v2");
        form.findViewById(R.id.textViewCreate).performClick();
        assertEquals(string(R.string.msg_suc_goal_created), awaitToast());
        assertEquals("Ship leave v2", goal(101).getString("GoalName"));
        // Sending the form's result back reloads the list, which then shows the new name.
        shadowOf(goals).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> List.of("Ship leave v2").equals(names(goals, 1)));
        // The goal's creation time comes without milliseconds.
        server.data.getJSONObject("performance").getJSONArray("history").getJSONObject(0).put("ChangedDate", "2026-02-01T09:00:00");
        MyGoalActivity goal = openGoal(goals, 1);
        RecyclerView history = fragment(goal, GoalHistoryFragment.class).getView().findViewById(R.id.recyclerView);
        // The history lists the rename first, quoting the old and the new name, and the goal's
        // creation second.
        waitFor(() -> rows(history).size() == 2);
        String change = texts(rows(history).get(0)).toString();
        assertTrue(change, change.contains("'" + LEAVE + "'") && change.contains("'Ship leave v2'"));
        assertTrue(texts(rows(history).get(1)).toString().contains(LEAVE));
    }

    @Test
    public void aGoalIsDeletedAfterItsConfirmation() throws Exception {
        signedIn("john");
        GoalListActivity goals = myGoals();
        // The not-started tab's only goal is deleted after confirmation; its tab then empties, and
        // goal 102 is gone from the server.
        goalRow(goals, 0, 0).findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.lbl_peformance_goal_list_delete_goal_validate), text(confirm.findViewById(R.id.txtDiaYesNo)));
        confirm.findViewById(R.id.btnDiaYes).performClick();
        assertEquals(string(R.string.lbl_peformance_goal_list_deleting_success), awaitToast());
        waitFor(() -> List.of().equals(names(goals, 0)));
        assertNull(goal(102));
    }

    @Test
    public void theGoalPlanIsSignedOff() throws Exception {
        signedIn("john");
        GoalListActivity goals = myGoals();
        // The plan sign-off is stored as a single process state: assessor type SELF, action GS,
        // signed off, with the comment.
        signOffPlan(goals, "Plan agreed");
        assertEquals(string(R.string.msg_suc_sign_off_goal), awaitToast());
        // The sign-off button is hidden once the plan has been signed off.
        assertEquals(View.GONE, goals.findViewById(R.id.btnSignOff).getVisibility());
        JSONObject state = server.data.getJSONObject("performance").getJSONArray("processStates").getJSONObject(0);
        assertEquals(List.of("1001", "SELF", "GS", true, "Plan agreed"), List.of(state.getString("EmployeeCode"),
                state.getString("AssessorType"), state.getString("Action"), state.getBoolean("IsSignOff"), state.getString("Comment")));
    }

    @Test
    public void thePlanSignOffNeedsACommentAndGoalWeightsTotallingAHundred() throws Exception {
        signedIn("john");
        // Turning goal weights on in the template format adds the check that the weights total a
        // hundred.
        server.data.getJSONObject("performance").getJSONObject("templateFormat").put("GoalWeight", true);
        GoalListActivity goals = myGoals();
        // An empty comment is refused at once, with no yes/no dialog, which is why signOffPlan
        // skips the Yes click for it.
        signOffPlan(goals, "");
        assertEquals(string(R.string.lbl_team_peformance_add_comment), toast());
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.comment)).setText("Plan agreed");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSignOff).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDiaYes).performClick();
        assertEquals(string(R.string.lbl_team_peformance_goal_weight_validate), toast());
        assertEquals(0, server.data.getJSONObject("performance").getJSONArray("processStates").length());
    }

    @Test
    public void aGoalsProgressIsUpdated() throws Exception {
        signedIn("john");
        MyGoalActivity goal = openGoal(myGoals(), 1);
        View page = goalPage(goal);
        com.obladex.hcmv2.performance.custom.CircularSeekBar bar = page.findViewById(R.id.custom_progressBar);
        // The bar is set to 60, then the ACTION_UP touch ends the drag, which opens the update
        // dialog.
        bar.setProgress(60f);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.comment)).setText("Halfway there");
        dialog.findViewById(R.id.btnUpdate).performClick();
        assertEquals(string(R.string.msg_suc_update_goal), awaitToast());
        // The goal's EmployeeScore holds the new progress of 60.
        assertEquals(60, goal(101).getInt("EmployeeScore"));
    }

    @Test
    public void aGoalIsRatedAndSignedOff() throws Exception {
        signedIn("john");
        MyGoalActivity goal = openGoal(myGoals(), 1);
        View page = goalPage(goal);
        page.findViewById(R.id.shadow_view_sign_off).performClick();
        GoalSignoffActivity signOff = next(goal, GoalSignoffActivity.class);
        RatingBar stars = signOff.findViewById(R.id.rating_bar);
        // The rating bar gets its 4 stars from the server.
        waitFor(() -> stars.getNumStars() == 4);
        TextView comment = signOff.findViewById(R.id.editTextComment);
        // Sign-off is refused first for the missing rating, then for the missing comment.
        signOff.findViewById(R.id.textViewSignOff).performClick();
        assertEquals(string(R.string.goal_signoff_rating_validation), toast());
        stars.setRating(3);
        signOff.findViewById(R.id.textViewSignOff).performClick();
        assertEquals(string(R.string.required), String.valueOf(comment.getError()));
        comment.setText("Delivered on time");
        assertEquals("The goal was signed off.", toastAfter(signOff.findViewById(R.id.textViewSignOff)::performClick));
        assertEquals(3, goal(101).getJSONObject("GoalSignOff").getInt("RatingCode"));
        assertTrue(goal(101).getBoolean("IsSignedoffByEmployee"));
        // The sign-off screen's result is handed to the goal screen, which then shows the name of
        // rating 3 in brackets.
        shadowOf(goal).receiveResult(signOff.getIntent(), 12001, shadowOf(signOff).getResultIntent());
        assertEquals("[Good]", text(page, R.id.rating_name));
    }

    @Test
    public void aMilestonesProgressIsUpdatedThenItIsDeleted() throws Exception {
        signedIn("john");
        MyGoalActivity goal = openGoal(myGoals(), 1);
        // The milestone is found on tab 1 among the completed ones; the tap opens its row for
        // editing.
        View row = milestone(goal, 1, "Design review");
        row.performClick();
        SeekBar bar = row.findViewById(R.id.progress);
        bar.setProgress(50);
        // The seek bar's stop-tracking listener is called directly, as the end of a drag would
        // call it, which sends the 50.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(string(R.string.msg_suc_update_milestone), awaitToast());
        assertEquals(50, goal(103).getInt("EmployeeScore"));
        // After the update, the milestone is found on tab 0, the in-progress tab.
        milestone(goal, 0, "Design review").findViewById(R.id.delete).performClick();
        assertEquals(string(R.string.lbl_peformance_milstone_delete_success),
                toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.btnDiaYes)::performClick));
        assertNull(goal(103));
    }

    @Test
    public void aMilestoneIsCreatedUnderTheGoal() throws Exception {
        signedIn("john");
        MyGoalActivity goal = openGoal(myGoals(), 1);
        ((ViewPager) goal.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(goal).clickMenuItem(R.id.menuItemCart);
        CreateNewMilestoneActivity form = next(goal, CreateNewMilestoneActivity.class);
        waitFor(() -> text(form, R.id.text_view_assign_to).equals(string(R.string.lbl_team_peformance_create_my_self)));
        ((TextView) form.findViewById(R.id.goal_name)).setText("Pilot with HR");
        pick(form, R.id.importance, "High");
        form.findViewById(R.id.textViewCreate).performClick();
        assertEquals(string(R.string.msg_suc_milestone_created), awaitToast());
        JSONObject milestone = goal(105);
        // The milestone is stored as a goal whose RefGoalId is 101, the opened goal, with
        // contributor type self.
        assertEquals(List.of("Pilot with HR", 101, "self"), List.of(milestone.getString("GoalName"), milestone.getInt("RefGoalId"),
                milestone.getString("ContributorType")));
        shadowOf(goal).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        // Once the goal screen reloads, the new milestone shows on the not-started tab; milestone
        // fails by timing out otherwise.
        milestone(goal, 2, "Pilot with HR");
    }

    @Test
    public void theGoalFeedbackThreadIsReadAndAddedTo() throws Exception {
        signedIn("john");
        MyGoalActivity goal = openGoal(myGoals(), 1);
        RecyclerView thread = fragment(goal, GoalFeedbackFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> !rows(thread).isEmpty());
        assertTrue(texts(rows(thread).get(0)).containsAll(List.of("Mary Silva", "Good progress so far.")));
        ((ViewPager) goal.findViewById(R.id.viewPager)).setCurrentItem(3);
        shadowOf(goal).clickMenuItem(R.id.menuItemCart);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.textViewCreate).performClick();
        assertEquals(string(R.string.lbl_peformance_feedbk_add_validate), toast());
        ((TextView) dialog.findViewById(R.id.editTextFeedback)).setText("Thanks, on track");
        dialog.findViewById(R.id.textViewCreate).performClick();
        waitFor(() -> rows(thread).size() == 2);
        assertTrue(texts(rows(thread).get(1)).containsAll(List.of("John Perera", "Thanks, on track")));
        // The server now holds two feedback entries: the one seeded and the one just added.
        assertEquals(2, server.data.getJSONObject("performance").getJSONArray("feedbacks").length());
    }

    @Test
    public void theGoalsFeedStoryIsLikedAndCommentedAndTheCommentLiked() throws Exception {
        signedIn("john");
        MyGoalActivity goal = openGoal(myGoals(), 1);
        RecyclerView feed = fragment(goal, ActivityFeedFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> !rows(feed).isEmpty());
        rows(feed).get(0).performClick();
        DetailGoalFeedActivity story = next(goal, DetailGoalFeedActivity.class);
        // The like, the comment and the comment's like are each waited for through the story
        // screen's own views.
        story.findViewById(R.id.layoutFeaLike).performClick();
        waitFor(() -> text(story, R.id.txtFeaLikeCount).equals("1"));
        story.findViewById(R.id.layoutFeaComment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtxtFeedComment)).setText("Keep going");
        dialog.findViewById(R.id.btnFeedComment).performClick();
        waitFor(() -> text(story, R.id.txtFeaCommentCount).equals("1"));
        View comment = ((android.view.ViewGroup) story.findViewById(R.id.layoutFeedComments)).getChildAt(0);
        assertTrue(texts(comment).contains("Keep going"));
        android.widget.ImageView like = comment.findViewById(R.id.imgLike);
        comment.findViewById(R.id.layoutComLike).performClick();
        waitFor(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.ic_like_active);
        // Feed index 2 is first checked to be ActivityId 3, then its Likes and its first comment's
        // Likes are read.
        JSONObject stored = server.data.getJSONArray("feed").getJSONObject(2);
        assertEquals(3, stored.getInt("ActivityId"));
        assertEquals("[\"1001\"]", stored.getJSONArray("Likes").toString());
        assertEquals("[\"1001\"]", stored.getJSONArray("Comments").getJSONObject(0).getJSONArray("Likes").toString());
    }

    /**
     * The user signed in through the identity server with a token that lasts an hour; a refresh is
     * counted on asked, and answered with a new token only once answer opens.
     */
    private static AuthState identitySignedIn(String userName, CountDownLatch asked, CountDownLatch answer) throws Exception {
        signedIn(userName);
        pref(R.string.tag_is_identity_server_enable_company, "true");
        // HTTPS connections use the test server's TLS context, which the calls to the identity
        // endpoints need.
        HttpsURLConnection.setDefaultSSLSocketFactory(StartApi.tls().getSocketFactory());
        String identity = StartApi.identityServer() + "/identity";
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(Uri.parse(identity + "/connect/authorize"), Uri.parse(identity + "/connect/token"));
        // The authorization and token responses are built locally, so the AuthState looks like a
        // finished code exchange without any network call; the access token is the one signedIn
        // stored, valid for 3600 seconds.
        AuthorizationResponse authorized = new AuthorizationResponse.Builder(new AuthorizationRequest.Builder(config, "hcm-mobile",
                ResponseTypeValues.CODE, Uri.parse("com.obladex.hcmv2:/oauthredirect")).build()).setAuthorizationCode("code").build();
        TokenResponse tokens = new TokenResponse.Builder(authorized.createTokenExchangeRequest()).setTokenType("Bearer")
                .setAccessToken(pref(R.string.tag_mi_token)).setAccessTokenExpiresIn(3600L).setRefreshToken("refresh").build();
        String code = server.find("UserName", userName).getString("EmployeeCode");
        // The token endpoint counts the call on asked, waits up to 15 seconds on answer, then
        // issues a new token for the user's employee code.
        server.on("POST", "/identity/connect/token", call -> {
            asked.countDown();
            answer.await(15, TimeUnit.SECONDS);
            return new JSONObject().put("access_token", server.signIn(code)).put("token_type", "Bearer").put("expires_in", 3600);
        });
        // The state is installed in the app's identity manager, and the returned state is what the
        // tests use to read the token and to force a refresh.
        return AppController.identityManager.setAuthState(new AuthState(authorized, tokens, null));
    }

    private static PerformanceActivity performance() {
        return shown(open(PerformanceActivity.class));
    }

    /** The performance screen once my own goal count shows. */
    private static PerformanceActivity shown(PerformanceActivity perf) {
        // goal_total may not exist yet, so both the view and its text are checked.
        waitFor(() -> perf.findViewById(R.id.goal_total) != null && !text(perf, R.id.goal_total).isEmpty());
        return perf;
    }

    /** Opens team performance and waits for its first member, John, and his goal count. */
    private static void myTeam(PerformanceActivity perf) {
        perf.findViewById(R.id.txt_lc_teamPerformance).performClick();
        // text returns null for a missing view, hence the literal on the left of equals.
        waitFor(() -> "John Perera".equals(text(perf, R.id.txtEmpName)) && "2".equals(text(perf, R.id.goal_total)));
    }

    private static GoalListActivity myGoals() {
        PerformanceActivity perf = performance();
        perf.findViewById(R.id.layoutGoalView).performClick();
        return loaded(next(perf, GoalListActivity.class));
    }

    private static GoalListActivity loaded(GoalListActivity goals) {
        // names returns null until the third tab has a list with an adapter.
        waitFor(() -> names(goals, 2) != null);
        return goals;
    }

    private static CreateGoalActivity goalForm(GoalListActivity goals) {
        // The add menu item opens the goal form, which is ready once its assignee reads "myself".
        shadowOf(goals).clickMenuItem(R.id.menuItemCart);
        CreateGoalActivity form = next(goals, CreateGoalActivity.class);
        waitFor(() -> text(form, R.id.text_view_assign_to).equals(string(R.string.lbl_team_peformance_create_my_self)));
        return form;
    }

    /** The goal list page of a tab (0 not started, 1 in progress, 2 completed), or null before it shows. */
    private static ListView page(GoalListActivity goals, int tab) {
        ViewPager pager = goals.findViewById(R.id.main_tab_content);
        // Returns null while the pager's adapter is not a FragmentStatePagerAdapter or has fewer
        // than three pages, and while the page's view is not built.
        if (!(pager.getAdapter() instanceof FragmentStatePagerAdapter) || pager.getAdapter().getCount() < 3) return null;
        View view = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return view == null ? null : view.findViewById(R.id.listViewGoal);
    }

    /**
     * Builds a fresh row view for the position; it fails on a tab that has no list yet, so callers
     * wait for it first.
     */
    private static View goalRow(GoalListActivity goals, int tab, int index) {
        ListView list = page(goals, tab);
        return list.getAdapter().getView(index, null, list);
    }

    private static List<String> names(GoalListActivity goals, int tab) {
        ListView list = page(goals, tab);
        // Returns null, not an empty list, while the page or its adapter is missing, so loaded can
        // tell a tab still loading from an empty tab.
        if (list == null || list.getAdapter() == null) return null;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(text(goalRow(goals, tab, i), R.id.txtGoalName));
        return names;
    }

    /** Opens the first goal of the tab, as a tap on its row does. */
    private static MyGoalActivity openGoal(GoalListActivity goals, int tab) {
        ListView list = page(goals, tab);
        // The click goes through the list's item listener with the first row's view.
        list.performItemClick(goalRow(goals, tab, 0), 0, 0);
        MyGoalActivity goal = next(goals, MyGoalActivity.class);
        // Waits until tab 2 of the milestones page has a view before returning.
        waitFor(() -> milestonePage(goal, 2) != null);
        return goal;
    }

    /** The goal page of the goal screen, once the goal has loaded. */
    private static View goalPage(MyGoalActivity goal) {
        View page = fragment(goal, MyGoalFragment.class).getView();
        waitFor(() -> !text(page, R.id.txtgoalTile).isEmpty());
        return page;
    }

    /** The row of the named milestone on a milestone tab (0 in progress, 1 completed, 2 not started). */
    private static View milestone(MyGoalActivity goal, int tab, String name) {
        // The array lets the lambda store the row. Each poll scans the current page again, and the
        // last row whose texts include the name is kept.
        View[] found = {null};
        waitFor(() -> {
            View page = milestonePage(goal, tab);
            for (View row : page == null ? List.<View>of() : rows(page.findViewById(R.id.recyclerView))) {
                if (texts(row).contains(name)) found[0] = row;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View milestonePage(MyGoalActivity goal, int tab) {
        // The goal pager's own Milestones page: a rebuild of the tabs leaves the replaced one among the fragments for a while.
        ViewPager goalPager = goal.findViewById(R.id.viewPager);
        // Page 2 of the goal pager holds the milestones page, whose own inner pager holds the
        // three milestone tabs.
        Fragment tabs = ((FragmentStatePagerAdapter) goalPager.getAdapter()).getItem(2);
        ViewPager pager = tabs.getView() == null ? null : tabs.getView().findViewById(R.id.main_tab_content);
        if (pager == null || !(pager.getAdapter() instanceof FragmentStatePagerAdapter) || pager.getAdapter().getCount() < 3) return null;
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // find returns the first fragment of the type; fragment turns a miss into an
        // AssertionError that names the type.
        T found = find(activity, type);
        if (found == null) throw new AssertionError("no " + type.getSimpleName());
        return found;
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static void signOffPlan(GoalListActivity goals, String comment) {
        goals.findViewById(R.id.btnSignOff).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.comment)).setText(comment);
        dialog.findViewById(R.id.btnSignOff).performClick();
        // An empty comment is refused before any yes/no dialog, so Yes is clicked only when there
        // is a comment.
        if (!comment.isEmpty()) ShadowDialog.getLatestDialog().findViewById(R.id.btnDiaYes).performClick();
    }

    /** Picks the value in the selector that the layout opens. */
    private static void pick(Activity form, int layout, String value) {
        form.findViewById(layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.numberPicker1);
        // The index of the label among the displayed values is set as the value, which matches the
        // label when the picker's range starts at 0.
        picker.setValue(List.of(picker.getDisplayedValues()).indexOf(value));
        dialog.findViewById(R.id.button1).performClick();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        // Returns null for a missing view, which the waits treat as not yet shown.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * Returns null when no goal has the id, so a deletion can be checked with assertNull.
     */
    private static JSONObject goal(int id) throws Exception {
        JSONArray goals = server.data.getJSONObject("performance").getJSONArray("goals");
        for (int i = 0; i < goals.length(); i++) {
            if (goals.getJSONObject(i).getInt("GoalId") == id) return goals.getJSONObject(i);
        }
        return null;
    }

}
