/*
 * Runs a task once after a delay on its own Timer. start cancels any running timer before
 * scheduling, so at most one task is pending per instance. working is set on start and cleared by
 * stop.
 */
package com.brataro.adfairs.expoxxi.utils;

import java.util.Timer;
import java.util.TimerTask;

public class BurnoutTimer {
    private Timer timer;
    /**
     * Stays true after the task has run; only stop clears it.
     */
    public boolean working;

    public void stop() {
        if (timer != null) {
            timer.cancel();
            // Purging after cancel drops the cancelled task before the timer reference is
            // released.
            timer.purge();
            timer = null;
            working = false;
        }
    }

    public void start(TimerTask task, long time) {
        if (timer != null)
            stop();

        timer = new Timer();
        timer.schedule(task, time);
        working = true;
    }
}
