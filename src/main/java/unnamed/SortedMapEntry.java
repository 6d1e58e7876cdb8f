/*
 * Map entry that holds a comparable key and a mutable value, tied to the SortedEntryMap that owns
 * it. Entries sort by key. They compare equal to any Map.Entry with an equal key and value, and
 * setValue asks the owner to check mutability before changing the value.
 */
package unnamed;

import java.util.Map;

public final class SortedMapEntry implements Map.Entry, Comparable {
    public final SortedEntryMap owner;
    public final Comparable key;
    public Object value;

    @Override
    public final int compareTo(Object o) {
      // A non-SortedMapEntry argument throws ClassCastException here, and a null key throws
      // NullPointerException on the next line.
      SortedMapEntry other = (SortedMapEntry) o;
      return key.compareTo(other.key);
    }

    @Override
    public final boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Map.Entry)) {
        return false;
      }
      Map.Entry<?, ?> other = (Map.Entry<?, ?>) o;
      return equals(key, other.getKey()) && equals(value, other.getValue());
    }

    @Override
    public final int hashCode() {
      // XOR of the key and value hashes, with null counting as 0, so equal entries under equals
      // produce equal hashes as the Map.Entry contract requires.
      return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
    }

    @Override
    public final Object setValue(Object value) {
      owner.checkMutable();
      Object oldValue = this.value;
      this.value = value;
      return oldValue;
    }

    @Override
    public final String toString() {
      return key + "=" + value;
    }

    private static boolean equals(Object o1, Object o2) {
      return o1 == null ? o2 == null : o1.equals(o2);
    }

    public SortedMapEntry(SortedEntryMap owner, Comparable key, Object value) {
      this.owner = owner;
      this.key = key;
      this.value = value;
    }

    @Override
    public final Object getKey() {
      return key;
    }

    @Override
    public final Object getValue() {
      return value;
    }
  }
