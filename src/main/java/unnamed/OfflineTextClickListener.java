package unnamed;

import app.musicplayer.activities.WebViewActivity;

/**
 * The offline view's text retries the same way as its icon.
 */
public class OfflineTextClickListener extends OfflineIconClickListener {

    public OfflineTextClickListener(WebViewActivity activity) {
        super(activity);
    }
}
