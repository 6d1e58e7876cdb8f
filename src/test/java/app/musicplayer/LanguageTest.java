/*
 * Robolectric tests of choosing the app's language. On a first start with no language set,
 * MainActivity shows a picker of four languages that cannot be cancelled. Picking one stores it,
 * overwrites the catalogue ETag, resets the saved tab and current song, and restarts MainActivity.
 * From a running screen, the logo or the menu opens a cancellable picker. Choosing the current
 * language there only closes it, and choosing another one while offline shows an error snackbar
 * and leaves the language and the catalogue as they were.
 */
package app.musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.musicplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sanatan.audios.musicplayer.R;
import unnamed.AppUtils;
import unnamed.LanguageConfig;
import unnamed.PrefsValues;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void firstStartAsksTheLanguageAndRestartsWithIt() throws Exception {
        Context app = SongApp.instance;
        StandIns.start(app);
        // Sets a tab position and a current song, so the test can see the language pick reset
        // both.
        PrefsValues.putInt(app, "POSITION", 1);
        PrefsValues.putString(app, "curr_song_guid", "GUID201");
        // No language has been stored here, so this start shows the picker.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertArrayEquals(new CharSequence[] {"मराठी (Marathi)", "हिन्दी (Hindi)", "English", "ಕನ್ನಡ (Kannada)"},
                shadowOf(dialog).getItems());
        // The catalogue's ETag key follows the same "md5_" + md5(path) scheme as other S3
        // downloads.
        String hashKey = "md5_" + AppUtils.md5(LanguageConfig.dbPath);
        // Given the order asserted above, item 2 is English.
        shadowOf(dialog).clickOnItem(2);
        assertEquals("en", PrefsValues.getPrefString(app, "default_lang"));
        // The stored ETag is overwritten, so the next catalogue fetch does not skip as unchanged
        // and the new language's catalogue is loaded.
        assertEquals("0000", PrefsValues.getPrefString(app, hashKey));
        assertEquals(0, PrefsValues.getInt(app, "POSITION"));
        assertEquals("", PrefsValues.getPrefString(app, "curr_song_guid"));
        assertTrue(main.isFinishing());
        // The pick finishes this activity and starts a fresh MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sameLanguageOnlyClosesAndOfflinePickChangesNothing() throws Exception {
        MainActivity main = StandIns.startMain("en");
        main.logoView.performClick();
        AlertDialog first = main.languageDialog;
        assertTrue(first.isShowing());
        // Unlike the first-start picker, this one can be cancelled.
        assertTrue(shadowOf(first).isCancelable());
        // Item 2 is English, the language already in use, so the dialog only closes.
        shadowOf(first).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(main).clickMenuItem(R.id.action_language);
        AlertDialog second = main.languageDialog;
        // The menu builds a new dialog instead of reusing the first one.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Choosing Hindi while offline fails. The snackbar reports it, and the stored language and
        // the two catalogue categories stay as they were.
        shadowOf(second).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        assertEquals(main.getString(R.string.error_lang_change), CatalogueTest.snackbarText(main));
        assertEquals("en", PrefsValues.getPrefString(main, "default_lang"));
        assertEquals(2, main.dbHelper.getCategories(10, 0).size());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
