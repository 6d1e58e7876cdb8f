/*
 * A plain HashMap from key to value: unordered, one value per key, nulls allowed.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Values by key.
 */
public class KeyValueStore {
    public final Map<String, Object> entries = new HashMap<>();
}
