package unnamed;

import java.util.Locale;

/**
 * Formats a play time: 245000 ms gives "4:05", 3725000 ms gives "1:02:05". Negative values (a
 * player that reports no duration) read as 0:00.
 */
public class TimeFormatter {

    public String format(long millis) {
        long totalSeconds = Math.max(millis, 0L) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = totalSeconds % 3600L / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
