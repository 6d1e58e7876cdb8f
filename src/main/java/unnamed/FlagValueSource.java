package unnamed;

/**
 * Supplies the current value of one flag.
 */
public interface FlagValueSource {
    Object get();
}
