/*
 * Binds the name, size and download-icon views of an attachment row to an AttachmentViewHolder.
 * inject finds each required id in the source and casts the view into its holder field; reset
 * clears the same three fields.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;

public class ExhibitorAttachmentsSemiAdapter$AttachmentViewHolder$$ViewInjector<T extends ExhibitorAttachmentsSemiAdapter.AttachmentViewHolder> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail, naming the field given in the quoted string.
    view = finder.findRequiredView(source, R.id.attachment_name, "field 'fileName'");
    target.fileName = finder.castView(view, R.id.attachment_name, "field 'fileName'");
    view = finder.findRequiredView(source, R.id.attachment_size, "field 'fileSize'");
    target.fileSize = finder.castView(view, R.id.attachment_size, "field 'fileSize'");
    view = finder.findRequiredView(source, R.id.file_attach_download_ic, "field 'downloadIc'");
    target.downloadIc = finder.castView(view, R.id.file_attach_download_ic, "field 'downloadIc'");
  }

  @Override public void reset(T target) {
    target.fileName = null;
    target.fileSize = null;
    target.downloadIc = null;
  }
}
