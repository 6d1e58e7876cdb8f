/*
 * Singleton provider whose get() returns FlagValues through a Lazy wrapping a CachingSupplier
 * around one FlagValuesImpl created with the instance.
 */
package unnamed;

import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

public final class ProviderHolder implements Provider<FlagValues>  {

    public static final ProviderHolder INSTANCE = new ProviderHolder();
    public final Lazy<FlagValues> delegate = new Lazy<>(new CachingSupplier<>(new FlagValuesImpl()));

    @Override
    public final FlagValues get() {
        return this.delegate.get();
    }
}
