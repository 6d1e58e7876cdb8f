/*
 * Runs music playback as an Android service around one static MediaPlayer that plays local song
 * files. Commands come from bound activities through LocalBinder, from notification buttons as
 * start intents, and from the MediaSession transport controls. The intent path is forwarded into
 * the session callbacks, so all three reach the same play, pause, skip and stop methods.
 * getCurrSong reloads the current song, its category playlist and the index into it from the
 * stored curr_song_guid preference and the database. Status goes out as local broadcasts, and the
 * notification is rebuilt under id 101 on each play or pause.
 */
package app.musicplayer.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.musicplayer.SongApp;
import app.musicplayer.activities.PlayerActivity;
import app.musicplayer.models.Category;
import app.musicplayer.models.Song;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.List;

import sanatan.audios.musicplayer.R;

import unnamed.DebugLog;
import unnamed.AppUtils;
import unnamed.PreferencesHelper;
import unnamed.MusicDatabaseHelper;
import unnamed.FileEncryptor;
import unnamed.PlayerHelper;

/**
 * The service is its own completion, error, prepared and audio focus listener, so initMediaPlayer
 * and requestAudioFocus both register this same instance.
 */
public class MediaService extends Service implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Static, so the player outlives a single service instance. onDestroy releases it and sets it
     * to null, and onStartCommand creates a new one when it finds null.
     */
    public static MediaPlayer mediaPlayer;
    public final IBinder binder = new LocalBinder();
    public final Handler timerHandler = new Handler();
    /**
     * Sends a TIMER_UPDATE broadcast and posts itself again 60000 ms later, so it repeats once a
     * minute until resetTimer removes it.
     */
    public final Runnable progressTimerTask = new Runnable() {
        @Override
        public void run() {
            broadcastStatus("TIMER_UPDATE");
            timerHandler.postDelayed(this, 60000L);
        }
    };
    public final Handler handler = new Handler();
    /**
     * Sleep timer action: when it runs it pauses with focus released. If the pause throws, the
     * callback is removed, and resetTimer runs through finally in every case.
     */
    public final Runnable sleepTimerTask = new Runnable() {
        @Override
        public void run() {
            try {
                pausePlayback(true);
            } catch (IllegalStateException | NullPointerException ex) {
                handler.removeCallbacks(sleepTimerTask);
            } finally {
                resetTimer();
            }
        }
    };
    public AudioManager audioManager;
    public NotificationManager notificationManager;
    public MediaSessionCompat mediaSession;
    public MediaControllerCompat.TransportControls transportController;
    /**
     * Set by onPrepared and cleared by each reset, stop or new data source. onCompletion ignores
     * completions while it is false, and buildNotification posts directly only while it is true.
     */
    public boolean prepared = false;
    /**
     * Filled by getCurrSong with the songs of the current song's category. playlistIndex is the
     * current song's position in this list and stays -1 until the first load.
     */
    public List<Song> playlist;
    public int playlistIndex = -1;
    public Song currentSong;
    public String currentCategoryTitle;
    public MediaSessionManager sessionManager;
    /**
     * While true, pausePlayback stores the paused song and position, and startPlayback seeks back
     * to that position when the same song starts again.
     */
    public boolean saveSeekPosition = true;

    @Override
    public void onCreate() {
        DebugLog.i("MediaService", "Media Service Created");

        // Needed before any focus call, since requestAudioFocus and abandonAudioFocus use this
        // field directly.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The player is created before the session because the session callbacks and
        // updateMetadata use it.
        initMediaPlayer();

        try {
            initMediaSession();
        } catch (RemoteException e) {
            e.printStackTrace();
            stopSelf();
        }
        // Loads the stored song, its category title and the playlist so that skip and notification
        // calls work before any play command. It can stop the service if the stored song or its
        // category is missing.
        getCurrSong();

        SongApp.remoteConfig.getBoolean("SHOW_SONG_IMAGE_IN_NOTIFICATION");

        SongApp.remoteConfig.getBoolean("SHOW_HTML_TEXT_IN_NOTIFICATION");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        DebugLog.d("MediaService", "Media Service onStartCommand received");

        // The start-foreground action only makes sure the player and session exist. It recreates
        // the player if onDestroy nulled the static field, and it does not start playback.
        if (intent != null && "service.action.startforeground".equals(intent.getAction())) {
            // Start the service
            DebugLog.d("MediaService", "Media Service onStartCommand Service");

            if (mediaPlayer == null) {
                initMediaPlayer();
            }

            if (sessionManager == null) {
                try {
                    initMediaSession();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    stopSelf();
                }
            }
            return START_NOT_STICKY;
        }

        // After the stop action, control continues to the generic action check below. The stop
        // action string matches none of the playback actions there.
        if (intent != null && "service.action.stopforeground".equals(intent.getAction())) {
            DebugLog.i("MediaService", "Received Stop Foreground Media Service Intent");
            stopForeground(true);
            stopSelf();
            DebugLog.i("MediaService", "Media Service Stopped");
        }

        // Notification button intents built by buildActionIntent arrive here and go to the session
        // transport controls, so they run the same callbacks as media buttons. Action names are
        // compared ignoring case.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            DebugLog.d("MediaService", "handleIncomingActions - " + action);
            if (action.equalsIgnoreCase("sanatan.musicplayer.ACTION_PLAY")) {
                transportController.play();
            } else if (action.equalsIgnoreCase("sanatan.musicplayer.ACTION_PAUSE")) {
                transportController.pause();
            } else if (action.equalsIgnoreCase("sanatan.musicplayer.ACTION_NEXT")) {
                transportController.skipToNext();
            } else if (action.equalsIgnoreCase("sanatan.musicplayer.ACTION_PREVIOUS")) {
                transportController.skipToPrevious();
            } else if (action.equalsIgnoreCase("sanatan.musicplayer.ACTION_STOP")) {
                transportController.stop();
            }

        }
        // With START_NOT_STICKY, the system does not recreate the service after killing it until a
        // new start request comes.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        DebugLog.d("MediaService", "onDestroy Service");
        // Stops and releases the shared player and clears the static field, so a later instance or
        // start command builds a fresh one.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        PlayerHelper.releaseResources(this);

        if (audioManager != null) {
            abandonAudioFocus();
        }

        stopForeground(true);
    }

    /**
     * Runs only once: a non-null sessionManager marks the setup as done, and onStartCommand checks
     * the same field. The transport controls come from the session's own controller, so calling
     * them invokes the callback attached below.
     */
    public final void initMediaSession() throws RemoteException {
        if (sessionManager != null) return;
        sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Create a new MediaSession
        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
        //Get MediaSessions transport controls
        transportController = mediaSession.getController().getTransportControls();
        //set MediaSession -> ready to receive media commands
        mediaSession.setActive(true);

        // Attach Callback to receive MediaSession updates
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            // Implement callbacks
            @Override
            public void onPlay() {
                DebugLog.d("MediaService", "mediaSession Callback onPlay");

                // Starts only if focus is granted and the player is not already playing. This path
                // resumes from the player's current position, so the stored seek position is
                // cleared to 0. Metadata is updated in every case.
                if (requestAudioFocus()) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        PreferencesHelper.getPreferences(MediaService.this).edit().putInt("curr_seek_position", 0).apply();
                        broadcastStatus("STARTED_PLAYING");
                        startForeground(101,
                                buildNotification(PlaybackState.PLAYING));
                    }
                }
                updateMetadata();
            }


            @Override
            public void onStop() {
                DebugLog.d("MediaService", "Transport onStop");
                // Ending the service here leads to onDestroy, which releases the player and audio
                // focus.
                stopSelf();
            }

            @Override
            public void onPause() {
                DebugLog.d("MediaService", "mediaSession Callback onPause");

                // Passing true also abandons focus and drops foreground status while keeping the
                // notification.
                pausePlayback(true);
            }

            @Override
            public void onSkipToNext() {
                playNext();
                updateMetadata();
            }

            @Override
            public void onSkipToPrevious() {
                // Steps back one song and wraps from first to last: with 4 songs, index 0 becomes
                // 3 and index 2 becomes 1. The new guid is saved so a later getCurrSong reloads
                // this song.
                int currplayistIndex = playlistIndex;
                if (currplayistIndex == 0) {
                    currplayistIndex = playlist.size() - 1;
                    playlistIndex = currplayistIndex;
                    currentSong = playlist.get(playlistIndex);
                } else {
                    playlistIndex = --currplayistIndex;
                    currentSong = playlist.get(playlistIndex);
                }
                //update preferences
                String currSongGuid = currentSong.guid;
                PreferencesHelper.getPreferences(MediaService.this).edit().putString("curr_song_guid", currSongGuid).apply();

                broadcastStatus("PLAYING_PREV");
                // The player is stopped and reset so that playSong can set a new data source.
                stopPlayback();
                mediaPlayer.reset();
                playSong(currentSong);

                updateMetadata();
            }

            @Override
            public void onSeekTo(long position) {
            }

        }, null);
    }


    /**
     * Publishes session metadata with the app logo as album art, the app name as artist and the
     * category title as album. getCurrSong runs first and also refreshes currentSong,
     * currentCategoryTitle and the playlist. If no song is stored, the session is left unchanged.
     */
    public final void updateMetadata() {

        Song currSong = getCurrSong();
        if (currSong == null) {
            return;
        }
        Bitmap albumArt = BitmapFactory.decodeResource(getResources(),
                R.drawable.logo);

    /*
    Update the current metadata
 */
        mediaSession.setMetadata(
                new MediaMetadataCompat.Builder()
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_name))
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentCategoryTitle)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                                currentSong.title)
                        .build()
        );
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A full gain resumes playback if paused and restores full volume; a may-duck gain resumes
     * without changing volume. A permanent loss pauses and abandons focus. A transient loss pauses
     * but keeps the listener registered, so the later gain resumes playback. A can-duck loss
     * lowers the volume to 0.1 instead of pausing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        DebugLog.d("MediaService", "Audio Focus State : " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                if (!mediaPlayer.isPlaying()) {
                    startPlayback();
                }
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                if (!mediaPlayer.isPlaying()) {
                    startPlayback();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mediaPlayer.isPlaying()) pausePlayback(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer.isPlaying()) {
                    pausePlayback(false);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Also skips completions after stopPlayback or resetPlayer has cleared the flag.
        if (!prepared) return;

        // Repeat mode 1 replays the same song and 2 moves through the playlist, wrapping at its
        // end. Any other value, including the default -1, ends playback.
        int repeatMode = PreferencesHelper.getPreferences(MediaService.this).getInt("repeatMode", -1);
        DebugLog.d("MediaService", "Repeat Mode : " + PreferencesHelper.getPreferences(MediaService.this).getInt("repeatMode", -1));

        int currPlayPosition = mediaPlayer.getCurrentPosition();
        int songDuration = mediaPlayer.getDuration();

        if (repeatMode == 1) {
            DebugLog.d("Player", "Single Replay");
            // Calling start on a completed player plays the song again from its beginning.
            startPlayback();
        } else if (repeatMode == 2) {
            DebugLog.d("Player", "All Replay");
            playNext();
            updateMetadata();
        } else {
            // Rewinds to 0. Because the player is not playing, seekTo also stores 0 as the saved
            // position. stopPlayback then does nothing, since the player is not playing, so
            // prepared stays true and the paused notification is posted.
            seekTo(0);
            stopPlayback();
            PlayerHelper.releaseResources(this);
            abandonAudioFocus();

            buildNotification(PlaybackState.PAUSED);
            broadcastStatus("COMPLETED_PLAYBACK");
            stopForeground(false);
        }
    }

    /**
     * Logs the error, resets the player and shows playback as stopped on the screens and in the
     * notification. Returning false lets the player follow up with onCompletion, which the
     * prepared flag then ignores.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int id, int extra) {
        DebugLog.d("MediaService", "MP ERROR " + id);

        switch (id) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                DebugLog.e("MediaService", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                DebugLog.e("MediaService", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                DebugLog.e("MediaService", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }

        // prepared is cleared before buildNotification runs, so the paused notification is built
        // but not posted directly.
        prepared = false;
        resetPlayer();
        abandonAudioFocus();
        buildNotification(PlaybackState.PAUSED);
        broadcastStatus("COMPLETED_PLAYBACK");
        stopForeground(false);
        return false;
    }

    /**
     * Called once prepareAsync from playSong or playFromDescriptor finishes. startPlayback then
     * requests focus and starts the player.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        DebugLog.d("MediaService", "onPrepared ... ");

        prepared = true;

        startPlayback();
    }

    /**
     * Position in milliseconds, taken straight from the player.
     */
    public int getPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Duration in milliseconds, taken straight from the player.
     */
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public void initMediaPlayer() {
        DebugLog.d("MediaService", "initMediaPlayer");

        mediaPlayer = new MediaPlayer();
        // The partial wake lock keeps the CPU awake during playback with the screen off; this
        // needs the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        );

        // Set listeners.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);

        // The reset, the cleared flag and the cleared sleep timer leave a new player idle and
        // unprepared.
        mediaPlayer.reset();
        prepared = false;
        resetTimer();
    }

    /**
     * Writes -1 to timerTotal and timerStart and removes both pending callbacks. pausePlayback
     * calls it, so every pause also cancels the sleep timer.
     */
    public void resetTimer() {
        //Update Preferences
        PreferencesHelper.getPreferences(this).edit().putInt("timerTotal", -1).apply();
        PreferencesHelper.getPreferences(this).edit().putLong("timerStart", (long) -1).apply();

        //remove handlers
        handler.removeCallbacks(sleepTimerTask);
        timerHandler.removeCallbacks(progressTimerTask);
        //send broadcast
        broadcastStatus("TIMER_UPDATE");
    }

    /**
     * Looks for a local file named by AppUtils.md5 of the audio URL in the files directory. If it
     * exists, it goes through decryptToTempFile and is prepared asynchronously, and onPrepared
     * then starts it. If it is missing, the player is reset, PlayerActivity is brought to the
     * front in a new task and the notification is removed.
     */
    public void playSong(Song song) {
        // currentSong is set before the null check, so it names the requested song even when no
        // player exists.
        currentSong = song;

        if (mediaPlayer == null) {
            return;
        }

        File destinationDirectory = AppUtils.getDirectory(this, "files");

        if (!destinationDirectory.exists()) {
            destinationDirectory.mkdirs();
        }

        String fileName = AppUtils.md5(song.audiourl);
        File output = new File(destinationDirectory, fileName);
        if (output.exists()) {

            FileDescriptor fileDescriptor;
            try {
                // If decryption fails, FILE_PLAY_IO_ERROR is sent and the player is left as it
                // was.
                fileDescriptor = PlayerHelper.getFileDescriptor(FileEncryptor.decryptToTempFile(this, output.getPath(), fileName));
            } catch (IOException e) {
                broadcastStatus("FILE_PLAY_IO_ERROR");
                return;
            }

            try {
                // setDataSource works only on an idle player, so reset must come first.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(fileDescriptor);
                mediaPlayer.prepareAsync();
                prepared = false;
            } catch (IOException e) {
                broadcastStatus("FILE_PLAY_IO_ERROR");
            }
        } else {

            prepared = false;
            resetPlayer();

            // Pull activity to the front
            Intent i = new Intent(this, PlayerActivity.class);

            // A service can start an activity only with NEW_TASK; together with CLEAR_TASK it
            // replaces any existing task of PlayerActivity.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            cancelNotification();
            // Closes system dialogs such as the notification shade so that the activity comes into
            // view.
            this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        }

    }

    /**
     * Plays a descriptor the caller has already opened. It does nothing without a player or
     * without a stored current song, and its getCurrSong call also reloads the playlist and index.
     */
    public void playFromDescriptor(FileDescriptor fileDescriptor) {

        if (mediaPlayer == null) {
            return;
        }

        Song currSong = getCurrSong();

        if (currSong == null) {
            return;
        }

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fileDescriptor);
            mediaPlayer.prepareAsync();
            prepared = false;
        } catch (IOException e) {
            broadcastStatus("FILE_PLAY_IO_ERROR");
        }
    }

    /**
     * Null-safe check for code that may run after the player was released.
     */
    public boolean isPlayingNow() {
        if (mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    /**
     * The position is stored only while not playing, so a seek on a paused song is kept until
     * startPlayback restores it.
     */
    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
        if (!isPlayingNow()) {
            PreferencesHelper.getPreferences(this).edit().putInt("curr_seek_position", position).apply();
        }
    }

    public void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        prepared = false;
    }

    /**
     * Acts only while playing; a paused or completed player keeps its focus, notification and
     * prepared flag. A stopped player must be prepared again, hence prepared is cleared.
     */
    public void stopPlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            prepared = false;

            abandonAudioFocus();

            buildNotification(PlaybackState.PAUSED);
            stopForeground(false);
        }
    }

    /**
     * Does nothing unless playing. With saveSeekPosition on, the song guid and millisecond
     * position are stored for startPlayback. needFocus true abandons focus and drops foreground
     * status. False keeps focus, which transient loss uses so the gain callback can resume.
     */
    public void pausePlayback(boolean needFocus) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            buildNotification(PlaybackState.PAUSED);
            broadcastStatus("PAUSED_PLAYING");

            resetTimer();

            if (saveSeekPosition) {
                String pausedSongGuid = currentSong.guid;
                PreferencesHelper.getPreferences(MediaService.this).edit().putString("paused_song_guid",
                        pausedSongGuid).apply();

                int seekPosition = getPosition();
                PreferencesHelper.getPreferences(MediaService.this).edit().putInt("curr_seek_position",
                        seekPosition).apply();
            }

            if (needFocus) {
                abandonAudioFocus();
                stopForeground(false);
            }
        }
    }

    /**
     * Focus is requested before the player null check. curr_song_guid is copied to
     * last_played_song_guid on every call, even if already playing.
     */
    public void startPlayback() {
        if (!requestAudioFocus()) return;

        if (mediaPlayer == null) return;

        String lastPlayedSongGUID = PreferencesHelper.getPreferences(MediaService.this).
                getString("curr_song_guid", "");

        PreferencesHelper.getPreferences(MediaService.this).edit().
                putString("last_played_song_guid", lastPlayedSongGUID).apply();

        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            broadcastStatus("STARTED_PLAYING");

            // Set the current seek position if this song was paused last
            if (saveSeekPosition) {
                String pausedSongGuid = PreferencesHelper.getPreferences(MediaService.this).getString("paused_song_guid", "");

                //If the song in the player is the same as whichever paused last
                if (currentSong != null && pausedSongGuid.equalsIgnoreCase(currentSong.guid)) {

                    //call method to seek to position
                    int currSeekPosition = PreferencesHelper.getPreferences(MediaService.this).getInt("curr_seek_position", -1);
                    seekTo(currSeekPosition);
                }

                //Clear the currSeekPosition
                PreferencesHelper.getPreferences(MediaService.this).edit().putInt("curr_seek_position", 0).apply();

            }
            updateMetadata();

            // Foreground start uses id 101, the same id that buildNotification, NotificationTarget
            // and cancelNotification use.
            startForeground(101, buildNotification(PlaybackState.PLAYING));
        }
    }

    /**
     * The status string becomes the intent action, so receivers must filter on that exact string.
     * LocalBroadcastManager keeps delivery within the app process.
     */
    public void broadcastStatus(String message) {
        Intent intent = new Intent(message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        DebugLog.d("MediaService", "Broadcast - " + message);
    }

    /**
     * On API 26 and later this builds an AudioFocusRequest that accepts delayed gain; earlier
     * versions use the stream form. Only an immediate grant returns true. A delayed grant returns
     * false now and later arrives as a gain in onAudioFocusChange, which starts playback.
     */
    public final boolean requestAudioFocus() {
        int result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();

            result = audioManager.requestAudioFocus(focusRequest);

        } else {
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public final boolean abandonAudioFocus() {
        // Removes this listener's focus; no caller in this class uses the returned flag.
        return 1 == audioManager.abandonAudioFocus(this);
    }

    /**
     * curr_song_guid in preferences decides the song; a blank value returns null. A missing song
     * or category clears the guid, shows an error toast and stops the service. playlistIndex comes
     * from a case-insensitive scan: a guid in third place gives 2, and a guid absent from 5 songs
     * gives 5.
     */
    public final Song getCurrSong() {
        DebugLog.d("MediaService", "getCurrSong ");

        String currSongGuid = PreferencesHelper.getPreferences(MediaService.this).getString("curr_song_guid", "");

        if (currSongGuid.trim().isEmpty()) return null;

        MusicDatabaseHelper db = new MusicDatabaseHelper(MediaService.this);

        this.currentSong = db.getSong(currSongGuid);

        if (this.currentSong == null) {
            DebugLog.d("MediaService", "Error getting song for " + currSongGuid);
            //Clear Stored Preferences
            PreferencesHelper.getPreferences(this).edit().putString("curr_song_guid", "").apply();
            DebugLog.toast(this, R.string.error, true);
            stopSelf();
            db.close();
            return null;
        }

        Category currCategory = db.getCategory(currentSong.category_id);
        if (currCategory == null) {
            DebugLog.d("MediaService", "Error getting category for song " + currSongGuid);
            DebugLog.toast(this, R.string.error, true);
            //Clear Stored Preferences
            PreferencesHelper.getPreferences(this).edit().putString("curr_song_guid", "").apply();
            stopSelf();
            db.close();
            return null;
        }

        currentCategoryTitle = currCategory.title;

        playlist = db.getSongsByCategory(currentSong.category_id);
        int currentSongIndex = 0;
        for (Song song : playlist) {
            //check if song is currently in the list and then break
            if (currSongGuid.equalsIgnoreCase(song.guid)) {
                // The list's own Song instance is used, so currentSong is the same object as its
                // playlist entry.
                this.currentSong = song;
                break;
            }
            currentSongIndex++;
        }
        playlistIndex = currentSongIndex;
        db.close();

        return currentSong;

    }

    /**
     * Returns null when there is no current song. The play or pause layout follows
     * mediaPlayer.isPlaying() in buildRemoteViews; the state argument is only logged.
     */
    public final Notification buildNotification(PlaybackState playBackStatus) {

        if (currentSong == null) return null;
        DebugLog.d("MediaService", "buildNotification: " + playBackStatus);

        Song currSong = currentSong;

        Intent i = new Intent(this, PlayerActivity.class);
        i.putExtra("via_notification", true);
        i.putExtra("keep_playing", isPlayingNow());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT updates one shared pending intent, so the
        // keep_playing extra reflects the latest build.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists does not add a second channel, so this can
        // run on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("MediaNotification",
                    "MediaNotification", NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);

            // Create a Notification manager
            notificationManager.createNotificationChannel(channel);
        }
        int notifResIc = R.drawable.ic_headset_black;

        //Build a new notification according to the current state of the MediaPlayer
        //if music is being played, show a pause button displaying the song name
        // if it is paused, show a play button with the song name
        String songTitle = currSong.title;

        RemoteViews view = buildRemoteViews(songTitle);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "MediaNotification");

        notificationBuilder.setSmallIcon(notifResIc);
        notificationBuilder.setPriority(0);

        Bitmap largeIcon;

        largeIcon = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.logo);

        notificationBuilder.setLargeIcon(largeIcon);

        notificationBuilder.setContent(view);
        // The title comes from the custom view, which holds the song title text.
        notificationBuilder.setContentTitle(null);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();

        // Posted directly only while prepared. The playing paths post it through startForeground
        // instead.
        if (prepared) {
            notificationManager.notify(101, notification);
        }
        // NotificationTarget posts the notification again under id 101 once Glide has loaded the
        // song image into icon_player, so the picture appears after the notification.
        NotificationTarget nt = new NotificationTarget(
                this,
                R.id.icon_player,
                view,
                notification, 101);

        // Load the song image as a bitmap into the notification's icon view
        Glide.with(getApplicationContext()).asBitmap().load(currSong.imageurl).into(nt);

        return notification;
    }

    /**
     * The pause layout is used while playing and the play layout otherwise. The text button and
     * the image button of each control get the same service intent, and both layouts carry next
     * and previous.
     */
    public final RemoteViews buildRemoteViews(String songTitle) {

        RemoteViews view;

        if (mediaPlayer.isPlaying()) {
            //create intent to show a pause button
            view = new RemoteViews(this.getPackageName(), R.layout.notification_pause);
            view.setOnClickPendingIntent(R.id.btn_pause_notification, buildActionIntent(1));
            view.setOnClickPendingIntent(R.id.image_button_pause_notification, buildActionIntent(1));
        } else {
            view = new RemoteViews(this.getPackageName(), R.layout.notification_play);
            view.setOnClickPendingIntent(R.id.btn_play_notification, buildActionIntent(0));
            view.setOnClickPendingIntent(R.id.image_button_play_notification, buildActionIntent(0));
        }

        view.setTextViewText(R.id.txt_current_music_notification, songTitle);

        view.setOnClickPendingIntent(R.id.btn_next_notification, buildActionIntent(2));
        view.setOnClickPendingIntent(R.id.image_button_next_notification, buildActionIntent(2));

        view.setOnClickPendingIntent(R.id.btn_prev_notification, buildActionIntent(3));
        view.setOnClickPendingIntent(R.id.image_button_prev_notification, buildActionIntent(3));

        return view;
    }

    /**
     * Codes 0 to 4 map to play, pause, next, previous and stop actions on an intent for this
     * service, which onStartCommand handles. The code is also the request code, and any other
     * value returns null.
     */
    public final PendingIntent buildActionIntent(final int appWidgetIds) {

        Intent intent = new Intent(MediaService.this, MediaService.class);

        switch (appWidgetIds) {
            case 0:
                intent.setAction("sanatan.musicplayer.ACTION_PLAY");

                return PendingIntent.getService(this, appWidgetIds, intent, 0);

            case 1:
                intent.setAction("sanatan.musicplayer.ACTION_PAUSE");
                return PendingIntent.getService(this, appWidgetIds, intent, 0);

            case 2:
                intent.setAction("sanatan.musicplayer.ACTION_NEXT");
                return PendingIntent.getService(this, appWidgetIds, intent, 0);

            case 3:
                intent.setAction("sanatan.musicplayer.ACTION_PREVIOUS");
                return PendingIntent.getService(this, appWidgetIds, intent, 0);

            case 4:
                intent.setAction("sanatan.musicplayer.ACTION_STOP");
                return PendingIntent.getService(this, appWidgetIds, intent, 0);
            default:
                break;
        }
        return null;
    }

    /**
     * Fetches the manager if buildNotification never ran, then removes notification 101 and
     * foreground status.
     */
    public void cancelNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(101);
        stopForeground(true);
    }

    /**
     * Advances one song and wraps from last to first: with 4 songs, index 3 becomes 0 and index 1
     * becomes 2. The new guid is saved, and the player is stopped and reset before playSong loads
     * the song.
     */
    public final void playNext() {

        final int playlistSize = playlist.size() - 1;

        if (playlistIndex == playlistSize) {
            playlistIndex = 0;
            currentSong = playlist.get(playlistIndex);
        } else {
            currentSong = playlist.get(++playlistIndex);
        }

        //update preferences
        String currSongGuid = currentSong.guid;
        PreferencesHelper.getPreferences(MediaService.this).edit().putString("curr_song_guid", currSongGuid).apply();

        broadcastStatus("PLAYING_NEXT");
        stopPlayback();
        resetPlayer();


        playSong(currentSong);
    }

    /**
     * Passed to buildNotification, where it is logged; the shown controls follow the player's
     * actual state.
     */
    public enum PlaybackState {
        PLAYING,
        PAUSED,
    }

    //class for clients to access
    public class LocalBinder extends Binder {

        /**
         * Gives bound clients in the same process direct access to this service instance.
         */
        public MediaService getService() {
            return MediaService.this;
        }
    }
}
