package unnamed;

import android.os.Bundle;

/**
 * Receives analytics events by name, with their parameters.
 */
public interface AnalyticsListener {
    void onEvent(String name, Bundle extras);
}
