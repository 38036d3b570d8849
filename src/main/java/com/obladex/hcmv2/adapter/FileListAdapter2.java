/*
 * Lists attachments by document name, each row with a delete icon that removes its attachment from
 * the list passed in and redraws the list. getView assigns the single holder field and bindView
 * then reads it, so bindView must only run after getView has set the holder for the current row.
 */
package com.obladex.hcmv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.Attachment2;

import java.util.ArrayList;

public class FileListAdapter2 extends BaseAdapter {

    ArrayList<Attachment2> items;
    FileListViewHolder holder;
    LayoutInflater inflater;

    public FileListAdapter2(Activity activity, ArrayList<Attachment2> items) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Attachment2 getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        View rowView = convertView;

        if (rowView == null) {
            // The holder is created only for a new row; a reused row brings its own holder back
            // through its tag.
            holder = new FileListViewHolder();
            rowView = inflater.inflate(R.layout.row_file_list, null);

            holder.fileName = (TextView) rowView.findViewById(R.id.txtFileName);
            holder.deleteButton = (ImageView) rowView.findViewById(R.id.imgDelete);
            rowView.setTag(holder);
        } else {
            holder = (FileListViewHolder) rowView.getTag();
        }
        bindView(position);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Attachment2 item = getItem(position);
                // Removes the first attachment equal to this row's item from the caller's list,
                // which is shared by reference, and then redraws so that later rows move up by
                // one.
                items.remove(item);
                notifyDataSetChanged();
            }
        });
        return rowView;
    }

    void bindView(int position) {
        Attachment2 item = getItem(position);
        holder.fileName.setText(item.getDocumentName());
    }

    public static class FileListViewHolder {
        TextView fileName;
        ImageView deleteButton;
    }
}
