package com.brataro.adfairs.expoxxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.MainMenuListAdapter.MainMenuItem;
import com.brataro.adfairs.expoxxi.activities.checkin.MainMenuListAdapter.MenuPos;
import com.brataro.adfairs.expoxxi.backend.BackendServer;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.FairStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * What the job tests share: the backend stand-in on a loopback port with the app pointed at it,
 * the Android host (shut down after each test, since the Otto bus and worker threads are static),
 * and the steps that start the fair as a visitor does.
 */
public abstract class JobTest {

    /** The fair of the stand-in's sample data that the app opens. */
    public static final long FAIR_ID = 101;

    protected final BackendServer mBackend = new BackendServer();
    protected final Application mApp = RuntimeEnvironment.getApplication();
    protected final AppHost host = new AppHost(null);

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    /** The folder that the backend stand-in serves: a copy of its sample data, for a test to change. */
    protected Path mData;

    @Before
    public void startBackend() throws Exception {
        mData = copySampleData(mTemp.getRoot().toPath());
        changeData();
        mBackend.start(0, mData.toFile(), null);
        System.setProperty("adfairs.api.base", mBackend.getBaseUrl());
    }

    /** Changes the served data before the backend starts. */
    protected void changeData() throws Exception {
    }

    @After
    public void stopBackend() {
        host.shutdown();
        mBackend.stop();
    }

    private static Path copySampleData(Path data) throws Exception {
        Path from = Paths.get("stubs/backend/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        return data;
    }

    /** The stand-in's record of what the app sent it. */
    protected JsonObject backendState() throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL(mBackend.getBaseUrl() + "/_stub/state").openStream(),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The tutorial was seen on an earlier start, so the app opens the fair at once. */
    public static void skipTutorial() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_start_pref", false).commit();
    }

    /** Starts the app from its launcher, the tutorial seen, and runs it until the fair's main screen shows. */
    public static MainActivity startFair(AppHost host) {
        skipTutorial();
        host.launch();
        return host.runUntil(MainActivity.class, 30000);
    }

    protected MainActivity startFair() {
        return startFair(host);
    }

    /**
     * Runs the app, at most 30 s, until the fair's status has the flag: the service started by the
     * splash keeps a copy of the status and saves it after each step. Fails if it has not.
     */
    public static void runUntilFairHas(AppHost host, Predicate<FairStatus> flag) {
        assertTrue(host.runUntil(() -> flag.test(FairEvent.getFairEvent(FAIR_ID).status), 30000));
    }

    protected void runUntilFairHas(Predicate<FairStatus> flag) {
        runUntilFairHas(host, flag);
    }

    /** Runs the app until the condition holds, and fails if it does not within 30 s. */
    protected void waitFor(BooleanSupplier condition) {
        assertTrue(host.runUntil(condition, 30000));
    }

    /** The system hands a finished screen's result to the one that started it for a result. */
    public static void returnResult(Activity caller, Activity finished) {
        returnResult(caller, shadowOf(caller).getNextStartedActivityForResult().intent, finished);
    }

    public static void returnResult(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The list of MainActivity's drawer menu. */
    public static ListView drawerList(MainActivity main) {
        return (ListView) main.findViewById(R.id.main_menu_container).findViewById(android.R.id.list);
    }

    /** The position of the drawer's row for the menu entry. */
    public static int rowOf(ListView drawer, MenuPos pos) {
        for (int i = 0; i < drawer.getCount(); i++) {
            Object item = drawer.getItemAtPosition(i);
            if (item instanceof MainMenuItem && ((MainMenuItem) item).menuPos == pos) {
                return i;
            }
        }
        throw new AssertionError("no drawer row " + pos);
    }

    /** Taps the row of the list at the given position, as a user does. */
    public static void clickRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** No Play services here: the Facebook SDK's advertising-id lookup finds no service. */
    protected void noAdvertisingIdService() {
        shadowOf(mApp).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** A phone has an id of its own, which the push registration names. */
    protected void giveAndroidId() {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0d4c2b3f6a78");
    }

    /** The device has Google Play services, as a phone that gets push messages does. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
