package unnamed;

/**
 * The measurement test flag values.
 */
public interface FlagValues {
    long getLongValue();
}
