package unnamed;

import android.content.DialogInterface;

import app.musicplayer.activities.MainActivity;

/**
 * The update-required dialog's exit button: closes the app by finishing the main screen.
 */
public class ExitClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
