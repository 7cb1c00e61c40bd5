// Stand-in for Paper's org.bukkit.command.CommandSender (only what Vigil calls).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.permissions.ServerOperator;

public interface CommandSender extends Audience, ServerOperator {
    String getName();
    boolean hasPermission(String name);
    default void sendMessage(String message) { sendMessage(LegacyComponentSerializer.legacySection().deserialize(message)); }
}
