package unnamed;

/**
 * Query methods for the ready and active states.
 */
public interface StateQuery {

  /**
   * Returns {@code true} if ready.
   */
  boolean isReady();

  /**
   * Returns {@code true} if active.
   */
  boolean isActive();
}
