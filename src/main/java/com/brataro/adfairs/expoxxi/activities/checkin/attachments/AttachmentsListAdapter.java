/*
 * Renders a check-in's attachments (notes, images and contacts) as list rows, reusing each
 * inflated row through a view holder kept in the row's tag. getView picks the row variant from the
 * attachment's runtime type. It shows one of three sub-layouts and hides the other two, so a
 * recycled row never keeps the previous item's section. For images it prefers a local file named
 * by the attachment's uri. Otherwise it downloads the remote photo, copies the disk-cached file
 * into the photos directory and saves the new local uri on the attachment, so later renders take
 * the local branch.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.checkin.TakePhotoHelper;
import com.brataro.adfairs.expoxxi.model.CheckinAttachment;
import com.brataro.adfairs.expoxxi.model.CheckinContact;
import com.brataro.adfairs.expoxxi.model.CheckinImage;
import com.brataro.adfairs.expoxxi.model.CheckinNote;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.FileUtils;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class AttachmentsListAdapter extends ArrayAdapter<CheckinAttachment> {
    /**
     * Shared loader singleton; the download callback reads its disk cache to find the file it just
     * fetched.
     */
    private final ImageLoader imageLoader;
    private final int cornerRadius;

    private static final String TAG = "AttachmentsListAdapter";

    public AttachmentsListAdapter(Context context, ArrayList<CheckinAttachment> attachments) {
        // Resource id 0 is never used because getView inflates its own layout; the adapter keeps
        // the passed list, so callers change the list and then notify the adapter.
        super(context, 0, attachments);
        imageLoader = ImageLoader.getInstance();
        // The dimension is passed through AppUtils.pxFromDp and rounded to a whole number, so for
        // example 4.6 becomes 5.
        cornerRadius = Math.round(AppUtils.pxFromDp(getContext(),
                getContext().getResources().getDimension(R.dimen.image_rounded_corner_radius)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated only when there is nothing to recycle; its holder is bound and
        // given fonts once and then travels with the view through its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.attachment_list_item, null);
            AttachmentViewHolder discountViewHolder = new AttachmentViewHolder(convertView);
            convertView.setTag(discountViewHolder);
        }

        // Every row reaching this point was built above, so its tag always holds an
        // AttachmentViewHolder.
        AttachmentViewHolder holder = (AttachmentViewHolder) convertView.getTag();
        final CheckinAttachment item = getItem(position);

        // The modification date is set for every attachment type, before the type-specific
        // branches.
        holder.modifiedTime.setText(AppUtils.getDateStrMedium(getContext(), item.dateModified));

        // An item of none of the three types matches no branch, so only its date is updated.
        if (item instanceof CheckinNote) {
            CheckinNote note = (CheckinNote) item;
            holder.noteContent.setText(note.content);
            holder.noteContent.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.contactLayout.setVisibility(View.GONE);
            holder.addedText.setText(R.string.attachment_note_added);
        } else if (item instanceof CheckinImage) {
            final CheckinImage image = (CheckinImage) item;
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.noteContent.setVisibility(View.GONE);
            holder.contactLayout.setVisibility(View.GONE);
            holder.addedText.setText(R.string.attachment_image_added);
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            // The builder keeps the last value set, so the later cacheInMemory(true) wins and
            // memory caching ends up on.
            options.cacheInMemory(false);
            options.cacheOnDisk(true);
            options.cacheInMemory(true);
            options.showImageOnLoading(R.drawable.image_placeholder);
            // EXACTLY scales the decoded bitmap to the target view size, which keeps memory down
            // for large photos.
            options.imageScaleType(ImageScaleType.EXACTLY);


            // Set to true only when the uri is non-empty, parses, and FileUtils.getPath resolves
            // it to a file that exists; a uri whose file was deleted falls back to the remote
            // download.
            boolean uriExists = false;
            if(!TextUtils.isEmpty(image.uri)) {
                Uri uri = Uri.parse(image.uri);
                File file = null;
                if (uri != null) {
                    file = new File(FileUtils.getPath(getContext(), uri));
                    if(file != null && file.exists()) {
                        uriExists = true;
                    } else {
                        uriExists = false;
                    }
                }
            }

            if(uriExists) {
                // The local branch loads straight from the stored uri with the placeholder
                // options.
                ImageLoader.getInstance().displayImage(image.uri, holder.imageView, options.build());
            } else {
                // The remote branch loads from the URL that ApiClient builds from photoUrl; the
                // listener below turns the download into a local copy.
                ImageLoader.getInstance().displayImage(ApiClient.getPhotoUrl(image.photoUrl), holder.imageView, options.build(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The disk cache is keyed by the loaded uri, so the same string finds the
                        // cached file.
                        if (imageUri != null) {
                            File file = imageLoader.getDiskCache().get(imageUri);
                            // The destination path is the photos directory string joined to the
                            // image's file name by plain concatenation.
                            File destFile = new File(TakePhotoHelper.getPhotosDir() + image.getCheckinImageName());
                            Log.d("ATTACHMENTS: ", "SourcePath: " + file.getAbsolutePath());
                            Log.d("ATTACHMENTS: ", "DestPath: " + destFile.getAbsolutePath());
                            Log.d("ATTACHMENTS: ", "DestName: " + destFile.getName());
                            // Copy the cached photo only when it is not stored locally yet
                            boolean success = destFile.exists()
                                    || FileUtils.copyFile(file.getAbsolutePath(), destFile.getAbsolutePath());
                            // The uri is rewritten whether the file was already present or was
                            // just copied; a failed copy leaves the attachment unchanged, so the
                            // download repeats on the next render.
                            if (success) {
                                if (destFile.exists()) {
                                    Log.d("ATTACHMENTS: ", "File already exists");
                                }
                                Uri uri = Uri.fromFile(destFile);
                                image.uri = uri.toString();
                                // Persisting the file uri makes the next getView for this
                                // attachment take the local branch.
                                image.save();
                            }
                            Log.d("ATTACHMENTS: ", "------------------------------------");
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        } else if (item instanceof CheckinContact) {
            // The contact section is shown and the note and image sections hidden, so a recycled
            // row shows only this contact.
            holder.contactLayout.setVisibility(View.VISIBLE);
            holder.noteContent.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.addedText.setText(R.string.attachment_contact_added);

            CheckinContact contact = (CheckinContact) item;
            holder.name.setText(contact.name);

            // Each optional field is hidden when null or empty, so a recycled row never shows the
            // previous contact's phone, email or site.
            if (contact.phone != null && !contact.phone.isEmpty()) {
                holder.phone.setVisibility(View.VISIBLE);
                holder.phone.setText(contact.phone);
            } else {
                holder.phone.setVisibility(View.GONE);
            }

            if (contact.email != null && !contact.email.isEmpty()) {
                holder.email.setVisibility(View.VISIBLE);
                holder.email.setText(contact.email);
            } else {
                holder.email.setVisibility(View.GONE);
            }

            if (contact.www != null && !contact.www.isEmpty()) {
                holder.www.setVisibility(View.VISIBLE);
                holder.www.setText(contact.www);
            } else {
                holder.www.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Holds every view a row can show; each getView toggles the three section layouts to show one
     * variant.
     */
    public static class AttachmentViewHolder {
        @InjectView(R.id.attachment_list_icon)
        public ImageView icon;
        @InjectView(R.id.attachment_list_added_text)
        public TextView addedText;
        @InjectView(R.id.attachment_list_modified_time)
        public TextView modifiedTime;

        // Image layout
        @InjectView(R.id.image_layout)
        public FrameLayout imageLayout;
        @InjectView(R.id.image_view)
        public ImageView imageView;

        // Note layout
        @InjectView(R.id.note_content)
        public TextView noteContent;

        // Contact layout
        @InjectView(R.id.contact_layout)
        public RelativeLayout contactLayout;
        @InjectView(R.id.contact_name)
        public TextView name;
        @InjectView(R.id.phone_number)
        public TextView phone;
        @InjectView(R.id.email)
        public TextView email;
        @InjectView(R.id.www)
        public TextView www;

        /**
         * Fields are null until inject runs, so it must come before the typeface calls; labels get
         * the regular face, the note text and the name the light face.
         */
        public AttachmentViewHolder(View view) {
            ButterKnife.inject(this, view);
            addedText.setTypeface(FontWrapper.regularTypeface(view.getContext()));
            modifiedTime.setTypeface(FontWrapper.regularTypeface(view.getContext()));
            noteContent.setTypeface(FontWrapper.lightTypeface(view.getContext()));
            name.setTypeface(FontWrapper.lightTypeface(view.getContext()));
            phone.setTypeface(FontWrapper.regularTypeface(view.getContext()));
            email.setTypeface(FontWrapper.regularTypeface(view.getContext()));
            www.setTypeface(FontWrapper.regularTypeface(view.getContext()));
        }
    }
}
