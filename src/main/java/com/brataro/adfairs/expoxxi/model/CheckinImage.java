/*
 * Image attachment of a check-in that keeps a local uri and the server photo URL, with queries by
 * check-in or by fair.
 */
package com.brataro.adfairs.expoxxi.model;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.utils.api.CheckinAttachmentResponse;

import java.util.List;

@Table(name = "checkinImage")
public class CheckinImage extends CheckinAttachment {

    @Column(name = "uri")
    public String uri;

    @Column(name = "photoUrl")
    public String photoUrl;


    public static List<CheckinImage> getImages(long checkinDbId) {
        return new Select().from(CheckinImage.class).where("checkin = ?", checkinDbId).execute();
    }

    public static List<CheckinImage> getAllImages(long fairId) {
        return new Select().from(CheckinImage.class).where("fairID = ?", fairId).execute();
    }

    /**
     * Unlike a contact, the image is saved even when no file uri is given; photoUrl takes
     * fileContent as it is.
     */
    public static void createOrUpdate(CheckinAttachmentResponse checkinAttachmentApi) {
        CheckinImage image = new CheckinImage();
        image = (CheckinImage) createOrUpdate(image, checkinAttachmentApi);

        if (image != null) {
            if (checkinAttachmentApi.fileUri != null) {
                image.uri = checkinAttachmentApi.fileUri.toString();
            }
            image.photoUrl = checkinAttachmentApi.fileContent;
            image.save();
        }
    }

    /**
     * Returns the text after the last slash, so "a/b/pic.jpg" gives "pic.jpg". A URL with no slash
     * is returned whole, because lastIndexOf gives -1 and substring then starts at 0. Null or
     * empty gives "".
     */
    public String getCheckinImageName() {
        String photoName = "";
        if (!TextUtils.isEmpty(photoUrl)) {
            photoName = photoUrl.substring(photoUrl.lastIndexOf("/") + 1);
        }
        return photoName;
    }

}
