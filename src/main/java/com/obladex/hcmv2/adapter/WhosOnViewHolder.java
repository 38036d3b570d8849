/*
 * Caches the name, date and avatar views of one who's-on row.
 */
package com.obladex.hcmv2.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class WhosOnViewHolder{
    TextView nameText,fromDateText,toDateText;
    ImageView avatarImage;
}
