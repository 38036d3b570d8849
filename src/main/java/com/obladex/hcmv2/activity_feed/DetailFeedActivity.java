/*
 * Shows one feed post from the FeedItem passed in the launching intent: author, time, visibility,
 * text, link, like and comment counts, and the list of comments. initViews fills the screen once,
 * while postComment, likeFeed, likeComment and deleteComment send requests through ApiRequests
 * and, on success, change feedItem and the shown views in place. The comments live in feedItem as
 * a JSON string: posting appends to it, deleting removes from it, and refreshComments rebuilds
 * every row from it. Click listeners in this package call back into these methods, first fetching
 * fresh AppAuth tokens when the identity-server preference is "true". Each successful change sets
 * result code 111 for the launching screen.
 */
package com.obladex.hcmv2.activity_feed;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CheckAppIdentityEnableActivity. The fields below are package-visible so that the click
 * and token listeners can read them directly.
 */
public class DetailFeedActivity extends CheckAppIdentityEnableActivity {

    /**
     * Set from the intent in onCreate before initViews runs. The methods here read and write its
     * counts, liked flag and comments JSON, so it is the local record of the post.
     */
    FeedItem feedItem;
    /**
     * The header's comment count and label; the delete listeners pass these to
     * confirmDeleteComment so that a deletion updates the header.
     */
    TextView commentCountView;
    TextView commentsLabelView;
    /**
     * Assigned in initViews only when the identity-server preference is "true". The listeners
     * dereference it only under the same check, so it stays null otherwise.
     */
    AppController appController;

    /**
     * Holds one inflated row per comment; initViews fills it, and refreshComments clears and
     * refills it.
     */
    LinearLayout commentsContainer;
    /**
     * Set while a delete request runs; both delete callbacks dismiss it and reset it to null.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Requires feedItem to be non-null. Sets up the toolbar, binds the header views and click
     * listeners, fills them from feedItem, loads the author picture and inflates one row per
     * comment.
     */
    private void initViews() {

        // The action bar gets a back arrow and no title; the tap on that arrow is handled in
        // onOptionsItemSelected.
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        if(AppController.getPreference(this.getResources().getString(R.string.tag_is_identity_server_enable_company),
                this.getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getApplication();
        }

        TextView txtName = (TextView) this.findViewById(R.id.name);
        TextView txtTimeStamp = (TextView) this.findViewById(R.id.timestamp);
        TextView txtStatusMsg = (TextView) this.findViewById(R.id.txtStatusMsg);
        TextView txtAttachment = (TextView) this.findViewById(R.id.txtUrl);

        CircleImageView imgR_topEmp = (CircleImageView) this.findViewById(R.id.imgR_topEmp);

        LinearLayout layoutFeaLike = (LinearLayout) this.findViewById(R.id.layoutFeaLike);
        final ImageView imgLike = (ImageView) this.findViewById(R.id.imgLike);
        LinearLayout layoutFeaComment = (LinearLayout) this.findViewById(R.id.layoutFeaComment);

        commentCountView = (TextView) this.findViewById(R.id.txtFeaCommentCount);
        TextView txtLikeCount = (TextView)this.findViewById(R.id.txtFeaLikeCount);

        commentsLabelView = (TextView)this.findViewById(R.id.txtFeaComments);
        final TextView txtLikesLabel = (TextView)this.findViewById(R.id.txtFeaLikes);

        commentsContainer = (LinearLayout)this.findViewById(R.id.layoutFeedComments);

        // The like listener receives the header's icon, count and label so that likeFeed can
        // update all three after the request.
        layoutFeaLike.setOnClickListener(new LikeClickListener(
                DetailFeedActivity.this,
                imgLike,
                txtLikeCount,
                txtLikesLabel));

        // Tapping the comment area opens the input dialog, passing the header views that
        // postComment updates on success.
        layoutFeaComment.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCommentDialog(
                                feedItem,
                                commentCountView,
                                commentsLabelView);
                    }
                });
        txtName.setText(feedItem.getFromDisplayName());
        // The activity date is parsed to epoch millis and shown relative to now. For example, a
        // post made two hours earlier reads as "2 hours ago".
        txtTimeStamp.setText(DateUtils
                .getRelativeTimeSpanString(DateUtils2
                                .parseToMillis(feedItem.getActivityDate()),
                        System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
        // Visibility "pub" puts the public icon at the end of the timestamp; any other value,
        // including a different case, gets the private icon.
        txtTimeStamp.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                (feedItem.getVisibility().equals("pub")) ?
                        R.drawable.ic_public : R.drawable.ic_private,
                0);

        // An empty or null story hides the text view; otherwise the story is rendered as HTML with
        // clickable links.
        if (!TextUtils.isEmpty(feedItem.getStoryHtml())) {
            txtStatusMsg.setText(Html.fromHtml(feedItem.getStoryHtml()));
            txtStatusMsg.setMovementMethod(LinkMovementMethod.getInstance());
            txtStatusMsg.setVisibility(View.VISIBLE);

            // Anniversary and birthday posts get a themed background with large, bold, centred
            // text; every other type is reset to plain, left-aligned 15sp text.
            if (feedItem.getActivityType().equals("work_anniversary")) {
                txtStatusMsg.setBackgroundResource(R.drawable.bg_work_annive);
                txtStatusMsg.setTextSize(20);
                txtStatusMsg.setTypeface(null, Typeface.BOLD);
                txtStatusMsg.setGravity(Gravity.CENTER);
                txtStatusMsg.setTextColor(getResources().getColor(R.color.clr_fea_status_tit));
            } else if (feedItem.getActivityType().equals("birthday")) {
                txtStatusMsg.setBackgroundResource(R.drawable.bg_bday);
                txtStatusMsg.setTextSize(20);
                txtStatusMsg.setTypeface(null, Typeface.BOLD);
                txtStatusMsg.setGravity(Gravity.CENTER);
                txtStatusMsg.setTextColor(getResources().getColor(R.color.clr_fea_status_tit));
            } else {
                txtStatusMsg.setBackgroundColor(0);
                txtStatusMsg.setTextSize(15);
                txtStatusMsg.setTypeface(null, Typeface.NORMAL);
                txtStatusMsg.setGravity(Gravity.LEFT);
                txtStatusMsg.setTextColor(getResources().getColor(R.color.clr_fea_status));
            }
        } else {
            txtStatusMsg.setVisibility(View.GONE);
        }

        // A non-null placeholder is shown as a link whose visible text is the same URL; null hides
        // the view.
        if (feedItem.getPlaceholder() != null) {
            txtAttachment.setText(Html.fromHtml("<a href=\"" + feedItem.getPlaceholder() + "\">" + feedItem.getPlaceholder() + "</a> "));
            txtAttachment.setMovementMethod(LinkMovementMethod.getInstance());
            txtAttachment.setVisibility(View.VISIBLE);

        } else {
            txtAttachment.setVisibility(View.GONE);
        }

        String.format("%02d", feedItem.getCommentsCount());
        String.format("%02d", feedItem.getLikesCount());

        // Counts go through formatCount, so 12 shows as "12" and 2500 as "2.5k".
        commentCountView.setText("" + formatCount(feedItem.getCommentsCount()));
        txtLikeCount.setText("" + formatCount(feedItem.getLikesCount()));

        // The condition reduces to count != 1: the plural label for 0 and for 2 and up, and the
        // singular only for exactly 1.
        if (feedItem.getLikesCount() == 0
                || feedItem.getLikesCount() != 1) {
            txtLikesLabel.setText(this
                    .getResources()
                    .getString(R.string.lbl_fea_btn_likes));
        } else {
            txtLikesLabel.setText(this
                    .getResources()
                    .getString(R.string.lbl_fea_btn_like));
        }

        // Same rule for comments: the singular label only when the count is exactly 1.
        if (feedItem.getCommentsCount() == 0
                || feedItem.getCommentsCount() != 1) {
            commentsLabelView.setText(this
                    .getResources()
                    .getString(R.string.lbl_fea_btn_comments));
        } else {
            commentsLabelView.setText(this
                    .getResources()
                    .getString(R.string.lbl_fea_btn_comment));
        }

        // The header like icon reflects feedItem's liked flag as received.
        if (feedItem.isLiked()) {
            imgLike.setImageResource(R.drawable.ic_like_active);
        } else {
            imgLike.setImageResource(R.drawable.ic_like);
        }

        // The picture URL is the image base URL, then the author image path, "/" and the stored
        // schema code. The default person icon shows while loading and when the load fails.
        RequestCreator imageRequest = Picasso.get()
                .load(AppController
                        .getImageBaseUrl(this.getApplicationContext())
                        + feedItem.getFromImagePath() + "/"
                        + AppController.getPreference(
                        this.getResources().getString(R.string.tag_db_schema_code),
                        DetailFeedActivity.this));
        imageRequest.placeholder(R.drawable.ic_default_person);
        imageRequest.error(R.drawable.ic_default_person);
        imageRequest.into(imgR_topEmp);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One try wraps the whole loop, so a JSONException on any comment stops the rows after it
        // while earlier rows stay.
        try {
            JSONArray commentsListArray = new JSONArray(feedItem.getComments());
            for (int i = 0; i < commentsListArray.length(); i++) {
                JSONObject commentObj = commentsListArray.getJSONObject(i);

                // Inflated with the container as parent for layout params but not attached;
                // addView at the end of the iteration attaches it.
                View commentLayout = mInflater.inflate(R.layout.row_feed_comment, commentsContainer, false);

                RelativeLayout commentDeleteBtn = (RelativeLayout) commentLayout.findViewById(R.id.delete_btn);
                TextView commentName = (TextView) commentLayout.findViewById(R.id.name);
                TextView commentText = (TextView) commentLayout.findViewById(R.id.txtStatusMsg);
                ImageView userImage = (ImageView) commentLayout.findViewById(R.id.imgCommentUser);

                ImageView imgCmtLike = (ImageView) commentLayout.findViewById(R.id.imgLike);
                LinearLayout layoutComLike = (LinearLayout) commentLayout.findViewById(R.id.layoutComLike);

                layoutComLike.setTag(i);

                // Only the author of a comment may delete it
                if (commentObj.getInt("EmployeeCode") == Integer.parseInt(
                        AppController.getPreference(getResources().getString(R.string.tag_employee_code),
                                this))) {
                    // Integer.parseInt needs the stored employee code to be numeric; only
                    // JSONException is caught below.
                    commentDeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    commentDeleteBtn.setVisibility(View.GONE);
                }

                commentName.setText(commentObj.getString("FromDisplayName"));
                commentText.setText(commentObj.getString("Message"));

                // A comment without a CommentLikes array throws here and, through the outer catch,
                // ends the row building.
                final JSONArray likesListArray = commentObj.getJSONArray("CommentLikes");

                // Counted as liked when an entry of the likes array carries the stored employee
                // code.
                if (isLikedBy(likesListArray, AppController.getPreference(getResources()
                        .getString(R.string.tag_employee_code), this))) {
                    imgCmtLike.setImageResource(R.drawable.ic_like_active);
                } else {
                    imgCmtLike.setImageResource(R.drawable.ic_like);
                }

                // The comment author's picture uses the same URL scheme and fallback icons as the
                // post author's.
                RequestCreator commentImageReq = Picasso
                        .get()
                        .load(AppController
                                .getImageBaseUrl(this.getApplicationContext()) + commentObj.getString("FromImagePath") + "/"
                                + AppController.getPreference(this.getResources().getString(R.string.tag_db_schema_code),
                                this));
                commentImageReq.placeholder(R.drawable.ic_default_person);
                commentImageReq.error(R.drawable.ic_default_person);
                commentImageReq.into(userImage);

                // The listeners keep the parsed commentObj itself, so their ids come from the same
                // JSON this row was drawn from.
                layoutComLike.setOnClickListener(new CommentLikeClickListener(
                        DetailFeedActivity.this,
                        commentObj,
                        imgCmtLike));

                commentDeleteBtn.setOnClickListener(new CommentDeleteClickListener(
                        DetailFeedActivity.this,
                        commentObj));

                commentsContainer.addView(commentLayout);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a full-screen, untitled dialog with a text box and Cancel and Comment buttons. Comment
     * goes to PostCommentClickListener, which checks the text and ends in postComment. postComment
     * closes the dialog on a successful post and on a network error.
     */
    private void showCommentDialog(
            final FeedItem feedItem,
            final TextView countView,
            final TextView labelView) {

        // Theme_NoTitleBar makes the dialog fill the screen, and the window background is replaced
        // with the shadow colour.
        final Dialog dialog = new Dialog(DetailFeedActivity.this, android.R
                .style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(this
                .getResources()
                .getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_feed_comment);
        dialog.setCancelable(true);

        EditText commentInput = (EditText) dialog.findViewById(R.id.edtxtFeedComment);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnFeedCancel);
        final Button btnComment = (Button) dialog.findViewById(R.id.btnFeedComment);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // The listener receives the input field and the button so it can check the text and
        // disable the button during the request.
        btnComment.setOnClickListener(
                new PostCommentClickListener(
                        this,
                        commentInput,
                        btnComment,
                        feedItem,
                        dialog,
                        countView,
                        labelView));

        dialog.show();
    }

    /**
     * Sends ActivityId, the stored employee code, the post's visibility and the message as JSON to
     * the save-comment endpoint. On success the reply must hold both actionStatus and
     * socialComment objects. When actionStatus.Success is true, it closes the dialog, bumps the
     * comment count, appends socialComment to feedItem's comments JSON and redraws the list. A
     * JSONException at any step is printed and leaves the later steps undone.
     */
    final void postComment(final int activityId,
                           String visibilty,
                           String message,
                           final Dialog dialog,
                           final TextView countView,
                           final TextView labelView) {
        String commentUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_save_feed_comment);
        // A failed put is only printed, so the request still goes out with whatever fields were
        // added.
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("ActivityId", activityId);
            jobj.put("employeeCode", AppController.getPreference(
                    this.getResources().getString(R.string.tag_employee_code),
                    this));
            jobj.put("Visibility", visibilty);
            jobj.put("Message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // postJson hands the reply to the ResultListener below: onSuccess receives a JSONObject
        // and onError a VolleyError, as the casts show.
        ApiRequests.postJson(DetailFeedActivity.this,
                commentUrl,
                jobj,
                new ResultListener() {

                    @Override
                    public void onSuccess(Object object) {
                        try {
                            JSONObject result = (JSONObject) object;
                            JSONObject actionStatus = result.getJSONObject("actionStatus");
                            JSONObject socialComment = result.getJSONObject("socialComment");
                            if (actionStatus.getBoolean("Success")) {
                                // Result 111 lets the launching activity know the post changed; no
                                // data intent is attached.
                                setResult(111, null);

                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                // For example, a count of 4 becomes 5 and shows as "5" with the
                                // plural label.
                                int commentCount = feedItem.getCommentsCount();
                                ++commentCount;
                                feedItem.setCommentsCount(commentCount);

                                String.format("%02d", commentCount);
                                countView.setText("" + formatCount(commentCount));

                                // The label is singular only for exactly 1 and plural otherwise.
                                if (commentCount == 0) {
                                    labelView.setText(DetailFeedActivity.this
                                            .getResources()
                                            .getString(R.string.lbl_fea_btn_comments));
                                } else if (commentCount == 1) {
                                    labelView.setText(DetailFeedActivity.this
                                            .getResources()
                                            .getString(R.string.lbl_fea_btn_comment));
                                } else {
                                    labelView.setText(DetailFeedActivity.this
                                            .getResources()
                                            .getString(R.string.lbl_fea_btn_comments));
                                }
                                // The comments JSON string is parsed, extended and written back,
                                // then refreshComments rebuilds every row from it instead of
                                // inserting a single view.
                                JSONArray comentsList = new JSONArray(feedItem.getComments());
                                comentsList.put(socialComment);
                                feedItem.setComments(comentsList.toString());
                                refreshComments();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Object object) {
                        // The dialog closes on any error, before the body is read.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Volley leaves networkResponse null when no HTTP response arrived, for
                        // example on a timeout.
                        VolleyError apiError = (VolleyError) object;
                        NetworkResponse errorPayload = apiError.networkResponse;
                        // some errors will have payload
                        if (errorPayload != null) {
                            if (errorPayload.data != null) {
                                // The error body is decoded with the platform default charset and
                                // must wrap Success and Message in actionStatus. The server
                                // message is toasted only when Success is false; a body in another
                                // shape is printed and ignored.
                                String body = new String(errorPayload.data);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(body);
                                    JSONObject jsonObject2 = jsonObject1.getJSONObject(
                                            "actionStatus");
                                    boolean success = jsonObject2.getBoolean("Success");
                                    if (!success) {
                                        String message = jsonObject2.getString(
                                                "Message");
                                        new CustomToast(DetailFeedActivity.this, message, "e");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Posts ActivityId and the stored employee code to the save-like endpoint. The reply body is
     * not read: any success flips feedItem's liked flag and the icon, moves the like count by one
     * and relabels the count.
     */
    final void likeFeed(final int activityId,
                        final ImageView likeIcon,
                        final TextView likeCountView,
                        final TextView likesLabelView) {

        String likeUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_save_feed_like);
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("ActivityId", activityId);
            jobj.put("employeeCode", AppController.getPreference(
                    this.getResources().getString(R.string.tag_employee_code),
                    this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.postJson(DetailFeedActivity.this,
                likeUrl,
                jobj,
                new ResultListener() {
                    @Override
                    public void onSuccess(Object object) {
                        DetailFeedActivity.this.setResult(111, null);
                        int likeCount = feedItem.getLikesCount();

                        // The server toggles the like, so mirror the toggle locally
                        if (feedItem.isLiked()) {
                            likeIcon.setImageResource(R.drawable.ic_like);
                            feedItem.setLiked(false);

                            // An unlike never takes the count below 0: 0 stays 0, while 3 becomes
                            // 2.
                            if (likeCount > 0) {
                                likeCount--;
                            }
                        } else {
                            likeIcon.setImageResource(R.drawable.ic_like_active);
                            feedItem.setLiked(true);
                            likeCount++;
                        }
                        String.format("%02d", likeCount);

                        likeCountView.setText("" + formatCount(likeCount));

                        // Plural for any count except exactly 1.
                        if (likeCount == 0 || likeCount != 1) {
                            likesLabelView.setText(DetailFeedActivity.this
                                    .getResources()
                                    .getString(R.string.lbl_fea_btn_likes));
                        } else {
                            likesLabelView.setText(DetailFeedActivity.this
                                    .getResources()
                                    .getString(R.string.lbl_fea_btn_like));
                        }
                        // The new count is written back last, so feedItem matches what is shown.
                        feedItem.setLikesCount(likeCount);
                    }

                    @Override
                    public void onError(Object object) {
                        // Unlike postComment and deleteComment, this error body is read with
                        // Success and Message at the top level, not inside actionStatus.
                        VolleyError apiError = (VolleyError) object;
                        NetworkResponse errorPayload = apiError.networkResponse;
                        // some errors will have payload
                        if (errorPayload != null) {
                            if (errorPayload.data != null) {
                                String body = new String(errorPayload.data);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(body);
                                    boolean success = jsonObject1.getBoolean("Success");
                                    if (!success) {
                                        String message = jsonObject1.getString("Message");
                                        new CustomToast(DetailFeedActivity.this, message, "e");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

    }

    // Shortens counts of 1000 and more, e.g. 1500 -> "1.5k"
    public static String formatCount(long count) {
        // Values below 1000, including zero and negatives, are returned as the plain number.
        if (count < 1000) return "" + count;
        // exp counts whole groups of thousands. For 2500000 the log ratio is about 2.13, so exp is
        // 2, 2500000 / 1000000 gives 2.5, and the result is "2.5M".
        int exp = (int) (Math.log(count) / Math.log(1000));
        // exp - 1 indexes the suffix letters, from 1 for k up to 6 for E, which is as far as a
        // long can reach; the number uses one decimal in the default locale.
        return String.format("%.1f%c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    // True when an entry of the likes array, or its EmployeeCode, equals the given code
    public static boolean isLikedBy(JSONArray likes, String code) {
        for (int i = 0; i < likes.length(); i++) {
            Object like = likes.opt(i);
            // Entries may be objects carrying EmployeeCode or bare values. Both are compared as
            // strings, so a numeric 42 matches the code "42".
            Object likedBy = (like instanceof JSONObject) ? ((JSONObject) like).opt("EmployeeCode") : like;
            // A missing EmployeeCode gives null and is skipped, and a null code matches nothing;
            // an empty array returns false.
            if (likedBy != null && String.valueOf(likedBy).equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts ActivityId, CommentId and the stored employee code to the comment-like endpoint. The
     * server's Result decides the icon: 1 shows the active like, 0 the plain one, and any other
     * value leaves it as it was. Only the icon changes here; feedItem is left untouched.
     */
    final void likeComment(final int activityId,
                           final int commentId,
                           final ImageView likeIcon) {
        String likeCommentUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_save_comment_like);
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("ActivityId", activityId);
            jobj.put("CommentId", commentId);
            jobj.put("employeeCode", AppController.getPreference(
                    this.getResources().getString(R.string.tag_employee_code),
                    this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.postJson(DetailFeedActivity.this,
                likeCommentUrl,
                jobj,
                new ResultListener() {
                    @Override
                    public void onSuccess(Object object) {
                        JSONObject result = (JSONObject) object;
                        try {
                            // A reply without Success or Result throws JSONException, which is
                            // printed and leaves the icon unchanged.
                            boolean success = result.getBoolean("Success");

                            if (success) {
                                setResult(111, null);
                                if (result.getInt("Result") == 1) {
                                    likeIcon.setImageResource(R.drawable.ic_like_active);
                                } else if (result.getInt("Result") == 0) {
                                    likeIcon.setImageResource(R.drawable.ic_like);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Object object) {
                        VolleyError apiError = (VolleyError) object;
                        NetworkResponse errorPayload = apiError.networkResponse;
                        // some errors will have payload
                        if (errorPayload != null) {
                            if (errorPayload.data != null) {
                                String body = new String(errorPayload.data);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(body);
                                    boolean success = jsonObject1.getBoolean("Success");
                                    if (!success) {
                                        String message = jsonObject1.getString("Message");
                                        new CustomToast(DetailFeedActivity.this, message, "e");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends a DELETE with no body to the save-comment endpoint, with the ids as query parameters;
     * activityId 7 and commentId 3 give "...?activityId=7&commentId=3". A progress dialog covers
     * the request unless the activity is finishing. On success it lowers the count, relabels,
     * removes entries whose CommentId matches from feedItem's JSON and rebuilds the list.
     */
    final void deleteComment(int activityId, int commentId, final TextView countView, final TextView labelView) {
        String joinTeamUrl = AppController.getWserviceBaseUrl(this)
                + getResources().getString(R.string.ser_save_feed_comment)
                + "?activityId=" + activityId + "&commentId=" + commentId;

        // No progress dialog is shown for a finishing activity; the null checks in both callbacks
        // cover that case.
        if (!isFinishing()) {
            progressDialog = ProgressDialogHelper.show(DetailFeedActivity.this);
        }

        ApiRequests.deleteJson(DetailFeedActivity.this,
                joinTeamUrl,
                null, new ResultListener() {

                    @Override
                    public void onSuccess(Object object) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        try {
                            JSONObject result = (JSONObject) object;
                            boolean success = result.getBoolean("Success");
                            if (success) {
                                DetailFeedActivity.this.setResult(111, null);
                                // For example, a count of 1 becomes 0 and shows as "0" with the
                                // plural label.
                                int commentCount = feedItem.getCommentsCount();
                                --commentCount;
                                feedItem.setCommentsCount(commentCount);
                                String.format("%02d", commentCount);
                                countView.setText("" + formatCount(commentCount));

                                if (commentCount == 0) {
                                    labelView.setText(DetailFeedActivity.this
                                            .getResources()
                                            .getString(R.string.lbl_fea_btn_comments));
                                } else if (commentCount == 1) {
                                    labelView.setText(DetailFeedActivity.this
                                            .getResources()
                                            .getString(R.string.lbl_fea_btn_comment));
                                } else {
                                    labelView.setText(DetailFeedActivity.this
                                            .getResources()
                                            .getString(R.string.lbl_fea_btn_comments));
                                }

                                // Entries are matched by their CommentId against the id passed in,
                                // not by row position.
                                JSONArray comentsList = new JSONArray(feedItem.getComments());
                                for (int i = 0; i < comentsList.length(); i++) {
                                    int cId = comentsList.getJSONObject(i).getInt("CommentId");
                                    if (commentId == cId) {
                                        comentsList.remove(i);
                                    }
                                }
                                feedItem.setComments(comentsList.toString());
                                refreshComments();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Object object) {
                        // Closed first on both outcomes, before the body is parsed.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        VolleyError apiError = (VolleyError) object;
                        NetworkResponse errorPayload = apiError.networkResponse;
                        // some errors will have payload
                        if (errorPayload != null) {
                            if (errorPayload.data != null) {
                                String body = new String(errorPayload.data);
                                try {
                                    JSONObject jsonObject1 = new JSONObject(body);
                                    // The error body has the same shape as in postComment: Success
                                    // and Message inside actionStatus.
                                    JSONObject jsonObject2 = jsonObject1.getJSONObject("actionStatus");
                                    boolean success = jsonObject2.getBoolean("Success");
                                    if (!success) {
                                        String message = jsonObject2.getString("Message");
                                        new CustomToast(DetailFeedActivity.this, message, "e");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Shows a cancellable yes/no dialog with the delete prompt. Yes hands the ids, the views and
     * the dialog itself to DeleteConfirmClickListener, which dismisses it; No only dismisses it.
     * Nothing is sent until Yes is tapped.
     */
    void confirmDeleteComment(
            final int activityId,
            final int commentId,
            final TextView countView,
            final TextView labelView) {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(this
                .getResources()
                .getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_confirm_yes_no);
        dialog.setCancelable(true);

        TextView diaMessage = (TextView) dialog.findViewById(R.id.txtDiaYesNo);
        diaMessage.setText(this
                .getResources()
                .getString(R.string.lbl_fea_delete_leave_item));

        Button btnYes = (Button) dialog.findViewById(R.id.btnDiaYes);
        Button btnNo = (Button) dialog.findViewById(R.id.btnDiaNo);

        btnYes.setOnClickListener(new DeleteConfirmClickListener(
                DetailFeedActivity.this,
                activityId,
                commentId,
                countView,
                labelView,
                dialog));

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds the comment rows from feedItem's comments JSON after a post or a delete. It renders
     * the same way as initViews but attaches the Refresh listener variants.
     */
    public void refreshComments() {

        try {
            // Clearing first keeps the container from showing old and new rows together.
            commentsContainer.removeAllViews();

            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            JSONArray commentsListArray = new JSONArray(feedItem.getComments());
            for (int i = 0; i < commentsListArray.length(); i++) {
                JSONObject commentObj = commentsListArray.getJSONObject(i);

                View commentLayout = mInflater.inflate(R.layout.row_feed_comment, commentsContainer, false);

                RelativeLayout commentDeleteBtn = (RelativeLayout) commentLayout.findViewById(R.id.delete_btn);
                TextView commentName = (TextView) commentLayout.findViewById(R.id.name);
                TextView commentText = (TextView) commentLayout.findViewById(R.id.txtStatusMsg);
                ImageView userImage = (ImageView) commentLayout.findViewById(R.id.imgCommentUser);

                ImageView imgCmtLike = (ImageView) commentLayout.findViewById(R.id.imgLike);
                LinearLayout layoutComLike = (LinearLayout) commentLayout.findViewById(R.id.layoutComLike);

                layoutComLike.setTag(i);

                // Same author rule as in initViews: the delete button is visible only for comments
                // whose EmployeeCode equals the stored numeric employee code.
                if (commentObj.getInt("EmployeeCode") == Integer.parseInt(
                        AppController.getPreference(getResources().getString(R.string.tag_employee_code),
                                this))) {
                    commentDeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    commentDeleteBtn.setVisibility(View.GONE);
                }

                commentName.setText(commentObj.getString("FromDisplayName"));
                commentText.setText(commentObj.getString("Message"));

                final JSONArray likesListArray = commentObj.getJSONArray("CommentLikes");

                // The like icon again comes from whether CommentLikes holds the stored employee
                // code.
                if (isLikedBy(likesListArray, AppController.getPreference(getResources()
                        .getString(R.string.tag_employee_code), this))) {
                    imgCmtLike.setImageResource(R.drawable.ic_like_active);
                } else {
                    imgCmtLike.setImageResource(R.drawable.ic_like);
                }

                RequestCreator commentImageReq = Picasso
                        .get()
                        .load(AppController
                                .getImageBaseUrl(this.getApplicationContext()) + commentObj.getString("FromImagePath") + "/"
                                + AppController.getPreference(this.getResources().getString(R.string.tag_db_schema_code),
                                this));
                commentImageReq.placeholder(R.drawable.ic_default_person);
                commentImageReq.error(R.drawable.ic_default_person);
                commentImageReq.into(userImage);

                // These Refresh listeners call the same activity methods as the ones set in
                // initViews.
                layoutComLike.setOnClickListener(new RefreshCommentLikeClickListener(
                        DetailFeedActivity.this,
                        commentObj,
                        imgCmtLike));

                commentDeleteBtn.setOnClickListener(new RefreshCommentDeleteClickListener(
                        DetailFeedActivity.this,
                        commentObj));

                commentsContainer.addView(commentLayout);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first so that initViews can find its views.
        this.setContentView(R.layout.activity_detail_feed);

        // The "feedItem" Serializable extra must be present; initViews dereferences feedItem
        // throughout.
        feedItem = (FeedItem) getIntent().getSerializableExtra("feedItem");

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen; other items go to the superclass.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
