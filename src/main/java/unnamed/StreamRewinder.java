/*
 * Wraps an InputStream in a buffered stream and marks its start, so a reader can consume data,
 * rewind to the beginning and read it again. The Factory builds one per stream, sharing a single
 * ArrayPool for buffers. cleanup returns the buffer to that pool.
 */
package unnamed;

import com.bumptech.glide.load.data.DataRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation for {@link InputStream}s that uses {@link RecyclableBufferedInputStream} to
 * support marking/rewinding.
 *
 * @see DataRewinder
 */
public final class StreamRewinder implements DataRewinder<InputStream> {

  public final RecyclableBufferedInputStream rewindable;

  public StreamRewinder(InputStream is, ArrayPool byteArrayPool) {
    rewindable = new RecyclableBufferedInputStream(is, byteArrayPool);
    // Read-ahead limit of 5 MB
    rewindable.mark(5242880);
  }

  @Override
  public void cleanup() {
    // Hands the buffer back to the pool, so the stream should not be read afterwards.
    rewindable.release();
  }

  @Override
  public InputStream rewindAndGet() throws IOException {
    // Returns to the mark set at construction, so rewinding works only within the read-ahead limit
    // set there.
    rewindable.reset();
    return rewindable;
  }

  /**
   * Factory for producing {@link StreamRewinder}s from
   * wrapping InputStreams.
   */
  public static final class Factory implements DataRewinder.Factory {

    public final ArrayPool byteArrayPool;

    public Factory(ArrayPool byteArrayPool) {
      this.byteArrayPool = byteArrayPool;
    }

    @Override
    public Class<InputStream> getDataClass() {
      return InputStream.class;
    }

    @Override
    public DataRewinder build(Object data) {
      // The unchecked cast throws ClassCastException if data is not an InputStream.
      InputStream stream = (InputStream) data;
      return new StreamRewinder(stream, byteArrayPool);
    }
  }
}
