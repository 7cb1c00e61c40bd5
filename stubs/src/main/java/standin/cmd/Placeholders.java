// The stand-in server's PlaceholderAPI: the registered expansions, asked by identifier.
package standin.cmd;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.Nullable;

public final class Placeholders {
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private Placeholders() {}

    public static void clear() { EXPANSIONS.clear(); }
    private static String id(PlaceholderExpansion e) { return e.getIdentifier().toLowerCase(Locale.ROOT); }

    public static boolean register(PlaceholderExpansion e) {
        EXPANSIONS.put(id(e), e);
        return true;
    }

    /** What %identifier_params% gives, e.g. "vigil_online"; null when no expansion has that identifier. */
    public static @Nullable String request(OfflinePlayer player, String identifierAndParams) {
        String[] part = identifierAndParams.split("_", 2);
        PlaceholderExpansion e = part.length < 2 ? null : EXPANSIONS.get(part[0].toLowerCase(Locale.ROOT));
        return e == null ? null : e.onRequest(player, part[1]);
    }
}
