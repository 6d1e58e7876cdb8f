package unnamed;

/**
 * A named phenotype flag with a default value; subclasses parse stored text into its type.
 */
public abstract class Flag<T> {
    public final FlagFactory factory;
    public final String name;
    public final T defaultValue;

    public Flag(FlagFactory factory, String name, T defaultValue) {
        this.factory = factory;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    /**
     * Parses a stored value; null when it does not parse.
     */
    public abstract T parseValue(Object value);

    /**
     * No phenotype store is shipped with the app, so no override is ever stored and the value
     * is the default.
     */
    public T get() {
        return defaultValue;
    }
}
