package unnamed;

import java.io.InputStream;

/**
 * Implementation for {@link InputStream}s that uses {@link RewindableBufferedStream} to
 * support marking/rewinding.
 *
 * @see Rewinder
 */
public final class StreamRewinder implements Rewinder<InputStream> {

  public final RewindableBufferedStream rewindable;

  /**
   * Marks at the start so rewindAndGet returns to the first byte; per the InputStream contract,
   * reset may fail after 5242880 bytes (5 * 1024 * 1024).
   */
  public StreamRewinder(InputStream is, BytePool byteArrayPool) {
    rewindable = new RewindableBufferedStream(is, byteArrayPool);
    // Read-ahead limit of 5 MB
    rewindable.mark(5242880);
  }

  @Override
  public void cleanup() {
    rewindable.release();
  }

  @Override
  public InputStream rewindAndGet() {
    // Returns the same stream instance on every call.
    rewindable.reset();
    return rewindable;
  }

  /**
   * Factory for producing {@link StreamRewinder}s from
   * wrapping InputStreams.
   */
  public static final class Factory implements Rewinder.Factory {

    public final BytePool byteArrayPool;

    public Factory(BytePool byteArrayPool) {
      this.byteArrayPool = byteArrayPool;
    }

    @Override
    public Class<InputStream> getDataClass() {
      return InputStream.class;
    }

    @Override
    public Rewinder build(Object data) {
      // Data that is not an InputStream throws ClassCastException.
      InputStream stream = (InputStream) data;
      return new StreamRewinder(stream, byteArrayPool);
    }
  }
}
