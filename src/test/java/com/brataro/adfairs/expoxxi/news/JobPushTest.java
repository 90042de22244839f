package com.brataro.adfairs.expoxxi.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.AppHost;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.news.NewsActivity;
import com.brataro.adfairs.expoxxi.activities.news.NewsDetailActivity;
import com.brataro.adfairs.expoxxi.backend.BackendServer;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.FairStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

/** J20: registration for the fair's pushes, and a push about news that opens the news. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobPushTest.PlayServicesInstalled.class)
public class JobPushTest {

    /** The device has Google Play services, as a phone that gets pushes has. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesInstalled {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private final BackendServer mBackend = new BackendServer();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(null);

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    private Path mData;

    @Before
    public void startBackend() throws Exception {
        mData = JobNewsTest.copySampleData(mTemp.getRoot().toPath());
        mBackend.start(0, mData.toFile(), null);
        System.setProperty("adfairs.api.base", mBackend.getBaseUrl());
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("first_start_pref", false).commit();
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @After
    public void stopBackend() {
        host.shutdown();
        mBackend.stop();
    }

    private void startWithFair() {
        host.launch();
        host.runUntil(MainActivity.class, 30000);
        host.run(500);
    }

    private JsonArray pushRegistrations() throws Exception {
        try (InputStream in = new URL(mBackend.getBaseUrl() + "/_stub/state").openStream()) {
            JsonObject state = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return state.getAsJsonArray("push_registrations");
        }
    }

    @Test
    public void fairWaitingForPushIsRegisteredWithTheBackendAfterBoot() throws Exception {
        startWithFair();
        // the visitor asked for the fair's pushes while the backend could not be reached
        FairStatus status = FairEvent.getFairEvent(101).status;
        status.shouldBeRegisteredToPush = true;
        status.save();

        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(mApp.getPackageName()));
        long end = System.currentTimeMillis() + 10000;
        while (!FairEvent.getFairEvent(101).status.isRegisteredToPush && System.currentTimeMillis() < end) {
            host.run(200);
        }
        assertTrue(FairEvent.getFairEvent(101).status.isRegisteredToPush);
        JsonArray registrations = pushRegistrations();
        assertEquals(1, registrations.size());
        JsonObject registration = registrations.get(0).getAsJsonObject();
        assertEquals(101, registration.get("fair").getAsInt());
        assertEquals(mApp.getSharedPreferences("gcm_preferences", Context.MODE_PRIVATE).getString("registration_id", ""),
                registration.get("platform_token").getAsString());
        assertTrue(registration.get("notification_switch").getAsBoolean());
    }

    /** A push message as GCM hands it to the app: an ordered broadcast to the push receiver. */
    private void deliverPush(String messageType, String newsId) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(mApp.getPackageName())
                .setPackage(mApp.getPackageName())
                .putExtra("fair_id", "101").putExtra("news_id", newsId)
                .putExtra("fair_title", "Photo & Video Expo").putExtra("news_title", "Lens raffle at A1");
        if (messageType != null) {
            push.putExtra("message_type", messageType);
        }
        mApp.sendOrderedBroadcast(push, null);
        host.run(200);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushAboutNewNewsDownloadsItAndItsNotificationOpensTheNewsOverTheNewsList() throws Exception {
        startWithFair();
        JobNewsTest.writeNews(mData, JobNewsTest.newsItem(1003, "Lens raffle at A1", "@+0 09:00"));

        deliverPush(null, "1003");
        long end = System.currentTimeMillis() + 10000;
        while (notifications().isEmpty() && System.currentTimeMillis() < end) {
            host.run(200);
        }
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Photo & Video Expo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lens raffle at A1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a tap opens the news over the fair's main screen and the news list
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(NewsActivity.class.getName(), stack[1].getComponent().getClassName());
        host.launch(stack[2]);
        NewsDetailActivity detail = host.runUntil(NewsDetailActivity.class, 5000);
        host.run(300);
        assertFalse(detail.isFinishing());
        assertEquals("Lens raffle at A1", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void pushReceiverIgnoresOtherMessageTypesAndMessagesWithoutNews() {
        startWithFair();
        deliverPush("deleted_messages", "1001");
        deliverPush("send_error", "1001");
        deliverPush(null, null);
        host.run(3000);
        assertTrue(notifications().isEmpty());
    }
}
