// The stand-in Paper server's output: one plain-text line each, components rendered in English.
package standin;

import java.util.*;
import net.kyori.adventure.text.*;
import net.kyori.adventure.text.event.*;
import net.kyori.adventure.text.serializer.plain.*;

public final class Out {
    static final List<String> lines = new ArrayList<>();
    static boolean keep; // test mode collects the lines
    /**
     * Only these three translation keys have English text here. Block and item keys are spelled
     * from their last part, and any other key prints its fallback or the key itself, where a real
     * client uses its full language file.
     */
    private static final Map<String, String> EN = Map.of(
            "multiplayer.player.joined", "%s joined the game", "multiplayer.player.left", "%s left the game",
            "container.inventory", "Inventory");

    static synchronized void line(String s) {
        System.out.println(s);
        if (keep) lines.add(s);
    }

    static synchronized List<String> all() { return new ArrayList<>(lines); }

    /** A message as printed: plain text plus the first click event found. */
    static String msg(Component c) { return text(c) + click(c); }

    static String text(Component c) {
        StringBuilder b = new StringBuilder();
        render(c, b);
        return b.toString();
    }

    private static void render(Component c, StringBuilder b) {
        if (c instanceof TextComponent t) b.append(t.content());
        else if (c instanceof TranslatableComponent t) {
            String f = EN.getOrDefault(t.key(), english(t.key(), t.fallback()));
            var args = t.arguments();
            for (int i = 0; i < args.size(); i++) {
                String a = text(args.get(i).asComponent());
                f = f.replace("%" + (i + 1) + "$s", a).replaceFirst("%s", java.util.regex.Matcher.quoteReplacement(a));
            }
            b.append(f);
        } else b.append(PlainTextComponentSerializer.plainText().serialize(c.children(List.of())));
        for (Component ch : c.children()) render(ch, b);
    }

    /** block.minecraft.oak_log -> Oak Log; other keys stay as they are. */
    static String english(String key, String fallback) {
        String[] p = key.split("\\.");
        if (p.length != 3 || !p[0].matches("block|item")) return fallback != null ? fallback : key;
        StringBuilder b = new StringBuilder();
        for (String w : p[2].split("_")) b.append(b.isEmpty() ? "" : " ").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return b.toString();
    }

    /** MATERIAL xN name | lore | ... */
    static String item(org.bukkit.inventory.ItemStack i) {
        StringBuilder b = new StringBuilder(i.getType() + " x" + i.getAmount());
        var m = i.hasItemMeta() ? i.getItemMeta() : null;
        if (m != null && m.hasDisplayName()) b.append(' ').append(text(m.displayName()));
        if (m != null && m.hasLore()) for (Component l : m.lore()) b.append(" | ").append(text(l));
        return b.toString();
    }

    private static String click(Component c) {
        ClickEvent e = c.clickEvent();
        if (e != null) {
            String a = e.action() == ClickEvent.Action.RUN_COMMAND ? "run"
                    : e.action() == ClickEvent.Action.SUGGEST_COMMAND ? "suggest" : e.action().toString();
            return " {click: " + a + " " + e.value() + "}";
        }
        if (c instanceof TranslatableComponent t)
            for (var a : t.arguments()) { String s = click(a.asComponent()); if (!s.isEmpty()) return s; }
        for (Component ch : c.children()) { String s = click(ch); if (!s.isEmpty()) return s; }
        return "";
    }
}
