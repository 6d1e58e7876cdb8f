package unnamed;

/**
 * Marks a cryptographic primitive.
 */
public interface Primitive {
}
