/*
 * Robolectric tests for GesturesActivity. The SwipeScreen subclass records the swipes it receives
 * and counts the touches its content view sees, while swipe() replays a multi-finger sequence
 * through dispatchTouchEvent. The first test checks that a two-finger swipe up is taken by the
 * screen, while a three-finger swipe down, handed on to the base class, still reaches the views.
 * The second stores a last system language different from the device's, so starting the activity
 * finishes it, starts SplashActivity and stores the current language. Both tests set the stored
 * language first because it decides whether the activity restarts.
 */
package com.brataro.adfairs.expoxxi.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.brataro.adfairs.expoxxi.activities.SplashActivity;
import com.brataro.adfairs.expoxxi.activities.gestures.GesturesActivity;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Multi-finger swipes reach a GesturesActivity screen; a changed language restarts the app. */
@RunWith(RobolectricTestRunner.class)
public class JobGesturesTest {

    /**
     * Robolectric's application, used for the stored preferences and to read the started intents.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** A screen built on GesturesActivity, as its subclasses are: it takes swipes up, not down. */
    public static class SwipeScreen extends GesturesActivity {
        /**
         * Swipes in arrival order as "up N" or "down N", N being the finger count; the test
         * compares the list's toString.
         */
        final List<String> swipes = new ArrayList<>();
        /**
         * Counts every event that reaches the content view's listener.
         */
        int viewTouches;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The content view takes every touch it gets, so a rising count shows that events went
            // past the screen's gesture handling.
            View content = new View(this);
            content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    viewTouches++;
                    return true;
                }
            });
            setContentView(content);
        }

        @Override
        public boolean onSwipeUp(int fingers, long gestureDuration) {
            // Returning true marks the upward swipe as taken.
            swipes.add("up " + fingers);
            return true;
        }

        @Override
        public boolean onSwipeDown(int fingers, long gestureDuration) {
            swipes.add("down " + fingers);
            // Down is handed to GesturesActivity's own handling; the test expects that not to take
            // the swipe, so the views still get events.
            return super.onSwipeDown(fingers, gestureDuration);
        }
    }

    /**
     * Builds one event with count pointers: ids 0 to count-1, finger tool type, x spread 40 apart
     * from 60 (60, 100, 140 for three) and y taken from ys. Every event shares down time 0 and
     * event time 100.
     */
    private static MotionEvent event(int action, float[] ys, int count) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 60 + 40 * i;
            coords[i].y = ys[i];
        }
        return MotionEvent.obtain(0, 100, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Fingers go down at y=300 one after another, move by dy together and are lifted. */
    private static boolean swipe(GesturesActivity screen, int fingers, float dy) {
        // Each finger starts at y=300 and ends at 300+dy; with dy=-200 they end at 100, an upward
        // move.
        float[] start = new float[fingers];
        float[] end = new float[fingers];
        for (int i = 0; i < fingers; i++) {
            start[i] = 300;
            end[i] = 300 + dy;
        }
        // The first finger goes down alone, with a one-pointer event.
        screen.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, start, 1));
        for (int i = 1; i < fingers; i++) {
            // Each further finger's index is packed into the action by ACTION_POINTER_INDEX_SHIFT,
            // with i+1 pointers present; for three fingers this sends index 1 with 2 pointers,
            // then index 2 with 3.
            screen.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT), start, i + 1));
        }
        // A single move carries every finger to its end position together.
        screen.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, end, fingers));
        // Fingers lift in reverse order, so the one lifted is always the last index while i+1
        // pointers remain.
        for (int i = fingers - 1; i > 0; i--) {
            screen.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT), end, i + 1));
        }
        // The final UP's result is what the tests assert as taken or not.
        return screen.dispatchTouchEvent(event(MotionEvent.ACTION_UP, end, 1));
    }

    @Test
    public void multiFingerSwipesReachTheScreenAndUntakenOnesTheViews() {
        // Storing the device's own language means no change is seen on resume, so the screen
        // stays.
        PreferenceTools.setLastSystemLanguage(mApp, Locale.getDefault().getLanguage());
        // setup() runs create, start and resume, so the language check has already happened when
        // get() returns.
        SwipeScreen screen = Robolectric.buildActivity(SwipeScreen.class).setup().get();

        assertTrue(swipe(screen, 2, -200)); // taken by the screen
        // Touch count before the second swipe, to show that it adds more.
        int touches = screen.viewTouches;
        assertTrue(swipe(screen, 3, 200)); // not taken: the views get the lifting finger too
        assertTrue(screen.viewTouches > touches);
        assertEquals("[up 2, down 3]", screen.swipes.toString());
        // Not finishing confirms that no restart was triggered.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aChangedLanguageRestartsTheAppOnResume() {
        // A stored language unlike the device's makes the activity see a change when it resumes.
        PreferenceTools.setLastSystemLanguage(mApp, "xx");
        GesturesActivity screen = Robolectric.buildActivity(GesturesActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The restart also stores the device's language as the last one.
        assertEquals(Locale.getDefault().getLanguage(), PreferenceTools.getLastSystemLanguage(mApp));
    }
}
