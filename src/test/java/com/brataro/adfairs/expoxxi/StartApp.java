package com.brataro.adfairs.expoxxi;

import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.newesttutorial.TutorialActivity;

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
public class StartApp extends JobTest {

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
