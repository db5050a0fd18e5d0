package pl.FENBEZO.sTORMWALLET.util;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes the short duration texts of the bonus interval, such as "1d 12h".
 */
public final class DurationUtil {
    /**
     * The whole text must be such parts, so a bare number or a stray word is rejected rather than
     * partly read.
     */
    private static final Pattern fullPattern = Pattern.compile("(\\d+[dhms]\\s*)+");
    /**
     * find() skips the whitespace between pairs, so "1d12h" and "1d 12h" read the same.
     */
    private static final Pattern partPattern = Pattern.compile("(\\d+)([dhms])");

    private DurationUtil() {
    }

    /**
     * Gives milliseconds, or 0 for text it cannot read (null, blank, no unit, too large), which
     * ShopManager.validateConfig rejects as it rejects any interval of 0 or less.
     */
    public static long parseDuration(String text) {
        if (text == null) {
            return 0L;
        }
        // Lower-casing makes "1D" read as days.
        String trimmed = text.trim().toLowerCase(Locale.ROOT);
        // "1d 12h" matches. "90" has no unit and "1d x" has a stray word, so both give 0.
        if (!fullPattern.matcher(trimmed).matches()) {
            return 0L;
        }
        long total = 0L;
        Matcher part = partPattern.matcher(trimmed);
        try {
            while (part.find()) {
                // A digit run too long for a long throws NumberFormatException and gives 0.
                long amount = Long.parseLong(part.group(1));
                TimeUnit unit = switch (part.group(2)) {
                    case "d" -> TimeUnit.DAYS;
                    case "h" -> TimeUnit.HOURS;
                    case "m" -> TimeUnit.MINUTES;
                    // Only "s" can reach this branch, since the pattern admits just d, h, m and s.
                    default -> TimeUnit.SECONDS;
                };
                // unit.toMillis(amount) would saturate at Long.MAX_VALUE, so the product is checked
                // here and a too large text fails like garbage.
                total = Math.addExact(total, Math.multiplyExact(amount, unit.toMillis(1)));
            }
        } catch (NumberFormatException | ArithmeticException tooLarge) {
            return 0L;
        }
        return total;
    }

    /**
     * Writes e.g. "1d 2h 3m"; zero parts are left out and seconds are rounded down, so anything
     * under a second, like 0 or less, gives "0s".
     */
    public static String formatDuration(long millis) {
        if (millis < 1000L) {
            return "0s";
        }
        long seconds = millis / 1000L;
        // For example, 90,061,000 ms = 90,061 s = 1d 1h 1m 1s.
        long[] values = {seconds / 86400L, seconds / 3600L % 24L, seconds / 60L % 60L, seconds % 60L};
        String[] units = {"d", "h", "m", "s"};
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (values[i] > 0L) {
                if (out.length() > 0) {
                    out.append(' ');
                }
                out.append(values[i]).append(units[i]);
            }
        }
        return out.toString();
    }

}
