// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher (parse and run; no redirects or forks).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.*;

import java.util.*;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    /**
     * Walks the words: a literal child naming the word, else the (first) argument child; a child the
     * source fails {@code requires} for is not there. Runs the command of the node the input ends at.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        StringReader reader = new StringReader(input);
        CommandNode<S> node = root;
        while (node != null && reader.canRead()) {
            if (node != root) reader.skip();
            String word = reader.getRemaining().split(" ", 2)[0];
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                boolean literal = child instanceof LiteralCommandNode;
                if (literal && child.getName().equalsIgnoreCase(word)) {
                    next = child;
                    break;
                }
                if (!literal && next == null) next = child;
            }
            if (next instanceof ArgumentCommandNode<S, ?> argument && next.canUse(source)) {
                arguments.put(argument.getName(), argument.getType().parse(reader));
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
            } else {
                reader.setCursor(reader.getCursor() + word.length());
            }
            node = next != null && next.canUse(source) ? next : null;
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
