// The stand-in Paper server: the server itself, its console lines (join, as, setblock, show, papi, wait ...), and the test API.
package standin;

import com.destroystokyo.paper.event.server.*;
import io.papermc.paper.event.player.*;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import net.kyori.adventure.text.*;
import net.kyori.adventure.text.format.*;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;
import org.bukkit.potion.*;
import standin.cmd.*;
import com.destroystokyo.paper.event.server.PaperServerListPingEvent.ListedPlayerInfo;

public final class StandIn implements Server {
    static volatile StandIn cur;
    final Path dir;
    final boolean test;
    final Plugins pm;
    final Flat world = new Flat();
    final Sched global = new Sched();
    final Sched.Async async = new Sched.Async();
    final CommandMap commands = new CommandMap();
    final List<Human> players = new CopyOnWriteArrayList<>();
    final Set<String> ops = ConcurrentHashMap.newKeySet();
    final Map<String, String> bans = new LinkedHashMap<>();
    final Console console = new Console();
    final Thread main = Thread.currentThread();
    volatile long tick;
    boolean stopped;
    private int seen; // await(String) looks at the lines after this one

    StandIn(Path dir, Set<String> others, boolean test) {
        this.dir = dir;
        this.test = test;
        pm = new Plugins(others);
        synchronized (Out.class) { Out.keep = test; Out.lines.clear(); }
        cur = this;
        Bukkit.setServer(this);
        Placeholders.clear();
        try {
            // Bans come from a plain banned-players.txt of name|reason lines, not Paper's JSON ban
            // list, and are keyed by lower-cased name only.
            for (String l : Files.readAllLines(bansFile())) bans.put(l.split("\\|", 2)[0], l.split("\\|", 2)[1]);
        } catch (IOException ignored) { } // no ban list yet
    }

    static long now() { return cur == null ? 0 : cur.tick; }

    static void report(Plugin p, String what, Throwable e) {
        String at = "[" + (p == null ? "server" : p.getName()) + " ERROR] ";
        Out.line(at + what);
        Out.line(at + e);
        e.printStackTrace();
    }

    // The test API
    public static StandIn start(Path dir, String... otherPlugins) { return new StandIn(dir, Set.of(otherPlugins), true); }

    public <T extends JavaPlugin> T enable(Class<T> main) {
        try {
            JavaPlugin p = pm.enable(main.getClassLoader(), main, dir.toFile());
            if (p != null) pm.lifecycles.get(p).fireCommands(commands);
            check();
            return main.cast(p);
        } catch (Exception e) {
            throw new IllegalStateException("Could not load " + main.getName(), e);
        }
    }

    public void run(String line) { exec(line); check(); }
    public void tick(int ticks) { for (int i = 0; i < ticks; i++) step(); }
    public List<String> lines() { return Out.all(); }
    public <E extends Event> E fire(E event) {
        pm.callEvent(event);
        if (event instanceof PlayerDeathEvent d) broadcast(d.deathMessage());
        return event;
    }

    public Player player(String name) { return human(name); }
    public void await(BooleanSupplier condition) { await(condition, "condition not met"); }

    public String await(String text) {
        String[] found = {null};
        await(() -> {
            List<String> all = Out.all();
            for (int i = seen; i < all.size(); i++) if (all.get(i).contains(text)) { seen = i + 1; found[0] = all.get(i); return true; }
            return false;
        }, "no line with '" + text + "'");
        return found[0];
    }

    private void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError(what + " within 10 s");
            step();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        for (JavaPlugin p : List.copyOf(pm.plugins.values()).reversed()) pm.disable(p);
        players.forEach(Human::saveData);
        async.pool.shutdown();
        Out.line("[server] Stopped");
    }

    public void crash() {
        stopped = true;
        async.pool.shutdownNow();
        Out.line("[server] Crashed");
        System.out.flush();
        if (!test) Runtime.getRuntime().halt(0);
    }

    /** One tick: the due tasks of the global region and of every player, then the open views. */
    void step() {
        tick++;
        global.tick(tick);
        for (Human h : players) { h.sched.tick(tick); h.tick(); }
        check();
    }

    void check() { players.forEach(Human::showView); }

    // Console lines
    void exec(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] w = line.split(" +");
        try {
            switch (w[0]) {
                case "join" -> join(w);
                case "quit" -> quit(human(w[1]));
                case "perm" -> human(w[1]).perms.put(w[2], w.length < 4 || !w[3].equals("false"));
                case "as" -> as(human(w[1]), line.split(" +", 3)[2]);
                case "setblock" -> world.set(num(w[1]), num(w[2]), num(w[3]), material(w[4]));
                case "show" -> show(human(w[1]));
                case "papi" -> {
                    if (!pm.isPluginEnabled("PlaceholderAPI")) { Out.line("[papi] PlaceholderAPI is not running"); return; }
                    String r = Placeholders.request(getOfflinePlayer(w[1]), w[2]);
                    Out.line("[papi] " + (r == null ? "%" + w[2] + "%" : r));
                }
                case "ping" -> {
                    List<ListedPlayerInfo> list = new ArrayList<>();
                    for (Human h : players) list.add(new ListedPlayerInfo(h.name, h.id));
                    PaperServerListPingEvent e = fire(new PaperServerListPingEvent(players.size(), 20, list));
                    Out.line("[ping] " + e.getNumPlayers() + " online: " + String.join(", ", e.getListedPlayers().stream().map(ListedPlayerInfo::name).toList()));
                }
                case "wait" -> tick(num(w[1]));
                case "crash" -> crash();
                default -> dispatchCommand(console, line);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Out.line("[server] bad line '" + line + "': " + e.getMessage());
        } catch (RuntimeException e) {
            report(null, "Error running '" + line + "'", e);
        }
    }

    static void op(Set<String> ops, String name, boolean op) {
        if (op) ops.add(name.toLowerCase(Locale.ROOT)); else ops.remove(name.toLowerCase(Locale.ROOT));
    }

    private static int num(String s) { return Integer.parseInt(s); }

    private static Material material(String name) { return Material.valueOf(name.toUpperCase(Locale.ROOT)); }

    Human human(String name) {
        if (getPlayerExact(name) instanceof Human h) return h;
        throw new IllegalArgumentException("no player " + name + " online");
    }

    private void join(String[] w) {
        String name = w[1], low = name.toLowerCase(Locale.ROOT);
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        if (bans.containsKey(low)) { Out.line("[" + name + " kicked] You are banned from this server: " + bans.get(low)); return; }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (List.of(w).contains("bedrock")) id = new UUID(0, id.getLeastSignificantBits());
        Human h = new Human(this, name, id);
        for (int i = 2; i < w.length; i++) {
            String a = w[i], v = a.substring(a.indexOf('=') + 1);
            if (a.equals("op")) ops.add(low);
            else if (a.startsWith("perm=")) for (String n : v.split(",")) h.perms.put(n, true);
            else if (a.startsWith("ip=")) h.ip = new InetSocketAddress(v, 25565);
            else if (a.startsWith("locale=")) h.locale = Locale.forLanguageTag(v.replace('_', '-'));
            else if (a.startsWith("ping=")) h.ping = num(v);
            else if (!a.equals("bedrock")) throw new IllegalArgumentException("unknown join option " + a);
        }
        h.load();
        players.add(h);
        // Only PlayerJoinEvent is fired; the pre-login and login events Paper fires first never
        // occur here, and a banned name is turned away without any event.
        broadcast(fire(new PlayerJoinEvent(h, said("joined", h))).joinMessage());
    }

    private static Component said(String what, Human h) {
        return Component.translatable("multiplayer.player." + what, NamedTextColor.YELLOW, Component.text(h.name));
    }

    private static void broadcast(Component c) { if (c != null) Out.line("[broadcast] " + Out.text(c)); }

    void quit(Human h) {
        if (h.left) return;
        h.left = true;
        broadcast(fire(new PlayerQuitEvent(h, said("left", h))).quitMessage());
        h.closeInventory();
        h.saveData();
        players.remove(h);
        h.online = false;
        h.sched.retire();
    }

    private void as(Human h, String rest) {
        if (rest.startsWith("/")) {
            PlayerCommandPreprocessEvent e = fire(new PlayerCommandPreprocessEvent(h, rest));
            if (!e.isCancelled()) dispatchCommand(h, e.getMessage().substring(1));
            return;
        }
        String[] w = rest.split(" +");
        ItemStack held = h.inv.getItem(h.inv.getHeldItemSlot());
        switch (w[0]) {
            case "chat" -> {
                // The chat event is fired on the calling thread, not asynchronously as on Paper,
                // and its renderer and viewers are ignored: everyone online and the console get
                // "<name> " followed by the event's message.
                AsyncChatEvent e = fire(new AsyncChatEvent(h, Component.text(rest.substring(Math.min(5, rest.length())))));
                if (e.isCancelled()) return;
                Component line = Component.text("<" + h.name + "> ").append(e.message());
                players.forEach(p -> p.sendMessage(line));
                console.sendMessage(line);
            }
            case "click" -> click(h, num(w[1]), ClickType.valueOf((w.length > 2 ? w[2] : "left").toUpperCase(Locale.ROOT).replace('-', '_')));
            case "close" -> h.closeInventory();
            case "hold" -> h.inv.setHeldItemSlot(num(w[1]));
            case "give" -> h.inv.addItem(new ItemStack(material(w[1]), w.length > 2 ? num(w[2]) : 1)).values()
                    .forEach(i -> world.dropItemNaturally(h.getLocation(), i));
            case "use" -> fire(new PlayerInteractEvent(h, w.length > 1 && w[1].equals("left") ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR,
                    held, null, EquipmentSlot.HAND));
            case "use-on" -> fire(new PlayerInteractEntityEvent(h, human(w[1]), EquipmentSlot.HAND));
            case "look", "move" -> {
                Location to = h.getLocation();
                if (w[0].equals("look")) { to.setYaw(Float.parseFloat(w[1])); to.setPitch(Float.parseFloat(w[2])); }
                else { to.setX(Double.parseDouble(w[1])); to.setY(Double.parseDouble(w[2])); to.setZ(Double.parseDouble(w[3])); }
                PlayerMoveEvent e = fire(new PlayerMoveEvent(h, h.getLocation(), to));
                if (!e.isCancelled()) h.loc = e.getTo().clone();
            }
            case "break" -> {
                Block b = world.getBlockAt(num(w[1]), num(w[2]), num(w[3]));
                // A break only turns the block to air; no items drop and no experience is given,
                // unlike a survival break on Paper.
                if (!fire(new BlockBreakEvent(b, h)).isCancelled()) b.setType(Material.AIR);
            }
            case "open" -> {
                Block b = world.getBlockAt(num(w[1]), num(w[2]), num(w[3]));
                if (!fire(new PlayerInteractEvent(h, Action.RIGHT_CLICK_BLOCK, held, b, EquipmentSlot.HAND)).isCancelled()
                        && b.getState(false) instanceof Container c) h.openInventory(c.getInventory());
            }
            default -> throw new IllegalArgumentException("unknown action " + w[0]);
        }
    }

    /** A click on a raw slot of the open view; unless cancelled, the vanilla move. */
    private void click(Human h, int raw, ClickType type) {
        InventoryView v = h.getOpenInventory();
        if (raw < 0 || raw >= v.countSlots()) throw new IllegalArgumentException("no slot " + raw);
        if (fire(new InventoryClickEvent(v, raw, type)).isCancelled()) return;
        ItemStack slot = v.getItem(raw), cursor = h.cursor;
        if (type.isShiftClick()) {
            if (slot == null) return;
            Inventory to = raw < v.getTopInventory().getSize() ? v.getBottomInventory() : v.getTopInventory();
            Collection<ItemStack> left = to.addItem(slot).values();
            v.setItem(raw, left.isEmpty() ? null : left.iterator().next());
        } else if (cursor == null) {
            if (slot == null) return;
            // Any click type other than LEFT and the shift clicks, such as a number key or drop,
            // is handled like a right click here: on an empty cursor it takes half, rounded up,
            // e.g. 5 of a stack of 9.
            int take = type == ClickType.LEFT ? slot.getAmount() : (slot.getAmount() + 1) / 2;
            h.setItemOnCursor(amount(slot, take));
            v.setItem(raw, amount(slot, slot.getAmount() - take));
        } else if (slot == null || slot.isSimilar(cursor)) {
            int have = slot == null ? 0 : slot.getAmount();
            int put = Math.min(type == ClickType.LEFT ? cursor.getAmount() : 1, cursor.getMaxStackSize() - have);
            if (put <= 0) return;
            v.setItem(raw, amount(cursor, have + put));
            h.setItemOnCursor(amount(cursor, cursor.getAmount() - put));
        } else {
            v.setItem(raw, cursor);
            h.setItemOnCursor(slot);
        }
    }

    private static ItemStack amount(ItemStack i, int n) {
        ItemStack c = i.clone();
        c.setAmount(n);
        return n > 0 ? c : null;
    }

    private void show(Human h) {
        String at = "[" + h.name + " show] ";
        Location l = h.loc;
        Out.line(at + String.format(Locale.ROOT, "%s %.1f %.1f %.1f %.1f %.1f, %s, flight allow=%s flying=%s, health %.1f food %d level %d",
                l.getWorld().getName(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch(), h.mode, h.allowFlight, h.flying, h.health, h.food, h.level));
        List<String> fx = new ArrayList<>();
        for (PotionEffect e : h.effects.values()) fx.add(e.getType().getKey().getKey() + " " + (e.getAmplifier() + 1) + (e.isInfinite() ? " infinite" : " " + e.getDuration() + "t"));
        Out.line(at + "effects: " + (fx.isEmpty() ? "none" : String.join(", ", fx)));
        Out.line(at + "inventory (held " + h.inv.getHeldItemSlot() + "):");
        for (int i = 0; i < h.inv.getSize(); i++) if (h.inv.getItem(i) != null) Out.line("  " + i + ": " + Out.item(h.inv.getItem(i)));
        Out.line(at + "open: " + (h.open == null ? "nothing" : Out.text(h.open.title()) + " (" + h.open.getTopInventory().getSize() + ")"));
    }

    // Built-in console commands
    private Path bansFile() { return dir.resolve("banned-players.txt"); }

    private void builtin(String line) {
        String[] w = line.split(" +", 3);
        String low = w.length > 1 ? w[1].toLowerCase(Locale.ROOT) : "";
        switch (w[0]) {
            case "stop" -> stop();
            case "save-all" -> { players.forEach(Human::saveData); Out.line("[server] Saved the game"); }
            case "kick" -> human(w[1]).kick(Component.text(w.length > 2 ? w[2] : "Kicked by an operator"));
            case "ban" -> {
                String reason = w.length > 2 ? w[2] : "Banned by an operator";
                bans.put(low, reason);
                saveBans();
                Out.line("[server] Banned " + w[1] + ": " + reason);
                if (getPlayerExact(w[1]) instanceof Human t) t.kick(Component.text("You are banned from this server: " + reason));
            }
            case "pardon" -> { bans.remove(low); saveBans(); Out.line("[server] Unbanned " + w[1]); }
            case "op", "deop" -> {
                op(ops, low, w[0].equals("op"));
                Out.line("[server] Made " + w[1] + (w[0].equals("op") ? " a server operator" : " no longer a server operator"));
            }
            default -> Out.line("[server] ran: " + line);
        }
    }

    private void saveBans() {
        try {
            Files.write(bansFile(), bans.entrySet().stream().map(e -> e.getKey() + "|" + e.getValue()).toList());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    // org.bukkit.Server
    public String getName() { return "Paper (stand-in)"; }
    /**
     * A fixed version string, whatever library is on the classpath; Paper reports the version it
     * actually runs.
     */
    public String getMinecraftVersion() { return "1.21.4"; }
    /**
     * A snapshot copy, whereas Paper returns a live unmodifiable view that follows later joins and
     * quits.
     */
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players); }
    public Player getPlayer(UUID id) { for (Human h : players) if (h.id.equals(id)) return h; return null; }
    public Player getPlayerExact(String name) { for (Human h : players) if (h.name.equalsIgnoreCase(name)) return h; return null; }
    /**
     * Only the exact name world gives the single flat world; Paper looks the name up among all
     * loaded worlds, so any other name gives null here.
     */
    public World getWorld(String name) { return name.equals("world") ? world : null; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Plugins getPluginManager() { return pm; }
    public Sched getGlobalRegionScheduler() { return global; }
    public Sched.Async getAsyncScheduler() { return async; }
    public boolean isOwnedByCurrentRegion(Entity entity) { return Thread.currentThread() == main; }

    /**
     * For a name not online this builds the offline-mode UUID from "OfflinePlayer:" plus the name,
     * as Paper does only in offline mode; no user cache or profile lookup is consulted.
     */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        return p != null ? p : new Off(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** The console line's command: the plugins' commands, then (for the console) the built-ins. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        if (commands.dispatch(sender, line)) return true;
        if (sender instanceof Human h) {
            h.sendMessage(Component.text("Unknown or incomplete command: " + line));
            return false;
        }
        builtin(line);
        return true;
    }

    record Off(UUID getUniqueId, String getName) implements OfflinePlayer {
        public boolean isOnline() { return getPlayer() != null; }
        public Player getPlayer() { return cur.getPlayer(getUniqueId); }
    }

    static final class Console implements ConsoleCommandSender {
        public String getName() { return "CONSOLE"; }
        public boolean hasPermission(String node) { return true; }
        public void sendMessage(Component c) { Out.line("[console] " + Out.msg(c)); }
    }
}
