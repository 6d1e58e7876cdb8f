package unnamed;

import android.app.ProgressDialog;

import app.musicplayer.activities.PlayerActivity;

import java.util.Map;

import sanatan.audios.musicplayer.R;

/**
 * The player's song download: the progress dialog shows the percentage; when the stored (encrypted)
 * file is in, the dialog goes and the song is played from it. A failure shows the error.
 */
public class DownloadListener extends DownloadCallback {

    public final PlayerActivity playerActivity;

    public DownloadListener(PlayerActivity playerActivity) {
        super(null);
        this.playerActivity = playerActivity;
    }

    @Override
    public void onResult(boolean success, Object result) {
        ProgressDialog progressDialog = playerActivity.progressDialog;
        if (success && result instanceof Double) {
            showProgress(progressDialog, (Double) result);
            return;
        }
        playerActivity.downloading = false;
        // A screen that is going away keeps the file for the next time, but plays nothing.
        if (playerActivity.isFinishing())
            return;
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (success && result instanceof Map) {
            // playSong now finds the stored file under md5(url) and plays it.
            playerActivity.playSong();
        } else {
            DebugLog.toast(playerActivity, R.string.error, true);
        }
    }
}
