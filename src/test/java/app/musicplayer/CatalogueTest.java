/*
 * Robolectric tests of the song catalogue screen: its tabs and rows, the one-time help dialog and
 * the kept tab, the forced update prompt, S3 downloads that are skipped while the stored ETag
 * still matches, failing transfers, the offline retry and a failed first download. Most tests
 * start the app or MainActivity through StandIns and then use StandIns.idleUntil to run the main
 * looper until some asynchronous result shows up. The helpers at the end do the shared work:
 * collect gathers DownloadCallback results into a list, fetch runs an S3Downloader and waits for
 * its final result, and snackbarText, message and shownDialogs read the text of shown views and
 * dialogs.
 */
package app.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.musicplayer.activities.MainActivity;
import app.musicplayer.activities.PlayerActivity;
import app.musicplayer.models.Song;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sanatan.audios.musicplayer.R;
import unnamed.AppUtils;
import unnamed.DownloadCallback;
import unnamed.PrefsValues;
import unnamed.S3Downloader;
import unnamed.S3TransferListener;
import unnamed.SongsListFragment;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void catalogueShowsTabsAndATapOpensThePlayer() throws Exception {
        MainActivity main = StandIns.startMain("en");
        // The "en" catalogue is expected to have two categories, and each becomes a tab titled
        // with the category name.
        assertEquals(2, main.tabLayout.getTabCount());
        assertEquals("Chants", main.tabLayout.getTabAt(0).getText());
        assertEquals("Prayers", main.tabLayout.getTabAt(1).getText());
        assertEquals(View.VISIBLE, main.tabLayout.getVisibility());
        SongsListFragment list = (SongsListFragment) main.pagerAdapter.getItem(0);
        // The list fills asynchronously, so the test polls until the recycler holds three rows.
        // The boolean from idleUntil is asserted, so a timeout fails the test instead of letting
        // it go on with an empty list.
        assertTrue(StandIns.idleUntil(() -> list.recyclerView != null && list.recyclerView.getChildCount() == 3));
        View row = list.recyclerView.getChildAt(0);
        String title = ((TextView) row.findViewById(R.id.row_song_title)).getText().toString();
        // Clicking a row stores that song's guid under "curr_song_guid". The next line looks the
        // guid up again in dbHelper and compares its title with the row's title text, which proves
        // the clicked song became the current one.
        row.performClick();
        assertEquals(title, main.dbHelper.getSong(PrefsValues.getPrefString(main, "curr_song_guid")).title);
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpIsShownOnceAndTheTabIsKeptAcrossStarts() throws Exception {
        MainActivity first = StandIns.startMain("en");
        // Dialogs are counted by their message text over every dialog shown in the test, so other
        // dialogs do not affect the count.
        assertEquals(1, shownDialogs(R.string.advtDiaLogText));
        // The second MainActivity is expected to open on this tab.
        first.viewPager.setCurrentItem(1);
        // Marks a song as downloaded in the database before the second start reads the catalogue
        // again.
        Song song = first.dbHelper.getSong("GUID201");
        song.is_downloaded = true;
        first.dbHelper.insertSong(song);
        // This second activity shares the application's preferences and database with the first
        // one.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StandIns.idleUntil(() -> second.dataLoaded));
        assertEquals(1, second.viewPager.getCurrentItem());
        // The catalogue read again keeps a song's downloaded state.
        assertTrue(second.dbHelper.getSong("GUID201").is_downloaded);
        // ShadowDialog keeps every dialog shown since the test began, so a count that is still 1
        // means the second start showed no help dialog.
        assertEquals(1, shownDialogs(R.string.advtDiaLogText));
    }

    @Test
    public void tooOldVersionAsksForUpdate() throws Exception {
        StandIns.start(SongApp.instance);
        // Waits until remote config has loaded its values, which shows up as a non-empty
        // SUPPORT_EMAIL, before the defaults are changed. This wait's result is not asserted.
        StandIns.idleUntil(() -> !SongApp.remoteConfig.getString("SUPPORT_EMAIL").isEmpty());
        // A minimum required version of "2" is expected to be above the app's own version, so
        // MainActivity then shows the update prompt.
        Task<Void> task = SongApp.remoteConfig.setDefaultsAsync(
                Collections.singletonMap("MINIMUM_REQUIRED_VERSION", (Object) "2"));
        assertTrue(StandIns.idleUntil(task::isComplete));
        MainActivity main = StandIns.startMain("en");
        // The update dialog is picked out by its message, because other dialogs, such as the help
        // dialog, are shown too.
        AlertDialog update = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> message(d).equals(main.getString(R.string.update_msg))).findFirst().get();
        // The prompt cannot be cancelled, so the user has to answer one of its two buttons.
        assertFalse(shadowOf(update).isCancelable());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page for this package through a market URI and
        // leaves the activity running.
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(main.isFinishing());
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void unchangedFileIsNotDownloadedAgain() throws Exception {
        Context app = SongApp.instance;
        StandIns.start(app);
        String key = "audioapp/en_db_spaces.json";
        // The download is stored in the "files" directory under the md5 of the S3 key. Its ETag is
        // stored in preferences under "md5_" plus the same hash.
        File file = new File(AppUtils.getDirectory(app, "files"), AppUtils.md5(key));
        String hashKey = "md5_" + AppUtils.md5(key);
        // The first fetch really downloads, and its last result is a map whose "path" is that
        // file.
        List<Object> first = fetch(key, false);
        assertEquals(file.getPath(), ((Map<?, ?>) first.get(first.size() - 1)).get("path"));
        String etag = PrefsValues.getPrefString(app, hashKey);
        assertFalse(etag.isEmpty());
        // Overwrites the file with "x". A download would replace this content, so the content
        // shows whether one happened.
        Files.write(file.toPath(), "x".getBytes());
        List<Object> skipped = fetch(key, false);
        // Only the final map arrives, with no earlier results and with the file left as "x", so
        // the unchanged ETag made the download skip.
        assertEquals(1, skipped.size());
        assertEquals("x", new String(Files.readAllBytes(file.toPath())));
        // With force set the file is downloaded anyway, and the real catalogue content ("Chants")
        // comes back.
        fetch(key, true);
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("Chants"));
        Files.write(file.toPath(), "x".getBytes());
        // Once the stored ETag no longer matches, a normal fetch downloads again and writes the
        // real ETag back.
        PrefsValues.putString(app, hashKey, "0000");
        fetch(key, false);
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("Chants"));
        assertEquals(etag, PrefsValues.getPrefString(app, hashKey));
    }

    /** A finished transfer whose file is short, or that cannot be moved into place, is a failure. */
    @Test
    public void shortOrUnmovedTransferFails() throws Exception {
        Context app = SongApp.instance;
        File temp = new File(app.getCacheDir(), "part");
        Files.write(temp.toPath(), "abc".getBytes());
        List<Object> results = new ArrayList<>();
        File dir = AppUtils.getDirectory(app, "files");
        // The expected size is 4 while the temporary file holds 3 bytes. Reaching COMPLETED then
        // reports a failure and deletes the temporary file.
        new S3TransferListener(null, collect(results), 4, temp, dir, "song", false, app, "etag", "key")
                .onStateChanged(1, TransferState.COMPLETED);
        assertEquals(Collections.singletonList("failed"), results);
        assertFalse(temp.exists());

        Files.write(temp.toPath(), "abc".getBytes());
        // This time the size matches, but the target directory does not exist, so the move into
        // place fails.
        new S3TransferListener(null, collect(results), 3, temp, new File(dir, "missing"), "song", false, app, "etag", "key")
                .onStateChanged(2, TransferState.COMPLETED);
        assertEquals(Arrays.asList("failed", "failed"), results);
        // A failed transfer stores no ETag for its key.
        assertEquals("", PrefsValues.getPrefString(app, "md5_song"));
    }

    /** A callback that adds each result to results, "failed" for a failure. */
    static DownloadCallback collect(List<Object> results) {
        return new DownloadCallback(null) {
            @Override public void onResult(boolean success, Object result) {
                results.add(success ? result : "failed");
            }
        };
    }

    /**
     * Runs one S3 download (the fourth argument is force) and returns every result it delivered.
     * The wait skips Double results, which can arrive before the final one, and ends at the first
     * result of another type. That result must be a Map.
     */
    static List<Object> fetch(String key, boolean force) throws Exception {
        List<Object> results = new ArrayList<>();
        new S3Downloader().download(SongApp.instance, key, false, force, collect(results));
        assertTrue(StandIns.idleUntil(() -> results.stream().anyMatch(r -> !(r instanceof Double))));
        assertTrue(results.get(results.size() - 1) instanceof Map);
        return results;
    }

    @Test
    public void offlineEmptyDatabaseOffersRetryAndWithTabsToasts() throws Exception {
        StandIns.start(SongApp.instance);
        PrefsValues.putString(SongApp.instance, "default_lang", "en");
        ConnectivityManager cm = SongApp.instance.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The current network is saved first, so the test can put it back later to go online
        // again.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline with an empty catalogue, no progress spinner is shown.
        assertFalse(main.progressDialog.isShowing());
        // Runs ten seconds of looper time, so any delayed work runs and the no-internet snackbar
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(main.getString(R.string.no_internet), snackbarText(main));
        shadowOf(cm).setActiveNetworkInfo(network);
        // Taps the snackbar's retry action while the network is back. This shows the spinner, and
        // the test then waits for two tabs and the spinner to close.
        main.findViewById(R.id.snackbar_action).performClick();
        assertTrue(main.progressDialog.isShowing());
        assertTrue(StandIns.idleUntil(() -> main.pagerAdapter.getCount() == 2 && !main.progressDialog.isShowing()));
        // Offline again but with tabs loaded: a pull to refresh reports no internet with a toast
        // instead of the snackbar.
        shadowOf(cm).setActiveNetworkInfo(null);
        SongsListFragment list = (SongsListFragment) main.pagerAdapter.getItem(0);
        assertTrue(StandIns.idleUntil(() -> list.swipeRefresh != null));
        list.onRefresh();
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadClosesSpinnerAndTellsTheUser() throws Exception {
        StandIns.start(SongApp.instance);
        PrefsValues.putString(SongApp.instance, "default_lang", "en");
        // Points the bucket preference at a bucket that does not exist, so the catalogue download
        // fails.
        PrefsValues.putString(SongApp.instance, "s3_bucket", "missing-bucket");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StandIns.idleUntil(() -> !main.progressDialog.isShowing()));
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.pagerAdapter.getCount());
    }

    static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Returns null when the snackbar text view is missing or not shown, so a hidden snackbar
        // never counts as showing a message.
        return text == null || !text.isShown() ? null : text.getText().toString();
    }

    static String message(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        // Returns "" for a dialog without the standard message view, so the message filters skip
        // such dialogs instead of throwing.
        return text == null ? "" : text.getText().toString();
    }

    static long shownDialogs(int messageId) {
        String expected = SongApp.instance.getString(messageId);
        // Counts over every dialog shown since the test began, including ones already dismissed.
        return ShadowDialog.getShownDialogs().stream().filter(d -> message(d).equals(expected)).count();
    }
}
