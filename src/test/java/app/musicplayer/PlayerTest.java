/*
 * Robolectric tests that drive playback from the main screen through the player. Songs are either
 * placed in the files directory as encrypted copies of bucket files, or left to be downloaded on
 * tap. Each tap pauses the main activity and builds PlayerActivity from the intent it started.
 * Assertions read the shared MediaService, the current-guid preference, toasts, dialogs and views.
 * Timing is driven by advancing the main looper's clock with idleFor, so timers, song completion
 * and delayed service binding fire in a known order.
 */
package app.musicplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import app.musicplayer.activities.MainActivity;
import app.musicplayer.activities.PlayerActivity;
import app.musicplayer.services.MediaService;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sanatan.audios.musicplayer.R;
import unnamed.AppUtils;
import unnamed.FileEncryptor;
import unnamed.PlayerHelper;
import unnamed.PrefsValues;
import unnamed.SongsListFragment;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Instrumentation used to call activity lifecycle methods directly.
     */
    static Instrumentation host() {
        return InstrumentationRegistry.getInstrumentation();
    }

    /**
     * Runs main-looper tasks that fall due within ms of fake time; 0 runs only what is due now.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Path = files directory + md5 of "audioapp/audio/" + wav, which is where a finished download
     * is expected.
     */
    static File file(Context c, String wav) {
        return new File(AppUtils.getDirectory(c, "files"), AppUtils.md5("audioapp/audio/" + wav));
    }

    /**
     * Reads the plain bytes from the stubs folder, relative to the working directory.
     */
    static byte[] bucket(String wav) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/s3/audio-library/audioapp/audio/" + wav));
    }

    /** Leaves songs as a finished download does: encrypted, named by the md5 of the key. */
    static void store(Context c, String... wavs) throws Exception {
        for (String wav : wavs) {
            // Files.write does not create parent folders, hence mkdirs. The plain bytes are
            // written first and then encrypted in place at the same path.
            file(c, wav).getParentFile().mkdirs();
            Files.write(file(c, wav).toPath(), bucket(wav));
            assertTrue(FileEncryptor.encryptFile(c, file(c, wav).getPath()));
        }
    }

    /** Taps a song row on the main screen, which the host then pauses, and builds the player it starts. */
    static PlayerActivity tap(MainActivity main, int tab, int row) throws Exception {
        // Casts the pager's item at tab to a list fragment and waits until the wanted row has a
        // view holder before clicking it.
        SongsListFragment list = (SongsListFragment) main.pagerAdapter.getItem(tab);
        assertTrue(StandIns.idleUntil(() -> list.recyclerView.findViewHolderForAdapterPosition(row) != null));
        list.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Pauses main as the system would when the player comes to the front. The started intent
        // must target PlayerActivity.
        host().callActivityOnPause(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    /**
     * Waits through idleUntil for the service to report playback; a false result fails the calling
     * assertion.
     */
    static boolean playing() throws Exception {
        return StandIns.idleUntil(() -> StandIns.mediaService.isPlayingNow());
    }

    static String guid() {
        return PrefsValues.getPrefString(SongApp.instance, "curr_song_guid");
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Clicks, then runs posted work that is due now.
     */
    static void click(View view) {
        view.performClick();
        idleFor(0);
    }

    @Test
    public void tappedSongIsDownloadedStoredEncryptedAndPlayed() throws Exception {
        MainActivity main = StandIns.startMain("en");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, tapping a song that is not stored gives the no_internet_no_file
        // toast, and neither a download nor the progress dialog starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        PlayerActivity offline = tap(main, 0, 0);
        assertEquals(main.getString(R.string.no_internet_no_file), ShadowToast.getTextOfLatestToast());
        assertFalse(offline.downloading || ShadowDialog.getShownDialogs().contains(offline.progressDialog));

        // Restores the network and resumes main, which the previous tap left paused.
        shadowOf(cm).setActiveNetworkInfo(network);
        host().callActivityOnResume(main);
        PlayerActivity player = tap(main, 0, 0);
        assertTrue(playing());
        // The progress dialog was shown during the download and dismissed once playback began.
        assertTrue(ShadowDialog.getShownDialogs().contains(player.progressDialog));
        assertFalse(player.progressDialog.isShowing());
        File stored = file(main, "tone_a4.wav");
        byte[] original = bucket("tone_a4.wav");
        // The stored bytes differ from the bucket's, so the file is encrypted, and decrypting it
        // gives the original bytes back.
        assertFalse(Arrays.equals(original, Files.readAllBytes(stored.toPath())));
        File decrypted = FileEncryptor.decryptToTempFile(main, stored.getPath(), "tone");
        assertArrayEquals(original, Files.readAllBytes(decrypted.toPath()));
        assertEquals("Chants", text(player.titleText));
        assertEquals("Morning Chant", text(player.songTitleWithLyricsText));
        assertEquals("First line\nSecond line", text(player.lyricsText).trim());
        // The 3-second tone shows as 0:03.
        assertEquals("0:03", text(player.totalDurationText));
        // The decrypted copy that the player reads goes with the player screen.
        File temp = PlayerHelper.tempFile;
        assertTrue(temp.exists());
        host().callActivityOnDestroy(player);
        assertFalse(temp.exists());
    }

    @Test
    public void playerControls() throws Exception {
        MainActivity main = StandIns.startMain("en");
        // Only tone_g5 is stored. Tab 1, row 0 plays it at once.
        store(main, "tone_g5.wav");
        PlayerActivity player = tap(main, 1, 0);
        MediaService service = player.mediaService;
        // A stored song plays at once, with no transfer.
        assertTrue(service.isPlayingNow() && !player.downloading);
        click(player.playButton);
        assertFalse(service.isPlayingNow());
        click(player.playButton);
        assertTrue(service.isPlayingNow());

        // Sets progress to 5000 and ends the drag. The expected position is 1500 ± 100 ms, half of
        // the 3 s song, so 5000 is half the bar's range.
        player.progressBar.setProgress(5000);
        shadowOf(player.progressBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.progressBar);
        idleFor(0);
        assertEquals(1500, service.getPosition(), 100);

        // Next moves from GUID204 to GUID205 and shows its picture. Next again finds no later song
        // and only raises a toast, making one toast in all.
        click(player.findViewById(R.id.bt_next));
        assertTrue(playing());
        assertEquals("GUID205", guid());
        assertEquals("Prayer of Thanks", text(player.songTitleText));
        assertEquals(View.VISIBLE, player.picContainer.getVisibility());
        click(player.findViewById(R.id.bt_next));
        assertEquals(1, ShadowToast.shownToastCount());
        // Previous returns to GUID204, still playing. Previous again finds no earlier song: the
        // second toast is no_song.
        click(player.findViewById(R.id.bt_prev));
        assertEquals("GUID204", guid());
        assertTrue(service.isPlayingNow());
        click(player.findViewById(R.id.bt_prev));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.no_song), ShadowToast.getTextOfLatestToast());

        // Share opens a chooser whose wrapped intent carries text naming the song now playing.
        shadowOf(player).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Prayer of Peace"));
    }

    /** Opened for a pushed song, as the notifications screen opens it, then moved on and recreated. */
    @Test
    public void songChosenInThePlayerOutlivesItsRecreation() throws Exception {
        MainActivity main = StandIns.startMain("en");
        store(main, "tone_g5.wav", "tone_c5.wav");
        host().callActivityOnPause(main);
        // As on a device, unbinding calls no onServiceDisconnected.
        shadowOf(SongApp.instance).setUnbindServiceCallsOnServiceDisconnected(false);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(main, PlayerActivity.class).putExtra("guid", "GUID204")).setup();
        assertTrue(playing());
        click(controller.get().findViewById(R.id.bt_next));
        assertTrue(playing());
        // After Next to GUID205 and a recreate, the new activity shows GUID205 and not the
        // intent's GUID204, and the preference still holds GUID205.
        PlayerActivity player = controller.recreate().get();
        idleFor(0);
        assertEquals("GUID205", guid());
        assertEquals("Prayer of Thanks", text(player.songTitleText));
    }

    /** Enters minutes in the sleep timer dialog; returns timerState. */
    static String timer(PlayerActivity player, String minutes) {
        // Opens the timer dialog, types into the TextInputLayout that is the first child of its
        // custom frame, and confirms.
        click(player.findViewById(R.id.bt_timer));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = dialog.findViewById(R.id.custom);
        ((TextInputLayout) custom.getChildAt(0)).getEditText().setText(minutes);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        return timerState(player);
    }

    /** The stored minutes and the timer button's badge. */
    static String timerState(PlayerActivity player) {
        // Returns "timerTotal badge", for example "60 60". The first is the stored minutes (-1
        // when no timer is set), the second the badge count on the timer button's icon layer.
        LayerDrawable icon = (LayerDrawable) ((ImageButton) player.findViewById(R.id.bt_timer)).getDrawable();
        return PrefsValues.getInt(player, "timerTotal") + " "
                + ((AppUtils.CountBadge) icon.findDrawableByLayerId(R.id.ic_badge)).count;
    }

    @Test
    public void sleepTimer() throws Exception {
        MainActivity main = StandIns.startMain("en");
        // Every source reports a 600,000 ms (10-minute) duration with no preparation delay, so the
        // song cannot finish during the minute-long wait below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        store(main, "tone_a4.wav");
        PlayerActivity player = tap(main, 0, 0);
        // Empty and "0" set no timer. "90" is stored and badged as 60.
        assertEquals("-1 0", timer(player, ""));
        assertEquals("-1 0", timer(player, "0"));
        assertEquals("60 60", timer(player, "90"));
        // Pausing clears the timer, and playing again does not restore it.
        click(player.playButton);
        assertEquals("-1 0", timerState(player));
        click(player.playButton);
        // A 1-minute timer: playback goes on at 59 s, stops at 60 s, and the timer is cleared.
        assertEquals("1 1", timer(player, "1"));
        idleFor(59000);
        assertTrue(player.mediaService.isPlayingNow());
        idleFor(1000);
        assertFalse(player.mediaService.isPlayingNow());
        assertEquals("-1 0", timerState(player));
    }

    /** Clicks a button of the media notification; the host hands its intent to onStartCommand. */
    static String press(MediaService service, int button) {
        // Inflates the notification with id 101 into a throwaway FrameLayout and clicks the given
        // button, whose pending intent starts the service. The last started intent is then passed
        // to onStartCommand by hand. The returned action has its prefix removed, for example
        // "PAUSE".
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getNotification(101).contentView.apply(service, new FrameLayout(service))
                .findViewById(button).performClick();
        List<Intent> started = shadowOf(SongApp.instance).getAllStartedServices();
        Intent last = started.get(started.size() - 1);
        assertEquals(MediaService.class.getName(), last.getComponent().getClassName());
        service.onStartCommand(last, 0, 1);
        return last.getAction().replace("sanatan.musicplayer.ACTION_", "");
    }

    @Test
    public void notificationButtonsAudioFocusAndResumedPosition() throws Exception {
        MainActivity main = StandIns.startMain("en");
        store(main, "tone_g5.wav", "tone_c5.wav");
        PlayerActivity player = tap(main, 1, 0);
        MediaService service = StandIns.mediaService;
        // Playback runs the service in the foreground under notification id 101.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        // Robolectric's media session passes no transport controls on: its callback is called here.
        MediaSessionCompat.Callback session = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(service.mediaSession, "mImpl"), "getCallback");
        // Each button's action is checked, then the matching session callback is invoked to act on
        // it.
        assertEquals("PAUSE", press(service, R.id.btn_pause_notification));
        session.onPause();
        assertFalse(service.isPlayingNow());
        assertEquals("PLAY", press(service, R.id.btn_play_notification));
        session.onPlay();
        assertTrue(service.isPlayingNow());
        assertEquals("PREVIOUS", press(service, R.id.btn_prev_notification));
        // In this setup, Previous from the first song lands on GUID205, and Next then returns to
        // GUID204.
        session.onSkipToPrevious();
        assertTrue(playing());
        assertEquals("GUID205", guid());
        assertEquals("Prayer of Thanks", text(player.songTitleText));
        assertEquals("NEXT", press(service, R.id.btn_next_notification));
        session.onSkipToNext();
        assertTrue(playing());
        assertEquals("GUID204", guid());

        // After one second of playback, losing audio focus pauses the service.
        idleFor(1000);
        shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlayingNow());
        // The same song opened again starts where it was paused.
        host().callActivityOnResume(main);
        // Tapping the same row again resumes from at least the 1000 ms already played, not from
        // zero.
        tap(main, 1, 0);
        assertTrue(playing());
        assertTrue(service.getPosition() >= 1000);
    }

    @Test
    public void completionFollowsRepeatButton() throws Exception {
        MainActivity main = StandIns.startMain("en");
        store(main, "tone_g5.wav", "tone_c5.wav");
        PlayerActivity player = tap(main, 1, 0);
        List<String> heard = new ArrayList<>();
        // Records every COMPLETED_PLAYBACK local broadcast.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("COMPLETED_PLAYBACK"));
        // The button cycles off (-1), one (1), all (2); each song lasts 3 s.
        click(player.repeatButton);
        assertEquals(1, PrefsValues.getInt(main, "repeatMode"));
        idleFor(3100);
        assertTrue(playing() && guid().equals("GUID204"));
        // Repeat all: the songs alternate, GUID205 and then GUID204, each after 3.1 s.
        click(player.repeatButton);
        assertEquals(2, PrefsValues.getInt(main, "repeatMode"));
        idleFor(3100);
        assertTrue(playing() && guid().equals("GUID205"));
        idleFor(3100);
        assertTrue(playing() && guid().equals("GUID204"));
        // Repeat off: nothing has been broadcast so far. When the song ends, playback stops and
        // COMPLETED_PLAYBACK arrives exactly once.
        click(player.repeatButton);
        assertEquals(-1, PrefsValues.getInt(main, "repeatMode"));
        assertTrue(heard.isEmpty());
        idleFor(3100);
        assertFalse(StandIns.mediaService.isPlayingNow());
        assertEquals(Collections.singletonList("COMPLETED_PLAYBACK"), heard);
    }

    @Test
    public void miniPlayerOnMainScreen() throws Exception {
        // The app not yet in front: both screens bind the service a moment later.
        RunningAppProcessInfo process = new RunningAppProcessInfo();
        // A cached importance makes the app appear to be in the background.
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) SongApp.instance.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        MainActivity main = StandIns.startMain("en");
        // Main binds only after the delay; 500 ms is enough. The player, too, is unbound at first
        // and is playing 200 ms later.
        assertFalse(main.serviceBound);
        idleFor(500);
        assertTrue(main.serviceBound);
        assertEquals(View.GONE, main.miniPlayerLayout.getVisibility());
        store(main, "tone_a4.wav");
        PlayerActivity player = tap(main, 0, 0);
        assertFalse(player.serviceBound);
        idleFor(200);
        assertTrue(StandIns.mediaService.isPlayingNow());

        // Back on main, the mini player shows the current song, and its seek bar has moved after 1
        // s.
        host().callActivityOnResume(main);
        assertEquals(View.VISIBLE, main.miniPlayerLayout.getVisibility());
        assertEquals("Morning Chant", text(main.songTitleView));
        idleFor(1000);
        assertTrue(main.seekProgressBar.getProgress() > 0);
        // The mini player's button pauses and resumes the same service.
        click(main.playButton);
        assertFalse(StandIns.mediaService.isPlayingNow());
        click(main.playButton);
        assertTrue(StandIns.mediaService.isPlayingNow());
        // Clicking the mini player opens the player with via_notification set.
        click(main.miniPlayerLayout);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("via_notification", false));
    }
}
