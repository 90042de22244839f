/*
 * Turns each incoming push message into a news notification on the intent service's worker thread,
 * after a GcmBroadcastReceiver has started it with a wake lock held. It reads the news and fair
 * ids from the message extras, then calls shouldDisplayNewsNotification, which downloads that
 * fair's news and checks that the fair is stored locally. Only if both succeed does it build a
 * notification whose tap opens the news detail screen over a synthetic back stack. Whether or not
 * a notification is shown, it then hands the intent back to the receiver so the wake lock is
 * released.
 */
package com.brataro.adfairs.expoxxi.utils.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.news.NewsActivity;
import com.brataro.adfairs.expoxxi.activities.news.NewsDetailActivity;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.notifications.NotificationTools;
import com.brataro.adfairs.expoxxi.utils.service.NewsHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import timber.log.Timber;

/**
 * Intent service that will handle sending notifications
 */
public class GcmNotificationService extends IntentService {

    /**
     * Service data
     */

    private static final String TAG = "GcmNotiServ TestD";
    private ApiClient mApiClient;

    /**
     * Rebuilt for every displayed message, so no builder state carries over from one push to the
     * next.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    /**
     * Each key is read from the push extras and also written into the detail screen's intent, so
     * the push payload and NewsDetailActivity must agree on these names.
     */
    private static final String NEWS_ID = "news_id";
    private static final String NEWS_TITLE = "news_title";
    private static final String FAIR_ID = "fair_id";
    private static final String FAIR_TITLE = "fair_title";

    /**
     * CONSTRUCTORS
     */

    public GcmNotificationService() {
        // The name labels the IntentService worker thread, which handles queued intents one at a
        // time.
        super(TAG);
        mApiClient = new ApiClient();
    }

    /**
     * This method is called when GcmBroadcastReceiver send data
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.i("onHandleIntent e");

        // Get content from received GCM message
        Bundle extras = intent.getExtras();
        // The message type is read from the intent so that only ordinary data messages produce a
        // notification, not other GCM types.
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // Get the type of GCM message
        String messageType = gcm.getMessageType(intent);

        // Create large ico cache
        Bitmap mLargeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

        // Pushes with no extras skip straight to releasing the wake lock.
        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
            //GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE equals "gcm". Just in case.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                //Getting extras
                long newsId = Long.parseLong(extras.getString(NEWS_ID, "-1"));
                // A missing key falls back to "-1", which shouldDisplayNewsNotification treats as
                // an absent id; for example, a message carrying only news_id yields fairId -1 and
                // no notification.
                long fairId = Long.parseLong(extras.getString(FAIR_ID, "-1"));

                Timber.d("news_id: %s", newsId);
                Timber.d("fair_id: %s", fairId);

                //Check extras and download news to db
                if (shouldDisplayNewsNotification(fairId, newsId)) {
                    //Creating intents
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    // Tapping opens NewsDetailActivity, and Back then returns to NewsActivity and
                    // then MainActivity, because the three intents are added in this order.
                    Intent rootIntent = new Intent(this, MainActivity.class);
                    Intent mainIntent = new Intent(this, NewsActivity.class);
                    Intent newsIntent = new Intent(this, NewsDetailActivity.class);
                    newsIntent.putExtra(NEWS_ID, newsId);
                    newsIntent.putExtra(FAIR_ID, fairId);

                    //Add intents to stack
                    stackBuilder.addNextIntent(rootIntent);
                    stackBuilder.addNextIntent(mainIntent);
                    stackBuilder.addNextIntent(newsIntent);

                    //Generate pending intent
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent((int) newsId, PendingIntent.FLAG_UPDATE_CURRENT);


                    //Creating notification
                    mBuilder = new NotificationCompat.Builder(this);
                    //Building notification
                    mBuilder.setSmallIcon(R.drawable.icon_push_ring_notification)
                            .setLargeIcon(mLargeIcon)
                            .setColor(getResources().getColor(R.color.primaryDarkColor))
                            .setContentTitle(extras.getString(FAIR_TITLE, ""))
                            .setContentText(extras.getString(NEWS_TITLE, ""))
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setVibrate(NotificationTools.PATTERN)
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(extras.getString(NEWS_TITLE, "")))
                            .setContentIntent(resultPendingIntent);

                    //Display notification
                    mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    // The news id, cast to int, serves as both the notification id and the
                    // PendingIntent request code, so a second push for the same news replaces the
                    // earlier notification and updates its extras instead of adding another.
                    mNotificationManager.notify((int) newsId, mBuilder.build());
                } else {
                    Timber.e("Problem with id values or downloading news. No point in displaying notification");
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
        Timber.i("onHandleIntent x");
    }

    /**
     * This method download news and checks for values
     *
     * @param fairId fair id
     * @param newsId news id
     * @return is everything good
     */
    private boolean shouldDisplayNewsNotification(long fairId, long newsId) {
        // The news download is only attempted when both ids were present in the message.
        if (newsId != -1 && fairId != -1) {
            // The fair lookup runs after the download, so a notification also needs the fair to be
            // stored locally; a fair that is missing from the database suppresses it even when the
            // download succeeded.
            if (NewsHelper.processNews(fairId)) {
                Timber.i("New news dowloaded ");
                // Check if fair exist
                FairEvent fairEvent = new Select().from(FairEvent.class).where("fairEventID = ?", (int) fairId).executeSingle();
                if (fairEvent != null) {
                    return true;
                } else {
                    Timber.w("The fair event is not in db!");
                }
            }
        }
        return false;
    }
}
