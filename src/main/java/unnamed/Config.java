package unnamed;

/**
 * The measurement config cache settings.
 */
public interface Config {
    long getLongValue();
}
