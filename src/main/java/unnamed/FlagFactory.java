/*
 * Builds typed Flag objects tied to this factory's Uri. Each overload returns an anonymous Flag
 * whose parseValue turns stored text into that type.
 */
package unnamed;

import android.net.Uri;

/**
 * Makes the flags of one phenotype package, named by its content Uri.
 */
public final class FlagFactory {
    public final Uri uri;

    public FlagFactory(Uri uri) {
        this.uri = uri;
    }

    public Flag<Boolean> createFlag(String name, boolean defaultValue) {
        return new Flag<Boolean>(this, name, defaultValue) {
            @Override
            public Boolean parseValue(Object value) {
                // Boolean.valueOf is true only for "true" in any case; any other text, null
                // included, gives false and never null.
                return Boolean.valueOf((String) value);
            }
        };
    }

    public Flag<Long> createFlag(String name, long defaultValue) {
        return new Flag<Long>(this, name, defaultValue) {
            @Override
            public Long parseValue(Object value) {
                try {
                    // Text that is not a decimal long, such as "1.5" or null, gives null instead
                    // of throwing; a value that is not a String still throws ClassCastException.
                    return Long.valueOf((String) value);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        };
    }
}
