package unnamed;

import android.view.View;

import app.musicplayer.activities.WebViewActivity;

/**
 * Retry from the web screen's offline or error view: hides that view and loads the page again.
 */
public class OfflineIconClickListener implements View.OnClickListener {

    public final WebViewActivity activity;

    public OfflineIconClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.noResultLayout.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
        activity.swipeRefreshLayout.post(activity.loadRunnable);
    }
}
