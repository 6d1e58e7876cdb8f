package unnamed;

import app.musicplayer.activities.FeedbackActivity;

import sanatan.audios.musicplayer.R;

/**
 * The "log data" link of the feedback screen: shows the captured log that will be sent.
 */
public class LogDataSpan extends SystemInfoSpan {

    public LogDataSpan(FeedbackActivity activity) {
        super(activity);
    }

    @Override
    public int title() {
        return R.string.info_fedback_legal_log_data;
    }

    @Override
    public String text() {
        return activity.systemLog;
    }
}
