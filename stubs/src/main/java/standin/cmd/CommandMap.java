// The stand-in server's command map: the plugins' Brigadier commands by label, run for a sender.
package standin.cmd;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.*;

import io.papermc.paper.command.brigadier.*;

import java.util.*;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public final class CommandMap {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<String, Plugin> owners = new HashMap<>();

    /** Registers the name and aliases, each also as plugin:label; a plain label another plugin has is skipped. */
    public Commands registrar(Plugin plugin) {
        return (node, description, aliases) -> {
            Set<String> labels = new LinkedHashSet<>();
            List<String> names = new ArrayList<>(aliases);
            names.addFirst(node.getLiteral());
            for (String name : names) {
                for (String label : List.of(name, plugin.getName() + ":" + name)) {
                    label = label.toLowerCase(Locale.ROOT);
                    if (owners.computeIfAbsent(label, l -> plugin) == plugin) {
                        var copy = new LiteralCommandNode<>(label, node.getCommand(), node.getRequirement());
                        node.getChildren().forEach(copy::addChild);
                        dispatcher.getRoot().addChild(copy);
                        labels.add(label);
                    }
                }
            }
            return labels;
        };
    }

    /** Runs the line (no leading '/'); false when its first word is no command this sender may use. */
    public boolean dispatch(CommandSender sender, String line) {
        line = line.strip();
        CommandSourceStack source = () -> sender;
        CommandNode<CommandSourceStack> node = dispatcher.getRoot().getChild(line.split(" ", 2)[0].toLowerCase(Locale.ROOT));
        if (node == null || !node.canUse(source)) return false;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            sender.sendMessage(Component.text(e.getMessage()));
        }
        return true;
    }
}
