package unnamed;

public final class ProviderHolder implements Lazy<FlagValues>  {

    public static final ProviderHolder INSTANCE = new ProviderHolder();
    public final Lazy<FlagValues> delegate = Crypto.PrefsValues.wrap(new CachingSupplier<>(new FlagValuesImpl()));

    @Override
    public final FlagValues get() {
        return this.delegate.get();
    }
}
