/*
 * Detects at class load whether Android's libcore.io.Memory can be loaded and whether Robolectric
 * is on the classpath. isAndroid requires the first and not the second.
 */
package unnamed;

public final class PlatformDetector {
    public static final Class<?> MEMORY_CLASS;
    public static final boolean ROBOLECTRIC_PRESENT;

    // True on an Android runtime that is not Robolectric.
    public static boolean isAndroid() {
        return MEMORY_CLASS != null && !ROBOLECTRIC_PRESENT;
    }

    static {
        Class<?> clazz;
        Class<?> clazz2;
        // Catching Throwable makes any load failure, including linkage errors, count as absent.
        try {
            clazz2 = Class.forName("libcore.io.Memory");
        }
        catch (Throwable throwable) {
            clazz2 = null;
        }
        MEMORY_CLASS = clazz2;
        try {
            clazz = Class.forName("org.robolectric.Robolectric");
        }
        catch (Throwable throwable) {
            clazz = null;
        }
        ROBOLECTRIC_PRESENT = clazz != null;
    }
}
