package unnamed;

public final class LongFlagSupplier implements FlagValueSource {
    public static final FlagValueSource INSTANCE = new LongFlagSupplier();

    /**
     * Reads from ProviderHolder on every call; nothing is cached here.
     */
    @Override
    public final Object get() {
        return ProviderHolder.INSTANCE.get().getLongValue();
    }
}
