/*
 * Shows the activity feed of one goal, read as a GoalDetail from the host activity's "Goal" intent
 * extra. onCreateView reads the goal and then calls setupViews. setupViews builds the list over
 * the feedItems list it shares with FeedAdapter and starts loadFeed, first refreshing the access
 * token when the identity-server preference is "true". loadFeed fetches a JSON array, turns each
 * entry into a FeedItem, appends it to feedItems and refreshes the adapter. Tapping a row opens
 * the goal feed detail screen; when that screen returns result 111, the list is cleared and loaded
 * again through the same token path.
 */
package com.obladex.hcmv2.performance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.activity_feed.DetailFeedActivity;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.activity_feed.FeedItem;
import com.obladex.hcmv2.adapter3.FeedAdapter;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.performance.activity.DetailGoalFeedActivity;
import com.obladex.hcmv2.performance.model.GoalDetail;
import com.obladex.hcmv2.utils.CustomToast;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedFragment extends Fragment{
    private TextView loadingText;
    private GoalDetail goal;
    private RecyclerView recyclerView;
    private FeedAdapter adapter;
    /**
     * The same list object is handed to FeedAdapter, so adding or clearing here followed by
     * notifyDataSetChanged() is how the visible rows change.
     */
    private List<FeedItem> feedItems = new ArrayList<>();
    /**
     * Assigned only when the identity-server preference is "true"; otherwise it stays null and
     * FeedAdapter receives null.
     */
    private AppController appController;
    private LinearLayoutManager layoutManager;
    /**
     * Load Goal related feed
     */
    private void loadFeed() {
        // When getActivity() is null the service string stays empty and is passed to the request unchanged.
        String service = "";
        if (getActivity() != null) {
            // goal comes from the "Goal" extra read in onCreateView, so onCreateView must run before the first load. A
            // null goal throws here.
            service = AppController.getWserviceBaseUrl(getActivity()) +
                    getResources().getString(R.string.ser_get_goal_activity_feed) + "?objectRefId=" + goal.getRank();
        }

        // The success and error callbacks touch loadingText and the adapter, so setupViews must
        // have run before this request is started.
        ApiRequests.getJsonArrayWithRetry(getActivity(), service, new ResultListener() {
            @Override
            public void onSuccess(Object object) {
                // Hidden first in every success case; the empty-array branch below shows it again.
                loadingText.setVisibility(View.GONE);
                try {
                    // The result is expected to be a JSONArray; each entry must carry the keys
                    // read below, or getJSONObject/getInt/getJSONArray throw.
                    JSONArray feedArray = (JSONArray) object;

                    // An empty array shows the no-items text while the fragment is attached. The
                    // adapter below is still refreshed.
                    if (feedArray.length() == 0 && getActivity() != null){
                        loadingText.setText(getResources().
                                getString(R.string.lbl_peformance_act_feed_no_item));
                        loadingText.setVisibility(View.VISIBLE);
                    }

                    // Rows are appended without clearing. onActivityResult clears feedItems before reloading so
                    // rows are not listed twice.
                    if (feedArray.length() > 0) {
                        // A JSONException on any entry jumps to the empty catch, so entries parsed
                        // before it stay in feedItems but the adapter refresh below is skipped.
                        for (int i = 0; i < feedArray.length(); i++) {
                            JSONObject jsonObject = feedArray.getJSONObject(i);
                            JSONObject feed = jsonObject.getJSONObject("SocialActivity");
                            JSONObject story = jsonObject.getJSONObject("ActivityStory");
                            int commentsCount = jsonObject.getInt("CommentsCount");
                            JSONArray comments = jsonObject.getJSONArray("SocialComments");
                            int likesCount = jsonObject.getInt("LikesCount");
                            JSONArray likes = jsonObject.getJSONArray("SocialLikes");

                            /** Check like state */
                            boolean likedStatus = (getActivity() != null &&
                                    DetailFeedActivity.isLikedBy(likes, AppController.getPreference(getResources().
                                            getString(R.string.tag_employee_code), getActivity())))
                                    ? true : false;

                            // Comments and likes are kept as their JSON text, and the seventh
                            // argument is always an empty string.
                            FeedItem feedItem = new FeedItem(feed.getInt("ActivityId"),
                                    feed.getString("FromDisplayName"),
                                    feed.getString("UserImagePath"),
                                    story.getString("StoryHtml"),
                                    feed.getString("FromImagePath"),
                                    feed.getString("ActivityDate"),
                                    "",
                                    feed.getString("ActivityType"),
                                    feed.getString("Visibility"),
                                    commentsCount,
                                    likesCount,
                                    comments.toString(),
                                    likes.toString(),
                                    likedStatus);

                            feedItems.add(feedItem);
                        }
                    }
                    // setupViews creates the adapter before any load, so this normally takes the
                    // notifyDataSetChanged() path over the same feedItems list.
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    } else{
                        adapter = new FeedAdapter(getActivity(), feedItems,
                                appController);
                        recyclerView.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Object object) {
                // The no-items text is reused for errors. It is set only when getActivity() is non-null, but
                // it is shown either way.
                if (getActivity() != null) {
                    loadingText.setText(getResources().getString(R.string.lbl_peformance_act_feed_no_item));
                }
                loadingText.setVisibility(View.VISIBLE);

                // The error object is expected to be a VolleyError; a body, when present, is
                // decoded with the platform default charset and parsed as JSON, and a parse
                // failure is only printed.
                VolleyError err = (VolleyError) object;
                String response;
                NetworkResponse payload = err.networkResponse;
                if (payload != null && payload.data != null) {
                    response = new String(payload.data);
                    try {
                        JSONObject jErrObj = new JSONObject(response);
                        boolean success = jErrObj.getBoolean("Success");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }, 10000);
    }


    /**
     * setup views
     * @param view - parent view
     */
    private void setupViews(View view) {
        loadingText = (TextView) view.findViewById(R.id.txtAfeLoading);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // With reverse layout off, rows run top to bottom in the order the server returned them.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedAdapter(getActivity(), feedItems, appController);
        recyclerView.setAdapter(adapter);
        // The stored preference is compared case-insensitively with "true"; any other value,
        // including a missing flag, loads straight away without a token refresh.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),
                getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            // The action runs with a valid token, refreshing it first if needed, and only then
            // starts the load, so the request uses the latest token.
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    // On a refresh failure a toast is shown and nothing is loaded, so the list
                    // stays empty.
                    if (ex != null) {
                        new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    }
                    // The encrypted preference is rewritten only when the token differs from the
                    // one stored.
                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).
                            equals(accessToken)) {
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),
                                accessToken, getActivity().getApplicationContext());
                    }
                    loadFeed();
                }
            });
        } else{
            loadFeed();
        }
        // Set after the load has been started; this is safe because clicks can only come from rows
        // already shown.
        adapter.setOnFeedItemClickListener(new FeedAdapter.OnFeedItemClickListener() {
            @Override
            public void onFeedItemClick(FeedItem feedItem, View view) {
                Intent i = new Intent(getActivity(), DetailGoalFeedActivity.class);
                i.putExtra("feedItem", feedItem);
                // Starts the detail screen with request code 111. onActivityResult tests resultCode against 111,
                // so a reload happens only when that screen returns 111 as its result.
                startActivityForResult(i, 111);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 111) {

            // Uses the same token refresh rules as setupViews before reloading.
            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),
                    getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if (ex != null) {
                            new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        }
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), getActivity()).
                                equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token),
                                    accessToken, getActivity().getApplicationContext());
                        }
                        // Clears the list and calls notifyDataSetChanged() before reloading, so the old rows are not
                        // kept next to the new ones.
                        feedItems.clear();
                        adapter.notifyDataSetChanged();
                        loadFeed();
                    }
                });
            } else {
                // Path taken without the identity server: clears and reloads directly.
                feedItems.clear();
                adapter.notifyDataSetChanged();
                loadFeed();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                                ViewGroup viewGroup,
                                Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_activity_feeds, viewGroup, false);
        // Requires getActivity() to be attached with an intent carrying the "Goal" extra.
        Intent intent = getActivity().getIntent();
        goal = (GoalDetail) intent.getSerializableExtra("Goal");
        String type = intent.getStringExtra("type");
        int appraisalId = intent.getIntExtra("appraisalId", 0);


        // When the preference is not "true" nothing happens here and appController stays null.
        if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),
                getActivity().getApplicationContext()).equalsIgnoreCase("true")) {

        } else {
            // The application object is cast to AppController for use by FeedAdapter.
            appController = (AppController) getActivity().getApplication();
        }

        // Must come after goal is set above, because setupViews starts loadFeed, which reads
        // goal.getRank().
        setupViews(rootView);
        return rootView;
    }
}
