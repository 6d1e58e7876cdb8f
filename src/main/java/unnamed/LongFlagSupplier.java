package unnamed;

public final class LongFlagSupplier implements FlagValueSource {
    public static final FlagValueSource INSTANCE = new LongFlagSupplier();

    /**
     * Reads from ClientFlagsProvider on every call; nothing is cached here.
     */
    @Override
    public final Object get() {
        FlagHandle<Long> flag = FlagRegistry.longFlag;
        return ClientFlagsProvider.INSTANCE.get().getLongValue();
    }
}
