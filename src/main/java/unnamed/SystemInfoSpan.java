/*
 * Clicking the span builds a fresh alert each time, its title from title() and its message from
 * text(), with an OK button that uses the shared DialogListeners.okListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.text.style.ClickableSpan;
import android.view.View;

import app.musicplayer.activities.FeedbackActivity;

import sanatan.audios.musicplayer.R;

/**
 * The "system information" link of the feedback screen: shows the device info that will be sent.
 */
public class SystemInfoSpan extends ClickableSpan {
    public final FeedbackActivity activity;

    public SystemInfoSpan(FeedbackActivity activity) {
        this.activity = activity;
    }

    public int title() {
        return R.string.info_fedback_legal_system_info;
    }

    public String text() {
        // Read on each click, so the dialog shows whatever deviceInfo the activity holds at that
        // moment.
        return activity.deviceInfo;
    }

    @Override
    public void onClick(View widget) {
        new AlertDialog.Builder(activity)
                .setTitle(title())
                .setMessage(text())
                .setPositiveButton(R.string.ok, DialogListeners.okListener)
                .show();
    }
}
