/*
 * Binds a list of FeedItem objects to feed rows and sends like and comment actions to the web
 * service. getView fills each row and attaches FeedLikeClickListener and a comment-dialog opener.
 * Those listeners, sometimes via token callbacks, call toggleLike or saveComment. These post JSON
 * with ApiRequests.postJson and, on success, change the FeedItem at the row's bound position,
 * update that row's views and call notifyDataSetChanged. All callbacks index the shared items list
 * by the position captured when the row was bound.
 */
package com.obladex.hcmv2.activity_feed;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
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

public class FeedAdapter extends BaseAdapter {
    /**
     * Read by the click listeners and token callbacks in this package for identityManager and
     * authService.
     */
    AppController controller;
    /**
     * Supplies resources, preferences and toasts, and is the context for requests and dialogs; the
     * package's listeners also read it directly.
     */
    Activity activity;
    private LayoutInflater inflater;
    /**
     * Stored as passed to the constructor, so the caller's list and this adapter hold the same
     * items.
     */
    private List<FeedItem> items;

    /**
     * Static, so every FeedAdapter shares one row-click listener and the last setItemClickListener
     * call wins.
     */
    private static FeedItemClickListener itemClickListener;

    public FeedAdapter(Activity activity, List<FeedItem> navDrawerItems, AppController controller) {

        this.activity = activity;
        this.items = navDrawerItems;
        this.controller = controller;
    }

    /**
     * Posts a new comment for one activity; on success it closes the dialog, bumps the row's
     * comment count and label, and appends the returned comment to the item. dialog_comment may be
     * null.
     */
    final void saveComment(int activityId, String visibility, String message, Dialog dialog_comment, final int position, final TextView t_commentCount, final TextView txtFeaComments) {
        String url = AppController.getWserviceBaseUrl(activity) + activity.getResources().getString(R.string.ser_save_feed_comment);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("ActivityId", activityId);
            // The employee code comes from preferences and is sent with every comment.
            jsonBody.put("employeeCode", AppController.getPreference(activity.getResources().getString(R.string.tag_employee_code), activity));
            jsonBody.put("Visibility", visibility);
            jsonBody.put("Message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.postJson(activity, url, jsonBody, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                // Both actionStatus and socialComment must be present; a missing key throws before
                // any UI change, so the dialog stays open.
                JSONObject response = (JSONObject) result;
                JSONObject actionStatus, socialComment;
                try {
                    actionStatus = response.getJSONObject("actionStatus");
                    socialComment = response.getJSONObject("socialComment");
                    // When Success is false nothing is changed and the dialog remains on screen.
                    if (actionStatus.getBoolean("Success")) {
                        if (dialog_comment != null) {
                            dialog_comment.dismiss();
                        }
                        FeedItem feedItem = items.get(position);
                        int like_count = feedItem.getCommentsCount();

                        // Example: a count of 4 becomes 5, shows "5" and takes the plural label; a
                        // count of 0 becomes 1 and takes the singular label.
                        like_count++;
                        feedItem.setCommentsCount(like_count);
                        int count = like_count;
                        t_commentCount.setText("" + formatCount(count));
                        if (like_count == 0) {
                            txtFeaComments.setText(activity.getResources().getString(R.string.lbl_fea_btn_comments));
                        } else if (like_count == 1) {
                            txtFeaComments.setText(activity.getResources().getString(R.string.lbl_fea_btn_comment));
                        } else {
                            txtFeaComments.setText(activity.getResources().getString(R.string.lbl_fea_btn_comments));
                        }
                        // Comments are kept as JSON array text; it must parse as an array, and the
                        // server's socialComment is appended at the end.
                        JSONArray array_comment = new JSONArray(feedItem.getComments());
                        array_comment.put(socialComment);
                        feedItem.setComments(array_comment.toString());
                        // The item is written back at the same index, and notifyDataSetChanged
                        // makes the list rebind visible rows from items.
                        items.remove(position);
                        items.add(position, feedItem);
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Object error) {
                // The dialog is closed on any error, before the response body is read.
                if (dialog_comment != null) {
                    dialog_comment.dismiss();
                }
                VolleyError apiError = (VolleyError) error;
                // When apiError.networkResponse.data holds bytes, they are decoded with the platform
                // default charset and read as JSON, with Success and Message nested under actionStatus.
                // Anything unparsable is only logged.
                if (apiError.networkResponse != null &&
                        apiError.networkResponse.data != null) {
                    String strError = new String(apiError.networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(strError);
                        JSONObject actionStatus = jsonObject.getJSONObject("actionStatus");
                        if (!actionStatus.getBoolean("Success")) {
                            new CustomToast(activity, actionStatus.getString("Message"), "e");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

    }

    /**
     * Sends a like toggle for one activity and, on success, flips the row's like state, icon,
     * count and label from the local FeedItem; the response body is not read.
     */
    final void toggleLike(int activityId, final ImageView imgLike, final TextView txtCount, final int position, final TextView txtFeaLike){
        String url= AppController.getWserviceBaseUrl(activity) +activity.getResources().getString(R.string.ser_save_feed_like);

        JSONObject jsonBody=new JSONObject();
        try {
            jsonBody.put("ActivityId",activityId);
            jsonBody.put("employeeCode",AppController.getPreference(activity.getResources().getString(R.string.tag_employee_code),activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.postJson(activity, url, jsonBody, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                // The new state comes from feedItem.isLiked, so the local flag decides whether
                // this tap counts as a like or an unlike.
                FeedItem feedItem = items.get(position);
                int like_count = feedItem.getLikesCount();
                if (feedItem.isLiked()) {
                    imgLike.setImageResource(R.drawable.ic_like);
                    feedItem.setLiked(false);
                    // The count never drops below zero: 3 becomes 2, and 0 stays 0.
                    like_count = like_count > 0 ? like_count - 1 : like_count;

                } else {
                    imgLike.setImageResource(R.drawable.ic_like_active);
                    feedItem.setLiked(true);
                    like_count++;

                }
                txtCount.setText("" + formatCount(like_count));
                // Plural label for 0 and for 2 or more, singular only for exactly 1.
                if (like_count == 0) {
                    txtFeaLike.setText(activity.getResources().getString(R.string.lbl_fea_btn_likes));
                } else if (like_count == 1) {
                    txtFeaLike.setText(activity.getResources().getString(R.string.lbl_fea_btn_like));
                } else {
                    txtFeaLike.setText(activity.getResources().getString(R.string.lbl_fea_btn_likes));
                }
                feedItem.setLikesCount(like_count);
                items.remove(position);
                items.add(position, feedItem);
                notifyDataSetChanged();
            }

            @Override
            public void onError(Object error) {
                VolleyError apiError = (VolleyError) error;
                if (apiError.networkResponse != null &&
                        apiError.networkResponse.data != null) {
                    String strError = new String(apiError.networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(strError);
                        // Unlike saveComment's error path, Success and Message are read at the top
                        // level of the error JSON.
                        if (!jsonObject.getBoolean("Success")) {
                            new CustomToast(activity, jsonObject.getString("Message"), "e");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        });

    }

    /**
     * Opens a comment dialog for one row; the submit listener gets the dialog and row views so
     * saveComment can update them after the reply.
     */
    private void showCommentDialog(FeedItem feedItem, final int position, final TextView t_commentCount, final TextView txtFeaComments) {
        // The no-title-bar theme fills the window, and the shadow colour set next forms its
        // backdrop.
        final Dialog dialog_comment = new Dialog(activity, android.R.style.Theme_NoTitleBar);
        // Setting dialogview
        dialog_comment.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.clr_dia_bg_shadow)));
        dialog_comment.setContentView(R.layout.dialog_feed_comment);
        // Back press or an outside touch can also dismiss it, as the cancel button does.
        dialog_comment.setCancelable(true);

        final EditText edtxtFeedComment = (EditText) dialog_comment.findViewById(R.id.edtxtFeedComment);
        // Button
        Button btnFeedCancel = (Button) dialog_comment.findViewById(R.id.btnFeedCancel);
        final Button btnFeedComment = (Button) dialog_comment.findViewById(R.id.btnFeedComment);

        // Set onClick Listeners
        btnFeedCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_comment != null) {
                    dialog_comment.dismiss();
                }
            }
        });

        btnFeedComment.setOnClickListener(new CommentSubmitClickListener(this, btnFeedComment, edtxtFeedComment, feedItem, dialog_comment, position, t_commentCount, txtFeaComments));
        dialog_comment.show();

    }

    /**
     * Shortens counts of 1000 or more to one decimal place with a suffix from "kMGTPE"; smaller
     * values, negatives included, are returned unchanged.
     */
    public static String formatCount(long count) {
        if (count < 1000) {
            return "" + count;
        }
        // exp is the power of 1000 below count: 1500 gives log ratio about 1.06, so exp is 1;
        // 2,500,000 gives exp 2.
        int exp = (int) (Math.log(count) / Math.log(1000));
        // 1500 becomes 1.5 with suffix 'k', giving "1.5k"; exp 2 gives 'M'. String.format uses the
        // default locale, so the decimal mark can be a comma.
        return String.format("%.1f%c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is fetched once, on the first bind.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are recycled, so each view property below is set on every call to clear state left
        // by an earlier item.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.feed_item, null);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView timestamp = (TextView) convertView
                .findViewById(R.id.timestamp);
        TextView statusMsg = (TextView) convertView
                .findViewById(R.id.txtStatusMsg);
        TextView url = (TextView) convertView.findViewById(R.id.txtUrl);
        final CircleImageView profilePic = (CircleImageView) convertView.findViewById(R.id.imgR_topEmp);
        LinearLayout layout_like = (LinearLayout) convertView.findViewById(R.id.layoutFeaLike);
        final ImageView t_like = (ImageView) convertView.findViewById(R.id.imgLike);
        LinearLayout layout_comment = (LinearLayout) convertView.findViewById(R.id.layoutFeaComment);

        final TextView t_commentCount = (TextView) convertView.findViewById(R.id.txtFeaCommentCount);
        final TextView t_likeCount = (TextView) convertView.findViewById(R.id.txtFeaLikeCount);
        final TextView txtFeaLikes = (TextView) convertView.findViewById(R.id.txtFeaLikes);
        final TextView txtFeaComments = (TextView) convertView.findViewById(R.id.txtFeaComments);

        // getting feed data for the row
        final FeedItem item = items.get(position);

        // Set the Name
        name.setText(item.getFromDisplayName());

        // Converting timestamp into x ago format
        CharSequence timeAgo = DateUtils
                .getRelativeTimeSpanString(
                        DateUtils2.parseToMillis(item.getActivityDate()),
                        System.currentTimeMillis(), 1000);
        // Minimum resolution 1000 ms means recent posts show seconds, e.g. "30 seconds ago".
        timestamp.setText(timeAgo);
        // Only the value "pub" gets the public icon; any other visibility shows the private one.
        timestamp.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.getVisibility().equals("pub") ? R.drawable.ic_public : R.drawable.ic_private, 0);

        // Set StatusMsg if last obj is not null
        if (!TextUtils.isEmpty(item.getStoryHtml())) {
            // The story is HTML; LinkMovementMethod makes its links tappable.
            statusMsg.setText(Html.fromHtml(item.getStoryHtml()));
            statusMsg.setMovementMethod(LinkMovementMethod.getInstance());
            statusMsg.setVisibility(View.VISIBLE);

            // For Conglo style
            if(item.getActivityType().equals("work_anniversary")){
                // The anniversary and birthday styles differ only in background; the final else
                // resets all five properties for a recycled row.
                statusMsg.setBackgroundResource(R.drawable.bg_work_annive);
                statusMsg.setTextSize(20f);
                statusMsg.setTypeface(null, Typeface.BOLD);
                statusMsg.setGravity(Gravity.CENTER);
                statusMsg.setTextColor(activity.getResources().getColor(R.color.clr_fea_status_tit));
            } else  if(item.getActivityType().equals("birthday")){
                statusMsg.setBackgroundResource(R.drawable.bg_bday);
                statusMsg.setTextSize(20f);
                statusMsg.setTypeface(null, Typeface.BOLD);
                statusMsg.setGravity(Gravity.CENTER);
                statusMsg.setTextColor(activity.getResources().getColor(R.color.clr_fea_status_tit));
            } else {
                statusMsg.setBackgroundColor(Color.TRANSPARENT);
                statusMsg.setTextSize(15f);
                statusMsg.setTypeface(null, Typeface.NORMAL);
                statusMsg.setGravity(Gravity.LEFT);
                statusMsg.setTextColor(activity.getResources().getColor(R.color.clr_fea_status));
            }
        } else {
            // status is empty, remove from view
            statusMsg.setVisibility(View.GONE);
        }

        // Checking for null feed url
        if (item.getPlaceholder() != null) {
            // The placeholder value is used as both the link target and its visible text.
            url.setText(Html.fromHtml("<a href=\"" + item.getPlaceholder() + "\">"
                    + item.getPlaceholder() + "</a> "));

            // Making url clickable
            url.setMovementMethod(LinkMovementMethod.getInstance());
            url.setVisibility(View.VISIBLE);
        } else {
            // url is null, remove from the view
            url.setVisibility(View.GONE);
        }


        int count = item.getCommentsCount();
        t_commentCount.setText("" + formatCount(count));

        t_likeCount.setText("" + formatCount(item.getLikesCount()));
        // The condition reduces to count != 1: plural for 0 and 2 or more, singular for exactly 1.
        // The next line does the same for comments.
        txtFeaLikes.setText(item.getLikesCount() == 0 || item.getLikesCount() != 1 ? activity.getResources().getString(R.string.lbl_fea_btn_likes) : activity.getResources().getString(R.string.lbl_fea_btn_like));// put label
        txtFeaComments.setText(item.getCommentsCount() == 0 || item.getCommentsCount() != 1 ? activity.getResources().getString(R.string.lbl_fea_btn_comments) : activity.getResources().getString(R.string.lbl_fea_btn_comment));// comments label
        // The filled icon marks a post the user already likes.
        t_like.setImageResource(item.isLiked() ? R.drawable.ic_like_active : R.drawable.ic_like);

        // user profile pic
        RequestCreator requestCreator = Picasso.get().load(AppController.getImageBaseUrl(activity.getApplicationContext()) +
                item.getFromImagePath() + "/" + AppController.getPreference(activity.getResources().getString(R.string.tag_db_schema_code), activity));
        // The image URL is the image base URL, then fromImagePath, "/" and the schema code
        // preference; the default person image shows while loading and on failure.
        requestCreator.placeholder(R.drawable.ic_default_person);
        requestCreator.error(R.drawable.ic_default_person);
        requestCreator.into(profilePic);

        // A fresh listener on each bind captures this row's current item, views and position, so a
        // recycled row does not act on an older item.
        layout_like.setOnClickListener(new FeedLikeClickListener(this, item, t_like, t_likeCount, position, txtFeaLikes));

        layout_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The count and label views go to the dialog so a successful save can update this
                // row.
                showCommentDialog(item, position, t_commentCount, txtFeaComments);
            }
        });

        // A tap elsewhere on the row goes to the shared static listener when one is set.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && item != null) {
                    itemClickListener.onItemClick(item,v);
                }
            }
        });

        return convertView;
    }

    /**
     * Writes the static field, so the listener applies to all adapters, not only this one.
     */
    public void setItemClickListener(FeedItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Implemented by the screen hosting the feed to open an item; it receives the tapped FeedItem
     * and row view.
     */
    public interface FeedItemClickListener {
        public void onItemClick(FeedItem item, View view);
    }
}
