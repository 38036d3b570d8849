/*
 * Drives the activity-feed screens under Robolectric against the test server that AppHost
 * provides. Before each test the server is restarted and the john user signs in, so likes,
 * comments and deletions made by one test never reach another. Each test acts through the views:
 * list rows, the comment dialog and the yes/no dialog. It then checks both what the screen shows
 * and what the server's feed data holds. The helper row finds a story's list row by its text,
 * comment reaches a comment view on the detail screen, and story looks a story up on the server by
 * its id.
 */
package com.obladex.hcmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obladex.hcmv2.activity_feed.ActivityFeedActivity;
import com.obladex.hcmv2.activity_feed.DetailFeedActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The company activity feed: read it, like a story, comment, like a comment, delete my own comment. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppHost {
    /**
     * Story texts that row matches against a row's texts. They must equal the row's text exactly,
     * because row uses list membership on the collected texts, not a substring search.
     */
    static final String ANNIVERSARY = "Mary Silva celebrates 5 years at Acme", BIRTHDAY = "Happy birthday Ann Fernando!";

    @Before
    public void johnOnAFreshServer() throws Exception {
        // Restarting the server gives each test the server's initial feed. The tests here add
        // likes and comments, delete a comment and remove a whole story, so without the restart
        // their changes would carry over.
        server.stop();
        startServer();
        signedIn("john");
    }

    @Test
    public void theFeedTileShowsStoriesWithTheirCountsAndAStoryOpensItsDetail() throws Exception {
        DashboardActivity dashboard = open(DashboardActivity.class);
        // The dashboard tile starts the feed screen. next takes that started activity, and loaded
        // waits until the list adapter has at least one story before any row is searched.
        tile(dashboard, R.string.lbl_dsb_menu_activity_feed);
        ActivityFeedActivity feed = loaded(next(dashboard, ActivityFeedActivity.class));
        // The row's texts must include the author, the story, a count of 1 and both button labels.
        // containsAll ignores order and any extra texts in the row.
        List<String> row = texts(row(feed, ANNIVERSARY));
        assertTrue(row.toString(), row.containsAll(List.of("Mary Silva", ANNIVERSARY, "1", string(R.string.lbl_fea_btn_like),
                string(R.string.lbl_fea_btn_comment))));
        // row is called again for the click; since row builds each view with a null convertView,
        // this is a fresh view for the same story.
        row(feed, ANNIVERSARY).performClick();
        DetailFeedActivity detail = next(feed, DetailFeedActivity.class);
        // Collecting texts from the content root covers the whole detail screen, including the
        // comment views below the story.
        List<String> shown = texts(detail.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.containsAll(List.of("Mary Silva", ANNIVERSARY, "Ann Fernando", "Congratulations Mary!")));
        // Ann's comment is not mine: it has no delete button.
        assertEquals(View.GONE, comment(detail, 0).findViewById(R.id.delete_btn).getVisibility());
    }

    @Test
    public void aLikeInTheListAndAnUnlikeInTheDetailReachTheServer() throws Exception {
        ActivityFeedActivity feed = feed();
        View row = row(feed, BIRTHDAY);
        TextView count = row.findViewById(R.id.txtFeaLikeCount);
        // The like is clicked on the list row itself. waitFor polls until the row's count turns
        // from 0 to 1, and only then is the server's story 2 read, whose Likes now holds one code.
        row.findViewById(R.id.layoutFeaLike).performClick();
        waitFor(() -> count.getText().toString().equals("1"));
        assertEquals("[\"1001\"]", story(2).getJSONArray("Likes").toString());

        // The same story is opened after the like, so the detail starts from the liked state with
        // a count of 1. The click there unlikes it, and both the count and the server's Likes drop
        // back to zero.
        row(feed, BIRTHDAY).performClick();
        DetailFeedActivity detail = next(feed, DetailFeedActivity.class);
        TextView detailCount = detail.findViewById(R.id.txtFeaLikeCount);
        assertEquals("1", detailCount.getText().toString());
        detail.findViewById(R.id.layoutFeaLike).performClick();
        waitFor(() -> detailCount.getText().toString().equals("0"));
        assertEquals(0, story(2).getJSONArray("Likes").length());
    }

    @Test
    public void aCommentIsPostedButAnEmptyOneIsNotSent() throws Exception {
        ActivityFeedActivity feed = feed();
        View row = row(feed, "John Perera set the goal Ship the leave module");
        TextView count = row.findViewById(R.id.txtFeaCommentCount);
        row.findViewById(R.id.layoutFeaComment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.edtxtFeedComment);
        // Three spaces count as empty: the send is refused with the empty-comment toast at once,
        // and story 3 on the server still has no comments.
        text.setText("   ");
        dialog.findViewById(R.id.btnFeedComment).performClick();
        assertEquals(string(R.string.err_empty_comment), toast());
        assertEquals(0, story(3).getJSONArray("Comments").length());

        // The same dialog and text field are reused for the real comment. The list row's count
        // goes to 1, and the server stores the message together with the commenter's employee
        // code.
        text.setText("Great start");
        dialog.findViewById(R.id.btnFeedComment).performClick();
        waitFor(() -> count.getText().toString().equals("1"));
        JSONObject comment = story(3).getJSONArray("Comments").getJSONObject(0);
        assertEquals("Great start", comment.getString("Message"));
        assertEquals("1001", comment.getString("EmployeeCode"));
    }

    @Test
    public void aCommentIsLikedInTheDetail() throws Exception {
        ActivityFeedActivity feed = feed();
        row(feed, ANNIVERSARY).performClick();
        DetailFeedActivity detail = next(feed, DetailFeedActivity.class);
        // The image view is taken before the click. The wait then checks which drawable resource
        // the image was created from, which becomes ic_like_active once the like has gone through.
        ImageView like = comment(detail, 0).findViewById(R.id.imgLike);
        comment(detail, 0).findViewById(R.id.layoutComLike).performClick();
        waitFor(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.ic_like_active);
        // The first comment of story 1 is the first comment view in the detail, so the like
        // clicked there must appear in that comment's own Likes array.
        JSONArray likes = story(1).getJSONArray("Comments").getJSONObject(0).getJSONArray("Likes");
        assertEquals("[\"1001\"]", likes.toString());
    }

    @Test
    public void myOwnCommentIsDeletedAfterItsConfirmation() throws Exception {
        ActivityFeedActivity feed = feed();
        row(feed, BIRTHDAY).performClick();
        DetailFeedActivity detail = next(feed, DetailFeedActivity.class);
        TextView count = detail.findViewById(R.id.txtFeaCommentCount);
        // Story 2's first comment belongs to the signed-in user, so its delete button is shown,
        // unlike the other employee's comment in the first test. The click opens a yes/no dialog
        // instead of deleting at once.
        comment(detail, 0).findViewById(R.id.delete_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.lbl_fea_delete_leave_item), ((TextView) confirm.findViewById(R.id.txtDiaYesNo)).getText().toString());
        // After Yes, the comment count, the comment layout and the server must each show zero
        // comments.
        confirm.findViewById(R.id.btnDiaYes).performClick();
        waitFor(() -> count.getText().toString().equals("0"));
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.layoutFeedComments)).getChildCount());
        assertEquals(0, story(2).getJSONArray("Comments").length());
    }

    @Test
    public void aLikeACommentAndADeletedCommentOnAStoryRemovedMeanwhileShowTheServersMessage() throws Exception {
        ActivityFeedActivity feed = feed();
        View row = row(feed, BIRTHDAY);
        row.performClick();
        DetailFeedActivity detail = next(feed, DetailFeedActivity.class);
        // The story is removed from the server's feed only after both the list row and the detail
        // are on screen. Both screens still show it, so every later action meets a server that no
        // longer has it.
        server.data.getJSONArray("feed").remove(1);
        row.findViewById(R.id.layoutFeaLike).performClick();
        // The failed like leaves the row's count at 0. awaitToast waits for the server's message,
        // which arrives only with the reply.
        assertEquals("No such story.", awaitToast());
        assertEquals("0", ((TextView) row.findViewById(R.id.txtFeaLikeCount)).getText().toString());

        row.findViewById(R.id.layoutFeaComment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtxtFeedComment)).setText("Many happy returns");
        // toastAfter runs the action and returns the toast it brings. Here it covers the comment
        // sent from the list row's dialog and the deletion confirmed on the detail screen.
        assertEquals("No such story.", toastAfter(() -> dialog.findViewById(R.id.btnFeedComment).performClick()));
        comment(detail, 0).findViewById(R.id.delete_btn).performClick();
        assertEquals("No such story.", toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnDiaYes).performClick()));
    }

    @Test
    public void aCommentWhoseTokenRefreshFailsCanBeSentAgain() throws Exception {
        ActivityFeedActivity feed = feed();
        View row = row(feed, BIRTHDAY);
        row.performClick();
        DetailFeedActivity detail = next(feed, DetailFeedActivity.class);
        // The company signs in through the identity server now, and no token can be refreshed.
        pref(R.string.tag_is_identity_server_enable_company, "true");
        // Both ways into the comment dialog are checked: from the list row and from the detail
        // screen.
        row.findViewById(R.id.layoutFeaComment).performClick();
        assertSendableAfterAFailedRefresh(ShadowDialog.getLatestDialog());
        detail.findViewById(R.id.layoutFeaComment).performClick();
        assertSendableAfterAFailedRefresh(ShadowDialog.getLatestDialog());
    }

    /**
     * Types a comment, sends it, expects the token-refresh failure toast, and then requires the
     * send button to be enabled again, so the same text can be sent once more.
     */
    private static void assertSendableAfterAFailedRefresh(Dialog dialog) {
        ((EditText) dialog.findViewById(R.id.edtxtFeedComment)).setText("Many happy returns");
        View send = dialog.findViewById(R.id.btnFeedComment);
        assertEquals(string(R.string.token_refresh_failed), toastAfter(send::performClick));
        assertTrue(send.isEnabled());
    }

    /**
     * Opens the feed screen directly, without the dashboard, and waits for its first story.
     */
    private static ActivityFeedActivity feed() {
        return loaded(open(ActivityFeedActivity.class));
    }

    /**
     * The wait ends as soon as the adapter holds any story. Callers then search rows by text, so
     * row fails if a story has not yet loaded.
     */
    private static ActivityFeedActivity loaded(ActivityFeedActivity feed) {
        ListView list = feed.findViewById(R.id.listViewFeed);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return feed;
    }

    /** The list row that shows the story. */
    private static View row(ActivityFeedActivity feed, String story) {
        // Every row is built with getView and a null convertView, so each call returns a new view
        // bound to that position. The first view whose texts contain the story is returned.
        ListView list = feed.findViewById(R.id.listViewFeed);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(story)) return row;
        }
        throw new AssertionError("no story " + story);
    }

    /**
     * The index counts comment views in the order the detail layout holds them; getChildAt gives
     * null past the last one.
     */
    private static View comment(DetailFeedActivity detail, int index) {
        return ((ViewGroup) detail.findViewById(R.id.layoutFeedComments)).getChildAt(index);
    }

    /**
     * Looks a story up by ActivityId rather than by position, so a story removed from the array
     * doesn't shift which story a test checks.
     */
    private static JSONObject story(int id) throws Exception {
        JSONArray feed = server.data.getJSONArray("feed");
        for (int i = 0; i < feed.length(); i++) {
            if (feed.getJSONObject(i).getInt("ActivityId") == id) return feed.getJSONObject(i);
        }
        throw new AssertionError("no story " + id);
    }
}
