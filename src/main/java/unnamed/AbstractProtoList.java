package unnamed;

import java.util.AbstractList;

/**
 * A list that is mutable until mutable is cleared; changes check ensureMutable first.
 */
public abstract class AbstractProtoList extends AbstractList<Object> implements ProtoSupport.CopyableList {
    public boolean mutable = true;

    public void ensureMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }
}
