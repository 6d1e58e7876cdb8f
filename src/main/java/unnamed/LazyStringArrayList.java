/*
 * A list of strings whose elements are stored as String, ByteSequence or byte[] and turned into
 * String only when read. get writes the decoded String back when the bytes are valid UTF-8, so
 * later reads skip decoding. Every change calls ensureMutable first and bumps modCount, so
 * AbstractList iterators fail fast after a change. EMPTY is one shared frozen instance, and
 * getImmutableView wraps a list that can still change in ReadOnlyStringList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public class LazyStringArrayList
extends AbstractProtoList
implements LazyStringCollection,
RandomAccess {
    /**
     * Shared empty list, frozen in the static block so any change throws
     * UnsupportedOperationException.
     */
    public static final LazyStringArrayList EMPTY;
    /**
     * add and set store only Strings; bytes arrive through addByteString, or as the raw elements
     * that addAll copies from another lazy collection.
     */
    public final List<Object> list;

    public LazyStringArrayList(int n) {
        // n is only the starting capacity; the list starts empty.
        this(new ArrayList<Object>(n));
    }

    @Override
    public void addByteString(ByteSequence bytes) {
        this.ensureMutable();
        this.list.add(bytes);
        // The modCount bump makes open iterators throw ConcurrentModificationException.
        ++this.modCount;
    }

    @Override
    public Object getRaw(int n) {
        // The element as stored, with no decoding and no caching.
        return this.list.get(n);
    }

    @Override
    public LazyStringCollection getImmutableView() {
        if (this.mutable) {
            // A list that can still change gets a read-only wrapper; a frozen list is returned
            // itself because it can no longer change.
            return new ReadOnlyStringList(this);
        }
        return this;
    }

    @Override
    public List<?> asUnmodifiableList() {
        // The view shares the backing list, so later changes show through. addAll uses it to copy
        // raw elements without decoding them.
        return Collections.unmodifiableList(this.list);
    }

    public static String toStringValue(Object object) {
        if (object instanceof String) {
            return (String)object;
        }
        if (object instanceof ByteSequence) {
            ByteSequence bytes = (ByteSequence)object;
            // An empty ByteSequence gives "" without decoding.
            return bytes.size() == 0 ? "" : bytes.asString(ProtoSupport.UTF_8);
        }
        // Any other element must be byte[]; other types throw ClassCastException.
        return new String((byte[])object, ProtoSupport.UTF_8);
    }

    @Override
    public void add(int n, Object string) {
        // The cast comes before ensureMutable, so a non-String throws ClassCastException even on a
        // frozen list.
        String string2 = (String)string;
        this.ensureMutable();
        this.list.add(n, string2);
        ++this.modCount;
    }

    @Override
    public boolean addAll(int n, Collection collection) {
        this.ensureMutable();
        if (collection instanceof LazyStringCollection) {
            collection = ((LazyStringCollection)collection).asUnmodifiableList();
        }
        boolean bl = this.list.addAll(n, collection);
        // modCount is bumped even when the collection was empty and nothing was added.
        ++this.modCount;
        return bl;
    }

    @Override
    public boolean addAll(Collection collection) {
        // Appends at the end by inserting at index size().
        return this.addAll(this.size(), collection);
    }

    @Override
    public void clear() {
        this.ensureMutable();
        this.list.clear();
        ++this.modCount;
    }

    @Override
    public Object get(int n) {
        String string;
        Object object = this.list.get(n);
        if (object instanceof String) {
            string = (String)object;
        } else if (object instanceof ByteSequence) {
            ByteSequence bytes = (ByteSequence)object;
            // Decoded on every read until cached; malformed bytes decode to U+FFFD replacement
            // characters.
            string = bytes.size() == 0 ? "" : bytes.asString(ProtoSupport.UTF_8);
            // Invalid bytes stay raw, so the original bytes are not lost to the replacement
            // characters.
            if (bytes.isValidUtf8()) {
                this.list.set(n, string);
            }
        } else {
            byte[] byArray = (byte[])object;
            string = new String(byArray, ProtoSupport.UTF_8);
            if (Utf8Codec.isValidUtf8(byArray, 0, byArray.length)) {
                this.list.set(n, string);
            }
        }
        return string;
    }

    @Override
    public Object remove(int n) {
        this.ensureMutable();
        Object object = this.list.remove(n);
        ++this.modCount;
        // The removed element comes back as a String, whatever form it was stored in.
        return LazyStringArrayList.toStringValue(object);
    }

    @Override
    public Object set(int n, Object object) {
        object = (String)object;
        this.ensureMutable();
        // modCount is left unchanged because replacing an element does not change the size, as in
        // ArrayList.
        return LazyStringArrayList.toStringValue(this.list.set(n, object));
    }

    @Override
    public int size() {
        return this.list.size();
    }

    @Override
    public ProtoSupport.CopyableList mutableCopyWithCapacity(int n) {
        // The capacity must hold the current elements: with size 5, n = 3 throws.
        if (n < this.size()) {
            throw new IllegalArgumentException();
        }
        ArrayList<Object> arrayList = new ArrayList<>(n);
        // Raw elements are copied as they are, so byte entries stay undecoded. The copy can be
        // changed because mutable starts true.
        arrayList.addAll(this.list);
        return new LazyStringArrayList(arrayList);
    }

    /**
     * Uses the given list as its storage without copying it.
     */
    public LazyStringArrayList(ArrayList<Object> arrayList) {
        this.list = arrayList;
    }

    static {
        EMPTY = new LazyStringArrayList(10);
        // Frozen after construction; nothing can be added to it later.
        EMPTY.mutable = false;
    }
}
