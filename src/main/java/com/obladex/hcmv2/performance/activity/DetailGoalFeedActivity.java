/*
 * Shows one feed item in full: author, relative time, visibility icon, story text, link, like and
 * comment counts, and the comment list. The user can like the item, like single comments and post
 * new comments. The item arrives as a serialized extra and is held in feedItem, which each network
 * success handler updates so that later redraws match the screen. Clicks go to small listener
 * classes. When the identity server is enabled, these first refresh tokens and then call back into
 * postComment, toggleFeedLike or likeComment. Each successful change sets result code 111 for the
 * launching screen.
 */
package com.obladex.hcmv2.performance.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.activity_feed.DetailFeedActivity;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.activity_feed.FeedItem;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailGoalFeedActivity extends CheckAppIdentityEnableActivity {
    /**
     * The item being shown. It is set in onCreate before setupViews runs, and the like and comment
     * success handlers change its counts, liked state and comment JSON.
     */
    FeedItem feedItem;
    /**
     * Parent of the inflated comment rows; reloadComments clears it and fills it again.
     */
    LinearLayout commentsContainer;
    /**
     * Assigned only when the identity server preference is "true", and the listeners use it only
     * under that same condition.
     */
    AppController appController;

    public DetailGoalFeedActivity() {
    }

    /**
     * Sets up the toolbar, fills every view from feedItem and attaches the click listeners. It
     * dereferences feedItem right away, so feedItem must already be non-null.
     */
    private void setupViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // The listeners call appController.identityManager under this same check, so it has to be
        // assigned here before any click can arrive.
        if (AppController.getPreference(getResources().getString(com.obladex.hcmv2.R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true"))
        {
            appController = (AppController) getApplication();
        }

        TextView name, timestamp, statusMsg, txtUrl,txtFeaComments,txtFeaLikes,txtFeaLikeCount,txtFeaCommentCount;
        CircleImageView profilePic;
        LinearLayout layoutFeaLike, layoutFeaComment;
        ImageView imgLike;

        name = (TextView) findViewById(R.id.name);
        timestamp = (TextView) findViewById(R.id.timestamp);
        statusMsg = (TextView) findViewById(R.id.txtStatusMsg);
        txtUrl = (TextView) findViewById(R.id.txtUrl);
        profilePic = (CircleImageView) findViewById(R.id.imgR_topEmp);
        layoutFeaLike=(LinearLayout)findViewById(R.id.layoutFeaLike);
        imgLike=(ImageView) findViewById(R.id.imgLike);
        layoutFeaComment=(LinearLayout)findViewById(R.id.layoutFeaComment);
        txtFeaCommentCount=(TextView) findViewById(R.id.txtFeaCommentCount);
        txtFeaLikeCount=(TextView) findViewById(R.id.txtFeaLikeCount);
        txtFeaComments=(TextView) findViewById(R.id.txtFeaComments);
        txtFeaLikes=(TextView) findViewById(R.id.txtFeaLikes);
        commentsContainer = (LinearLayout) findViewById(R.id.layoutFeedComments);

        // The listener gets the icon, the count view and the label view, so a toggle result can
        // update all three.
        layoutFeaLike.setOnClickListener(new LikeFeedClickListener(this, imgLike, txtFeaLikeCount,txtFeaLikes));

        layoutFeaComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The arguments go in as (count view, label view). showCommentDialog's parameter
                // names read the other way round, but it forwards them in this order. As a result,
                // postComment writes the number into txtFeaCommentCount and the singular or plural
                // word into txtFeaComments.
                showCommentDialog(feedItem,txtFeaCommentCount,txtFeaComments);
            }
        });

        name.setText(feedItem.getFromDisplayName());
        // Produces text such as "5 minutes ago" from the parsed activity date measured against
        // now, with seconds as the smallest unit.
        timestamp.setText(DateUtils.getRelativeTimeSpanString(DateUtils2.parseToMillis(feedItem.getActivityDate()),
                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
        // A visibility of exactly "pub" puts the public icon at the right end of the timestamp.
        // Any other value, including a different case, shows the private icon.
        timestamp.setCompoundDrawablesWithIntrinsicBounds(0, 0, feedItem.getVisibility().equals("pub") ? R.drawable.ic_public : R.drawable.ic_private, 0);


        // Story HTML is shown with tappable links. An empty or null story hides the view
        // completely.
        if (!TextUtils.isEmpty(feedItem.getStoryHtml())) {
            statusMsg.setText(Html.fromHtml(feedItem.getStoryHtml()));
            statusMsg.setMovementMethod(LinkMovementMethod.getInstance());
            statusMsg.setVisibility(View.VISIBLE);
            // Anniversary and birthday stories get a themed background with bold, centered 20sp
            // text. The last branch resets every property these two branches change (background,
            // size, weight, gravity and color) for all other types.
            if (feedItem.getActivityType().equals("work_anniversary")) {
                statusMsg.setBackgroundResource(R.drawable.bg_work_annive);
                statusMsg.setTextSize(20);
                statusMsg.setTypeface(null, Typeface.BOLD);
                statusMsg.setGravity(Gravity.CENTER);
                statusMsg.setTextColor(getResources().getColor(R.color.clr_fea_status_tit));
            } else if (feedItem.getActivityType().equals("birthday"))
            {
                statusMsg.setBackgroundResource(R.drawable.bg_bday);
                statusMsg.setTextSize(20);
                statusMsg.setTypeface(null, Typeface.BOLD);
                statusMsg.setGravity(Gravity.CENTER);
                statusMsg.setTextColor(getResources().getColor(R.color.clr_fea_status_tit));
            }
            else
            {
                statusMsg.setBackgroundColor(0x00000000);
                statusMsg.setTextSize(15);
                statusMsg.setTypeface(null, Typeface.NORMAL);
                statusMsg.setGravity(Gravity.LEFT);
                statusMsg.setTextColor(getResources().getColor(R.color.clr_fea_status));
            }
        } else {
            statusMsg.setVisibility(View.GONE);
        }


        // A non-null placeholder is wrapped in an anchor whose text is the URL itself, so
        // LinkMovementMethod makes it tappable. A null placeholder hides the view.
        if (feedItem.getPlaceholder()!= null) {
           txtUrl.setText(Html.fromHtml("<a href=\"" + feedItem.getPlaceholder() + "\">" + feedItem.getPlaceholder() + "</a> "));
            txtUrl.setMovementMethod(LinkMovementMethod.getInstance());
            txtUrl.setVisibility(View.VISIBLE);
        } else {
            txtUrl.setVisibility(View.GONE);
        }

        String.format("%02d", feedItem.getCommentsCount());
        String.format("%02d", feedItem.getLikesCount());

        // Counts pass through formatCount, so 1500 comments show as "1.5k" and 42 shows as "42".
        txtFeaCommentCount.setText(""+formatCount(feedItem.getCommentsCount()));
        txtFeaLikeCount.setText(""+formatCount(feedItem.getLikesCount()));

        // The singular label is used only for exactly 1; both 0 and anything above 1 get the
        // plural string.
        txtFeaLikes.setText( feedItem.getLikesCount() == 0 ? getResources().getString(R.string.lbl_fea_btn_likes):feedItem.getLikesCount() == 1 ? getResources().getString(R.string.lbl_fea_btn_like):getResources().getString(R.string.lbl_fea_btn_likes));
        txtFeaComments.setText(feedItem.getCommentsCount() == 0 ? getResources().getString(R.string.lbl_fea_btn_comments):feedItem.getCommentsCount() == 1 ? getResources().getString(R.string.lbl_fea_btn_comment):getResources().getString(R.string.lbl_fea_btn_comments));

        // The starting icon mirrors feedItem.isLiked, which toggleFeedLike later flips.
        if (feedItem.isLiked())
        {
            imgLike.setImageResource(R.drawable.ic_like_active);
        }
        else
        {
            imgLike.setImageResource(R.drawable.ic_like);
        }

        // Loading profile image
        RequestCreator profileRequest = Picasso.get().load(AppController.getImageBaseUrl(getApplicationContext()) + feedItem.getFromImagePath()+"/"+ AppController.getPreference(getResources().getString(R.string.tag_db_schema_code),this));
        // The URL is the image base URL, then the author's image path, then the stored schema code
        // as a last path segment. The default person drawable shows while loading and if loading
        // fails.
        profileRequest.placeholder(R.drawable.ic_default_person);
        profileRequest.error(R.drawable.ic_default_person);
        profileRequest.into(profilePic);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        JSONArray arr = null;
        try
        {
            // Comments are kept on the item as a JSON array string. A parse or key error partway
            // through ends the loop and leaves the rows already added.
            arr = new JSONArray(feedItem.getComments());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                // The row is inflated with attachToRoot false so it takes layout params from the
                // container, and it is added explicitly at the end of the loop.
                View v = inflater.inflate(R.layout.row_goal_feed_comment, commentsContainer, false);

                TextView comName = (TextView) v.findViewById(R.id.name);
                TextView comMsg = (TextView) v.findViewById(R.id.txtStatusMsg);
                ImageView imgComUsr = (ImageView) v.findViewById(R.id.imgCommentUser);
                ImageView imgCmntLike = (ImageView) v.findViewById(R.id.imgLike);
                LinearLayout layoutComLike = (LinearLayout) v.findViewById(R.id.layoutComLike);
                layoutComLike.setTag(i);

                comName.setText(json.getString("FromDisplayName"));
                comMsg.setText(json.getString("Message"));

                // The comment shows as liked when an entry of its CommentLikes array carries the
                // user's employee code.
                if (DetailFeedActivity.isLikedBy(json.getJSONArray("CommentLikes"), AppController.getPreference(getResources().getString(R.string.tag_employee_code),this)))
                {
                    imgCmntLike.setImageResource(R.drawable.ic_like_active);
                }
                else
                {
                    imgCmntLike.setImageResource(R.drawable.ic_like);
                }

                // Each row loads the commenter's picture using the same URL pattern and fallbacks
                // as the author picture.
                RequestCreator commentUserRequest = Picasso.get().load(AppController.getImageBaseUrl(getApplicationContext()) + json.getString("FromImagePath")+"/"+ AppController.getPreference(getResources().getString(R.string.tag_db_schema_code),this));
                commentUserRequest.placeholder(R.drawable.ic_default_person);
                commentUserRequest.error(R.drawable.ic_default_person);
                commentUserRequest.into(imgComUsr);

                // Rows built here get CommentLikeClickListener, while rows rebuilt by
                // reloadComments get RefreshedCommentLikeClickListener; both call likeComment the
                // same way.
                layoutComLike.setOnClickListener(new CommentLikeClickListener(this, json, imgCmntLike));

                commentsContainer.addView(v);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens a full-screen dialog with no title over a shadow background, holding a comment box.
     * Cancel only dismisses it. Send hands off to SendCommentClickListener, which checks the input
     * and makes the post.
     */
    private void showCommentDialog(FeedItem feedItem,TextView txtFeaComments,TextView txtFeaLikes)
    {
        final Dialog dia = new Dialog(DetailGoalFeedActivity.this, android.R.style.Theme_NoTitleBar);
        dia.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        dia.setContentView(R.layout.dialog_feed_comment);
        dia.setCancelable(true);
        final EditText edtxtComment;
        Button btnCancel, btnSend;
        edtxtComment = (EditText) dia.findViewById(R.id.edtxtFeedComment);
        btnCancel = (Button) dia.findViewById(R.id.btnFeedCancel);
        btnSend = (Button) dia.findViewById(R.id.btnFeedComment);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dia != null) {
                    dia.dismiss();
                }
            }
        });

        btnSend.setOnClickListener(new SendCommentClickListener(this, edtxtComment, btnSend,feedItem,dia,txtFeaComments,txtFeaLikes));
        dia.show();
    }

    /**
     * Posts a new comment on activity actId with the given visibility and message, signed with the
     * stored employee code. If the reply succeeds, it closes the dialog, adds one to the comment
     * count, appends the returned comment to the item's comment JSON and rebuilds the list. If the
     * reply's Success is false, the dialog stays open and nothing changes.
     */
    final void postComment(final int actId,final String vis, final String msg, final Dialog dia, final TextView txtFeaComments, final TextView txtFeaLikes)
    {
        String url = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_save_feed_comment);

        JSONObject param = new JSONObject();
        try
        {
            param.put("ActivityId", actId);
            param.put("employeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code),this));
            param.put("Visibility", vis);
            param.put("Message", msg);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        ApiRequests.postJson(this, url, param, new ResultListener() {
            @Override
            public void onSuccess(Object data) {
                try
                {
                    // The success body must contain both an actionStatus object and a
                    // socialComment object. If either is missing, a printed JSONException results
                    // and nothing is updated.
                    JSONObject mainObj = (JSONObject)data;
                    JSONObject actSts = mainObj.getJSONObject("actionStatus");
                    JSONObject scomment = mainObj.getJSONObject("socialComment");

                    if(actSts.getBoolean("Success")) {
                        setResult(111, null);
                        if (dia != null) {
                            dia.dismiss();
                        }

                        // Example: 4 comments become 5, shown as "5" with the plural label.
                        // feedItem is updated so later redraws read the new count.
                        int count = feedItem.getCommentsCount() + 1;
                        feedItem.setCommentsCount(count);
                        String.format("%02d", count);
                        txtFeaComments.setText("" + formatCount(count));
                        txtFeaLikes.setText(count == 0 ? getResources().getString(R.string.lbl_fea_btn_comments):count == 1 ? getResources().getString(R.string.lbl_fea_btn_comment):getResources().getString(R.string.lbl_fea_btn_comments));

                        // The server's socialComment is appended as the last entry, and
                        // reloadComments then redraws every row from this updated string.
                        JSONArray arr = new JSONArray(feedItem.getComments());
                        arr.put(scomment);
                        feedItem.setComments(arr.toString());
                        reloadComments();
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // Any transport or HTTP error dismisses the dialog first. A message appears only when
            // the error body is JSON whose actionStatus.Success is false.
            @Override
            public void onError(Object data) {
                if (dia != null) {
                    dia.dismiss();
                }

                JSONObject jobj = null;
                // data is cast to VolleyError. When no network response came back, nothing happens
                // beyond the dismissal.
                VolleyError err = (VolleyError) data;
                NetworkResponse payload = err.networkResponse;
                if (payload != null)
                {
                    if (payload.data != null)
                    {
                        // The body bytes are decoded with the platform default charset before
                        // being parsed as JSON.
                        String response = new String(payload.data);
                        try
                        {
                            jobj = new JSONObject(response);
                            JSONObject actSts = jobj.getJSONObject("actionStatus");
                            if (!actSts.getBoolean("Success"))
                            {
                                new CustomToast(DetailGoalFeedActivity.this, actSts.getString("Message"), "e");
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends a like request for the item. On any successful reply it flips the local liked state
     * rather than reading the server's answer. Unliking lowers the count but never below zero, and
     * liking adds one. Example: liked with 3 likes becomes unliked with 2, shown as "2" with the
     * plural label.
     */
    final void toggleFeedLike(final int actId,final ImageView likeImg, final TextView txtLikeCount, final TextView txtFeaLikes)
    {
        String url = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_save_feed_like);

        JSONObject param = new JSONObject();
        try
        {
            param.put("ActivityId", actId);
            param.put("employeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code),this));

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        ApiRequests.postJson(this, url, param, new ResultListener() {
            @Override
            public void onSuccess(Object data) {
                // This success path does not look at the response body at all.
                setResult(111, null);
                int count = feedItem.getLikesCount();
                if(feedItem.isLiked())
                {
                    likeImg.setImageResource(R.drawable.ic_like);
                    feedItem.setLiked(false);
                    // Keeps a count that is already 0 from going to -1 when unliking.
                    if(count > 0)
                    {
                        count -= 1;
                    }
                }
                else
                {
                    likeImg.setImageResource(R.drawable.ic_like_active);
                    feedItem.setLiked(true);
                    count += 1;
                }
                String.format("%02d", count);
                txtLikeCount.setText(""+formatCount(count));
                txtFeaLikes.setText(count == 0 ? getResources().getString(R.string.lbl_fea_btn_likes):count == 1 ? getResources().getString(R.string.lbl_fea_btn_like):getResources().getString(R.string.lbl_fea_btn_likes));
                // The count is stored back on feedItem so the next tap and any redraw start from
                // the number now shown.
                feedItem.setLikesCount(count);
            }

            // Unlike postComment, the error body's Success and Message are read at the top level,
            // not inside actionStatus.
            @Override
            public void onError(Object data) {
                JSONObject jobj = null;
                VolleyError err = (VolleyError) data;
                NetworkResponse payload = err.networkResponse;
                if (payload != null)
                {
                    if (payload.data != null)
                    {
                        String response = new String(payload.data);
                        try
                        {
                            jobj = new JSONObject(response);
                            if (!jobj.getBoolean("Success"))
                            {
                                new CustomToast(DetailGoalFeedActivity.this, jobj.getString("Message"), "e");
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts a like for comment comId on activity actId and sets the icon from the server's Result:
     * 1 shows the active icon, 0 the inactive one, and any other value leaves it as it is. A reply
     * whose Success is false changes nothing, and no comment like counts are kept.
     */
    final void likeComment(final int actId, final int comId,final ImageView imgLike)
    {
        String url = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_save_comment_like);

        JSONObject param = new JSONObject();
        try
        {
            param.put("ActivityId", actId);
            param.put("CommentId", comId);
            param.put("employeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code),this));

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        ApiRequests.postJson(this, url, param, new ResultListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jobj = (JSONObject)data;
                try
                {
                    // Success is checked before Result, so Result is read only from successful
                    // replies.
                    if(jobj.getBoolean("Success"))
                    {
                        setResult(111, null);

                        if (jobj.getInt("Result") ==1)
                        {
                            imgLike.setImageResource(R.drawable.ic_like_active);
                        }
                        else if (jobj.getInt("Result") ==0)
                        {
                            imgLike.setImageResource(R.drawable.ic_like);
                        }

                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // Errors are handled as in toggleFeedLike: a top-level Success of false shows the
            // top-level Message as an error toast.
            @Override
            public void onError(Object data) {
                JSONObject jobj = null;
                VolleyError err = (VolleyError) data;
                NetworkResponse payload = err.networkResponse;
                if (payload != null)
                {
                    if (payload.data != null)
                    {
                        String response = new String(payload.data);
                        try
                        {
                            jobj = new JSONObject(response);
                            if (!jobj.getBoolean("Success"))
                            {
                                new CustomToast(DetailGoalFeedActivity.this, jobj.getString("Message"), "e");
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shortens a count to one decimal with a metric suffix. Below 1000 it returns the plain
     * number. Otherwise exp is the whole number of powers of 1000. For example, 1500 gives exp 1,
     * so 1500/1000 is shown as "1.5k", and 2500000 gives exp 2 and "2.5M". The suffix character is
     * taken at index exp-1 of "kMGTPE".
     */
    public static String formatCount(long count) {
        if(count < 1000) return "" + count;
        // This is the base-1000 logarithm computed from natural logs, with the int cast dropping
        // the fraction.
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.1f%c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp-1));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_goal_feed);

        // feedItem must be set before setupViews, which reads it at once. The launching screen
        // puts the serialized item under the "feedItem" extra.
        feedItem = (FeedItem) getIntent().getSerializableExtra("feedItem");
        setupViews();
    }
    /**
     * The toolbar's up arrow, android.R.id.home, closes this screen; all other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){switch (item.getItemId()){case android.R.id.home:
        finish(); return true;
        default: return super.onOptionsItemSelected(item);}}
    // Rebuilds the comment rows from the feed item's current comments.
    public void reloadComments(){try{
        // Existing rows are removed first so the list is redrawn rather than added to. The rows
        // are then built the same way as in setupViews, so an array of 5 comments gives exactly 5
        // rows.
        commentsContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        JSONArray arr = null; arr = new JSONArray(feedItem.getComments());
        for(int i=0;i<arr.length();i++){
            JSONObject json=arr.getJSONObject(i);
            View v = inflater.inflate(R.layout.row_goal_feed_comment,commentsContainer,false);
            TextView comName=(TextView)v.findViewById(R.id.name);TextView comMsg=(TextView)v.findViewById(R.id.txtStatusMsg);
            ImageView imgComUsr=(ImageView)v.findViewById(R.id.imgCommentUser);ImageView imgCmntLike=(ImageView)v.findViewById(R.id.imgLike);
            LinearLayout layoutComLike=(LinearLayout)v.findViewById(R.id.layoutComLike);layoutComLike.setTag(i);
            comName.setText(json.getString("FromDisplayName"));comMsg.setText(json.getString("Message"));
            if(DetailFeedActivity.isLikedBy(json.getJSONArray("CommentLikes"), AppController.getPreference(getResources().getString(R.string.tag_employee_code),this))){
                imgCmntLike.setImageResource(R.drawable.ic_like_active);
            }
            else{
                imgCmntLike.setImageResource(R.drawable.ic_like);
            }
            RequestCreator commentUserRequest = Picasso.get().load(AppController.getImageBaseUrl(getApplicationContext())+json.getString("FromImagePath")+"/"+ AppController.getPreference(getResources().getString(R.string.tag_db_schema_code),this));
            commentUserRequest.placeholder(R.drawable.ic_default_person);commentUserRequest.error(R.drawable.ic_default_person);commentUserRequest.into(imgComUsr);
            // Each rebuilt row's listener is bound to the JSON object from this newly parsed
            // array.
            layoutComLike.setOnClickListener(new RefreshedCommentLikeClickListener(this,json,imgCmntLike));
            commentsContainer.addView(v);
        }
    }catch(JSONException e){
        e.printStackTrace();}
    }

}
