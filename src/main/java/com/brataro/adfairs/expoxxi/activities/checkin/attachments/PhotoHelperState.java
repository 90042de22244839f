/*
 * Parcelable holder for a photo capture in progress: the database id of its checkin, the output
 * file URI and the request code. Instances can be written into a Parcel or Bundle and rebuilt
 * through CREATOR.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PhotoHelperState implements Parcelable {

    /**
     * The -1 default is always overwritten by both constructors.
     */
    private long mPhotoCheckinDbId = -1; // database id of current checkin
    private Uri mOutputFileUri; // uri of current photo
    private int mRequestCode;

    public PhotoHelperState(long photoCheckinDbId, Uri outputFileUri, int requestCode) {
        this.mPhotoCheckinDbId = photoCheckinDbId;
        this.mOutputFileUri = outputFileUri;
        this.mRequestCode = requestCode;
    }

    public long getPhotoCheckinDbId() {
        return mPhotoCheckinDbId;
    }

    public Uri getOutputFileUri() {
        return mOutputFileUri;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in this order and the Parcel constructor must read them in the
        // same order, or values shift into the wrong fields.
        dest.writeLong(this.mPhotoCheckinDbId);
        // writeValue also accepts a null URI, which readValue returns as null.
        dest.writeValue(this.mOutputFileUri);
        dest.writeInt(this.mRequestCode);
    }

    protected PhotoHelperState(Parcel in) {
        this.mPhotoCheckinDbId = in.readLong();
        // Uri's class loader is passed so the stored Uri object can be rebuilt.
        this.mOutputFileUri = (Uri) in.readValue(Uri.class.getClassLoader());
        this.mRequestCode = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel the class.
     */
    public static final Parcelable.Creator<PhotoHelperState> CREATOR = new Parcelable.Creator<PhotoHelperState>() {
        public PhotoHelperState createFromParcel(Parcel source) {
            return new PhotoHelperState(source);
        }

        public PhotoHelperState[] newArray(int size) {
            return new PhotoHelperState[size];
        }
    };
}
