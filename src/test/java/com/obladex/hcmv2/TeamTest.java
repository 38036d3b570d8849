/*
 * Robolectric tests for the team menu, team member profiles and contacts, the staff directory, and
 * the signed-in user's own profile and info screens. Each test signs in as a named test user,
 * opens a screen, and then polls with waitFor until views show values drawn from the test server's
 * data. Clicks drive the screens. The main looper is idled so queued work runs before assertions.
 * The count and items helpers at the end read adapter contents. One test edits the shared server
 * data and puts it back in a finally block.
 */
package com.obladex.hcmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallalio.wheelview.WheelView;
import com.obladex.hcmv2.profile.activity.ProfileActivity;
import com.obladex.hcmv2.profile.activity.UserInfoActivity;
import com.obladex.hcmv2.team.activity.TeamMenuActivity;
import com.obladex.hcmv2.v2.DirectoryV2Activity;
import com.obladex.hcmv2.v2.TeamProfileV2Activity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The team menu, team members' profiles and contacts, the staff directory, and my profile and timeline. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest extends AppHost {

    @Test
    public void theTeamMenuOpensForAManagerAndEachEntryOpensItsScreen() throws Exception {
        signedIn("mary");
        TeamMenuActivity menu = open(TeamMenuActivity.class);
        RecyclerView list = menu.findViewById(R.id.recyclerView);
        // Rows are clicked only once the list reports enabled. Before that, getChildAt could
        // return no row to click.
        waitFor(list::isEnabled);
        // Index i of this array must match the position of row i in the menu, because the loop
        // pairs row i with targets[i].
        Class<?>[] targets = {TeamProfileV2Activity.class, TeamAttendanceActivity.class, TeamLeaveActivity.class, TeamContactsActivity.class};
        for (int i = 0; i < targets.length; i++) {
            // getChildAt only reaches rows that are already laid out, so all four entries must be
            // attached as children.
            list.getChildAt(i).findViewById(R.id.back_lay).performClick();
            // Advancing the looper by two seconds lets any delayed navigation run before the
            // started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // start caused by its own click.
            assertEquals(targets[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        // Signing in again as "john" in the same test shows the other outcome: a dialog containing
        // the lbl_te_result text, and the screen closes once Proceed is pressed.
        signedIn("john");
        TeamMenuActivity none = open(TeamMenuActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(string(R.string.lbl_te_result)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDShitProceed).performClick();
        assertTrue(none.isFinishing());
    }

    @Test
    public void aManagerBrowsesAndSearchesTheTeamAndReadsAMembersTabs() throws Exception {
        signedIn("mary");
        TeamProfileV2Activity team = open(TeamProfileV2Activity.class);
        TextView name = team.findViewById(R.id.txtEmpName);
        // The first member shown is expected to be John Perera, and the search at the end changes
        // this same view.
        waitFor(() -> name.getText().toString().equals("John Perera"));
        TextView designation = team.findViewById(R.id.txt_te_designation);
        waitFor(() -> designation.getText().toString().equals("Software Engineer"));
        // The company line joins three organisation levels with " / ".
        assertEquals("Mobile / Engineering / Technology", ((TextView) team.findViewById(R.id.txt_te_company)).getText().toString());

        team.findViewById(R.id.layoutEducation).performClick();
        View education = team.findViewById(R.id.layout_profile_content);
        waitFor(() -> texts(education).containsAll(List.of("BSc Computer Science", "University of Moratuwa", "Java")));

        team.findViewById(R.id.layoutLiving).performClick();
        // The null check is needed because the marital status view may not exist until the living
        // tab's content is shown.
        waitFor(() -> team.findViewById(R.id.txt_te_marital_status) != null
                && ((TextView) team.findViewById(R.id.txt_te_marital_status)).getText().toString().equals("Married"));
        assertEquals("Nimali Perera", ((TextView) team.findViewById(R.id.txt_te_emerName)).getText().toString());

        team.findViewById(R.id.layoutTimeline).performClick();
        idle();
        // Two steps back reach a year with exactly one timeline event.
        team.findViewById(R.id.imgBtnYearBackward).performClick();
        team.findViewById(R.id.imgBtnYearBackward).performClick();
        ListView timeline = team.findViewById(R.id.listViewTimeline);
        waitFor(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() == 1);
        assertTrue(texts(timeline.getAdapter().getView(0, null, timeline)).contains("Engineer of the year"));
        // A year without events empties the list.
        team.findViewById(R.id.imgBtnYearBackward).performClick();
        // Both the adapter count and the child count are checked, so the wait also fails if old
        // rows are still attached.
        waitFor(() -> timeline.getAdapter().getCount() == 0 && timeline.getChildCount() == 0);

        ((EditText) team.findViewById(R.id.edtxtSDsearch)).setText("ann");
        TextView result = team.findViewById(R.id.txtSDresult);
        // Typing into the search field is enough to filter without any button press. The result
        // line reads "1 " followed by the label, and the name view moves to the single match.
        waitFor(() -> result.getText().toString().equals("1 " + string(R.string.lbl_te_search_result)));
        assertEquals("Ann Fernando", name.getText().toString());
    }

    @Test
    public void aManagerCallsOrMailsATeamMember() throws Exception {
        signedIn("mary");
        TeamContactsActivity contacts = open(TeamContactsActivity.class);
        TextView name = contacts.findViewById(R.id.txtDDVstaffName);
        waitFor(() -> name.getText().toString().equals("John Perera"));
        assertEquals("Mary Silva", ((TextView) contacts.findViewById(R.id.txtDDVreportingPerson)).getText().toString());
        TextView value = contacts.findViewById(R.id.txtDDVactionValue);
        assertEquals("john@acme.test", value.getText().toString());

        // Call permission is granted before the call click, since the test expects an ACTION_CALL
        // intent to be started.
        shadowOf(contacts.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ((WheelView) contacts.findViewById(R.id.wheelview)).setSelected(1);
        assertEquals("+94771234501", value.getText().toString());
        contacts.findViewById(R.id.fLayoutCall).performClick();
        Intent call = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+94771234501", call.getDataString());
        contacts.findViewById(R.id.fLayoutMessage).performClick();
        // The message action passes the number in the "address" extra.
        assertEquals("+94771234501", shadowOf(contacts).getNextStartedActivity().getStringExtra("address"));
    }

    @Test
    public void theDirectoryFindsStaffByNameAndOrganisationAndTellsWhenNoneMatch() throws Exception {
        signedIn("john");
        DirectoryV2Activity directory = open(DirectoryV2Activity.class);
        TextView name = directory.findViewById(R.id.txtDDVstaffName);
        waitFor(() -> name.getText().toString().equals("Ann Fernando"));
        // Without a search or filter, the directory lists three staff.
        assertEquals(3, count(directory));

        ((EditText) directory.findViewById(R.id.edtxtSDsearch)).setText("mary");
        directory.findViewById(R.id.search_btn).performClick();
        waitFor(() -> name.getText().toString().equals("Mary Silva"));
        assertEquals("Engineering Manager", ((TextView) directory.findViewById(R.id.txtDDVdesignation)).getText().toString());

        Spinner level1 = directory.findViewById(R.id.spinnerOrL1), level2 = directory.findViewById(R.id.spinnerOrL2);
        // Filtering waits until the level-one spinner has items and the filter button is enabled.
        waitFor(() -> level1.getAdapter() != null && directory.findViewById(R.id.filter_btn).isEnabled());
        level1.setSelection(items(level1).indexOf("Technology"));
        // Level-two choices depend on the level-one selection, so the test waits until "Quality"
        // appears.
        waitFor(() -> level2.getAdapter() != null && items(level2).contains("Quality"));
        level2.setSelection(items(level2).indexOf("Quality"));
        // Idling lets the spinner selection listeners run before the filter is applied.
        idle();
        directory.findViewById(R.id.filter_btn).performClick();
        // Technology plus Quality leaves exactly one entry, Ann Fernando.
        waitFor(() -> name.getText().toString().equals("Ann Fernando") && count(directory) == 1);

        ((EditText) directory.findViewById(R.id.edtxtSDsearch)).setText("nobody");
        directory.findViewById(R.id.search_btn).performClick();
        TextView result = directory.findViewById(R.id.txtSDresult);
        // The not-found message is checked for both visibility and text.
        waitFor(() -> result.getVisibility() == View.VISIBLE && result.getText().toString().equals(string(R.string.lbl_sd_contact_not_found)));
    }

    @Test
    public void myProfileShowsMyDetailsAndContactsAndTogglesToMyTimeline() throws Exception {
        signedIn("john");
        DashboardActivity dashboard = open(DashboardActivity.class);
        dashboard.findViewById(R.id.profile_btn).performClick();
        // The profile screen is reached through the dashboard button rather than opened directly.
        ProfileActivity profile = next(dashboard, ProfileActivity.class);
        TextView name = profile.findViewById(R.id.txtEmoName);
        waitFor(() -> name.getText().toString().equals("John Perera"));
        // The ID line is the profile_id label, a space, and the employee number 1001.
        assertEquals(string(R.string.profile_id) + " 1001", ((TextView) profile.findViewById(R.id.txtEmpId)).getText().toString());
        View details = profile.findViewById(R.id.viewPager);
        waitFor(() -> texts(details).containsAll(List.of("John", "901031234V", "Sri Lankan", "Own house", "12 Lake Road", "john@acme.test")));

        // The tab text toggles the profile from details to the timeline content.
        profile.findViewById(R.id.txt_profile_tab).performClick();
        View timeline = profile.findViewById(R.id.layout_time_line_content);
        waitFor(() -> texts(timeline).contains("Engineer of the year"));
    }

    @Test
    public void myProfileTellsWhenItsDetailsCannotBeLoaded() throws Exception {
        signedIn("john");
        // Profiles are keyed by employee number. Removing "1001" makes the signed-in user's
        // details fail to load.
        JSONObject profiles = server.data.getJSONObject("profiles");
        Object mine = profiles.remove("1001");
        try {
            View details = open(ProfileActivity.class).findViewById(R.id.viewPager);
            String error = string(R.string.msg_server_response_err);
            // The error message must appear exactly twice in the pager's texts.
            waitFor(() -> texts(details).stream().filter(error::equals).count() == 2);
        } finally {
            // The removed entry is restored even if the wait fails, because later tests read the
            // same server data.
            profiles.put("1001", mine);
        }
    }

    @Test
    public void myInfoListsMyYearsNewestFirstAndEachYearsEvents() throws Exception {
        signedIn("john");
        UserInfoActivity info = open(UserInfoActivity.class);
        RecyclerView years = info.findViewById(R.id.recyclerViewYear);
        RecyclerView events = info.findViewById(R.id.recyclerView);
        // Waiting for one event ensures the default year's events have loaded before the years are
        // read.
        waitFor(() -> events.getAdapter() != null && events.getAdapter().getItemCount() == 1);
        List<String> shown = new ArrayList<>();
        for (View row : rows(years)) shown.addAll(texts(row));
        // Each year row contributes only its year text, and the rows run newest first.
        assertEquals(List.of("2024", "2021", "2018"), shown);
        assertTrue(texts(rows(events).get(0)).contains("Engineer of the year"));
    }

    /**
     * This assumes the list already has an adapter. Each caller first waits for content to appear.
     */
    static int count(DirectoryV2Activity directory) {
        return ((RecyclerView) directory.findViewById(R.id.lvItems)).getAdapter().getItemCount();
    }

    /**
     * Reads a spinner's entries as strings so they can be searched with indexOf.
     */
    static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        // The adapter is checked again on every pass, so a spinner with no adapter yields an empty
        // list, and indexOf on that list returns -1.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) out.add(String.valueOf(spinner.getAdapter().getItem(i)));
        return out;
    }
}
