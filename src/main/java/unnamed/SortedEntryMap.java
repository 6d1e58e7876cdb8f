package unnamed;

/**
 * Owner of SortedMapEntry objects; once made immutable, its entries refuse changes.
 */
public class SortedEntryMap {
    public boolean immutable;

    public void checkMutable() {
        if (immutable) {
            throw new UnsupportedOperationException();
        }
    }
}
