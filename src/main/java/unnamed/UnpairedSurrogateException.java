package unnamed;

/**
 * A lone UTF-16 surrogate that cannot be encoded as UTF-8.
 */
public class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int index, int length) {
        super("Unpaired surrogate at index " + index + " of " + length);
    }
}
