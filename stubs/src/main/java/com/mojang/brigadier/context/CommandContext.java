// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext (only what Vigil calls).
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> type) {
        // Primitive classes throw here; Brigadier maps them to wrappers.
        if (!type.isInstance(arguments.get(name))) throw new IllegalArgumentException("No " + type.getSimpleName() + " argument '" + name + "'");
        return type.cast(arguments.get(name));
    }
}
