/*
 * Runnable that, when run, has the held PlayerActivity bind its media service, so whatever
 * executes it decides when binding happens.
 */
package unnamed;

import app.musicplayer.activities.PlayerActivity;

public final class PlayerRunnable implements Runnable {
    public final PlayerActivity activity;

    public PlayerRunnable(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        PlayerActivity activity = this.activity;
        activity.bindMediaService();
    }
}
