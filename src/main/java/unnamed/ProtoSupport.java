package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Shared pieces of the message lists.
 */
public final class ProtoSupport {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    /**
     * A list that can copy itself into a new mutable list.
     */
    public interface CopyableList {
        CopyableList mutableCopyWithCapacity(int capacity);
    }
}
