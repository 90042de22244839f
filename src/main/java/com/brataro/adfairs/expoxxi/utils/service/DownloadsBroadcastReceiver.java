/*
 * Handles the DownloadManager's completion broadcast: the download id from the intent is looked up
 * in the DownloadManager, and only a row whose status is successful becomes an event on the bus
 * given to the constructor, while any other status is logged.
 */
package com.brataro.adfairs.expoxxi.utils.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.brataro.adfairs.expoxxi.utils.bus.AttachmentDownloadedEvent;
import com.squareup.otto.Bus;

import timber.log.Timber;

/**
 * Told by the DownloadManager when a download completes; when it succeeded, posts an
 * AttachmentDownloadedEvent with the file's local URI on the bus.
 */
public class DownloadsBroadcastReceiver extends BroadcastReceiver {

    private final Bus mBus;

    public DownloadsBroadcastReceiver(Bus bus) {
        mBus = bus;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which is passed to the query as is.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        // When query returns null, nothing is posted.
        if (cursor == null) {
            return;
        }
        try {
            // An id the DownloadManager does not know gives an empty cursor, and nothing is
            // posted.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    mBus.post(new AttachmentDownloadedEvent(localUri));
                } else {
                    Timber.w("Download %s ended with status %s", downloadId, status);
                }
            }
        } finally {
            // Closed on every path, also when posting throws.
            cursor.close();
        }
    }
}
