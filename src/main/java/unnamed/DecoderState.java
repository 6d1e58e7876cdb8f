package unnamed;

/**
 * State carried through one decode of a byte array.
 */
public interface DecoderState {
}
