package unnamed;

import android.view.View;

import app.musicplayer.activities.PlayerActivity;
import app.musicplayer.services.MediaService;

/**
 * The player's play/pause button: pauses while playing, resumes a loaded song, and otherwise
 * loads the current song (after a download that failed, or with nothing loaded). The service's
 * broadcasts then set the button's icon.
 */
public class PlayButtonListener implements View.OnClickListener {

    public final PlayerActivity activity;

    public PlayButtonListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MediaService mediaService = activity.mediaService;
        // Not bound yet: onServiceConnected starts the song.
        if (mediaService == null)
            return;
        if (mediaService.isPlayingNow()) {
            mediaService.pausePlayback(true);
        } else if (activity.playing && mediaService.prepared) {
            mediaService.startPlayback();
        } else {
            activity.playSong();
        }
    }
}
