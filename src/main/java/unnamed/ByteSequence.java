package unnamed;

import java.nio.charset.Charset;

/**
 * An immutable run of bytes.
 */
public interface ByteSequence {
    int size();

    String asString(Charset charset);

    boolean isValidUtf8();
}
