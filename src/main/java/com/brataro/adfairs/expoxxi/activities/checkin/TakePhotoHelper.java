/*
 * Starts a camera app that writes a full-size photo to a new timestamped JPEG under the public
 * DCIM folder, and handles the result later. When the result arrives, the file is registered with
 * the media scanner, shrunk in place, and passed with its checkin to a
 * SendCheckinAttachmentRunnable on ExecutorProvider. The output URI and checkin database id link
 * takePhoto to processResult. getState and the PhotoHelperState constructor carry that pair across
 * activity recreation. An id of -1 with a null URI means no capture is pending.
 */
package com.brataro.adfairs.expoxxi.activities.checkin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import com.brataro.adfairs.expoxxi.activities.Application;
import com.brataro.adfairs.expoxxi.activities.checkin.add.SendCheckinAttachmentRunnable;
import com.brataro.adfairs.expoxxi.activities.checkin.attachments.PhotoHelperState;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.FileUtils;
import com.brataro.adfairs.expoxxi.utils.ScalingUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

public class TakePhotoHelper {
	private Uri mOutputFileUri;
	private int mRequestCode;
	/**
	 * -1 marks "no pending photo"; processResult checks for it and resets to it.
	 */
	private long mPhotoCheckinDbId = -1;
	/**
	 * Held weakly so a pending capture does not keep the activity alive; processResult skips its
	 * work when the reference has been cleared.
	 */
	private WeakReference<Activity> mActivity;
	/**
	 * Upper bound in pixels for both width and height of a stored photo.
	 */
	public static final int SCALED_PHOTO_SIZE = 2500;
	public static final String PHOTOS_DIR = "/Adfairs/";

	public TakePhotoHelper(Activity activity, int requestCode) {
		mActivity = new WeakReference<>(activity);
		mRequestCode = requestCode;
	}

	/**
	 * Restores a capture that was pending when getState was taken, so processResult still finds
	 * the file and checkin.
	 */
	public TakePhotoHelper(Activity activity, PhotoHelperState state) {
		mActivity = new WeakReference<>(activity);
		mRequestCode = state.getRequestCode();
		mOutputFileUri = state.getOutputFileUri();
		mPhotoCheckinDbId = state.getPhotoCheckinDbId();
	}

	public void takePhoto(long checkinDbId) {
		String dir = getPhotosDir();
		File newdir = new File(dir);
		newdir.mkdirs();
		// Names are unique only to the second, so two captures in the same second share a file.
		String file = dir + DateFormat.format("yyyy-MM-dd_kkmmss", new java.util.Date()).toString() + ".jpg";
		File newfile = new File(file);
		try {
			// Creates the empty file up front so the URI handed to the camera points at an
			// existing path.
			newfile.createNewFile();
		} catch (IOException e) {}
		// Both values must be set before the camera starts, since processResult reads them once
		// the result comes back.
		mPhotoCheckinDbId = checkinDbId;
		mOutputFileUri = Uri.fromFile(newfile);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full image to this URI instead of returning
		// a small thumbnail.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
		mActivity.get().startActivityForResult(cameraIntent, mRequestCode);
	}

	@NonNull
	public static String getPhotosDir() {
		// PHOTOS_DIR ends in a slash, so takePhoto can append a file name directly.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + PHOTOS_DIR;
	}

	/**
	 * @return true if photo was available for process, false otherwise
	 */
	public boolean processResult(long fairId) {
		boolean toRet = false;
		Activity activity = mActivity.get();
		// Requires a pending capture and a live activity; otherwise nothing is processed, but the
		// state below is still cleared.
		if (mPhotoCheckinDbId != -1 && mOutputFileUri != null && activity != null) {
			// Asks the media scanner to index the new file so it appears in galleries.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mOutputFileUri);
			mActivity.get().sendBroadcast(mediaScanIntent);
			String filePhoto = FileUtils.getPath(Application.getContext(), mOutputFileUri);
			// The return value is not needed because the shrunk image overwrites the same file
			// that is then sent.
			comporesPhotoFile(filePhoto, SCALED_PHOTO_SIZE, SCALED_PHOTO_SIZE);
			Checkin checkin = Checkin.getCheckin(mPhotoCheckinDbId);
			ExecutorProvider.run(new SendCheckinAttachmentRunnable(checkin, new File(filePhoto)));
			toRet = true;
		}
		// Cleared in every case, so a repeated call returns false until takePhoto runs again.
		mPhotoCheckinDbId = -1;
		mOutputFileUri = null;
		return toRet;
	}

	public PhotoHelperState getState() {
		return new PhotoHelperState(mPhotoCheckinDbId, mOutputFileUri, mRequestCode);
	}

	/**
	 * Decodes the image at path to fit desiredwidth by desiredheight, and overwrites the same file
	 * as JPEG at quality 75 if it was larger. Otherwise the file is left unchanged. Any failure,
	 * including running out of memory, is swallowed, and the original path is returned.
	 */
	private String comporesPhotoFile(String path, int desiredwidth, int desiredheight) {
		String strMyImagePath = null;
		Bitmap scaledBitmap;
		Bitmap unscaledBitmap;
		try {
			unscaledBitmap = ScalingUtilities.decodeFile(path, desiredwidth, desiredheight, ScalingUtilities.ScalingLogic.FIT);
			// For example, a 4000x3000 decode exceeds 2500, so it is FIT-scaled to about
			// 2500x1875. A 2000x1500 decode is recycled and the file is left as it is.
			if (!(unscaledBitmap.getWidth() <= desiredwidth && unscaledBitmap.getHeight() <= desiredheight)) {
				scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, desiredwidth, desiredheight, ScalingUtilities.ScalingLogic.FIT);
			} else {
				unscaledBitmap.recycle();
				return path;
			}

			File f = new File(path);
			strMyImagePath = f.getAbsolutePath();
			try {
				FileOutputStream fos = new FileOutputStream(f);
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			scaledBitmap.recycle();
		} catch (Throwable e) {}

		return strMyImagePath == null ? path : strMyImagePath;
	}

}
