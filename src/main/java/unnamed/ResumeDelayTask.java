package unnamed;

import app.musicplayer.activities.MainActivity;

/**
 * MainActivity's delayed bind: posted from onResume when the app was not yet in front.
 */
public final class ResumeDelayTask implements Runnable {
    public final MainActivity activity;

    public ResumeDelayTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        activity.bindMediaService();
    }
}
