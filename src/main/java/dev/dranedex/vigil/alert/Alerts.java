package dev.dranedex.vigil.alert;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.command.StaffCommands;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.platform.Tasks;

import java.util.List;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

/** Staff alerts by kind; each staff member switches kinds off and on, kept in their player data. */
public final class Alerts {

    public static final List<String> KINDS = List.of("duty", "report", "ore", "command", "alt");

    private final Vigil plugin;

    public Alerts(Vigil plugin) {
        this.plugin = plugin;
    }

    /** Sends key to staff with the kind on, never to the subject; click is a command run on a click. */
    public void send(String kind, String key, @Nullable String click, Player subject, TagResolver... tags) {
        send(kind, key, click, subject, lang -> tags);
    }

    /** As above, with the tags made in each reader's language. */
    public void send(String kind, String key, @Nullable String click, Player subject,
            Function<String, TagResolver[]> tags) {
        if (subject.hasPermission(StaffCommands.ALERTS_EXEMPT)) return;
        for (Player reader : Bukkit.getOnlinePlayers()) {
            if (reader.getUniqueId().equals(subject.getUniqueId())) continue;
            Tasks.on(plugin, reader, () -> {
                if (!reader.hasPermission(StaffCommands.ALERTS) || !enabled(reader, kind)) return;
                Messages m = plugin.state().messages();
                String lang = m.language(reader);
                String raw = m.raw(lang, key);
                if (raw.isEmpty()) return;
                Component line = m.parse(lang, raw, tags.apply(lang));
                reader.sendMessage(click == null ? line : line.clickEvent(ClickEvent.runCommand(click)));
                plugin.state().config().sounds().play(plugin, reader, "alert");
            });
        }
    }

    /** On unless switched off; read on the player's thread. */
    public boolean enabled(Player player, String kind) {
        return !player.getPersistentDataContainer().has(off(kind));
    }

    public void toggle(Player player, String kind) {
        PersistentDataContainer data = player.getPersistentDataContainer();
        if (data.has(off(kind))) data.remove(off(kind));
        else data.set(off(kind), PersistentDataType.BYTE, (byte) 1);
    }

    private NamespacedKey off(String kind) {
        return new NamespacedKey(plugin, "alerts-off-" + kind);
    }
}
