/*
 * Fills one list row per appraiser of a goal with the name, photo, progress percent on a disabled
 * seek bar, a comment, and a star rating tinted from a rating scale. The constructor takes the
 * RankedItem list and a JSON array of rating definitions. getView reuses a row's
 * AppraiserViewHolder through the view tag and rebinds every field. It then matches the item's
 * rating code against the array to pick the star count, rating name and colour, and every row
 * reads the same rating array.
 */
package com.obladex.hcmv2.adapter3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.performance.model.RankedItem;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppraiserGoalAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<RankedItem> items;
    /**
     * Rating scale entries, each read for GoalRatingCode, ColorCode and RatingName; the array's
     * length sets the stars on every row, and a matching entry's index plus one is the rating
     * shown.
     */
    private JSONArray ratings;

    public AppraiserGoalAdapter(Context context, List<RankedItem> list, JSONArray jsonArray) {
        this.items = list;
        this.context = context;
        this.ratings = jsonArray;
        this.inflater = LayoutInflater.from(this.context);
    }

    public RankedItem getItem(int i) {
        return this.items.get(i);
    }

    public int getCount() {
        return this.items.size();
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        AppraiserViewHolder appraiserViewHolder;
        RankedItem item = getItem(i);
        // A fresh row looks up its child views once; the holder is attached with setTag at the end
        // of the method, so the else branch only runs for views this adapter has already returned.
        if (view == null) {
            appraiserViewHolder = new AppraiserViewHolder();
            view = inflater.inflate(R.layout.row_appraiser_goal_progress, viewGroup, false);
            appraiserViewHolder.nameText = view.findViewById(R.id.appraiser_name);
            appraiserViewHolder.proText = view.findViewById(R.id.txtappraiser_pro);
            appraiserViewHolder.ratingLabel = view.findViewById(R.id.ratingText);
            appraiserViewHolder.ratingNameText = view.findViewById(R.id.rating_name);
            appraiserViewHolder.commentLabel = view.findViewById(R.id.commentText);
            appraiserViewHolder.commentText = view.findViewById(R.id.comment_text);
            appraiserViewHolder.profileImage = view.findViewById(R.id.profile_image);
            appraiserViewHolder.progressBar = view.findViewById(R.id.progress);
            appraiserViewHolder.ratingBar = view.findViewById(R.id.rating_bar);
        } else {
            appraiserViewHolder = (AppraiserViewHolder) view.getTag();
        }
        appraiserViewHolder.nameText.setText(item.getName());
        // Selecting the TextView is what lets it scroll if its layout uses marquee ellipsizing.
        appraiserViewHolder.nameText.setSelected(true);
        // The photo URL is the image base URL, the item's image id, a slash, then the stored
        // schema-code preference; the default person drawable shows while loading and when loading
        // fails.
        Picasso.get().load(AppController.getImageBaseUrl(context) + item.getImageId() + "/" + AppController.getPreference(context.getResources().getString(R.string.tag_db_schema_code), context)).placeholder(context.getResources().getDrawable(R.drawable.ic_default_person)).error(context.getResources().getDrawable(R.drawable.ic_default_person)).into(appraiserViewHolder.profileImage);

        appraiserViewHolder.proText.setText(item.getProgress() + "%");
        // The checks below use contains rather than equals, so any stored code that has th or vi
        // as a substring takes those branches.
        String preference = AppController.getPreference(this.context.getResources().getString(R.string.tag_user_language_code), this.context);
        // For "th" and "vi" the label comes before the name
        if (preference.contains("th")) {
            appraiserViewHolder.ratingLabel.setText(context.getResources().getString(R.string.lbl_team_pefor_my_goal_frg_name_rate) + " " + item.getName());
            appraiserViewHolder.commentLabel.setText(context.getResources().getString(R.string.lbl_team_pefor_my_goal_frg_name_com) + " " + item.getName());
        } else if (preference.contains("vi")) {
            appraiserViewHolder.ratingLabel.setText(context.getResources().getString(R.string.lbl_team_pefor_my_goal_frg_name_rate) + " " + item.getName());
            appraiserViewHolder.commentLabel.setText(context.getResources().getString(R.string.lbl_team_pefor_my_goal_frg_name_com) + " " + item.getName());
        } else {
            // All other languages put the name directly before the label, with no space added
            // here.
            appraiserViewHolder.ratingLabel.setText(item.getName() + context.getResources().getString(R.string.lbl_team_pefor_my_goal_frg_name_rate));
            appraiserViewHolder.commentLabel.setText(item.getName() + context.getResources().getString(R.string.lbl_team_pefor_my_goal_frg_name_com));
        }
        appraiserViewHolder.commentText.setText(item.getComment());
        appraiserViewHolder.progressBar.setProgress(item.getProgress());
        // Disabled so the seek bar only displays progress and cannot be dragged.
        appraiserViewHolder.progressBar.setEnabled(false);
        LayerDrawable layerDrawable = (LayerDrawable) appraiserViewHolder.ratingBar.getProgressDrawable();
        // Layer 0 is the unfilled part of the bar; it always gets the same fixed colour whatever
        // the rating.
        layerDrawable.getDrawable(0).setColorFilter(Color.parseColor("#D4DAD9"), PorterDuff.Mode.SRC_ATOP);
        // Star count and max both equal the number of rating entries, so with five entries the bar
        // shows five stars.
        appraiserViewHolder.ratingBar.setNumStars(this.ratings.length());
        appraiserViewHolder.ratingBar.setMax(this.ratings.length());
        // These resets, together with the cleared filters on layers 1 and 2, keep a recycled row
        // from showing the previous item's rating when no entry matches.
        appraiserViewHolder.ratingBar.setRating(0f);
        appraiserViewHolder.ratingNameText.setText("");
        layerDrawable.getDrawable(1).clearColorFilter();
        layerDrawable.getDrawable(2).clearColorFilter();
        try {
            for (int index = 0; index < this.ratings.length(); index++) {
                JSONObject rating = this.ratings.getJSONObject(index);
                // Every entry is checked, so if several share the code the last one wins. Example:
                // with five entries and a match at index 2, the bar shows 3 of 5 stars and the
                // name in brackets in that entry's colour.
                if (rating.getInt("GoalRatingCode") == item.getRatingCode()) {
                    String colorCode = rating.getString("ColorCode");
                    String ratingName = rating.getString("RatingName");
                    rating.getInt("Score");
                    LayerDrawable ratingDrawable = (LayerDrawable) appraiserViewHolder.ratingBar.getProgressDrawable();
                    // Color.parseColor throws IllegalArgumentException for a colour string it
                    // cannot read, and the JSONException handler below does not catch that.
                    ratingDrawable.getDrawable(2).setColorFilter(Color.parseColor(colorCode), PorterDuff.Mode.SRC_ATOP);
                    ratingDrawable.getDrawable(1).setColorFilter(Color.parseColor(colorCode), PorterDuff.Mode.SRC_ATOP);
                    ratingDrawable.getDrawable(0).setColorFilter(Color.parseColor("#D4DAD9"), PorterDuff.Mode.SRC_ATOP);
                    appraiserViewHolder.ratingBar.setRating((float) (index + 1));
                    appraiserViewHolder.ratingNameText.setText("[" + ratingName + "]");
                    appraiserViewHolder.ratingNameText.setTextColor(Color.parseColor(colorCode));
                }
            }
        } catch (JSONException e) {
            // A missing or mistyped key stops the scan at that entry, and whatever was already set
            // stays on the row.
            e.printStackTrace();
        }
        // The tag is set on both paths so a new row's holder is found on its next reuse.
        view.setTag(appraiserViewHolder);
        return view;
    }

    private static class AppraiserViewHolder {
        TextView commentLabel;
        TextView commentText;
        CircleImageView profileImage;
        DiscreteSeekBar progressBar;
        RatingBar ratingBar;
        TextView ratingLabel;
        TextView ratingNameText;
        TextView nameText;
        TextView proText;
    }
}
