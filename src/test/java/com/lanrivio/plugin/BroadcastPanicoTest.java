/*
 * Tests the volume-key receiver BroadcastPanico by setting its static press times directly, then
 * sending the volume-change broadcast and running the main looper. The tests expect three
 * outcomes. A run of presses held past six seconds starts MainActivity and stores a flag. A run
 * still counting shows a countdown toast. A long gap since the last press starts nothing and
 * restarts the run.
 */
package com.lanrivio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BroadcastPanicoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The press times and toast are static, so they live across tests in the same JVM; clearing
     * them keeps one test's presses from steering the next.
     */
    @Before
    public void resetPresses() {
        BroadcastPanico.firstPress = null;
        BroadcastPanico.lastPress = null;
        BroadcastPanico.mToastToShow = null;
    }

    /**
     * Returns the current time moved back by millis, so ago(500) is half a second before now.
     */
    private static Calendar ago(int millis) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MILLISECOND, -millis);
        return time;
    }

    /** A volume key press, as Android broadcasts it to the receivers in the manifest. */
    private void press(int firstAgo, int lastAgo) {
        // Setting both times stands in for a series of presses, so the receiver sees a run that
        // began firstAgo ms ago and last went off lastAgo ms ago.
        BroadcastPanico.firstPress = ago(firstAgo);
        BroadcastPanico.lastPress = ago(lastAgo);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        // Delivers the broadcast to the receiver and runs any toast or activity start it queued,
        // so the assertions below see them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pressesPastSixSecondsStartTheApp() {
        press(6500, 500);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lanrivio.slap.MainActivity", started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
        assertEquals("value", started.getStringExtra("some_data"));
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The tests expect the flag "1" under key appEm in the NativeStorage preferences (mode 0
        // is private).
        assertEquals("1", app.getSharedPreferences("NativeStorage", 0).getString("appEm", null));
        // The run is expected to be cleared after the app starts, so the next press begins a new
        // count.
        assertNull(BroadcastPanico.firstPress);
    }

    @Test
    public void countdownToastAndPauseStartNothing() {
        press(3200, 500);
        assertEquals("En 3 aproximadamente segundos se activara la alarma", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A last press 2 s ago counts as a pause, so 7 s since the first press must not start the
        // app.
        press(7000, 2000);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Instead the run is expected to restart at this press, within a second of now.
        assertTrue(Calendar.getInstance().getTimeInMillis() - BroadcastPanico.firstPress.getTimeInMillis() < 1000);
    }
}
