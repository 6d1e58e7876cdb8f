/*
 * Hands out one shared FeatureToggles through a Lazy over a CachingSupplier of EuidFlags, so the
 * toggles are built once on first get.
 */
package unnamed;

import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

public final class CachedProvider implements Provider<FeatureToggles> {
    public static final CachedProvider INSTANCE = new CachedProvider();
    public final Lazy<FeatureToggles> delegate;

    public CachedProvider() {
        this.delegate = new Lazy<>(new CachingSupplier<>(new EuidFlags()));
    }

    /**
     * Forces that first build by calling isEnabledForClient and discarding its answer, so it
     * returns true whatever the flag says.
     */
    public static boolean prefetch() {
        INSTANCE.get().isEnabledForClient();
        return true;
    }

    @Override
    public final FeatureToggles get() {
        return this.delegate.get();
    }
}
