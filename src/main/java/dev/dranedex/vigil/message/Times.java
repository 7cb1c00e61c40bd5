/*
 * Formats durations and calendar dates for display, filling unit templates such as time.hours from
 * a Messages language file by replacing the literal text <n> with the count. span() rounds down to
 * one coarse unit, exact() and exactLong() choose the largest unit that divides evenly, and ago()
 * measures from the current time. The results are plain strings, and they are not parsed as
 * MiniMessage here.
 */
package dev.dranedex.vigil.message;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public final class Times {

    /**
     * The server's default zone is read once when the class loads, so the same instant can show as
     * different days on servers set to different zones.
     */
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd")
                    .withZone(ZoneId.systemDefault());

    private Times() {
    }

    public static String ago(Messages m, String lang, long then) {
        // A timestamp in the future gives a negative span, which span() clamps to 0 seconds.
        return span(m, lang, System.currentTimeMillis() - then);
    }

    public static String span(Messages m, String lang, long millis) {
        // Division truncates toward zero before the clamp, so partial seconds are dropped and
        // -1500 ms becomes -1 and then 0.
        long seconds = Math.max(0, millis / 1000);
        String key;
        long n;
        if (seconds < 60) {
            key = "time.seconds";
            n = seconds;
        } else if (seconds < 3600) {
            key = "time.minutes";
            n = seconds / 60;
        } else if (seconds < 172_800) {
            key = "time.hours";
            n = seconds / 3600;
        } else {
            key = "time.days";
            n = seconds / 86_400;
        }
        return m.raw(lang, key).replace("<n>", String.valueOf(n));
    }

    // picks the largest unit that divides the span cleanly
    public static String exact(Messages m, String lang, long millis) {
        long seconds = Math.max(0, millis / 1000);
        // The seconds > 0 guards stop 0 from matching every unit, so 0 ends up as 0 seconds. For
        // example, 7,200,000 ms is 7200 s: not a whole day, but a whole number of hours, so the
        // result is 2 hours.
        if (seconds > 0 && seconds % 86_400 == 0) {
            return m.raw(lang, "time.days").replace("<n>", String.valueOf(seconds / 86_400));
        }
        if (seconds > 0 && seconds % 3600 == 0) {
            return m.raw(lang, "time.hours").replace("<n>", String.valueOf(seconds / 3600));
        }
        if (seconds > 0 && seconds % 60 == 0) {
            return m.raw(lang, "time.minutes").replace("<n>", String.valueOf(seconds / 60));
        }
        return m.raw(lang, "time.seconds").replace("<n>", String.valueOf(seconds));
    }

    // full-word, pluralized duration (one/many keys)
    public static String exactLong(Messages m, String lang, long millis) {
        long seconds = Math.max(0, millis / 1000);
        String unit;
        long n;
        if (seconds > 0 && seconds % 86_400 == 0) {
            unit = "days";
            n = seconds / 86_400;
        } else if (seconds > 0 && seconds % 3600 == 0) {
            unit = "hours";
            n = seconds / 3600;
        } else if (seconds > 0 && seconds % 60 == 0) {
            unit = "minutes";
            n = seconds / 60;
        } else {
            unit = "seconds";
            n = seconds;
        }
        // Picks the singular or plural template: 1 hour gives time.long.hours.one, 3 minutes gives
        // time.long.minutes.many, and 0 seconds uses .many.
        return m.raw(lang, "time.long." + unit + (n == 1 ? ".one" : ".many"))
                .replace("<n>", String.valueOf(n));
    }

    public static String date(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis));
    }
}
