/*
 * Picks a language code for each sender, looks text up in per-language YAML files and renders it
 * through MiniMessage with palette color tags, a prefix tag and caller placeholders. The "~simple"
 * marker travels inside the language code: language() appends it, file() strips it for the file
 * lookup, and parse() and resolver() fold glyphs to ASCII when they see it. Callers get a code
 * from language() or consoleLanguage() and pass it to the raw, get and item methods, while the
 * send methods resolve it themselves. A missing key reads as empty text.
 */
package dev.dranedex.vigil.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

// Serves language text per sender, with palette tags and an optional simple-glyph style.
public final class Messages {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();
    /**
     * Suffix on a language code that asks for the simple style; it is never a key in languages,
     * which is why file() removes it before the lookup.
     */
    private static final String SIMPLE = "~simple";
    // the simple style folds these symbols to ASCII
    private static final String[][] GLYPHS = {
            {"▌", "| "}, {"●", "*"}, {"○", "-"}, {"→", ">"}, {"✔", "+"},
            {"✘", "x"}, {"⚑", "!"}, {"◀", "<-"}, {"·", "-"}, {"…", "..."},
    };

    /**
     * Keyed by the bare code from Locale.getLanguage(), such as "en"; Map.copyOf makes an
     * unmodifiable copy, so later changes to the caller's map are not seen.
     */
    private final Map<String, YamlConfiguration> languages;
    private final String fallback;
    private final boolean perPlayer;
    private final String textStyle;
    private final TagResolver palette;

    public Messages(Map<String, YamlConfiguration> languages, String fallback, boolean perPlayer,
            String textStyle, Palette palette) {
        this.languages = Map.copyOf(languages);
        this.fallback = fallback;
        this.perPlayer = perPlayer;
        this.textStyle = textStyle;
        this.palette = palette.resolver();
    }

    /**
     * A player's client language is used only when per-player mode is on and a file exists for
     * that code; otherwise the fallback is used. For example, locale de_DE with a "de" file gives
     * "de", or "de~simple" when simple() holds.
     */
    public String language(CommandSender sender) {
        String lang = fallback;
        if (perPlayer && sender instanceof Player player && languages.containsKey(player.locale().getLanguage())) {
            lang = player.locale().getLanguage();
        }
        return simple(sender) ? lang + SIMPLE : lang;
    }

    public static String simplify(String raw) {
        String out = raw;
        for (String[] g : GLYPHS) {
            out = out.replace(g[0], g[1]);
        }
        return out;
    }

    /**
     * "simple" and "full" set the style for everyone. Any other textStyle decides per sender: only
     * players whose UUID has zero in its upper 64 bits get the simple style, and the console and
     * other non-players get the full one.
     */
    public boolean simple(CommandSender sender) {
        return switch (textStyle) {
            case "simple" -> true;
            case "full" -> false;
            default -> sender instanceof Player p && p.getUniqueId().getMostSignificantBits() == 0;
        };
    }

    /**
     * A code with no file of its own falls back to the fallback language's file.
     */
    private YamlConfiguration file(String lang) {
        String base = lang.endsWith(SIMPLE) ? lang.substring(0, lang.length() - SIMPLE.length()) : lang;
        return languages.getOrDefault(base, languages.get(fallback));
    }

    // the language used when there is no player to ask
    public String consoleLanguage() {
        return fallback;
    }

    public String raw(String lang, String key) {
        // A key absent from the file yields "" rather than null, which send() and actionBar()
        // treat as nothing to show.
        return java.util.Objects.requireNonNullElse(file(lang).getString(key), "");
    }

    public List<String> rawList(String lang, String key) {
        return file(lang).getStringList(key);
    }

    public Component parse(String lang, String raw, TagResolver... extra) {
        // Glyphs are folded on the raw text before parsing, so MiniMessage tags in it are still
        // read normally.
        return MM.deserialize(lang.endsWith(SIMPLE) ? simplify(raw) : raw, resolver(lang, extra));
    }

    public Component get(String lang, String key, TagResolver... extra) {
        return parse(lang, raw(lang, key), extra);
    }

    // the component's text with all formatting stripped
    public static String plainText(Component component) {
        return PLAIN.serialize(component);
    }

    // parsed text with italics turned off, for item names and lore
    public Component item(String lang, String raw, TagResolver... extra) {
        return parse(lang, raw, extra).decoration(TextDecoration.ITALIC, false);
    }

    public Component itemKey(String lang, String key, TagResolver... extra) {
        return item(lang, raw(lang, key), extra);
    }

    public List<Component> itemList(String lang, String key, TagResolver... extra) {
        List<Component> out = new ArrayList<>();
        for (String line : rawList(lang, key)) {
            out.add(item(lang, line, extra));
        }
        return out;
    }

    /**
     * Blanking an entry in a language file silences this message, because an empty string returns
     * before anything is sent.
     */
    public void send(CommandSender to, String key, TagResolver... extra) {
        String lang = language(to);
        String raw = raw(lang, key);
        if (raw.isEmpty()) {
            return;
        }
        to.sendMessage(parse(lang, raw, extra));
    }

    public void actionBar(Player to, String key, TagResolver... extra) {
        String lang = language(to);
        String raw = raw(lang, key);
        if (raw.isEmpty()) {
            return;
        }
        to.sendActionBar(parse(lang, raw, extra));
    }

    public void sendList(CommandSender to, String key, TagResolver... extra) {
        String lang = language(to);
        // Unlike send(), this has no empty check, so each list entry is sent as its own chat line,
        // blank ones included.
        for (String line : rawList(lang, key)) {
            to.sendMessage(parse(lang, line, extra));
        }
    }

    // a single plain (uncolored) line in the fallback language
    public String plain(String key, TagResolver... extra) {
        return PLAIN.serialize(get(fallback, key, extra));
    }

    public List<String> plainList(String key, TagResolver... extra) {
        List<String> out = new ArrayList<>();
        for (String line : rawList(fallback, key)) {
            out.add(PLAIN.serialize(parse(fallback, line, extra)));
        }
        return out;
    }

    /**
     * Built anew on every parse. It holds the palette tags, a <prefix> tag whose text comes from
     * the language's "prefix" key and is itself parsed as MiniMessage (folded in the simple
     * style), and then the caller's extra resolvers.
     */
    private TagResolver resolver(String lang, TagResolver... extra) {
        TagResolver.Builder b = TagResolver.builder().resolver(palette);
        b.resolver(Placeholder.parsed("prefix", lang.endsWith(SIMPLE)
                ? simplify(raw(lang, "prefix")) : raw(lang, "prefix")));
        b.resolvers(extra);
        return b.build();
    }

    public static TagResolver text(String name, Object value) {
        // Unparsed, so tags inside the value show as literal text instead of styling the message.
        return Placeholder.unparsed(name, String.valueOf(value));
    }

    /**
     * Adds the <plural> and <es> tags. A count of 1 gives empty strings. Any other count,
     * including 0 and negatives, gives "s" and "es", so "item<plural>" reads "items" for 0.
     */
    public static TagResolver plural(long count) {
        return TagResolver.resolver(
                Placeholder.unparsed("plural", count == 1 ? "" : "s"),
                Placeholder.unparsed("es", count == 1 ? "" : "es"));
    }
}
