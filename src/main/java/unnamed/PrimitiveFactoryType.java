package unnamed;

import com.google.crypto.tink.PrimitiveSet;

/**
 * Builds one primitive from a set of primitives.
 */
public interface PrimitiveFactoryType {
    Object create(PrimitiveSet set);

    Class<?> getPrimitiveClass();
}
