/*
 * Forwards each analytics event's name and Bundle of extras to the wrapped AnalyticsBridge, always
 * with "clx" as the first argument.
 */
package unnamed;

import android.os.Bundle;

public class FirebaseEventBridge implements AnalyticsListener {
    public final AnalyticsBridge analytics;

    public FirebaseEventBridge(final AnalyticsBridge analytics) {
        this.analytics = analytics;
    }

    @Override
    public void onEvent(final String name, final Bundle extras) {
        this.analytics.logEvent("clx", name, extras);
    }
}
