package unnamed;

/**
 * Holds entries.
 */
public interface EntryPool {

    /**
     * Marks what an EntryPool holds.
     */
    interface Entry {
    }
}
