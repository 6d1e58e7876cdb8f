/*
 * Small helpers for strings and builders.
 */
package unnamed;

public class StringUtils {

    /**
     * Only null is replaced; an empty string is returned as is.
     */
    public static String valueOrDefault(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * For example ("0", 5) gives "05".
     */
    public static String formatDigits(String prefix, int number) {
        // Plain concatenation without padding: ("0", 12) gives "012".
        return prefix + number;
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder appendParts(StringBuilder builder, String... parts) {
        for (String part : parts) builder.append(part);
        return builder;
    }
}
