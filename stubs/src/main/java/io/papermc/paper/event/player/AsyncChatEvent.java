// Stand-in for Paper's io.papermc.paper.event.player.AsyncChatEvent (only what Vigil calls).
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public final class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private final Component originalMessage;
    private Component message;
    private boolean cancel;

    /**
     * Always async; Paper's constructor takes the async flag as an argument.
     */
    public AsyncChatEvent(Player player, Component message) { super(player, true); originalMessage = message; this.message = message; }
    public Component originalMessage() { return originalMessage; }
    public Component message() { return message; }
    public void message(Component message) { this.message = message; }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
