package unnamed;

import com.google.firebase.events.Event;

/**
 * Hands events to consumers.
 */
public interface EventHub {

    /**
     * Takes one event.
     */
    interface EventConsumer {
        void accept(Event event);
    }
}
