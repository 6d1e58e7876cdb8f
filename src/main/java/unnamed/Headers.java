/*
 * Holds header names mapped to values in a mutable map that starts empty.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class Headers {

    public final Map<String, String> values;

    public Headers() {
        values = new HashMap<>();
    }

}
