package unnamed;

import com.google.firebase.events.Event;

/**
 * Implementation of {@link EventHub.EventConsumer} that accepts an event and applies it to two
 * consumers.
 */
public final class ConsumerPair implements EventHub.EventConsumer {

  public final EventHub.EventConsumer first;
  public final EventHub.EventConsumer second;

  public ConsumerPair(EventHub.EventConsumer first, EventHub.EventConsumer second) {
    this.first = first;
    this.second = second;
  }

  /**
   * first always receives the event before second; if first throws, second is not called.
   */
  @Override
  public final void accept(Event event) {
    EventHub.EventConsumer first = this.first;
    EventHub.EventConsumer second = this.second;
    first.accept(event);
    second.accept(event);
  }
}
