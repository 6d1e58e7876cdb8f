package unnamed;

import android.widget.SeekBar;

import app.musicplayer.activities.PlayerActivity;
import app.musicplayer.services.MediaService;

/**
 * The player's seek bar, on the 0..10000 scale of updateProgress: on release the position is
 * progress / 10000 of the duration, e.g. 2500 of a 120000 ms song seeks to 30000 ms. The progress
 * loop pauses while the thumb is held.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final PlayerActivity activity;

    public SeekBarListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.handler.removeCallbacks(activity.progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        MediaService mediaService = activity.mediaService;
        if (mediaService == null || !mediaService.prepared)
            return;
        int duration = mediaService.getDuration();
        int position = (int) ((double) seekBar.getProgress() / 10000.0 * duration);
        mediaService.seekTo(position);
        PlayerActivity.updateProgress(activity);
        if (mediaService.isPlayingNow()) {
            activity.handler.post(activity.progressUpdater);
        }
    }
}
