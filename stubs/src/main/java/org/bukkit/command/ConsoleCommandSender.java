// Stand-in for Paper's org.bukkit.command.ConsoleCommandSender (only what Vigil calls).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
