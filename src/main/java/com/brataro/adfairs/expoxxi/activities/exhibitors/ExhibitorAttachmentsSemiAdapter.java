/*
 * Renders a list of exhibitor attachments as child views of a supplied ViewGroup, without being a
 * real Adapter, and forwards row clicks to a listener. setData copies the list into its own
 * storage and calls populate, which clears the container and inflates one row per attachment. Each
 * row's AttachmentViewHolder fills in the name, the size and a downloaded or download icon, and is
 * kept in the row's tag for onClick to read back. The context is held weakly, so once it has been
 * collected populate does nothing.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.ExhibitorAttachment;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExhibitorAttachmentsSemiAdapter implements View.OnClickListener {

    private ViewGroup mRoot;

    private final OnAttachmentClickListener listener;

    /**
     * A weak reference keeps the adapter from holding an activity alive, so the result of get must
     * always be null-checked.
     */
    private WeakReference<Context> mContext;
    private List<ExhibitorAttachment> mAttachments;
    /**
     * Resolved once in the constructor and used to tint every download icon.
     */
    private final int mainColor;

    /**
     * The uri is ignored; every row is rebuilt, which re-checks whether each file exists and
     * updates its icon.
     */
    public void refreshAttachmentState(String localUri) {
        populate();
    }

    public interface OnAttachmentClickListener {
        public void attachmentClick(ExhibitorAttachment attachment);
    }

    public ExhibitorAttachmentsSemiAdapter(ViewGroup root, Context context,
                                           OnAttachmentClickListener listener) {
        this.mRoot = root;
        this.mContext = new WeakReference<Context>(context);
        this.mAttachments = new ArrayList<ExhibitorAttachment>();
        this.listener = listener;
        mainColor = ContextCompat.getColor(context, R.color.mainTintColor);
    }

    /**
     * A null list counts as empty and leaves the container cleared.
     */
    public void setData(List<ExhibitorAttachment> list) {
        mAttachments.clear();
        if (list != null) {
            mAttachments.addAll(list);
        }
        populate();
    }


    public void populate() {
        Context context = mContext.get();
        if (mRoot != null && context != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Removing all children first stops repeated populate calls from duplicating rows.
            mRoot.removeAllViews();
            for (ExhibitorAttachment attachment : mAttachments) {
                addView(attachment, context, layoutInflater, listener );
            }
        }

    }

    private void addView(ExhibitorAttachment attachment, Context context, LayoutInflater mInflater, OnAttachmentClickListener listener) {
        if (context != null && mInflater != null) {
            // Inflating against the root with attachToRoot false applies the root's layout params;
            // the row is then added explicitly.
            View layout = mInflater.inflate(R.layout.exhibitor_attachment_item_layout, mRoot, false);
            AttachmentViewHolder holder = new AttachmentViewHolder(layout, attachment);
            layout.setTag(holder);
            // One shared listener serves every row, and the holder in the tag tells it which
            // attachment was clicked.
            layout.setOnClickListener(this);
            mRoot.addView(layout);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null && v.getTag() instanceof AttachmentViewHolder) {
            AttachmentViewHolder holder = (AttachmentViewHolder) v.getTag();
            listener.attachmentClick(holder.attachment);
        }
    }


    protected class AttachmentViewHolder {
        @InjectView(R.id.attachment_name)
        TextView fileName;

        @InjectView(R.id.attachment_size)
        TextView fileSize;

        @InjectView(R.id.file_attach_download_ic)
        ImageView downloadIc;


        ExhibitorAttachment attachment;

        public AttachmentViewHolder(View view, ExhibitorAttachment attachment) {
            ButterKnife.inject(this, view);
            this.attachment = attachment;
            ViewUtils.setTextForViewOrHideIt(fileName, attachment.getFileNameWithExtension());
            ViewUtils.setTextForViewOrHideIt(fileSize, ViewUtils.readableFileSize(attachment.size));
            downloadIc.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
            // The icon shows whether this attachment's local file exists at the moment the row is
            // built.
            int iconRes = DownloadsHelper.getAttachmentFile(attachment).exists() ?
                    R.drawable.file_downloaded_ic :
                    R.drawable.download_file_ic;
            downloadIc.setImageResource(iconRes);
        }
    }
}
