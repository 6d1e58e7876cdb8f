/*
 * Supplies the cache time flag; Flag.get returns its default, so getLongValue gives 86400000 ms
 * (24 × 60 × 60 × 1000).
 */
package unnamed;

/**
 * Reads measurement.config.cache_time in milliseconds, default one day.
 */
public final class ConfigSource2 implements Config {
    public static final Flag<Long> cacheTime =
        new FlagFactory(UriBuilder.getUri("com.google.android.gms.measurement")).createFlag("measurement.config.cache_time", 86400000L);

    @Override
    public long getLongValue() {
        return cacheTime.get();
    }
}
