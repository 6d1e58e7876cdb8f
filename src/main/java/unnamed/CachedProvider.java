package unnamed;

public final class CachedProvider implements Lazy<FeatureToggles> {
    public static final CachedProvider INSTANCE = new CachedProvider();
    /**
     * Every read goes through this memoized supplier.
     */
    public final Lazy<FeatureToggles> delegate;

    public CachedProvider() {
        FeatureTogglesImpl togglesImpl = new FeatureTogglesImpl();
        CachingSupplier<FeatureToggles> cachingSupplier = new CachingSupplier<>(togglesImpl);
        this.delegate = Crypto.Utils.memoize(cachingSupplier);
    }

    /**
     * Forces the toggles to load through the delegate; always returns true.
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
