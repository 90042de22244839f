package com.brataro.adfairs.expoxxi;

import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.newesttutorial.TutorialActivity;
import com.brataro.adfairs.expoxxi.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start: the backend stand-in on a loopback port, the app pointed at it, and the app
 * started from its launcher activity with Robolectric as the Android host. Each screen shown is
 * saved to target/screens/. Not part of the test run (run it with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private final BackendServer mBackend = new BackendServer();

    @Before
    public void startBackend() throws Exception {
        mBackend.start(0, new File("stubs/backend/data"), null);
        System.setProperty("adfairs.api.base", mBackend.getBaseUrl());
    }

    @After
    public void stopBackend() {
        mBackend.stop();
    }

    @Test
    public void start() {
        AppHost host = new AppHost(new File("target/screens"));
        host.launch();
        host.runUntil(TutorialActivity.class, 10000);
        host.run(500);
        // the visitor leaves the tutorial, as on a phone
        host.pressBack();
        host.runUntil(MainActivity.class, 30000);
        host.run(8000);
        host.screenshot();
        host.shutdown();
    }
}
