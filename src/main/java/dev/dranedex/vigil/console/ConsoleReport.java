package dev.dranedex.vigil.console;

import dev.dranedex.vigil.VigilState;
import dev.dranedex.vigil.message.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.logger.slf4j.ComponentLogger;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * The console output Vigil owns: the startup box (logo on the left, facts on the
 * right) and the line printed when the plugin stops.
 */
public final class ConsoleReport {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    /** The logo in block glyphs. */
    private static final String[] LOGO = {
            "█   █ ▀       ▀ █ ",
            "█   █ █ ▄▀▀▀█ █ █ ",
            " █ █  █ ▀▄▄▄█ █ █ ",
            "  ▀   ▀ ▄▄▄▄▀ ▀  ▀",
    };

    /** 7-bit ASCII fallback for consoles without unicode. */
    private static final String[] LOGO_ASCII = {
            "\\    / o        o |  ",
            " \\  /  | /~~|   | |  ",
            "  \\/   | \\__|   | |_ ",
            "          __/        ",
    };

    /** The logo only: soft green to soft blue. */
    private static final String GRADIENT = "<gradient:#C4F25A:#7FB6FF>";
    private static final String DIM = "<#8B949E>";
    private static final String TEXT = "<#C9D1D9>";

    private final ComponentLogger logger;
    private final String version;
    /** Whether unicode glyphs are printed; otherwise 7-bit fallbacks are used. */
    private final boolean unicode;

    public ConsoleReport(final ComponentLogger logger, final String version, final String unicodeMode) {
        this.logger = logger;
        this.version = version;
        this.unicode = switch (unicodeMode) {
            case "true" -> true;
            case "false" -> false;
            // Any mode other than "true" or "false" detects unicode from the stdout.encoding
            // property, and an unset property counts as not UTF-8. A null mode throws, because
            // switching on a null String fails.
            default -> "UTF-8".equalsIgnoreCase(System.getProperty("stdout.encoding", ""));
        };
    }

    /** Swaps the unicode bullets for 7-bit ones when unicode is off. */
    private String bullets(final String line) {
        if (this.unicode) {
            return line;
        }
        return line.replace("●", "*").replace("○", "-").replace("·", "-");
    }

    /**
     * Prints the startup box: the logo with the facts on the right, followed by the
     * first-start hint when {@code firstStart} is true, the ready line and any config
     * problems.
     */
    public void startup(
            final VigilState state,
            final boolean firstStart,
            final String readyTime,
            final String storageLabel
    ) {
        final var m = state.messages();
        final CommandSender console = Bukkit.getConsoleSender();

        // Both logos are four rows, so the facts line up the same way in either mode.
        final var logo = this.unicode ? LOGO : LOGO_ASCII;
        // Only decides which marker and text the last fact row gets; it is read at the time the
        // box is printed.
        final boolean luckPerms = Bukkit.getPluginManager().isPluginEnabled("LuckPerms");

        final String on = "<#C4F25A>●</#C4F25A> ";
        final String off = "<#6E7681>○</#6E7681> ";
        final String[] facts = {
                "<white><b>Vigil</b></white> " + DIM + this.version + " · " + esc(m.plain("console.platform",
                        Messages.text("platform", Bukkit.getName() + " " + Bukkit.getMinecraftVersion()),
                        Messages.text("java", Runtime.version().feature()))),
                on + TEXT + esc(m.plain("console.content",
                        Messages.text("tools", state.config().hotbar().size()),
                        Messages.text("storage", storageLabel))),
                on + TEXT + esc(m.plain("console.roles")),
                on + TEXT + esc(m.plain("console.reasons", Messages.text("reasons", state.config().reports().reasons().size()))),
                luckPerms
                        ? on + TEXT + "LuckPerms"
                        : off + DIM + esc(m.plain("console.no-luckperms")),
        };

        console.sendMessage(Component.empty());
        // Runs to the longer of the logo and the facts. Rows past the logo are padded with spaces
        // as wide as its first row, so the facts stay in one column.
        for (int i = 0; i < Math.max(logo.length, facts.length); i++) {
            // The gradient runs per line, so every line carries its own.
            final String art = i < logo.length
                    ? GRADIENT + esc(logo[i]) + "</gradient>"
                    : " ".repeat(logo[0].length());
            // The bullets are swapped on the MiniMessage source before parsing. That also replaces
            // any "·" that comes from translated message text.
            console.sendMessage(MM.deserialize(art + "    " + (i < facts.length ? bullets(facts[i]) : "")));
        }
        console.sendMessage(Component.empty());

        // First line highlighted, the rest dimmed and indented.
        if (firstStart) {
            final var hint = m.plainList("console.first-start");
            for (int i = 0; i < hint.size(); i++) {
                console.sendMessage(MM.deserialize((i == 0 ? "<#C4F25A>" : DIM + "  ") + esc(hint.get(i))));
            }
        }

        console.sendMessage(MM.deserialize(DIM + esc(m.plain("console.ready",
                Messages.text("time", readyTime)))));
        console.sendMessage(Component.empty());

        // Config problems are logged as warnings after the box; nothing is printed
        // when there are none.
        if (!state.problems().isEmpty()) {
            // The count is read once so the header and its plural form agree.
            final int count = state.problems().size();
            this.logger.warn(m.plain("console.problems-header",
                    Messages.text("version", this.version),
                    Messages.text("count", count),
                    Messages.plural(count)));
            for (final String line : problemLines(state)) {
                this.logger.warn("  " + line);
            }
            this.logger.warn(m.plain("console.problems-footer"));
        }
    }

    /** Logs the shutdown line with the restored count. */
    public void shutdown(final VigilState state, final int restored) {
        this.logger.info(state.messages().plain("console.closed", Messages.text("count", restored)));
    }

    /** Every problem as a plain {@code where: message} line. */
    public static List<String> problemLines(final VigilState state) {
        final List<String> lines = new ArrayList<>();
        for (final var p : state.problems().all()) {
            // Message keys are the problem key under "problem.", and the arguments follow the
            // map's iteration order.
            lines.add(p.where() + ": " + state.messages().plain("problem." + p.key(), args(p.args())));
        }
        return lines;
    }

    /** The problem's arguments as text resolvers. */
    public static TagResolver[] args(final Map<String, String> args) {
        return args.entrySet().stream()
                .map(e -> Messages.text(e.getKey(), e.getValue()))
                .toArray(TagResolver[]::new);
    }

    /** Time since {@code startNanos}, in ms, or in seconds from one second on. */
    public static String elapsed(final long startNanos) {
        // Integer division drops the sub-millisecond part: 999 ms stays "999 ms", and 1234 ms
        // becomes "1.2 s". Locale.ROOT keeps the decimal point a dot whatever the JVM's locale.
        final long ms = (System.nanoTime() - startNanos) / 1_000_000L;
        return ms >= 1000
                ? String.format(Locale.ROOT, "%.1f s", ms / 1000.0)
                : ms + " ms";
    }

    /**
     * Version, message text and logo glyphs are escaped, so a "<" in them prints as written
     * instead of being read as a tag.
     */
    private static String esc(final String text) {
        return MM.escapeTags(text);
    }
}
