/*
 * Runs a single background thread that keeps the stored fair's offline data in sync with the
 * backend. onCreate loads the fair whose ID PreferenceTools holds and starts ProcessorThread. That
 * thread first performs the initial downloads, one step per pass, until each FairStatus flag is
 * set, and then serves update commands. Commands arrive as intent extras through startService and
 * go into a priority queue shared with the thread and guarded by the queue's own monitor; they are
 * taken lowest number first. A fair update queues the follow-up updates its status calls for, and
 * paged updates queue themselves again while they succeed.
 */
package com.brataro.adfairs.expoxxi.utils.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.FairStatus;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;

import java.util.PriorityQueue;

import timber.log.Timber;

/**
 * Offline data helper service commands, queued by priority;
 * 1. UPDATE_FAIR_AND_TIMESTAMPS
 * 2. UPDATE_CATEGORIES
 * 3. UPDATE_NEWS
 * 4. UPDATE_EXHIBITORS
 * 5. UPDATE_DISCOUNTS
 * 6. UPDATE_GLOBAL_EVENTS
 * 7. UPDATE_EXHIBITORS_EVENTS
 * 8. UPDATE_MAP
 */
public class DownloadUpdateService extends Service {

    /**
     * Intent extra carrying one command number; an intent without it only makes sure the service
     * is running.
     */
    public static final String COMMAND_KEY = "COMMAND_KEY";
    /**
     * Command numbers double as priorities: the PriorityQueue returns the smallest pending value
     * first, so a pending fair update runs before any data update.
     */
    public static final int UPDATE_FAIR_AND_TIMESTAMPS = 1;
    public static final int UPDATE_CATEGORIES = 2;
    public static final int UPDATE_NEWS = 3;
    public static final int UPDATE_EXHIBITORS = 4;
    public static final int UPDATE_DISCOUNTS = 5;
    public static final int UPDATE_GLOBAL_EVENTS = 6;
    public static final int UPDATE_EXHIBITORS_EVENTS = 7;
    /**
     * Private, so the map update is queued only while handling UPDATE_FAIR_AND_TIMESTAMPS, never
     * by outside callers.
     */
    private static final int UPDATE_MAP = 8;

    /**
     * Shared between onStartCommand on the main thread and ProcessorThread; each access
     * synchronizes on the queue object, and wait and notifyAll use the same monitor.
     */
    private PriorityQueue<Integer> mCommandsQueue;
    /**
     * Cleared in onDestroy and read by ProcessorThread on every pass; volatile makes the change
     * visible to that thread.
     */
    private volatile boolean mRunning;
    private FairEvent mFairEvent;
    /**
     * Stays null when onCreate found no usable fair, and addCommand then drops commands.
     */
    private Thread mProcessor;

    /**
     * Each command goes in its own intent under the same extra key, so every command is
     * delivered.
     */
    public static void startService(Context context, Integer... command) {

        // A null context is ignored. With no commands, the service is still started, which creates
        // it if needed and so begins the initial downloads.
        if (context != null) {
            if (command != null && command.length > 0) {
                for (Integer com : command) {
                    Intent download = new Intent(context, DownloadUpdateService.class);
                    download.putExtra(COMMAND_KEY, com);
                    context.startService(download);
                }
            } else {
                context.startService(new Intent(context, DownloadUpdateService.class));
            }
        }
    }

    public static void stopService(Context context) {
        if (context != null) {
            // Stopping leads to onDestroy, which ends ProcessorThread.
            context.stopService(new Intent(context, DownloadUpdateService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate e");
        // Set before the thread starts so its loop condition holds on the first pass.
        mRunning = true;
        BusProvider.getInstance().register(this);

        mCommandsQueue = new PriorityQueue<>();

        // The fair is chosen once, at creation; a later change of the stored fair ID takes effect
        // only when the service is created again.
        long fairId = PreferenceTools.getFairID(DownloadUpdateService.this);

        mFairEvent = FairEvent.getFairEvent(fairId);
        // Without a fair or its status there is nothing to sync, so the service stops itself and
        // mProcessor stays null.
        if (mFairEvent != null && mFairEvent.status != null) {
            mProcessor = new ProcessorThread(mFairEvent);
            mProcessor.start();
        } else {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("onStartCommand e");
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(COMMAND_KEY)) {
                addCommand(extras.getInt(COMMAND_KEY));
            }
        }

        // With START_NOT_STICKY, the system does not recreate a killed service without pending
        // intents, and commands held only in the in-memory queue are lost.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        if (mProcessor != null) {
            // The interrupt wakes the thread out of wait or sleep; the cleared mRunning ends its
            // loop at the next check.
            mProcessor.interrupt();
        }
        mRunning = false;
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Wakes a waiting ProcessorThread with notifyAll. The queue keeps duplicates, so the same
     * command can be pending more than once; the thread re-queues commands through here too.
     */
    private void addCommand(Integer command) {
        if (mCommandsQueue == null || mProcessor == null) {
            return;
        }
        synchronized (mCommandsQueue) {
            Timber.d("addCommand : %s", command);

            mCommandsQueue.add(command);
            mCommandsQueue.notifyAll();
        }
    }

    private Integer pollCommand() {
        // -1 is returned only when the queue does not exist; an empty queue gives null from poll.
        Integer command = -1;
        if (mCommandsQueue == null) {
            return command;
        }
        synchronized (mCommandsQueue) {
            command = mCommandsQueue.poll();
        }
        return command;
    }

    private boolean isCommandEmpty() {
        // A missing queue counts as empty.
        boolean empty = true;
        if (mCommandsQueue == null) {
            return empty;
        }
        synchronized (mCommandsQueue) {
            empty = mCommandsQueue.isEmpty();
        }
        return empty;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    /**
     * Works on the same fairEvent that onCreate loaded, whose status fields the helpers change as
     * they download.
     */
    private class ProcessorThread extends Thread {
        RetroBackendApi api;
        FairEvent fairEvent;
        FairStatus status;

        public ProcessorThread(FairEvent fairEvent) {
            this.fairEvent = fairEvent;
            status = fairEvent.status;
        }

        @Override
        public void run() {
            Timber.d("Run e");

            api = ApiClient.getRetroClient();

            // Each pass does one step and then sleeps 10 ms; the loop ends on interrupt, when
            // mRunning is cleared, or when the sleep is interrupted.
            while (!isInterrupted() && mRunning) {

                // Re-read on every pass so the chain below sees the flags the helpers set on
                // fairEvent.status in earlier passes.
                status = fairEvent.status;

                // Initial downloads run first, one per pass, in this fixed order: categories,
                // news, exhibitors, discounts, map, global events, exhibitor events. A step
                // repeats on later passes until its flag is set, so paged downloads and failed
                // requests are retried this way, and queued commands wait until every flag is
                // true.
                if (!status.allCategoriesDownloaded) {
                    /*
                     * Download all categories
                     */
                    CategoriesHelper.downloadUpdateCategories(fairEvent);
                } else if (!status.allNewsDownloaded) {

                    /*
                     * Download all news
                     */
                    NewsHelper.downloadUpdateNews(fairEvent, false);

                } else if (!status.allExhibitorsDownloaded) {
                    /*
                     * Download all exhibitors
                     */
                    ExhibitorsHelper.downloadExhibitors(fairEvent);
                } else if (!status.allDiscountsDownloaded) {
                    /*
                     * Download all discounts
                     */
                    DiscountsHelper.downloadUpdateDiscounts(fairEvent, false,
                                                            DownloadUpdateService.this);
                } else if (!status.mapDownloaded) {
                    /*
                     * Download map
                     */
                    MapHelper.downloadMap(fairEvent);

                } else if (!status.allGlobalEventsDownloaded) {
                    /*
                     * Download Global Events
                     */
                    EventsHelper.downloadUpdateGlobalEvents(fairEvent, false);

                } else if (!status.allExhibitorEventsDownloaded) {
                    /*
                     * Download Exhibitor Events
                     */
                    EventsHelper.downloadUpdateExhibitorEvents(fairEvent, false);

                } else {
                    // The emptiness check and the wait happen under the same monitor addCommand
                    // notifies on, so a command added between them cannot be missed.
                    synchronized (mCommandsQueue) {
                        if (isCommandEmpty()) {
                            try {
                                mCommandsQueue.wait();
                            } catch (InterruptedException e) {
                                Timber.w("Interrupted! While waiting fairEventId: %s",
                                         fairEvent.fairEventID);
                                e.printStackTrace();
                            }
                        }
                    }
                    // Checked again because wait also returns on an interrupt with nothing queued.
                    if (!isCommandEmpty()) {
                        int command = pollCommand();
                        Timber.d("Processing queue command: %s", command);

                        switch (command) {
                            case UPDATE_FAIR_AND_TIMESTAMPS: {
                                Timber.d("update fair- UPDATE_FAIR_AND_TIMESTAMPS");
                                // After the fair is refreshed, each stale section is queued; the
                                // queue then orders them by number, so categories, news,
                                // exhibitors, discounts, global events, exhibitor events and map
                                // run in that order whatever the order they are added here.
                                FairHelper.updateFair(fairEvent);

                                status = fairEvent.status;
                                if (status.isCategoriesUpdateNeeded()) {
                                    Timber.d("update fair- categories update needed");
                                    addCommand(UPDATE_CATEGORIES);
                                }
                                if (status.isExhibitorsUpdateNeeded()) {
                                    Timber.d("update fair- exhibitors update needed");
                                    addCommand(UPDATE_EXHIBITORS);
                                }
                                if (status.isDiscountsUpdateNeeded()) {
                                    Timber.d("update fair- discounts update needed");
                                    addCommand(UPDATE_DISCOUNTS);
                                }
                                if (status.isExhibitorsEventsUpdateNeeded()) {
                                    Timber.d("update fair- exhibitor events update needed");
                                    addCommand(UPDATE_EXHIBITORS_EVENTS);
                                }
                                if (status.isGlobalEventsUpdateNeeded()) {
                                    Timber.d("update fair- global events update needed");
                                    addCommand(UPDATE_GLOBAL_EVENTS);
                                }
                                if (status.isMapUpdateNeeded()) {
                                    Timber.d("update fair- map update needed");
                                    addCommand(UPDATE_MAP);
                                }
                                if (status.isNewsUpdateNeeded()) {
                                    Timber.d("update fair- news update needed");
                                    addCommand(UPDATE_NEWS);
                                }
                            }
                            break;

                            case UPDATE_CATEGORIES: {
                                // Each case checks its status again because it may have changed
                                // since the command was queued; categories download in a single
                                // call and are not re-queued.
                                if (fairEvent.status.isCategoriesUpdateNeeded()) {
                                    CategoriesHelper.downloadUpdateCategories(fairEvent);
                                }
                            }
                            break;

                            case UPDATE_NEWS: {
                                if (fairEvent.status.isNewsUpdateNeeded()) {
                                    // Paged updates re-queue themselves when their helper returns
                                    // true, so the next pass fetches again while the status still
                                    // calls for it; a false result drops the command until a later
                                    // fair update queues it again.
                                    if (NewsHelper.downloadUpdateNews(fairEvent, true)) {
                                        addCommand(UPDATE_NEWS);
                                    }
                                }
                            }
                            break;

                            case UPDATE_EXHIBITORS: {
                                if (fairEvent.status.isExhibitorsUpdateNeeded()) {
                                    if (ExhibitorsHelper.updateExhibitors(fairEvent)) {
                                        addCommand(UPDATE_EXHIBITORS);
                                    }
                                }
                            }
                            break;

                            case UPDATE_DISCOUNTS: {
                                if (fairEvent.status.isDiscountsUpdateNeeded()) {
                                    // Since fairEvent is never null here, DiscountsHelper returns
                                    // false only for a failed request, which stops this command
                                    // instead of re-queuing it.
                                    if (DiscountsHelper.downloadUpdateDiscounts(fairEvent, true,
                                                                                DownloadUpdateService.this)) {
                                        addCommand(UPDATE_DISCOUNTS);
                                    }
                                }
                            }
                            break;

                            case UPDATE_GLOBAL_EVENTS: {
                                if (fairEvent.status.isGlobalEventsUpdateNeeded()) {
                                    if (EventsHelper.downloadUpdateGlobalEvents(fairEvent, true)) {
                                        addCommand(UPDATE_GLOBAL_EVENTS);
                                    }
                                }
                            }
                            break;

                            case UPDATE_EXHIBITORS_EVENTS: {
                                if (fairEvent.status.isExhibitorsEventsUpdateNeeded()) {
                                    if (EventsHelper.downloadUpdateExhibitorEvents(fairEvent,
                                                                                   true)) {
                                        addCommand(UPDATE_EXHIBITORS_EVENTS);
                                    }
                                }
                            }
                            break;

                            // Reached only through UPDATE_FAIR_AND_TIMESTAMPS; the map downloads
                            // once per command, without re-queuing.
                            case UPDATE_MAP: {
                                if (fairEvent.status.isMapUpdateNeeded()) {
                                    Timber.d("Processing updating map");
                                    MapHelper.downloadMap(fairEvent);
                                }
                            }
                            break;
                        }
                    }
                }

                try {
                    // Paces the passes, so during the initial downloads a step follows every 10
                    // ms; an interrupt during the pause ends the loop.
                    sleep(10);
                } catch (InterruptedException e) {
                    Timber.w("Interrupted! fairEventId: %s", fairEvent.fairEventID);
                    e.printStackTrace();
                    break;
                }
            }

            Timber.d("Run x");
        }
    }
}
