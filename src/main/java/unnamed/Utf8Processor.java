package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * Checks byte ranges for well-formed UTF-8.
 */
public final class Utf8Processor {

    /**
     * True when data[offset] to data[limit - 1] is well-formed UTF-8 (no overlong forms, no
     * surrogates, nothing above U+10FFFF, no cut-off sequence).
     */
    public boolean isValidUtf8(byte[] data, int offset, int limit) {
        try {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data, offset, limit - offset));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }
}
