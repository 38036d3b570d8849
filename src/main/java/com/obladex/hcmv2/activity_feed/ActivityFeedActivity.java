/*
 * Shows a paged feed of social activities in a list. setupViews creates the adapter over the
 * shared feedItems list and a scroll listener that, whenever the last row is visible and hasMore
 * is set, clears hasMore and calls loadFeed, after a token refresh when the identity server
 * preference is "true". loadFeed fetches one page at skipCount, appends parsed FeedItems, advances
 * skipCount and sets hasMore again; an empty page leaves hasMore false and shows a no-activity
 * text. Tapping an item opens DetailFeedActivity, and a result code of 111 resets paging and
 * reloads from the start.
 */
package com.obladex.hcmv2.activity_feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedActivity extends CheckAppIdentityEnableActivity {

    /**
     * Entries of the most recent page; only the success callback of loadFeed reads it.
     */
    JSONArray feedActivities;
    /**
     * Also works as a guard: the scroll listener clears it before a load and a successful reply
     * sets it again, so scroll callbacks during a request start no second one. Starting true lets
     * the first onScroll on the empty list, where 0 + 0 equals a total of 0, start the first load.
     */
    boolean hasMore = true;
    TextView loadingText;
    ListView feedList;
    /**
     * Offset and page size for the query; skipCount grows by 5 per non-empty page, and both are
     * reset to 0 and 5 after a 111 result.
     */
    int skipCount = 0, takeCount = 5;
    private List<FeedItem> feedItems;
    private FeedAdapter feedAdapter;
    /**
     * Null unless the identity server preference is "true"; passed to FeedAdapter either way.
     */
    private AppController appController;

    /**
     * Fetches the page at skipCount of size takeCount for the stored employee, who is both viewer
     * and viewed, with userActivitiesOnly false, and appends it to feedItems.
     */
    private void loadFeed() {
        ApiRequests.getJsonWithRetry(this,
                AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_activity_feed) + "?employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this) + "&viewEmployeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), this) + "&userActivitiesOnly=false&skipCount=" + skipCount + "&takeCount=" + takeCount,
                null,
                new ResultListener() {
                    @Override
                    public void onSuccess(final Object response) {
                        loadingText.setVisibility(View.GONE);
                        try {
                            // Set again before parsing so a later scroll to the end can load the
                            // next page; cleared below when the page is empty.
                            hasMore = true;
                            feedActivities = ((JSONObject) response).getJSONArray("FeedActivities");
                            if (feedActivities.length() == 0) {
                                hasMore = false;
                                // no further pages to load
                                loadingText.setText(getResources().getString(R.string.no_activity_to_display));
                                loadingText.setVisibility(View.VISIBLE);
                            }
                            // skipCount grows by a fixed 5, not by the number of entries received:
                            // after two non-empty pages it is 10.
                            if (feedActivities.length() > 0)
                                skipCount += 5;
                            // The loop runs inside one try, so a JSONException on one entry stops
                            // the rest of the page; entries before it stay in feedItems but the
                            // adapter is not notified, and hasMore stays true.
                            for (int i = 0; i < feedActivities.length(); i++) {
                                JSONObject feedActivity = feedActivities.getJSONObject(i);
                                JSONObject socialActivity = feedActivity.getJSONObject("SocialActivity");
                                JSONObject activityStory = feedActivity.getJSONObject("ActivityStory");
                                int commentsCount = feedActivity.getInt("CommentsCount");
                                JSONArray socialComments = feedActivity.getJSONArray("SocialComments");
                                int likesCount = feedActivity.getInt("LikesCount");
                                JSONArray SocialLikes = feedActivity.getJSONArray("SocialLikes");
                                // liked is true when an entry of the likes array carries the
                                // user's employee code.
                                boolean liked = DetailFeedActivity.isLikedBy(SocialLikes, AppController.getPreference(getResources().getString(R.string.tag_employee_code), ActivityFeedActivity.this));
                                // The empty string fills the placeholder slot, and the comments
                                // and likes arrays are passed as JSON text.
                                FeedItem record = new FeedItem(
                                        socialActivity.getInt("ActivityId"),
                                        socialActivity.getString("FromDisplayName"),
                                        socialActivity.getString("UserImagePath"),
                                        activityStory.getString("StoryHtml"),
                                        socialActivity.getString("FromImagePath"),
                                        socialActivity.getString("ActivityDate"),
                                        "",
                                        socialActivity.getString("ActivityType"),
                                        socialActivity.getString("Visibility"),
                                        commentsCount,
                                        likesCount,
                                        socialComments.toString(),
                                        SocialLikes.toString(),
                                        liked);
                                feedItems.add(record);
                            }
                            // setupViews creates the adapter before any load can start, so this
                            // normally just notifies it; the else branch builds one if it is
                            // missing.
                            if (feedAdapter != null)
                                feedAdapter.notifyDataSetChanged();
                            else {
                                feedAdapter = new FeedAdapter(ActivityFeedActivity.this, feedItems, appController);
                                feedList.setAdapter(feedAdapter);
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        loadingText.setVisibility(View.GONE);
                        String json = null;
                        VolleyError volleyError = (VolleyError) error;
                        NetworkResponse networkResponse = volleyError.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            // new String(byte[]) decodes the body with the platform default
                            // charset.
                            json = new String(networkResponse.data);
                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                boolean Success = jsonObj.getBoolean("Success");
                                if (!Success) {
                                    hasMore = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, 10000);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_feed);
        // setupViews looks views up by id, so it must run after setContentView.
        setupViews();
    }

    /**
     * The toolbar's home/up item closes the screen; any other item falls through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Builds the toolbar, finds the views, creates the adapter and its click handler, and installs
     * the scroll listener that drives paging.
     */
    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        // appController is null unless the identity server is enabled, and it is passed to
        // FeedAdapter as is.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true"))
            appController = (AppController) getApplication();
        loadingText = findViewById(R.id.txtAfeLoading);
        feedList = (ListView) findViewById(R.id.listViewFeed);
        feedItems = new ArrayList<>();
        // The adapter is created over the empty list and kept for the screen's life; loads and
        // resets add to or clear feedItems and then notify it.
        feedAdapter = new FeedAdapter(this, feedItems, appController);
        feedList.setAdapter(feedAdapter);
        feedAdapter.setItemClickListener(new FeedAdapter.FeedItemClickListener() {
            @Override
            public void onItemClick(FeedItem item, View v) {
                // The FeedItem travels as a Serializable extra; the screen is started for a
                // result, which onActivityResult handles by its result code.
                Intent intent = new Intent(getApplicationContext(), DetailFeedActivity.class);
                intent.putExtra("feedItem", item);
                startActivityForResult(intent, 111);
            }
        });

        feedList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Load the next page once the end of the list is visible
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // The end is visible when first visible plus visible count equals the total, for
                // example 3 + 2 with 5 rows.
                if ((lastInScreen == totalItemCount) && (hasMore)) {
                    // Cleared before the request so repeated onScroll calls while it runs start no
                    // other; if the token refresh fails it stays false and paging stops.
                    hasMore = false;
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true"))
                        AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException e) {
                                if (e != null) {
                                    new CustomToast(ActivityFeedActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    return;
                                }

                                String storedToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), ActivityFeedActivity.this);
                                if (!storedToken.equals(accessToken))
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                loadFeed();
                            }
                        });
                    else
                        loadFeed();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (result == 111) {
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true"))
                AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException e) {
                        // On refresh failure a toast is shown and the current list is kept
                        // unchanged.
                        if (e != null) {
                            new CustomToast(ActivityFeedActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                            return;
                        }

                        String storedToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), ActivityFeedActivity.this);
                        if (!storedToken.equals(accessToken))
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        // Paging restarts at offset 0, and the list is emptied and redrawn before
                        // the first page is fetched again.
                        skipCount = 0;
                        takeCount = 5;
                        feedItems.clear();
                        feedAdapter.notifyDataSetChanged();
                        loadFeed();
                    }
                });
            else {
                // Same reset as in the token branch, without a refresh.
                skipCount = 0;
                takeCount = 5;
                feedItems.clear();
                feedAdapter.notifyDataSetChanged();
                loadFeed();
            }
        }
    }
}
