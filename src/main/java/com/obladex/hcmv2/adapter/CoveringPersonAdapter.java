/*
 * Lists covering people by name in an AdapterView, recycling row views through a tagged holder.
 * getView first sets the shared holder field to the row's holder, and bindView then writes the
 * title-cased name into it, so bindView must only be called right after getView has set that
 * field.
 */
package com.obladex.hcmv2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.Approver2;
import com.obladex.hcmv2.utils.DateUtils2;

import java.util.ArrayList;

public class CoveringPersonAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    /**
     * Shared by getView and bindView; it always points at the holder of the row being bound.
     */
    CoveringPersonHolder holder;
    ArrayList<Approver2> items;

    public CoveringPersonAdapter(Activity activity, ArrayList<Approver2> items) {
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Approver2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new CoveringPersonHolder();
            // Inflated with no parent, so the row's root layout params come from the list rather
            // than from the XML.
            convertView = inflater.inflate(R.layout.row_covering_person, null);
            holder.nameText = convertView
                    .findViewById(R.id.txtRCoverPerson);
            convertView.setTag(holder);
        } else {
            holder = (CoveringPersonHolder) convertView.getTag();
        }
        bindView(position);
        return convertView;
    }

    void bindView(int position) {
        Approver2 item = getItem(position);
        // The name goes through DateUtils2.toTitleCase before it is shown.
        holder.nameText.setText(DateUtils2.toTitleCase(item.getName()));
    }

    public static class CoveringPersonHolder {
        TextView nameText;
    }

}
