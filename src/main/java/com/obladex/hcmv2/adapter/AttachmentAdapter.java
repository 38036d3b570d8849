/*
 * Fills a list with attachment rows, each showing the document name, an icon chosen from text in
 * that name, and a delete control shown only for some attachments. Row views are inflated once and
 * then reused. A holder stored as the view's tag keeps the child views, the icon the layout
 * started with, and the attachment currently bound. Delete and download taps go to one listener
 * held in a static field, so every instance of this adapter reports to whichever listener was set
 * last.
 */
package com.obladex.hcmv2.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.Attachment;

import java.util.List;

public class AttachmentAdapter extends BaseAdapter {


    /**
     * Used directly for the count and for item lookup, so the list must hold a value at every
     * position below its size.
     */
    private List<Attachment> items;
    private LayoutInflater inflater;

   /**
    * Static, so it is shared by all instances. The click handlers read it at tap time, so a
    * listener set after rows were built still receives their taps.
    */
   private static OnAttachmentActionListener listener;

    public AttachmentAdapter(Context context, List<Attachment> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Attachment getItem(int position) {
        return items.get(position);
    }
    public void setOnAttachmentActionListener(OnAttachmentActionListener listener) {
        AttachmentAdapter.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Per-row cache kept as the row view's tag; attachment is rewritten on every getView so the
     * click handlers, created once per row view, act on the attachment now shown.
     */
    private static class AttachmentViewHolder {
        TextView name;
        ImageView typeIcon;
        ImageView downloadButton;
        ImageView deleteButton;
        RelativeLayout deleteLayout;
        Drawable defaultIcon;

        Attachment attachment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Attachment attachment = getItem(position);

        AttachmentViewHolder holder = null;
        if (convertView == null) {
            holder = new AttachmentViewHolder();
            convertView = inflater.inflate(R.layout.row_leave_attachment_item, parent, false);

            holder.name = convertView.findViewById(R.id.name);
            holder.typeIcon = convertView.findViewById(R.id.image);
            holder.downloadButton = convertView.findViewById(R.id.download);
            holder.deleteLayout=convertView.findViewById(R.id.delLay);
            holder.deleteButton=convertView.findViewById(R.id.delete);
            // Saves the layout's own icon before any type icon replaces it, so a reused row whose
            // name matches no known type can be set back to it.
            holder.defaultIcon = holder.typeIcon.getDrawable();

            // A final copy is needed because the anonymous click handlers below capture it; they
            // read its attachment field when tapped, not when created.
            final AttachmentViewHolder viewHolder = holder;

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && viewHolder.attachment != null) {
                        listener.onDelete(viewHolder.attachment);
                    }
                }
            });
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && viewHolder.attachment != null) {
                        listener.onDownload(viewHolder.attachment, position);
                    }
                }
            });

            convertView.setTag(holder);
        } else {
            // A reused row already has its holder and click handlers, so only the bound data below
            // changes.
            holder = (AttachmentViewHolder) convertView.getTag();
        }
        holder.attachment = attachment;
        holder.name.setText(attachment.getDocumentName());
        // The delete area shows only when getDeletable() is the text "true" and getSource() is
        // "SEC"; equals is called on both returned values, so neither may be null.
        if(attachment.getDeletable().equals("true") && attachment.getSource().equals("SEC")) {
            holder.deleteLayout.setVisibility(View.VISIBLE);
        }else {
            holder.deleteLayout.setVisibility(View.GONE);
        }
        // Each check is a contains test on the whole lowercased name, tried in order, so
        // "notes.doc.pdf" gets the word icon because "doc" is tested before "pdf".
        String fileName=attachment.getDocumentName().toLowerCase();
        if (fileName.contains("doc")) {
            holder.typeIcon.setImageResource(R.drawable.ic_nob_word);
        } else if (fileName.contains("pdf")) {
            holder.typeIcon.setImageResource(R.drawable.ic_nob_pdf);
        } else if (fileName.contains("ppt")) {
            holder.typeIcon.setImageResource(R.drawable.ic_nob_ppt);
        } else if (fileName.contains("jpg")||fileName.contains("png")||fileName.contains("jpeg")) {
            holder.typeIcon.setImageResource(R.drawable.ic_nob_image);
        } else {
            holder.typeIcon.setImageDrawable(holder.defaultIcon);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }

    /**
     * Callbacks for the two row buttons; onDownload also receives the row position.
     */
    public static interface OnAttachmentActionListener {
        public void onDelete(Attachment attachment);

        public void onDownload(Attachment attachment, int position);
    }

}
