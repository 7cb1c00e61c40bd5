package dev.dranedex.vigil.punish;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One escalation ladder: the steps a reason climbs through, one per punishment served.
 *
 * @param id    the reason id the ladder belongs to
 * @param steps in order; never empty
 */
public record Ladder(String id, List<Step> steps) {

    private static final Pattern DURATION = Pattern.compile("(\\d{1,9})([smhdw])");

    public enum Type {
        WARN, KICK, MUTE, TEMPMUTE, BAN, TEMPBAN;

        public boolean timed() {
            return this == TEMPMUTE || this == TEMPBAN;
        }
    }

    /**
     * @param duration millis, 0 for steps that are not timed
     * @param raw      the text the step was written as
     */
    public record Step(Type type, long duration, String raw) {
    }

    /** The step to serve after {@code previous} were served; the last step repeats. */
    public int next(int previous) {
        return Math.clamp(previous, 0, steps.size() - 1);
    }

    /** Millis for text like {@code 30s 10m 2h 7d 1w}; 0 for blank or bad text. */
    public static long parseDuration(String text) {
        if (text == null) {
            return 0;
        }
        Matcher m = DURATION.matcher(text.trim().toLowerCase(Locale.ROOT));
        if (!m.matches()) {
            return 0;
        }
        long unit = switch (m.group(2)) {
            case "s" -> 1_000L;
            case "m" -> 60_000L;
            case "h" -> 3_600_000L;
            case "d" -> 86_400_000L;
            default -> 604_800_000L;
        };
        return Long.parseLong(m.group(1)) * unit;
    }
}
