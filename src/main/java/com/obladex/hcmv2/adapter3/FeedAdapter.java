/*
 * Binds a list of FeedItem posts to RecyclerView rows and sends a user's likes and comments for a
 * post to the web service. onBindViewHolder fills each row and wires up LikeClickListener and a
 * comment dialog whose Send button uses CommentSubmitClickListener. Those classes call back into
 * toggleLike and submitComment, which POST JSON through ApiRequests. On success the adapter edits
 * the FeedItem at the captured position in the shared feeds list, updates the row's views directly
 * and calls notifyDataSetChanged. Server error bodies are parsed and their message shown with
 * CustomToast.
 */
package com.obladex.hcmv2.adapter3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.activity_feed.FeedItem;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {

    /**
     * Static, so the listener set through any FeedAdapter instance is the one every FeedViewHolder
     * row click goes to.
     */
    private static OnFeedItemClickListener listener;
    /**
     * Package-private so the click and token callback classes in this package can reach the
     * context and the controller's identity manager.
     */
    Context context;
    AppController controller;
    /**
     * The same list the caller passed in; likes and comments update its entries in place by
     * position.
     */
    private List<FeedItem> feeds;

    public FeedAdapter(Context context, List<FeedItem> feeds, AppController controller) {
        this.feeds = feeds;
        this.context = context;
        this.controller = controller;
    }


    /**
     * Posts a new comment for postId with a JSON body of ActivityId, the stored employee code,
     * Visibility and Message. The TextViews passed in are the row's count and label views, which
     * are updated here directly.
     */
    final void submitComment(final int postId, String visibility, String message, final Dialog dialog, final int position, final TextView txtFeaCommentCount, final TextView txtFeaComments) {
        String url = AppController.getWserviceBaseUrl(context) + context.getResources().getString(R.string.ser_save_feed_comment);
        JSONObject params = new JSONObject();
        try {

            params.put("ActivityId", postId);
            params.put("employeeCode", AppController.getPreference(context.getResources().getString(R.string.tag_employee_code), context));
            params.put("Visibility", visibility);
            params.put("Message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.postJson(context, url, params, new ResultListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jObj = (JSONObject) data;
                    // Both actionStatus and socialComment must be present; if either is missing,
                    // the JSONException is caught below, nothing is updated and the dialog stays
                    // open.
                    JSONObject actionStatus = jObj.getJSONObject("actionStatus");
                    JSONObject socialComment = jObj.getJSONObject("socialComment");
                    if (actionStatus.getBoolean("Success")) {
                        if (dialog != null)
                            dialog.dismiss();


                        FeedItem feedItem = feeds.get(position);
                        int commentCount = feedItem.getCommentsCount();
                        // Example: a post with 1 comment becomes 2, so the count shows "2" and the
                        // label switches to the plural string.
                        commentCount++;
                        feedItem.setCommentsCount(commentCount);

                        String postCommentText = String.format("%02d", commentCount);

                        txtFeaCommentCount.setText("" + commentCount);
                        // formatCount shortens large numbers, so 1500 comments show as "1.5 k".
                        txtFeaCommentCount.setText("" + formatCount(commentCount));
                        if (commentCount == 0) {
                            txtFeaComments.setText(context.getResources().getString(R.string.lbl_fea_btn_comments));
                        } else if (commentCount == 1) {
                            txtFeaComments.setText(context.getResources().getString(R.string.lbl_fea_btn_comment));
                        } else
                            txtFeaComments.setText(context.getResources().getString(R.string.lbl_fea_btn_comments));

                        // Comments are stored on the item as a JSON array string; the server's new
                        // socialComment is appended and the string rebuilt, so the item holds the
                        // new comment locally.
                        JSONArray comments = new JSONArray(feedItem.getComments());
                        comments.put(socialComment);
                        feedItem.setComments(comments.toString());

                        feeds.remove(position);
                        feeds.add(position, feedItem);
                        notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Dismisses the dialog before anything else, even when the body cannot be parsed. A
            // body shaped like {"actionStatus":{"Success":false,"Message":...}} shows Message as
            // an error toast; a missing body, or Success true, shows nothing.
            @Override
            public void onError(Object errobj) {
                if (dialog != null)
                    dialog.dismiss();
                // Volley leaves networkResponse null for failures with no HTTP reply, such as a
                // timeout, which skips the message parsing.
                VolleyError error = (VolleyError) errobj;
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    errobj = new String(response.data);

                    try {
                        JSONObject jObj = new JSONObject((String) errobj);
                        JSONObject actionStatus = jObj.getJSONObject("actionStatus");
                        boolean Success = actionStatus.getBoolean("Success");
                        if (!Success) {
                            String Message = actionStatus.getString("Message");

                            CustomToast toast = new CustomToast((Activity) context, Message, "e");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Flips the like state for ActivityId on the server, then mirrors the flip locally. The
     * request body holds only ActivityId and the employee code, and the success response body is
     * not read.
     */
    final void toggleLike(int ActivityId, final ImageView imgLike, final TextView txtFeaLikeCount, final int position, final TextView txtFeaLikes) {
        String url = AppController.getWserviceBaseUrl(context) + context.getResources().getString(R.string.ser_save_feed_like);
        JSONObject params = new JSONObject();
        try {
            params.put("ActivityId", ActivityId);
            params.put("employeeCode", AppController.getPreference(context.getResources().getString(R.string.tag_employee_code), context));

        } catch (JSONException je) {
            je.printStackTrace();
        }

        ApiRequests.postJson(context, url, params, new ResultListener() {
            @Override
            public void onSuccess(Object data) {
                FeedItem feedItem = feeds.get(position);
                int totalLikes = feedItem.getLikesCount();
                // The new state is the opposite of the local flag, not a value from the server.
                // Example: liked with 3 likes becomes unliked with 2; not liked with 0 becomes
                // liked with 1 and gets the singular label.
                if (feedItem.isLiked()) {
                    imgLike.setImageResource(R.drawable.ic_like);
                    feedItem.setLiked(false);
                    // Keeps the count from going below zero.
                    if (totalLikes > 0) {

                        totalLikes--;
                    }
                } else {
                    imgLike.setImageResource(R.drawable.ic_like_active);
                    feedItem.setLiked(true);
                    totalLikes++;
                }

                String likesCountText = String.format("%02d", totalLikes);

                txtFeaLikeCount.setText("" + formatCount(totalLikes));

                if (totalLikes == 0) {
                    txtFeaLikes.setText(context.getResources().getString(R.string.lbl_fea_btn_likes));
                } else if (totalLikes == 1) {
                    txtFeaLikes.setText(context.getResources().getString(R.string.lbl_fea_btn_like));
                } else
                    txtFeaLikes.setText(context.getResources().getString(R.string.lbl_fea_btn_likes));

                // Saved on the item so a later bind of this row shows the same count and icon as
                // set above.
                feedItem.setLikesCount(totalLikes);
                feeds.remove(position);
                feeds.add(position, feedItem);
                notifyDataSetChanged();
            }

            @Override
            public void onError(Object errobj) {

                // Unlike the comment path, Success and Message are read from the top level of the
                // error body, and there is no dialog to dismiss.
                VolleyError error = (VolleyError) errobj;
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    errobj = new String(response.data);

                    try {
                        JSONObject jObj = new JSONObject((String) errobj);
                        boolean Success = jObj.getBoolean("Success");
                        if (!Success) {
                            String Message = jObj.getString("Message");

                            CustomToast toast = new CustomToast((Activity) context, Message, "e");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Opens a full-screen, title-less dialog over a shadow background for writing a comment on one
     * post. Cancel, or the back key since the dialog is cancelable, closes it without sending.
     * Send hands the text box, the dialog and the row's comment views to
     * CommentSubmitClickListener; the dialog is dismissed only later, by submitComment, once the
     * server answers.
     */
    private void showCommentDialog(FeedItem feeds, int position, TextView txtFeaCommentCount, TextView txtFeaComments) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_feed_comment);
        dialog.setCancelable(true);
        EditText edtFeedComment = dialog.findViewById(R.id.edtxtFeedComment);
        Button btnCancel = dialog.findViewById(R.id.btnFeedCancel);
        Button btnComment = dialog.findViewById(R.id.btnFeedComment);
        final FeedItem feedItem = feeds;
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        btnComment.setOnClickListener(new CommentSubmitClickListener(this, edtFeedComment, feedItem, dialog, position, txtFeaCommentCount, txtFeaComments));
        dialog.show();
    }

    /**
     * Shortens counts of 1000 or more to one decimal with a metric suffix. The exponent is the
     * whole part of the log base 1000, and the suffix is taken at index exp - 1. Example: 1500
     * gives exp 1, 1.5 and "1.5 k"; 2500000 gives exp 2 and "2.5 M". Counts below 1000 come back
     * as plain digits.
     */
    public static String formatCount(long count){
        String suffix = "kMGTPE";
        if(count < 1000){
            return ""+count;
        }
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.1f %c",
                count / Math.pow(1000, exp),
                suffix.charAt(exp - 1));
    }

    /**
     * Fills one row from the item at position and attaches click handlers. The like and comment
     * handlers capture position and use it to look the item up in feeds when the server replies.
     */
    @Override
    public void onBindViewHolder(final FeedViewHolder holder, final int position) {
        final FeedItem item = feeds.get(position);
        // Kept on the holder so a row click can pass the bound item to the feed click listener.
        holder.item = item;

        holder.nameText.setText(item.getFromDisplayName());
        holder.timestampText.setText(item.getActivityDate());
        holder.statusText.setText(item.getStoryHtml());
        // Replaces the raw date set above with relative text such as "5 minutes ago", at
        // one-second resolution, built from the parsed activity date.
        CharSequence finalPostedDate = DateUtils.getRelativeTimeSpanString(DateUtils2.parseToMillis(item.getActivityDate()),
                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

        holder.timestampText.setText(finalPostedDate);

        // Only the exact value "pub" gets the public icon; every other visibility gets the private
        // icon.
        if (item.getVisibility().equals("pub")) {
            holder.timestampText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_public, 0);
        } else
            holder.timestampText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_private, 0);


        // Check for empty status message
        if (!TextUtils.isEmpty(item.getStoryHtml())) {
            holder.statusText.setText(Html.fromHtml(item.getStoryHtml()));
            holder.statusText.setVisibility(View.VISIBLE);
            // Work anniversary and birthday posts get a large, bold, centred card style, and every
            // other type resets to the plain style. The reset is needed because a recycled holder
            // keeps the styling of the item it showed before.
            if (item.getActivityType().equals("work_anniversary")) {
                holder.statusText.setBackgroundResource(R.drawable.bg_work_annive);
                holder.statusText.setTextSize(20);
                holder.statusText.setTypeface(null, Typeface.BOLD);
                holder.statusText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.clr_fea_status_tit));
            } else if (item.getActivityType().equals("birthday")) {
                holder.statusText.setBackgroundResource(R.drawable.bg_bday);
                holder.statusText.setTextSize(20);
                holder.statusText.setTypeface(null, Typeface.BOLD);
                holder.statusText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.clr_fea_status_tit));

            } else {
                holder.statusText.setBackgroundColor(Color.TRANSPARENT);
                holder.statusText.setTextSize(15);
                holder.statusText.setTypeface(null, Typeface.NORMAL);
                holder.statusText.setGravity(Gravity.LEFT);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.clr_fea_status));
            }

        } else {
            holder.statusText.setVisibility(View.GONE);
        }



        // Checking for null feed url
        if (item.getPlaceholder() != null) {
            // The placeholder is wrapped in an anchor, and LinkMovementMethod below makes the link
            // open on tap.
            holder.urlText.setText(Html.fromHtml("<a href=\"" + item.getPlaceholder() + "\">"
                    + item.getPlaceholder() + "</a> "));

            // Making url clickable
            holder.urlText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.urlText.setVisibility(View.VISIBLE);
        } else {
            // url is null, remove from the view
            holder.urlText.setVisibility(View.GONE);
        }

        String commentsText = String.format("%02d", item.getCommentsCount());
        String totalLikesText = String.format("%02d", item.getLikesCount());

        holder.txtFeaCommentCount.setText("" + formatCount(item.getCommentsCount()));
        holder.txtFeaLikeCount.setText("" + formatCount(item.getLikesCount()));

        // Any count other than exactly 1, including 0, uses the plural label.
        if (item.getLikesCount() == 0 || item.getLikesCount() != 1) {
            holder.txtFeaLikes.setText(context.getResources().getString(R.string.lbl_fea_btn_likes));
        } else
            holder.txtFeaLikes.setText(context.getResources().getString(R.string.lbl_fea_btn_like));


        if (item.getCommentsCount() == 0 || item.getCommentsCount() != 1) {
            holder.txtFeaComments.setText(context.getResources().getString(R.string.lbl_fea_btn_comments));
        } else
            holder.txtFeaComments.setText(context.getResources().getString(R.string.lbl_fea_btn_comment));

        // The icon follows the local liked flag, which toggleLike flips after a successful
        // request.
        if (item.isLiked()){
            holder.imgLike.setImageResource(R.drawable.ic_like_active);
        } else {
            holder.imgLike.setImageResource(R.drawable.ic_like);
        }

        //image loading using picasso
        RequestCreator request = Picasso.get().load(AppController.getImageBaseUrl(context.getApplicationContext()) + item.getFromImagePath() + "/" + AppController.getPreference(context.getResources().getString(R.string.tag_db_schema_code), context));
        request.placeholder(R.drawable.ic_default_person);
        request.error(R.drawable.ic_default_person);
        request.into(holder.avatarImage);

        // A new listener is created on each bind, so it holds this row's current item and
        // position.
        holder.layoutFeaLike.setOnClickListener(new LikeClickListener(this, item, holder, position));

        holder.layoutFeaComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog(item, position, holder.txtFeaCommentCount, holder.txtFeaComments);
            }
        });
    }

    /**
     * Both view types from getItemViewType inflate the same feed_item layout.
     */
    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.feed_item, parent, false);

        return new FeedViewHolder(view);
    }

    /**
     * Clears any running animation so a recycled row does not carry it into its next item.
     */
    @Override
    public void onViewRecycled(FeedViewHolder holder) {
        super.onViewRecycled(holder);

        holder.itemView.clearAnimation();
    }

    public void setOnFeedItemClickListener(OnFeedItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    /**
     * Ids are the row positions, so they shift when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // the first row gets its own view type
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    public interface OnFeedItemClickListener {
        public void onFeedItemClick(FeedItem item, View v);
    }

    /**
     * Caches a row's views once, at creation; the adapter fills them on each bind. A click on the
     * whole row reports the bound item to the static listener, and does nothing if no listener is
     * set or no item has been bound yet.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameText, timestampText, statusText, urlText, txtFeaCommentCount, txtFeaComments;
        private CircleImageView avatarImage;
        private LinearLayout layoutFeaLike, layoutFeaComment;
        ImageView imgLike;
        TextView txtFeaLikeCount;
        TextView txtFeaLikes;

        FeedItem item;

        public FeedViewHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.name);
            timestampText = (TextView) view.findViewById(R.id.timestamp);
            statusText = (TextView) view.findViewById(R.id.txtStatusMsg);
            urlText = (TextView) view.findViewById(R.id.txtUrl);
            avatarImage = (CircleImageView) itemView.findViewById(R.id.imgR_topEmp);
            layoutFeaLike =  view.findViewById(R.id.layoutFeaLike);
            imgLike =  view.findViewById(R.id.imgLike);
            layoutFeaComment =  view.findViewById(R.id.layoutFeaComment);
            txtFeaCommentCount =  view.findViewById(R.id.txtFeaCommentCount);
            txtFeaLikeCount =  view.findViewById(R.id.txtFeaLikeCount);
            txtFeaLikes =  view.findViewById(R.id.txtFeaLikes);
            txtFeaComments =  view.findViewById(R.id.txtFeaComments);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null && item != null) {
                listener.onFeedItemClick(item, v);
            }
        }
    }
}
