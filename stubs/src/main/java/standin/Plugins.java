// The stand-in Paper server's plugin manager: plugin loading, permission defaults and event dispatch.
package standin;

import io.papermc.paper.plugin.configuration.*;
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.util.*;
import org.bukkit.event.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;
import org.yaml.snakeyaml.*;
import standin.cmd.*;

public final class Plugins implements PluginManager {
    private record Handler(Object listener, Method method, Class<?> type, int priority, boolean ignoreCancelled, Plugin plugin) {}

    private record PMeta(String getName, String getVersion, String getMainClass) implements PluginMeta {}

    private final List<Handler> handlers = new ArrayList<>();
    final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    final Map<JavaPlugin, Lifecycle> lifecycles = new HashMap<>();
    final Set<String> others;
    final Map<String, String> permissionDefaults = new HashMap<>();

    Plugins(Set<String> others) { this.others = others; }

    /** Loads a plugin from its loader's plugin.yml; returns null (after logging) when its onEnable throws. */
    JavaPlugin enable(ClassLoader loader, Class<?> main, File dir) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResource("plugin.yml").openStream()) { yml = new Yaml().load(in); }
        String name = String.valueOf(yml.get("name"));
        if (main == null) main = Class.forName(String.valueOf(yml.get("main")), true, loader);
        if (yml.get("permissions") instanceof Map<?, ?> perms)
            perms.forEach((k, v) -> permissionDefaults.put(String.valueOf(k),
                    v instanceof Map<?, ?> m && m.get("default") != null ? String.valueOf(m.get("default")) : "op"));
        JavaPlugin p = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        Lifecycle life = new Lifecycle(p);
        p.setup(StandIn.cur, new PMeta(name, String.valueOf(yml.get("version")), main.getName()),
                new File(dir, "plugins/" + name), loader, life);
        plugins.put(name, p);
        lifecycles.put(p, life);
        try {
            p.setEnabled(true);
            return p;
        } catch (Throwable e) {
            StandIn.report(p, "Error enabling " + name, e);
            disable(p);
            return null;
        }
    }

    JavaPlugin load(File jar, File dir) throws Exception {
        return enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Plugins.class.getClassLoader()), null, dir);
    }

    void disable(JavaPlugin p) {
        if (plugins.remove(p.getName()) == null) return;
        lifecycles.remove(p);
        try { p.setEnabled(false); } catch (Throwable e) { StandIn.report(p, "Error disabling " + p.getName(), e); }
        synchronized (handlers) { handlers.removeIf(h -> h.plugin == p); }
    }

    /** true / false / op / not op, or null when no plugin defines the node. */
    Boolean permissionDefault(String node, boolean op) {
        String d = permissionDefaults.get(node);
        if (d == null) return null;
        return switch (d.toLowerCase().replace(" ", "").replace("_", "")) {
            case "true" -> true;
            case "false" -> false;
            case "notop", "!op" -> !op;
            // Every other value means op here, so Bukkit's other negated spellings, such as
            // notoperator or !admin, which mean not op there, give op.
            default -> op;
        };
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        List<Handler> found = new ArrayList<>();
        // Only methods declared on the listener's own class are found, while Bukkit also picks up
        // public handlers the class inherits.
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            found.add(new Handler(listener, m, m.getParameterTypes()[0], h.priority().ordinal(), h.ignoreCancelled(), plugin));
        }
        synchronized (handlers) {
            handlers.addAll(found);
            handlers.sort(Comparator.comparingInt(Handler::priority)); // stable: registration order kept
        }
    }

    public void callEvent(Event event) {
        List<Handler> list;
        synchronized (handlers) { list = new ArrayList<>(handlers); }
        for (Handler h : list) {
            if (!h.type.isInstance(event)) continue;
            if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                StandIn.report(h.plugin, "Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Names given with --plugins count as enabled here even though no such plugin is loaded.
     */
    public boolean isPluginEnabled(String name) { return plugins.containsKey(name) || others.contains(name); }
}
