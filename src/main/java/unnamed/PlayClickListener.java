package unnamed;

import android.view.View;

import app.musicplayer.activities.MainActivity;
import app.musicplayer.services.MediaService;

/**
 * The mini player's play/pause on the main screen: pauses while playing, resumes a prepared
 * player, and otherwise has the service play the current song from its stored file (a song not
 * stored yet makes the service open the player screen). The service's broadcasts set the icon.
 */
public class PlayClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public PlayClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MediaService mediaService = activity.mediaService;
        if (!activity.serviceBound || mediaService == null || activity.currentSong == null)
            return;
        if (mediaService.isPlayingNow()) {
            mediaService.pausePlayback(true);
        } else if (mediaService.prepared) {
            mediaService.startPlayback();
        } else {
            mediaService.playSong(activity.currentSong);
        }
    }
}
