/*
 * Checks that Robolectric created SongApp as the application, starts the main screen, then waits
 * for remote config to hold its defaults and compares two of them.
 */
package app.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.musicplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithRemoteConfigDefaults() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), SongApp.instance);
        StandIns.start(SongApp.instance);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // Up to 200 rounds of 20 ms, about 4 s, stopping early once SUPPORT_EMAIL is no longer
        // empty.
        for (int i = 0; i < 200 && SongApp.remoteConfig.getString("SUPPORT_EMAIL").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("support@example.com", SongApp.remoteConfig.getString("SUPPORT_EMAIL"));
        // The value is read as a double and truncated to int before comparing.
        assertEquals(0, (int) SongApp.remoteConfig.getDouble("MINIMUM_REQUIRED_VERSION"));
    }
}
