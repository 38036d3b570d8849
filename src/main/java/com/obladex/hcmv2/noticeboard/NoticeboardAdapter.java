/*
 * Feeds a two-level expandable list in which each group is a String heading and its rows are the
 * NoticeBoardItem list stored under that same String in childrenMap. Group views show the heading
 * plus a child count. Child views show an item's title with an icon chosen from its file
 * extension. Row views are inflated only when no recycled convertView is passed in; otherwise the
 * recycled view is filled again.
 */
package com.obladex.hcmv2.noticeboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.hcmv2.R;

import java.util.HashMap;
import java.util.List;

public class NoticeboardAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    /**
     * Keyed by group heading. Every string in groups must be a key here, because getChild and
     * getChildrenCount call get(...) and use the result directly.
     */
    private HashMap<String, List<NoticeBoardItem>> childrenMap;

    public NoticeboardAdapter(Context context, List<String> groups, HashMap<String, List<NoticeBoardItem>> childrenMap) {
        super();
        this.context = context;
        this.groups = groups;
        this.childrenMap = childrenMap;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return childrenMap.get(groups.get(groupPosition)).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions. hasStableIds returns false, so the list does not rely on an id
        // staying tied to the same item.
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final NoticeBoardItem child = (NoticeBoardItem) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_item, null);
        }
        TextView expandedListTextView = convertView.findViewById(R.id.expandedListItem);
        ImageView imgDoc =  convertView.findViewById(R.id.imgDoc);
        ImageView imgDownload =  convertView.findViewById(R.id.imgDownload);
        expandedListTextView.setText(child.getTitle());
        String ext = child.getExtension();
        // Matching ignores case, so "PDF" and "pdf" both give the PDF icon, and "jpg", "jpeg" and
        // "png" share the image icon.
        if(ext.equalsIgnoreCase("doc")){
            imgDoc.setImageResource(R.drawable.ic_nob_word);
        }else if(ext.equalsIgnoreCase("pdf")){
            imgDoc.setImageResource(R.drawable.ic_nob_pdf);
        }else if(ext.equalsIgnoreCase("ppt")){
            imgDoc.setImageResource(R.drawable.ic_nob_ppt);
        }else if(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpeg")){
            imgDoc.setImageResource(R.drawable.ic_nob_image);
        }

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return childrenMap.get(groups.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group, null);
        }
        TextView listTitleTextView = convertView.findViewById(R.id.listTitle);
        TextView txtCount =  convertView.findViewById(R.id.txtCount);
        listTitleTextView.setText(listTitle);
        // The count comes from the group's child list, so a heading with three items shows "3".
        // Concatenating with "" passes text; a bare int would be taken by setText as a string
        // resource id.
        txtCount.setText(getChildrenCount(groupPosition)+"");
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
