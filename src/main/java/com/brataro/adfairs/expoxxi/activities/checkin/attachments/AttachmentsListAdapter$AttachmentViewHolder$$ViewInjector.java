/*
 * Binds each AttachmentViewHolder field to the view with its id inside the source row, and clears
 * the fields again on reset. inject looks up each id with findRequiredView, which fails with the
 * field's name when the id is absent. castView then casts the view to the field's type, so the row
 * layout must contain all eleven ids with matching widget types. reset nulls every field, so the
 * holder no longer refers to the row's views.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;

public class AttachmentsListAdapter$AttachmentViewHolder$$ViewInjector<T extends AttachmentsListAdapter.AttachmentViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each pair looks a view up by id and then casts it; the quoted text names the field in
        // the error raised when a lookup fails.
        view = finder.findRequiredView(source, R.id.attachment_list_icon, "field 'icon'");
        target.icon = finder.castView(view, R.id.attachment_list_icon, "field 'icon'");
        view = finder.findRequiredView(source, R.id.attachment_list_added_text, "field 'addedText'");
        target.addedText = finder.castView(view, R.id.attachment_list_added_text, "field 'addedText'");
        view = finder.findRequiredView(source, R.id.attachment_list_modified_time, "field 'modifiedTime'");
        target.modifiedTime = finder.castView(view, R.id.attachment_list_modified_time, "field 'modifiedTime'");
        // The image section is bound as a container and its inner image separately, so getView can
        // toggle the frame while the loader draws into the image.
        view = finder.findRequiredView(source, R.id.image_layout, "field 'imageLayout'");
        target.imageLayout = finder.castView(view, R.id.image_layout, "field 'imageLayout'");
        view = finder.findRequiredView(source, R.id.image_view, "field 'imageView'");
        target.imageView = finder.castView(view, R.id.image_view, "field 'imageView'");
        view = finder.findRequiredView(source, R.id.note_content, "field 'noteContent'");
        target.noteContent = finder.castView(view, R.id.note_content, "field 'noteContent'");
        view = finder.findRequiredView(source, R.id.contact_layout, "field 'contactLayout'");
        target.contactLayout = finder.castView(view, R.id.contact_layout, "field 'contactLayout'");
        view = finder.findRequiredView(source, R.id.contact_name, "field 'name'");
        target.name = finder.castView(view, R.id.contact_name, "field 'name'");
        view = finder.findRequiredView(source, R.id.phone_number, "field 'phone'");
        target.phone = finder.castView(view, R.id.phone_number, "field 'phone'");
        view = finder.findRequiredView(source, R.id.email, "field 'email'");
        target.email = finder.castView(view, R.id.email, "field 'email'");
        view = finder.findRequiredView(source, R.id.www, "field 'www'");
        target.www = finder.castView(view, R.id.www, "field 'www'");
    }

    /**
     * Clears all eleven references, in the same order as inject.
     */
    @Override public void reset(T target) {
        target.icon = null;
        target.addedText = null;
        target.modifiedTime = null;
        target.imageLayout = null;
        target.imageView = null;
        target.noteContent = null;
        target.contactLayout = null;
        target.name = null;
        target.phone = null;
        target.email = null;
        target.www = null;
    }
}
