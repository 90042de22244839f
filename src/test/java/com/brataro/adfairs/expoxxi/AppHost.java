package com.brataro.adfairs.expoxxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of Android under Robolectric: launches the launcher activity from the manifest,
 * then, like the system, launches each activity and service that the app starts, destroys each
 * service that it stops, keeps one activity resumed on top, runs the main looper while the app's
 * worker threads run, and can save the screen on top as a PNG.
 */
public class AppHost {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final File mScreens;
    private int mShots;
    private final java.util.Set<String> mShown = new java.util.HashSet<>();
    /** The activity on top that has not been saved since it came on top. */
    private Activity mUnsaved;

    /** @param screensDir where {@link #screenshot} writes, or null to write none */
    public AppHost(File screensDir) {
        mScreens = screensDir;
    }

    /** Starts the app as the launcher does: MAIN/LAUNCHER of the manifest. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(mApp.getPackageName());
        ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        return launch(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        Activity below = top();
        if (below != null) {
            saveIfUnsaved(below);
            topController().pause();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> c : new ArrayList<>(mStack)) {
                if (c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    finishFrom(mStack.indexOf(c));
                }
            }
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
            if (c.get().isFinishing()) {
                // as on a device, one that finishes in onCreate is destroyed and the one below resumes
                c.destroy();
                if (below != null) topController().resume();
                mShown.add(cls.getName());
                return c.get();
            }
            c.start().postCreate(null).resume().visible().topActivityResumed(true);
            if (below != null && !below.isFinishing()) {
                stopIfPaused(below);
            }
            mStack.add(c);
            mUnsaved = c.get();
            mShown.add(cls.getName());
            System.out.println("[host] activity shown: " + cls.getName());
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void stopIfPaused(Activity activity) {
        for (ActivityController<? extends Activity> c : mStack) {
            if (c.get() == activity) {
                c.stop();
            }
        }
    }

    private void finishFrom(int index) {
        while (mStack.size() > index) {
            ActivityController<? extends Activity> c = mStack.remove(mStack.size() - 1);
            c.get().finish();
            destroy(c);
        }
    }

    private void destroy(ActivityController<? extends Activity> c) {
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException e) {
            // already paused or stopped: destroy what is left
            c.destroy();
        }
    }

    public boolean wasShown(Class<? extends Activity> cls) {
        return mShown.contains(cls.getName());
    }

    public Activity top() {
        ActivityController<? extends Activity> c = topController();
        return c == null ? null : c.get();
    }

    private ActivityController<? extends Activity> topController() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    /**
     * Runs the main looper for the given time while worker threads run, and meanwhile launches what
     * the app starts and removes what it finishes, as the system does.
     */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs until the top activity is of the given class, or fails after the timeout. */
    public <T extends Activity> T runUntil(Class<T> cls, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (cls.isInstance(top())) {
                return cls.cast(top());
            }
        }
        throw new AssertionError("not shown: " + cls.getSimpleName() + ", top is " + top());
    }

    /** Runs until the condition holds or the timeout passes, and tells whether it holds. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            step();
        }
        return condition.getAsBoolean();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent service;
        while ((service = shadowOf(mApp).getNextStoppedService()) != null) {
            ServiceController<? extends Service> stopped = mServices.remove(service.getComponent().getClassName());
            if (stopped != null) stopped.destroy();
        }
        while ((service = shadowOf(mApp).getNextStartedService()) != null) {
            if (service.getComponent() != null) {
                startService(service);
            }
        }
        Intent next;
        while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
            ResolveInfo info = next.getComponent() != null ? null : mApp.getPackageManager().resolveActivity(next, 0);
            if (info != null && mApp.getPackageName().equals(info.activityInfo.packageName)) {
                next.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
            if (next.getComponent() != null && mApp.getPackageName().equals(next.getComponent().getPackageName())) {
                launch(next);
            } else {
                // another app's screen (browser, dialer, camera): not this host's to show
                System.out.println("[host] not shown, another app's: " + next);
            }
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (mStack.get(i).get().isFinishing()) {
                boolean wasTop = i == mStack.size() - 1;
                saveIfUnsaved(mStack.get(i).get());
                ActivityController<? extends Activity> c = mStack.remove(i);
                destroy(c);
                if (wasTop && !mStack.isEmpty()) {
                    topController().restart().resume();
                    mUnsaved = top();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = mServices.get(name);
        if (c == null) {
            try {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            mServices.put(name, c);
            System.out.println("[host] service started: " + name);
        }
        c.withIntent(intent).startCommand(0, mServices.size());
    }

    /** Ends the app as the system does when its process goes: every activity and service is destroyed. */
    public void shutdown() {
        finishFrom(0);
        for (ServiceController<? extends Service> c : mServices.values()) {
            c.destroy();
        }
        mServices.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the back key on the top activity, as a user would. */
    public void pressBack() {
        top().onBackPressed();
        step();
    }

    private void saveIfUnsaved(Activity activity) {
        if (activity == mUnsaved && mScreens != null) {
            shoot(activity);
        }
    }

    /** Saves the top activity's window as NN-ActivityName.png. */
    public File screenshot() {
        return shoot(top());
    }

    private File shoot(Activity activity) {
        mUnsaved = null;
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        mScreens.mkdirs();
        File file = new File(mScreens, String.format("%02d-%s.png", ++mShots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[host] screen saved: " + file);
        return file;
    }
}
