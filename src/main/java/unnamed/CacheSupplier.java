package unnamed;

public final class CacheSupplier implements FlagValueSource {
    public static final FlagValueSource INSTANCE = new CacheSupplier();

    /**
     * Reads from ConfigProvider on every call; nothing is cached here.
     */
    @Override
    public final Object get() {
        return ConfigProvider.INSTANCE.get().getLongValue();
    }
}
