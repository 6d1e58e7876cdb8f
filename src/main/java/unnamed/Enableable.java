package unnamed;

/**
 * An interface defining something that has an enabled and disabled state.
 */
public interface Enableable {

    /**
     * @return True if this object is enabled and usable.
     */
    boolean isEnabled();

}
