/*
 * Operations the protobuf runtime performs on a message type T without knowing its fields:
 * creating an instance, merging from another message, a byte range or a stream, computing the size
 * and writing, comparing and hashing, and making a message immutable.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.CodedInputStream;
import com.google.crypto.tink.shaded.protobuf.CodedOutputStream;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

public interface Schema<T> {
    public void writeTo(T message, CodedOutputStream writer) throws CodedOutputStream.OutOfSpaceException;

    public void mergeFrom(T message, T other);

    public void mergeFromBytes(T message, byte[] data, int offset, int limit, DecoderState state);

    public T newInstance();

    boolean isInitialized(T message);

    public int getSerializedSize(T message);

    public boolean messagesEqual(T message, T other);

    public int hashOf(T message);

    public void makeImmutable(T message);

    public void mergeFromStream(T message, CodedInputStream reader, ExtensionRegistryLite extensions) throws InvalidProtocolBufferException;
}
