package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import app.musicplayer.activities.PlayerActivity;
import app.musicplayer.services.MediaService;

/**
 * The sleep timer dialog's OK: the entry is in minutes, at most 60 (a larger number is taken as
 * 60); an empty entry, 0 or no number starts no timer. The service pauses playback when the time
 * is up (sleepTimerTask) and broadcasts TIMER_UPDATE every minute for the badge; a pause resets it.
 */
public class SleepTimerClickListener implements DialogInterface.OnClickListener {

    public static final int MAX_MINUTES = 60;

    public final PlayerActivity activity;
    public final EditText input;

    public SleepTimerClickListener(PlayerActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = input.getText().toString().trim();
        long entered;
        try {
            entered = Long.parseLong(text);
        } catch (NumberFormatException e) {
            // An empty entry (or no number) starts no timer.
            return;
        }
        int minutes = (int) Math.min(entered, MAX_MINUTES);
        MediaService mediaService = activity.mediaService;
        if (minutes <= 0 || mediaService == null)
            return;
        // A new timer replaces a running one.
        mediaService.resetTimer();
        PrefsValues.putInt(activity, "timerTotal", minutes);
        PreferencesHelper.getPreferences(activity).edit().putLong("timerStart", System.currentTimeMillis()).apply();
        mediaService.handler.postDelayed(mediaService.sleepTimerTask, minutes * 60000L);
        mediaService.timerHandler.post(mediaService.progressTimerTask);
        DebugLog.log("Player", "Sleep timer set: " + minutes + " min");
    }
}
