/*
 * Builds and immediately shows a centred toast whose icon, background and text colour are picked
 * from a one-letter mode, so each constructor call is a complete show action and the object keeps
 * no state. Both constructors inflate the same layout and run identical styling steps, and the
 * second differs only in passing the caller's duration to the toast.
 */
package com.obladex.hcmv2.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obladex.hcmv2.R;

public class CustomToast {

    public CustomToast(Activity activity, String message, String mode) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // When the activity's current views contain no view with this id, the root is null and
        // inflate returns the new layout unattached, ready to become the toast's view.
        View layout = inflater.inflate(R.layout.layout_toast,
                activity.findViewById(R.id.layout_toast_root));
        ImageView imgToast = layout.findViewById(R.id.imgToast);
        TextView text = layout.findViewById(R.id.toast_txt);
        text.setText(message);
        // The mode match ignores case, so "e" and "E" both select the error style; any other value
        // skips all three branches and leaves the layout's own icon, background and colours.
        if(mode.equalsIgnoreCase("S")){
            imgToast.setImageResource(R.drawable.ic_toast_success);
            layout.setBackground(activity.getResources().getDrawable(R.drawable.draw_toast_bg_success));
            text.setTextColor(activity.getResources().getColor(R.color.clr_toast_txt_success));
        }
        else if(mode.equalsIgnoreCase("W")){
            imgToast.setImageResource(R.drawable.ic_toast_warning);
            layout.setBackground(activity.getResources().getDrawable(R.drawable.draw_toast_bg_warning));
            text.setTextColor(activity.getResources().getColor(R.color.clr_toast_txt_warning));
        }
        else if(mode.equalsIgnoreCase("E")){
            imgToast.setImageResource(R.drawable.ic_toast_error);
            layout.setBackground(activity.getResources().getDrawable(R.drawable.draw_toast_bg_error));
            text.setTextColor(activity.getResources().getColor(R.color.clr_toast_txt_error));
        }
        // The toast is built on the application context rather than the activity, and centre
        // gravity with zero offsets places it in the middle of the screen.
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same styling as the three-argument constructor; only the display length comes from the
     * caller.
     */
    public CustomToast(Activity activity, String message, String mode, int time) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_toast,
                activity.findViewById(R.id.layout_toast_root));
        ImageView imgToast = layout.findViewById(R.id.imgToast);
        TextView text = layout.findViewById(R.id.toast_txt);
        text.setText(message);
        if(mode.equalsIgnoreCase("S")){
            imgToast.setImageResource(R.drawable.ic_toast_success);
            layout.setBackground(activity.getResources().getDrawable(R.drawable.draw_toast_bg_success));
            text.setTextColor(activity.getResources().getColor(R.color.clr_toast_txt_success));
        }
        else if(mode.equalsIgnoreCase("W")){
            imgToast.setImageResource(R.drawable.ic_toast_warning);
            layout.setBackground(activity.getResources().getDrawable(R.drawable.draw_toast_bg_warning));
            text.setTextColor(activity.getResources().getColor(R.color.clr_toast_txt_warning));
        }
        else if(mode.equalsIgnoreCase("E")){
            imgToast.setImageResource(R.drawable.ic_toast_error);
            layout.setBackground(activity.getResources().getDrawable(R.drawable.draw_toast_bg_error));
            text.setTextColor(activity.getResources().getColor(R.color.clr_toast_txt_error));
        }
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        // time goes straight to setDuration, for which Toast defines LENGTH_SHORT and LENGTH_LONG.
        toast.setDuration(time);
        toast.setView(layout);
        toast.show();
    }
}
