package unnamed;

import java.util.List;

/**
 * Strings stored as String or as bytes, turned into String when read.
 */
public interface LazyStringCollection {
    void addByteString(ByteSequence bytes);

    Object getRaw(int index);

    LazyStringCollection getImmutableView();

    List<?> asUnmodifiableList();
}
