package unnamed;

/**
 * Shared instance; every get forwards to delegate, which is built once in the constructor.
 */
public final class ConfigProvider implements Lazy<Config>{
    public static final ConfigProvider INSTANCE = new ConfigProvider();
    public final Lazy<Config> delegate;

    public ConfigProvider() {
        ConfigSource2 configSource2 = new ConfigSource2();
        final CachingSupplier<Config> cachingSupplier = new CachingSupplier<>(configSource2);
        this.delegate = Crypto.instance.toLazy(cachingSupplier);

    }


    @Override
    public final Config get() {
        return this.delegate.get();
    }
}
