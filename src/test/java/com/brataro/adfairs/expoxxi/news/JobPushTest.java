/*
 * Checks the app's push path against the backend: a registration that waits until boot, and a GCM
 * message turned into a notification whose tap opens one news item. Every test first skips the
 * tutorial and calls giveAndroidId. The class runs with JobTest.PlayServicesPresent as a shadow.
 * Registrations are read back from the backend's recorded state, and news content comes from
 * JobNewsTest.writeNews.
 */
package com.brataro.adfairs.expoxxi.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.news.NewsActivity;
import com.brataro.adfairs.expoxxi.activities.news.NewsDetailActivity;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.FairStatus;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Registration for the fair's pushes, and a push about news that opens the news. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobTest.PlayServicesPresent.class)
public class JobPushTest extends JobTest {

    @Before
    public void setUpDevice() {
        skipTutorial();
        giveAndroidId();
    }

    private void startWithFair() {
        startFair();
        host.run(500);
    }

    private JsonArray pushRegistrations() throws Exception {
        // Reads the push_registrations list of the backend state, the list that
        // BackendServer.registerPush appends to.
        return backendState().getAsJsonArray("push_registrations");
    }

    @Test
    public void fairWaitingForPushIsRegisteredWithTheBackendAfterBoot() throws Exception {
        startWithFair();
        // the visitor asked for the fair's pushes while the backend could not be reached
        FairStatus status = FairEvent.getFairEvent(101).status;
        status.shouldBeRegisteredToPush = true;
        status.save();

        // Scoping the boot broadcast to the app's package delivers it to this app's receiver only.
        // The test then waits up to 10 s for the fair to be flagged as registered.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(mApp.getPackageName()));
        host.runUntil(() -> FairEvent.getFairEvent(101).status.isRegisteredToPush, 10000);
        assertTrue(FairEvent.getFairEvent(101).status.isRegisteredToPush);
        JsonArray registrations = pushRegistrations();
        // Exactly one entry is expected. BackendServer.registerPush replaces an earlier entry with
        // the same fair and device_id, so a repeated registration still counts once.
        assertEquals(1, registrations.size());
        JsonObject registration = registrations.get(0).getAsJsonObject();
        assertEquals(101, registration.get("fair").getAsInt());
        // The token sent must equal the one stored in gcm_preferences under registration_id; a
        // missing key compares as the empty string.
        assertEquals(mApp.getSharedPreferences("gcm_preferences", Context.MODE_PRIVATE).getString("registration_id", ""),
                registration.get("platform_token").getAsString());
        assertTrue(registration.get("notification_switch").getAsBoolean());
    }

    /** A push message as GCM hands it to the app: an ordered broadcast to the push receiver. */
    private void deliverPush(String messageType, String newsId) {
        // fair_id is a string extra. The category and package aim the broadcast at this app alone.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(mApp.getPackageName())
                .setPackage(mApp.getPackageName())
                .putExtra("fair_id", "101").putExtra("news_id", newsId)
                .putExtra("fair_title", "Photo & Video Expo").putExtra("news_title", "Lens raffle at A1");
        // A null messageType leaves the extra out, which is the case the news test uses. Other
        // values exercise the message types the receiver must skip.
        if (messageType != null) {
            push.putExtra("message_type", messageType);
        }
        // Sent ordered with no receiver permission. host.run(200) lets the receiver and anything
        // it starts run.
        mApp.sendOrderedBroadcast(push, null);
        host.run(200);
    }

    private List<Notification> notifications() {
        // Every notification the shadowed NotificationManager was asked to show.
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushAboutNewNewsDownloadsItAndItsNotificationOpensTheNewsOverTheNewsList() throws Exception {
        startWithFair();
        // News 1003 is on the backend before the push names it, so the app can download it.
        JobNewsTest.writeNews(mData, JobNewsTest.newsItem(1003, "Lens raffle at A1", "@+0 09:00"));

        deliverPush(null, "1003");
        host.runUntil(() -> !notifications().isEmpty(), 10000);
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        // The notification's title comes from the push's fair_title and its text from news_title.
        assertEquals("Photo & Video Expo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lens raffle at A1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a tap opens the news over the fair's main screen and the news list
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        // The tap's PendingIntent holds a stack of three intents: the main screen, the news list,
        // and on top the detail, which is the one launched here.
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(NewsActivity.class.getName(), stack[1].getComponent().getClassName());
        host.launch(stack[2]);
        NewsDetailActivity detail = host.runUntil(NewsDetailActivity.class, 5000);
        // The extra 300 ms makes a detail screen that closed itself after starting show up as
        // finishing.
        host.run(300);
        assertFalse(detail.isFinishing());
        assertEquals("Lens raffle at A1", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void pushReceiverIgnoresOtherMessageTypesAndMessagesWithoutNews() {
        startWithFair();
        // Two message types other than a plain message, then a plain message without news_id.
        // After 3000 ms none of them may have posted a notification.
        deliverPush("deleted_messages", "1001");
        deliverPush("send_error", "1001");
        deliverPush(null, null);
        host.run(3000);
        assertTrue(notifications().isEmpty());
    }
}
