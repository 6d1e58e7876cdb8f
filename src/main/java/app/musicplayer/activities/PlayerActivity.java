/*
 * Plays the songs of one category. The current song is found through the "curr_song_guid"
 * preference, and the activity keeps it in step with a bound MediaService. On connection to the
 * service it either attaches to the playback already running or calls playSong. playSong decrypts
 * a cached copy of the audio, or downloads it when the cache is missing. A 100 ms handler loop
 * moves the seek bar while audio plays, and local broadcasts from the service switch the play
 * button, the timer badge and the shown song. The preference, the songs list and currentIndex are
 * shared state: the service, the receiver and the next/previous controls all rely on them
 * agreeing.
 */
package app.musicplayer.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.musicplayer.SongApp;
import app.musicplayer.models.Category;
import app.musicplayer.models.Song;
import app.musicplayer.services.MediaService;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sanatan.audios.musicplayer.R;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.CancelDialogListener;
import unnamed.DebugLog;
import unnamed.DownloadCallback;
import unnamed.DownloadListener;
import unnamed.FileEncryptor;
import unnamed.PlayButtonListener;
import unnamed.PlayerHelper;
import unnamed.PlayerRunnable;
import unnamed.PreferencesHelper;
import unnamed.PrefsValues;
import unnamed.SeekBarListener;
import unnamed.SleepTimerClickListener;
import unnamed.StringUtils;
import unnamed.TimeFormatter;

public class PlayerActivity extends BaseActivity {

    /**
     * Starting value for categoryId and currentIndex; loadCurrentSong resets currentIndex to it
     * before searching the list.
     */
    public static final int defaultIndex = 0;
    /**
     * Created with the activity on the main thread, so progressUpdater and the delayed retries it
     * runs can touch views directly.
     */
    public final Handler handler = new Handler();
    public MediaService mediaService;
    public Context context;
    /**
     * Set by onServiceConnected and cleared on disconnect. It is also restored from the saved
     * state, so a recreated screen treats its first connection as a reconnection.
     */
    public boolean serviceBound = false;
    public List<Song> songs = new ArrayList<>();
    public int categoryId = defaultIndex;
    public int currentIndex = defaultIndex;
    public Song currentSong;
    public File filesDir;
    public String categoryTitle;
    public boolean started = false;
    public TextView titleText, songTitleText, songTitleWithLyricsText, lyricsText;
    public TextView currentDurationText;
    public TextView totalDurationText;
    public FloatingActionButton playButton;
    public AppCompatSeekBar progressBar;
    public boolean downloading = false;
    public boolean playing = false;
    public ProgressDialog progressDialog;
    public TimeFormatter timeFormatter;
    public ImageView picImage, smallPicImage;
    public RelativeLayout picContainer;
    public NestedScrollView lyricsContainer;
    public View parentView;
    public ImageButton repeatButton;
    /**
     * The connection callbacks decide, once the service is reachable, whether to attach to running
     * playback or to start the current song afresh.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            //get service
            boolean reloaded = serviceBound;
            mediaService = ((MediaService.LocalBinder) binder).getService();
            serviceBound = true;
            DebugLog.log("MediaService", "Service Bound");
            boolean from_notification = getIntent().getBooleanExtra("via_notification", false);
            getIntent().getBooleanExtra("keep_playing", false);

            String guid = getIntent().getStringExtra("guid");
            String nfId = getIntent().getStringExtra("nf_os_id");

            if (guid != null && !guid.isEmpty()) {
                // A song named by the launching intent becomes the current song; loadCurrentSong
                // below reads it back from this preference.
                PrefsValues.putString(context, "curr_song_guid", guid);
                // Taken once: a later connection (a recreated screen, a reconnected service) keeps
                // the song chosen since.
                getIntent().removeExtra("guid");
            }
            if (nfId != null && !nfId.isEmpty()) {
                // Opening from a notification marks that notification as read in the database.
                dbHelper.markNotificationRead(nfId);
            }
            // On failure, loadCurrentSong has already cleared the preference and finished the
            // activity, so nothing more is done here.
            if (loadCurrentSong() == null)
                return;
            updateSongViews();
            String last = PrefsValues.getPrefString(context, "last_played_song_guid");
            DebugLog.log("Player", "via_notification: " + from_notification + " Last: " + last + " Current: " + currentSong.guid);
            // When reached from a notification or on a reconnection, the service's own state wins.
            // If it is prepared, the UI mirrors it without restarting, and only an unprepared
            // service causes a new playSong.
            if (from_notification || reloaded) {
                //started via notification or bound before
                if (mediaService.prepared) {
                    playing = true;
                    updateProgress(PlayerActivity.this);
                    if (mediaService.isPlayingNow()) {
                        playButton.setImageResource(R.drawable.ic_pause);
                        handler.post(progressUpdater);
                    } else {
                        playButton.setImageResource(R.drawable.ic_play_arrow);
                    }
                } else {
                    playSong();
                }
            } else {
                // On a fresh open, playback is reused only when the service last played this same
                // song and is still playing. Otherwise playSong stops whatever is playing and
                // starts the current song.
                if (last.equalsIgnoreCase(currentSong.guid)) {
                    if (mediaService.isPlayingNow()) {
                        playing = true;
                        playButton.setImageResource(R.drawable.ic_pause);
                        updateProgress(PlayerActivity.this);
                        handler.post(progressUpdater);
                    } else {
                        playSong();
                    }
                } else {
                    playSong();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DebugLog.log("MediaService", "Service UnBound");
            mediaService = null;
            serviceBound = false;
            DebugLog.log("MediaService", "Retrying to bind the service...");
            // Binds again at once. bindMediaService also restarts the service if it is no longer
            // running.
            bindMediaService();
        }
    };
    /**
     * Handed to the downloader in playSong, which reports the download's outcome through it.
     */
    public final DownloadCallback downloadCallback = new DownloadListener(this);
    /**
     * Repaints the progress every 100 ms and reposts itself only while the service reports that it
     * is playing. Pausing, completion and the catches below therefore all end the loop.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress(PlayerActivity.this);
            try {
                if (mediaService.isPlayingNow()) {
                    handler.postDelayed(this, 100);
                }
            } catch (IllegalStateException e) {
                handler.removeCallbacks(progressUpdater);
            } catch (NullPointerException e) {
                DebugLog.log("DLOG", e.getLocalizedMessage());
                handler.removeCallbacks(progressUpdater);
            }
        }
    };

    /**
     * Static, with the activity passed in, so the handler loop and the receiver share the same
     * repaint. If the service cannot report its state, all three views fall back to "0:00" and an
     * empty bar.
     */
    public static void updateProgress(final PlayerActivity activity) {
        try {
            long duration = activity.mediaService.getDuration();
            long position = activity.mediaService.getPosition();
            activity.totalDurationText.setText(activity.timeFormatter.format(duration));
            activity.currentDurationText.setText(activity.timeFormatter.format(position));
            // Scales position to the bar's 0 to 10000 range. For example, 30000 ms into a 120000
            // ms song gives 0.25 × 10000 = 2500. Double division does not throw on a zero
            // duration; it gives NaN or infinity.
            Double progress = (double) position / (double) duration * 10000.0;
            int val = progress.intValue();
            // Displaying time completed playing
            activity.progressBar.setProgress(val);
        } catch (IllegalStateException e) {
            activity.totalDurationText.setText("0:00");
            activity.currentDurationText.setText("0:00");
            activity.progressBar.setProgress(0);
            DebugLog.log("DLOG", "Illegal State Exception");

        } catch (NullPointerException e) {
            activity.totalDurationText.setText("0:00");
            activity.currentDurationText.setText("0:00");
            activity.progressBar.setProgress(0);
            DebugLog.log("DLOG", e.getLocalizedMessage());


        }
    }

    /**
     * When the service is not yet running it is first started with the foreground action. A
     * started service keeps running after this activity unbinds, and the bind below then reaches
     * the same instance.
     */
    public final void bindMediaService() {
        if (!AppUtils.isServiceRunning(context, MediaService.class)) {
            Intent start = new Intent(context, MediaService.class);
            start.setAction("service.action.startforeground");
            context.startService(start);
        }

        Intent serviceIntent = new Intent(this, MediaService.class);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Resolves the saved guid to a song, its category and the full song list of that category. Any
     * failed lookup clears the preference, shows an error and finishes the activity, which callers
     * see as a null result.
     */
    public final Song loadCurrentSong() {
        final String guid = PreferencesHelper.getPreferences(this).getString("curr_song_guid", "");
        currentSong = dbHelper.getSong(guid);
        if (currentSong == null) {
            DebugLog.log("DLOG", "Error getting song for " + guid);
            SharedPreferences.Editor editor = PreferencesHelper.getPreferences(this).edit();
            editor.putString("curr_song_guid", "");
            editor.apply();

            DebugLog.toast(this, R.string.error, true);
            finish();
            return null;
        }
        categoryId = currentSong.category_id;
        final Category category = dbHelper.getCategory(categoryId);
        if (category == null) {
            DebugLog.log("DLOG", "Error getting category for song " + guid);
            DebugLog.toast(this, R.string.error, true);
            SharedPreferences.Editor editor = PreferencesHelper.getPreferences(this).edit();
            editor.putString("curr_song_guid", "");
            editor.apply();
            finish();
            return null;
        }
        categoryTitle = category.title;

        //load all songs in category
        songs = dbHelper.getSongsByCategory(categoryId);

        //find index of given song
        currentIndex = 0;
        // Counts the songs before the match, comparing guids without regard to case. On a match,
        // currentSong is replaced by the list's own instance, so songs.get(currentIndex) and
        // currentSong are the same object.
        for (Song song : songs) {
            if (!guid.equalsIgnoreCase(song.guid)) {
                currentIndex++;
            } else {
                currentSong = song;
                break;
            }
        }
        return currentSong;
    }

    /**
     * Does nothing until the service is bound, because every path below calls into mediaService.
     * Cached audio is looked up by the md5 of its URL inside filesDir.
     */
    public final void playSong() {
        if (!serviceBound)
            return;
        mediaService.stopPlayback();
        final String guid = currentSong.guid;
        String url = currentSong.audiourl;
        final String name = currentSong.title;
        String hash = AppUtils.md5(url);

        File savedFile = new File(filesDir, hash);
        String[] parts = url.split("/");
        // The last URL path segment is used only as the "file" analytics parameter.
        String fileName = parts[parts.length - 1];
        playing = false;
        Bundle bundle = new Bundle();
        bundle.putString("title", name);
        bundle.putString("id", guid);
        bundle.putString("file", fileName);
        SharedPreferences preferences = PreferencesHelper.getPreferences(this);
        String lang = preferences.getString("default_lang", "");
        bundle.putString("lang", lang);
        // Stops the progress loop and clears the bar first, so the old song's position is not
        // shown while the new one loads.
        handler.removeCallbacks(progressUpdater);
        progressBar.setProgress(0);
        currentDurationText.setText("0:00");
        if (savedFile.exists()) {
            try {
                playing = true;
                resetPlayback();
                SongApp.logEventWithParams("Play", bundle);
                PlayerHelper.init(this);
                // The cache holds encrypted bytes keyed by the hash. They are decrypted to a
                // temporary file, and its descriptor is given to the service.
                File decryptedFile = FileEncryptor.decryptToTempFile(context, savedFile.getPath(), hash);
                mediaService.playFromDescriptor(PlayerHelper.getFileDescriptor(decryptedFile));
            } catch (IOException e) {
                Snackbar.make(parentView, "Cannot load audio file", Snackbar.LENGTH_SHORT).show();

            } catch (NullPointerException e) {
                savedFile.delete();
                PrefsValues.putString(context, "md5_" + hash, "0000");
                playSong();
            }

        } else {
            DebugLog.log("DLOG", "savedFile DOES NOT exist... " + url);
            // Before downloading, the player and its notification are reset so the previous song
            // is no longer presented as current.
            PrefsValues.putString(context, "md5_" + hash, "0000");
            resetPlayback();
            mediaService.cancelNotification();
            mediaService.resetPlayer();
            if (!PrefsValues.isNetworkAvailable(this)) {
                DebugLog.toast(this, R.string.no_internet_no_file, true);
            } else {


                // The indeterminate spinner stays up while the download runs, and downloadCallback
                // handles the result.
                progressDialog.setTitle(R.string.downloading);
                progressDialog.setMessage(getString(R.string.pleasewait));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                SongApp.logEventWithParams("Download", bundle);
                // Marks the download as in flight.
                downloading = true;
                downloader.download(this, url, true, false, downloadCallback);
            }
        }

    }

    /**
     * Puts the controls back to a not-playing state and fills in the total length from the song
     * list, before the service has reported a duration.
     */
    public final void resetPlayback() {
        playButton.setImageResource(R.drawable.ic_play_arrow);
        progressBar.setProgress(0);
        // Keeps the bar on the same 0 to 10000 scale that updateProgress writes.
        progressBar.setMax(10000);
        currentDurationText.setText("0:00");
        // The stored duration is in seconds. For 245 s: 245000 ms gives hours 0, minutes 4 and
        // seconds 5. The hours part is left out, and seconds below 10 take the "0" prefix branch.
        long duration = songs.get(currentIndex).duration * 1000L;
        int hours = (int) (duration / 3600000L);
        int minutes = (int) (duration % 3600000L) / (1000 * 60);
        int seconds = (int) ((duration % 3600000L) % (1000 * 60) / 1000);
        String totalStr = ((hours > 0) ? "" + hours + ":" : "") + minutes + ":" + (seconds < 10 ? StringUtils.formatDigits("0", seconds) : StringUtils.formatDigits("", seconds));
        totalDurationText.setText(totalStr);
    }

    // 1: repeat one, 2: repeat all, anything else: off
    public final void updateRepeatButton(ImageButton repeatButton, int repeatMode) {
        // Saves the mode before repainting, and onResume restores the button from this preference.
        // Modes 1 and 2 use the highlight colour; any other value is drawn in black.
        PrefsValues.putInt(context, "repeatMode", repeatMode);
        switch (repeatMode) {
            default:
                repeatButton.setImageResource(R.drawable.ic_repeat);
                ((ImageButton) repeatButton).setColorFilter(getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
                ((ImageButton) repeatButton).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context,R.color.black)));
                break;
            case 1:
                repeatButton.setImageResource(R.drawable.ic_repeat1);
                ((ImageButton) repeatButton).setColorFilter(getResources().getColor(R.color.PlayerControlColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                ((ImageButton) repeatButton).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context,R.color.PlayerControlColor)));
                break;
            case 2:
                repeatButton.setImageResource(R.drawable.ic_repeat);
                ((ImageButton) repeatButton).setColorFilter(getResources().getColor(R.color.PlayerControlColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                ((ImageButton) repeatButton).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context,R.color.PlayerControlColor)));
        }
    }

    /**
     * Redraws the sleep-timer button from the saved total (minutes) and start time (epoch ms). For
     * example, a 10 minute timer started 150000 ms ago leaves 450000 ms, which is 7.5 minutes,
     * rounded up to a badge of 8.
     */
    public final void updateTimerButton() {

        int TimerVal = PrefsValues.getInt(context, "timerTotal");
        Long timerUpdate = PreferencesHelper.getPreferences(context).getLong("timerStart", -1L);
        // Elapsed milliseconds since the timer started, despite the variable's name. With no saved
        // start (-1) this is huge, so the remainder goes negative and the badge stays "0".
        long remainingSeconds = System.currentTimeMillis() - timerUpdate;
        long remainedSec = TimerVal * 60 * 1000 - remainingSeconds;
        double raw = remainedSec / 60.0 / 1000.0;
        int min = (int) Math.ceil(raw);
        DebugLog.log("PLAYER", "Time remained " + min);


        ((ImageButton) findViewById(R.id.bt_timer)).setColorFilter(getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
        ((ImageButton) findViewById(R.id.bt_timer)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context,R.color.black)));
        // The button's drawable must be a LayerDrawable for this cast and for the badge helper.
        LayerDrawable icon = (LayerDrawable) ((ImageButton) findViewById(R.id.bt_timer)).getDrawable();
        AppUtils.setBadgeCount(context, icon, "0");
        // Reset to black with a "0" badge first, and highlighted with the minutes left only while
        // time remains.
        if (min > 0) {
            ((ImageButton) findViewById(R.id.bt_timer)).setColorFilter(getResources().getColor(R.color.PlayerControlColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
            ((ImageButton) findViewById(R.id.bt_timer)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context,R.color.PlayerControlColor)));
            icon = (LayerDrawable) ((ImageButton) findViewById(R.id.bt_timer)).getDrawable();
            AppUtils.setBadgeCount(context, icon, "" + min);
        }
        DebugLog.log("Player", "TIMER UPDATE " + min + " -- " + TimerVal + " -- " + Math.ceil(raw) + " -- " + remainingSeconds + " -- " + remainedSec);
    }

    /**
     * Asks for the sleep-timer length. SleepTimerClickListener receives the number field so it can
     * read the typed value when OK is pressed.
     */
    public final void showTimerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Enter the playback time (in minutes, max 60).");
        // TextInputLayout is a LinearLayout subclass, so it serves as a vertical container for the
        // field and the note, with 19 dp side padding.
        LinearLayout container = new TextInputLayout(context);
        container.setPadding(
                AppUtils.dpToPx(this, 19), 0,
                AppUtils.dpToPx(this, 19), 0);


        EditText name = new EditText(this);
        name.setInputType(InputType.TYPE_CLASS_NUMBER);
        name.requestFocus();
        container.addView(name);
        TextView tvNote = new TextView(this);
        tvNote.setText("Pause will reset the timer.");
        container.addView(tvNote);
        builder.setView(container);
        SleepTimerClickListener sleepTimerClickListener = new SleepTimerClickListener(this, name);
        builder.setPositiveButton("OK", sleepTimerClickListener);
        CancelDialogListener cancelDialogListener = new CancelDialogListener(this);
        builder.setNegativeButton("Cancel", cancelDialogListener);
        builder.show();

    }

    /**
     * Fills the header and duration from currentSong and songs at currentIndex, so both must
     * already point at the same song. currentSong.lyrics must not be null, because it is trimmed.
     */
    public final void updateSongViews() {
        String title = currentSong.title;
        titleText.setText(categoryTitle);
        songTitleText.setText(title);
        currentDurationText.setText("0:00");
        long duration = songs.get(currentIndex).duration * 1000L;
        int hours = (int) (duration / 3600000L);
        int minutes = (int) (duration % 3600000L) / (1000 * 60);
        int seconds = (int) ((duration % 3600000L) % (1000 * 60) / 1000);
        String totalStr = ((hours > 0) ? "" + hours + ":" : "") + minutes + ":" + (seconds < 10 ? StringUtils.formatDigits("0", seconds) : StringUtils.formatDigits("", seconds));
        totalDurationText.setText(totalStr);
        // Without lyrics, the large picture is shown. With lyrics, the scrolling lyrics view is
        // shown instead, with a small picture only when the image URL is valid.
        if (currentSong.lyrics.trim().isEmpty()) {
            songTitleText.setText(currentSong.title);
            picContainer.setVisibility(View.VISIBLE);
            lyricsContainer.setVisibility(View.GONE);
            AppUtils.loadImage(this, picImage, currentSong.bigimageurl);
        } else {
            songTitleWithLyricsText.setText(currentSong.title);
            picContainer.setVisibility(View.GONE);
            lyricsContainer.setVisibility(View.VISIBLE);
            // Scrolls back to the top so a new song's lyrics do not open at the previous song's
            // scroll position.
            lyricsContainer.fullScroll(View.FOCUS_UP);
            if (URLUtil.isValidUrl(currentSong.bigimageurl)) {
                smallPicImage.setVisibility(View.VISIBLE);
                AppUtils.loadImage(this, smallPicImage, currentSong.bigimageurl);
            } else {
                smallPicImage.setVisibility(View.GONE);
            }
            // Line breaks become <br/> before parsing as HTML, since HTML parsing would otherwise
            // collapse them. LinkMovementMethod then makes links in the lyrics tappable.
            String lyrics = currentSong.lyrics.replace("\n","<br/>");
            // The flag-taking fromHtml exists only from API 24 (N), so older devices use the
            // single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                lyricsText.setText(Html.fromHtml(lyrics, Html.FROM_HTML_MODE_COMPACT));
            } else {
                lyricsText.setText(Html.fromHtml(lyrics));
            }
            lyricsText.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Click handler for the repeat, timer, next and previous controls, matched on view id.
     */
    public void controlClick(View view) {
        switch (view.getId()) {
            case R.id.bt_repeat:
                ImageButton repeatButton = (ImageButton) view;
                DebugLog.log("Player", "update Repeat Mode : " + PrefsValues.getInt(context, "repeatMode"));
                // Cycles -1 → 1 → 2 → -1. A stored value outside these three matches no case and
                // leaves the button unchanged.
                switch (PrefsValues.getInt(context, "repeatMode")) {
                    case -1:
                        updateRepeatButton(repeatButton, 1);

                        break;
                    case 1:
                        updateRepeatButton(repeatButton, 2);
                        break;
                    case 2:
                        updateRepeatButton(repeatButton, -1);
                        break;
                }
                break;
            case R.id.bt_timer:
                showTimerDialog();
                break;
            case R.id.bt_next:
                // Next and previous move only within the current category's list. The new guid is
                // saved before playSong so the preference, which the service and loadCurrentSong
                // read, names the song being played.
                if (currentIndex < songs.size() - 1) {
                    currentIndex++;
                    currentSong = songs.get(currentIndex);
                    String guid = currentSong.guid;
                    SharedPreferences.Editor editor = PreferencesHelper.getPreferences(this).edit();
                    editor.putString("curr_song_guid", guid);
                    editor.apply();
                    updateSongViews();
                    playSong();
                } else {
                    DebugLog.toast(this, R.string.no_song, true);
                }
                break;
            case R.id.bt_prev:
                if (currentIndex > 0) {
                    currentIndex--;
                    currentSong = songs.get(currentIndex);
                    String guid = currentSong.guid;
                    SharedPreferences.Editor editor = PreferencesHelper.getPreferences(this).edit();
                    editor.putString("curr_song_guid", guid);
                    editor.apply();
                    updateSongViews();
                    playSong();
                } else {
                    DebugLog.toast(this, R.string.no_song, true);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When this screen is the only one in its task, as when opened from a notification, the
        // main screen is started in a cleared task so going back does not just close the app.
        if (isTaskRoot()) {
            Intent start = new Intent(this, MainActivity.class);
            start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(start);
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Assigned first because bindMediaService, the preference helpers and the dialogs below
        // all use context.
        context = this;
        progressDialog = new ProgressDialog(context);
        // Downloaded audio is cached under this directory by URL hash, so it is created here
        // before playSong can look files up in it.
        filesDir = AppUtils.getDirectory(this, "files");
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // Set up the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        AppUtils.initStatusBar(this);

        parentView = findViewById(R.id.parent_view);
        progressBar = (AppCompatSeekBar) findViewById(R.id.seek_song_progressbar);
        playButton = (FloatingActionButton) findViewById(R.id.bt_play);
        repeatButton = (ImageButton) findViewById(R.id.bt_repeat);
        titleText = (TextView) findViewById(R.id.title);
        songTitleText = (TextView) findViewById(R.id.songTitle);
        songTitleWithLyricsText = (TextView) findViewById(R.id.songTitlewLyrics);
        picContainer = (RelativeLayout) findViewById(R.id.picContainer);
        lyricsContainer = (NestedScrollView) findViewById(R.id.picLyricsContainer);
        picImage = (ImageView) findViewById(R.id.pic);
        smallPicImage = (ImageView) findViewById(R.id.sPic);
        lyricsText = (TextView) findViewById(R.id.sLyrics);
        progressBar.setProgress(0);
        // The same 0 to 10000 scale that updateProgress and resetPlayback use.
        progressBar.setMax(10000);
        currentDurationText = (TextView) findViewById(R.id.tv_song_current_duration);
        totalDurationText = (TextView) findViewById(R.id.tv_song_total_duration);
        timeFormatter = new TimeFormatter();
        // Seeking and play/pause controls
        progressBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        playButton.setOnClickListener(new PlayButtonListener(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.


        getMenuInflater().inflate(R.menu.menu_share, menu);


        return true;
    }

    @Override
    public void onDestroy() {
        DebugLog.log("DLOG", "onDestroy PlayerActivity");
        super.onDestroy();
        // Stops the progress loop so it does not keep posting after the views are gone.
        handler.removeCallbacks(progressUpdater);

        PlayerHelper.releaseResources(context);

        try {
            // Unbinds only when a binding is recorded. The catch covers a flag restored from saved
            // state with no real binding in this instance.
            if (serviceBound) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            DebugLog.log("DLOG", "Could not unbindService; mostly it was not bound");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home icon acts like the back button, including the task-root handling
        // above.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_share) {

            SongApp.logEvent("shared");
            // music share
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_TITLE,
                    getString(R.string.share_app));
            // The share text is built from the current song's title, the app name and the package
            // name through a format resource. currentSong must therefore already be loaded.
            String sAux = String.format(getString(R.string.share_audio_content), currentSong.title, getString(R.string.app_name), getPackageName());
            i.putExtra(android.content.Intent.EXTRA_TEXT,
                    sAux);
            i.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.share_subject));
            startActivity(Intent.createChooser(i, "Share via"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts reach the receiver only while
        // the screen is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the bound flag. mediaService is still null here, so onResume binds again, and
        // onServiceConnected then takes its reconnection branch.
        serviceBound = savedInstanceState.getBoolean("ServiceState");

    }

    /**
     * Reacts to the service's playback events: it starts or stops the progress loop, redraws the
     * timer badge and follows song changes made by the service.
     */
    public BroadcastReceiver playbackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.log("Player", "Received " + action);


            switch (action) {

                case "PAUSED_PLAYING":
                    updateProgress(PlayerActivity.this);
                    handler.removeCallbacks(progressUpdater);
                    playButton.setImageResource(R.drawable.ic_play_arrow);
                    break;
                case "TIMER_UPDATE":
                    updateTimerButton();
                    break;
                // Starting playback also restarts the progress loop, which keeps itself going
                // while the service plays.
                case "STARTED_PLAYING":
                    playButton.setImageResource(R.drawable.ic_pause);
                    updateProgress(PlayerActivity.this);
                    handler.post(progressUpdater);
                    break;
                case "COMPLETED_PLAYBACK":
                    handler.removeCallbacks(progressUpdater);
                    playButton.setImageResource(R.drawable.ic_play_arrow);
                    handler.removeCallbacks(progressUpdater);
                    progressBar.setProgress(0);
                    currentDurationText.setText("0:00");
                    break;
                case "FILE_PLAY_IO_ERROR":

                    Snackbar.make(parentView, R.string.error, Snackbar.LENGTH_SHORT).show();

                    break;
                // The service changes songs by itself and saves the new guid first. The list index
                // is recomputed from that preference, and the views are redrawn without calling
                // playSong.
                case "PLAYING_NEXT":
                case "PLAYING_PREV":
                    String guid = PreferencesHelper.getPreferences(PlayerActivity.this).getString("curr_song_guid", "");
                    currentIndex = 0;
                    for (Song song : songs) {
                        if (guid.equalsIgnoreCase(song.guid)) {
                            break;
                        }
                        currentIndex++;
                    }
                    currentSong = songs.get(currentIndex);
                    updateSongViews();

                    break;

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the state broadcast below is sent, so this activity's own receiver
        // gets it.
        LocalBroadcastManager.getInstance(this).registerReceiver(playbackReceiver, new IntentFilter() {
            {
                addAction("FILE_PLAY_IO_ERROR");
                addAction("STARTED_PLAYING");
                addAction("PAUSED_PLAYING");
                addAction("COMPLETED_PLAYBACK");
                addAction("PLAYING_PREV");
                addAction("PLAYING_NEXT");
                addAction("TIMER_UPDATE");
            }
        });
        DebugLog.log("Player", "init Repeat Mode : " + PrefsValues.getInt(context, "repeatMode"));
        int repeatMode = PrefsValues.getInt(context, "repeatMode");
        updateRepeatButton(repeatButton, repeatMode);
        // The badge is recomputed on every resume because the timer keeps counting while the
        // screen is hidden.
        updateTimerButton();

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // Treats the app as foreground when the first running process listed reports foreground
        // importance or higher.
        boolean foregroud = (processes != null && processes.get(0).importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);


        // Already connected: the song is reloaded from the preference, since the service may have
        // changed it. A STARTED_PLAYING or PAUSED_PLAYING broadcast then makes the receiver set
        // the button and progress loop to match.
        if (serviceBound && mediaService != null) {
            if (mediaService.prepared) {
                if (loadCurrentSong() == null) {
                    return;
                }
                updateSongViews();
                Intent broadcastIntent;

                if (mediaService.isPlayingNow()) {
                    broadcastIntent = new Intent("STARTED_PLAYING");
                } else {
                    broadcastIntent = new Intent("PAUSED_PLAYING");
                }

                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                DebugLog.log("Player", "Player Broadcast on resume ");
            }


        } else if (foregroud) {
            // Not connected and in the foreground, so binding is attempted now.
            bindMediaService();
        } else {

            // Otherwise a PlayerRunnable for this activity is posted 200 ms later on a new
            // main-thread handler.
            new Handler().postDelayed(new PlayerRunnable(this), 200);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves whether the service was bound; onRestoreInstanceState reads this back.
        outState.putBoolean("ServiceState", serviceBound);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // true only between onStart and onStop, which lets other code know whether the screen is
        // visible.
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

}
