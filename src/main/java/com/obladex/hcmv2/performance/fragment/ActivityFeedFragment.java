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

import c.a.a.i_2;
import c.a.a.s;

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

import net.openid.appauth.d_2;
import net.openid.appauth.e_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedFragment extends Fragment{
    private TextView loadingText;
    private GoalDetail goal;
    private RecyclerView recyclerView;
    private FeedAdapter adapter;
    private List<FeedItem> feedItems = new ArrayList<>();
    private AppController appController;
    private LinearLayoutManager layoutManager;
    /**
     * Load Goal related feed
     */
    private void loadFeed() {
        // When l() is null the service string stays empty and is passed to the request unchanged.
        String service = "";
        if (l() != null) {
            // goal comes from the "Goal" extra read in n0, so n0 must run before the first load. A
            // null goal throws here.
            service = AppController.getWserviceBaseUrl(l()) +
                    J().getString(R.string.ser_get_goal_activity_feed) + "?objectRefId=" + goal.getRank();
        }

        ApiRequests.getJsonArrayWithRetry(l(), service, new ResultListener() {
            @Override
            public void onSuccess(Object object) {
                loadingText.setVisibility(View.GONE);
                try {
                    JSONArray feedArray = (JSONArray) object;

                    // An empty array shows the no-items text. The adapter below is still
                    // refreshed.
                    if (feedArray.length() == 0){
                        loadingText.setText(J().
                                getString(R.string.lbl_peformance_act_feed_no_item));
                        loadingText.setVisibility(View.VISIBLE);
                    }

                    // Rows are appended without clearing. e0 clears feedItems before reloading so
                    // rows are not listed twice.
                    if (feedArray.length() > 0) {
                        for (int i = 0; i < feedArray.length(); i++) {
                            JSONObject jsonObject = feedArray.getJSONObject(i);
                            JSONObject feed = jsonObject.getJSONObject("SocialActivity");
                            JSONObject story = jsonObject.getJSONObject("ActivityStory");
                            int commentsCount = jsonObject.getInt("CommentsCount");
                            JSONArray comments = jsonObject.getJSONArray("SocialComments");
                            int likesCount = jsonObject.getInt("LikesCount");
                            JSONArray likes = jsonObject.getJSONArray("SocialLikes");

                            /** Check like state */
                            boolean likedStatus = (l() != null &&
                                    likes.toString().contains(AppController.getPreference(J().
                                            getString(R.string.tag_employee_code), l())))
                                    ? true : false;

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
                    // h() path over the same feedItems list.
                    if (adapter != null){
                        adapter.h();
                    } else{
                        adapter = new FeedAdapter(l(), feedItems,
                                appController);
                        recyclerView.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Object object) {
                // The no-items text is reused for errors. It is set only when l() is non-null, but
                // it is shown either way.
                if (l() != null) {
                    loadingText.setText(J().getString(R.string.lbl_peformance_act_feed_no_item));
                }
                loadingText.setVisibility(View.VISIBLE);

                s err = (s) object;
                String response;
                i_2 payload = err.b;
                if (payload != null && payload.b != null) {
                    response = new String(payload.b);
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
        layoutManager = new LinearLayoutManager(l());
        layoutManager.E1(false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedAdapter(l(), feedItems, appController);
        recyclerView.setAdapter(adapter);
        // When the preference is "true" (any case), the token is refreshed first and loadFeed runs
        // only in the callback. A refresh failure shows a toast and loads nothing.
        if(AppController.getPreference(J().getString(R.string.tag_is_identity_server_enable_company),
                l().getApplicationContext()).equalsIgnoreCase("true")) {
            AppController.identityManager.getCurrent().s(AppController.authService, new d_2.b_2() {
                @Override
                public void a(String accessToken, String idToken, e_2 ex) {
                    if (ex != null) {
                        new CustomToast(l(), J().getString(R.string.token_refresh_failed), "e");
                        return;
                    }
                    // The stored token is rewritten only when it differs from the refreshed one.
                    if (!AppController.getPreference(J().getString(R.string.tag_mi_token), l()).
                            equals(accessToken)) {
                        AppController.saveEncryptedPreference(J().getString(R.string.tag_mi_token),
                                accessToken, l().getApplicationContext());
                    }
                    loadFeed();
                }
            });
        } else{
            loadFeed();
        }
        // This is the same adapter that onSuccess reuses, so the click listener set here stays in
        // effect after the feed loads.
        adapter.setOnFeedItemClickListener(new FeedAdapter.OnFeedItemClickListener() {
            @Override
            public void onFeedItemClick(FeedItem feedItem, View view) {
                Intent i = new Intent(l(), DetailGoalFeedActivity.class);
                i.putExtra("feedItem", feedItem);
                // Starts the detail screen with request code 111. e0 tests resultCode against 111,
                // so a reload happens only when that screen returns 111 as its result.
                startActivityForResult(i, 111);
            }
        });
    }

    @Override
    public void e0(int requestCode, int resultCode, Intent data)
    {
        super.e0(requestCode, resultCode, data);
        if(resultCode == 111) {

            if(AppController.getPreference(J().getString(R.string.tag_is_identity_server_enable_company),
                    l().getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager.getCurrent().s(AppController.authService, new d_2.b_2() {
                    @Override
                    public void a(String accessToken, String idToken, e_2 ex) {
                        if (ex != null) {
                            new CustomToast(l(), J().getString(R.string.token_refresh_failed), "e");
                            return;
                        }
                        if (!AppController.getPreference(J().getString(R.string.tag_mi_token), l()).
                                equals(accessToken)) {
                            AppController.saveEncryptedPreference(J().getString(R.string.tag_mi_token),
                                    accessToken, l().getApplicationContext());
                        }
                        // Clears the list and calls h() before reloading, so the old rows are not
                        // kept next to the new ones.
                        feedItems.clear();
                        adapter.h();
                        loadFeed();
                    }
                });
            } else {
                feedItems.clear();
                adapter.h();
                loadFeed();
            }
        }
    }

    @Override
    public View n0(LayoutInflater layoutInflater,
                                ViewGroup viewGroup,
                                Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_activity_feeds, viewGroup, false);
        // Requires l() to be attached with an intent carrying the "Goal" extra.
        Intent intent = l().getIntent();
        goal = (GoalDetail) intent.getSerializableExtra("Goal");
        String type = intent.getStringExtra("type");
        int appraisalId = intent.getIntExtra("appraisalId", 0);


        // appController is set only when the identity-server preference is "true". Otherwise
        // FeedAdapter receives null.
        if (!AppController.getPreference(J().getString(R.string.tag_is_identity_server_enable_company),
                l().getApplicationContext()).equalsIgnoreCase("true")) {

        } else {
            appController = (AppController) l().getApplication();
        }

        // Must run after goal and appController are set, because setupViews builds the adapter and
        // may start loadFeed immediately.
        setupViews(rootView);
        return rootView;
    }
}
