/*
 * Exposes a list of entries, their count and emptiness.
 */
package unnamed;

import java.util.List;

public interface EntryCollection {
    List<?> getEntries();

    int getCount();

    boolean isEmpty();
}
