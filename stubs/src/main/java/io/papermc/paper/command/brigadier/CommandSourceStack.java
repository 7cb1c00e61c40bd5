// Stand-in for Paper's io.papermc.paper.command.brigadier.CommandSourceStack (only what Vigil calls).
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

public interface CommandSourceStack {
    CommandSender getSender();
}
