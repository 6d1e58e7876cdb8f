package unnamed;

import java.util.Iterator;

/**
 * An iterator over the keys of a {@link KeyValueStore}; removal is not supported.
 */
public final class KeyIterator implements Iterator<String> {

  public final Iterator<String> keyIterator;
  public final KeyValueStore map;

  /**
   * The key iterator is taken once, at construction.
   */
  public KeyIterator(final KeyValueStore map) {
    this.map = map;
    this.keyIterator = map.entries.keySet().iterator();
  }

  @Override
  public final String next() {
    return keyIterator.next();
  }

  @Override
  public final boolean hasNext() {
    return keyIterator.hasNext();
  }

  /**
   * Always throws; keys cannot be removed through this iterator.
   */
  @Override
  public final void remove() {
    throw new UnsupportedOperationException("Remove not supported");
  }
}
