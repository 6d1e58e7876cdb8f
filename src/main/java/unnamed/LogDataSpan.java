package unnamed;

import android.app.AlertDialog;
import android.text.style.ClickableSpan;
import android.view.View;

import app.musicplayer.activities.FeedbackActivity;

import sanatan.audios.musicplayer.R;

/**
 * The "log data" link of the feedback screen: shows the captured log that will be sent.
 */
public class LogDataSpan extends ClickableSpan {
    public final FeedbackActivity activity;

    public LogDataSpan(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.info_fedback_legal_log_data)
                .setMessage(activity.systemLog)
                .setPositiveButton(R.string.ok, DialogListeners.okListener)
                .show();
    }
}
