/*
 * Wraps a LazyStringArrayList without copying it: size, get, getRaw and asUnmodifiableList all
 * delegate to the wrapped list.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

/**
 * A read-only view of a LazyStringArrayList; it follows later changes to the list.
 */
public class ReadOnlyStringList extends AbstractList<Object> implements LazyStringCollection, RandomAccess {
    public final LazyStringArrayList list;

    public ReadOnlyStringList(LazyStringArrayList list) {
        this.list = list;
    }

    @Override
    public Object get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void addByteString(ByteSequence bytes) {
        // Adding through the view is refused; the other AbstractList mutators such as add, set and
        // remove throw UnsupportedOperationException by default.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getRaw(int index) {
        return list.getRaw(index);
    }

    @Override
    public LazyStringCollection getImmutableView() {
        // Already read-only, so the view is its own immutable view.
        return this;
    }

    @Override
    public List<?> asUnmodifiableList() {
        return list.asUnmodifiableList();
    }
}
