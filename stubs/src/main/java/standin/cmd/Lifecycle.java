// The stand-in server's lifecycle manager of one plugin: keeps its COMMANDS handlers and fires them.
package standin.cmd;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.*;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.*;

import java.util.*;

import org.bukkit.plugin.Plugin;

public final class Lifecycle implements LifecycleEventManager<Plugin> {
    private final Plugin owner;
    private final List<LifecycleEventHandler<ReloadableRegistrarEvent<Commands>>> commands = new ArrayList<>();

    public Lifecycle(Plugin owner) { this.owner = owner; }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends LifecycleEvent> void registerEventHandler(LifecycleEventType<? super Plugin, ? extends E> type,
            LifecycleEventHandler<? super E> handler) {
        // Only COMMANDS handlers are kept; any other event type's handler is dropped and never
        // runs, unlike Paper.
        if (type == LifecycleEvents.COMMANDS) commands.add((LifecycleEventHandler<ReloadableRegistrarEvent<Commands>>) (Object) handler);
    }

    public void fireCommands(CommandMap map) {
        Commands registrar = map.registrar(owner);
        commands.forEach(handler -> handler.run(() -> registrar));
    }
}
