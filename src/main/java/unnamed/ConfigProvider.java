/*
 * Supplies one shared Config. INSTANCE wraps a ConfigSource2 in a CachingSupplier inside a
 * Firebase Lazy, so get() returns the Lazy's value and creation waits until it is first requested.
 */
package unnamed;

import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

public final class ConfigProvider implements Provider<Config>{
    public static final ConfigProvider INSTANCE = new ConfigProvider();
    public final Lazy<Config> delegate;

    public ConfigProvider() {
        ConfigSource2 configSource2 = new ConfigSource2();
        final CachingSupplier<Config> cachingSupplier = new CachingSupplier<>(configSource2);
        this.delegate = new Lazy<>(cachingSupplier);

    }


    @Override
    public final Config get() {
        return this.delegate.get();
    }
}
