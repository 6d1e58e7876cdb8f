package unnamed;

import com.google.firebase.inject.Provider;

/**
 * Supplies the one instance it was built with.
 */
public final class CachingSupplier<T> implements Provider<T> {
    public final T instance;

    public CachingSupplier(T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return instance;
    }
}
