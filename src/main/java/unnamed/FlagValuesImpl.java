/*
 * Exposes the measurement test long flag, unboxing the Long that Flag.get returns, which is always
 * its default.
 */
package unnamed;

/**
 * Reads measurement.test.long_flag, default -1.
 */
public final class FlagValuesImpl implements FlagValues {
    public static final Flag<Long> longFlag =
        new FlagFactory(UriBuilder.getUri("com.google.android.gms.measurement")).createFlag("measurement.test.long_flag", -1L);

    @Override
    public long getLongValue() {
        return longFlag.get();
    }
}
