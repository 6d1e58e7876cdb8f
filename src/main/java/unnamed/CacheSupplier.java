package unnamed;

public final class CacheSupplier implements FlagValueSource {
    public static final FlagValueSource INSTANCE = new CacheSupplier();

    /**
     * Reads from CacheFlagsProvider on every call; nothing is cached here.
     */
    @Override
    public final Object get() {
        FlagHandle<Long> flag = FlagRegistry.longFlag;
        return CacheFlagsProvider.INSTANCE.get().getLongValue();
    }
}
