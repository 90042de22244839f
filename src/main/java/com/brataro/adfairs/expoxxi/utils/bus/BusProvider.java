package com.brataro.adfairs.expoxxi.utils.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's single Otto bus. Events are posted from worker threads (Runnables, IntentServices)
 * while the subscribers update views, so every event is delivered on the main thread.
 */
public class BusProvider {

    private static final Bus BUS = new MainThreadBus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }

    /**
     * Posts directly when already on the main thread, otherwise hands the event to the main
     * Looper. Registering is allowed from any thread.
     */
    private static class MainThreadBus extends Bus {

        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
