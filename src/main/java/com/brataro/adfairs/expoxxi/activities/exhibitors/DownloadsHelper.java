package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.brataro.adfairs.expoxxi.model.ExhibitorAttachment;

import java.io.File;
import java.util.Locale;

/**
 * Where exhibitor attachments are downloaded to, and how a downloaded one is opened. The
 * DownloadManager is given DOWNLOADS_DIR_NAME and the subpath, and getAttachmentFile points at
 * the same place, so a finished download is found there.
 */
public class DownloadsHelper {

    public static final String DOWNLOADS_DIR_NAME = Environment.DIRECTORY_DOWNLOADS;

    public static String getDownloadSubpathForAttachment(ExhibitorAttachment attachment) {
        return attachment.getSystemUniqueFileName();
    }

    public static File getAttachmentFile(ExhibitorAttachment attachment) {
        return new File(Environment.getExternalStoragePublicDirectory(DOWNLOADS_DIR_NAME),
                getDownloadSubpathForAttachment(attachment));
    }

    /**
     * A view intent for the file, typed by its extension, or open to any type when that is unknown.
     */
    public static Intent getOpenFileIntent(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = null;
        if (dot >= 0) {
            String extension = name.substring(dot + 1).toLowerCase(Locale.US);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType != null ? mimeType : "*/*");
        return intent;
    }
}
