/*
 * Declares an analytics facade for reading, setting and counting user properties, setting and
 * clearing conditional user properties, registering event listeners, and logging events with a
 * Bundle of parameters.
 */
package unnamed;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AnalyticsBridge {

    /**
     * Plain mutable holder with public fields and no checks; setConditionalUserProperty takes one
     * and getConditionalUserProperties returns a list of them.
     */
    class ConditionalUserProperty {
        public boolean active;

        public long creationTimestamp;

        public Bundle extras;

        public String name;

        public String origin;

        public String appId;

        public String originName;

        public Object value;

        public long timeToLive;

        public String timedOutEventName;

        public Bundle timedOutEventParams;

        public String triggerEventName;

        public long triggerTimeout;

        public Bundle triggerEventParams;

        public long triggerTimestamp;
    }

    public interface EventHandler {
    }

    List<ConditionalUserProperty> getConditionalUserProperties(String str, String str2);

    Map<String, Object> getUserProperties(boolean z);

    void setUserProperty(String str, String str2, Object obj);

    void setConditionalUserProperty(ConditionalUserProperty conditionalUserProperty);

    interface ListenerRegistration {
    }

    /**
     * EventHandler and ListenerRegistration declare no members, so they only carry type identity
     * between registration and caller.
     */
    ListenerRegistration registerListener(String str, EventHandler eventHandler);

    int countUserProperties(String str);

    void clearConditionalUserProperty(String str, String str2, Bundle bundle);

    void logEvent(String str, String str2, Bundle exceptionMessageBundle);
}
