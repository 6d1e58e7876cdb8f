/*
 * Writes a value into a context, reporting write failures as IOException.
 */
package unnamed;

import java.io.IOException;

public interface Encoder<TValue, TContext> {
    void encode(TValue moduleValue, TContext context) throws IOException;
}
