// The stand-in Paper server's player: state that later calls read, printed output, and its data file.
package standin;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import net.kyori.adventure.sound.*;
import net.kyori.adventure.text.*;
import net.kyori.adventure.title.*;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.potion.*;
import org.yaml.snakeyaml.*;
import standin.data.*;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

public final class Human implements Player {
    final StandIn s;
    final String name;
    final UUID id;
    final Map<String, Boolean> perms = new HashMap<>();
    InetSocketAddress ip = new InetSocketAddress("127.0.0.1", 25565);
    Locale locale = Locale.US;
    int ping;
    final Sched sched = new Sched();
    boolean online = true, left, allowFlight, flying, freezeLock;
    Location loc;
    GameMode mode = GameMode.SURVIVAL;
    int fire, freeze, food = 20, level;
    double health = 20;
    final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    final PlayerInv inv = new PlayerInv(this);
    final Inv ender = new Inv(this, 27, Component.text("Ender Chest"));
    ItemStack cursor;
    View open, crafting;
    String shown; // the open view as last printed
    Pdc pdc = new Pdc();
    private final Map<UUID, Set<Plugin>> hidden = new HashMap<>();

    Human(StandIn s, String name, UUID id) {
        this.s = s;
        this.name = name;
        this.id = id;
        loc = new Location(s.world, 0.5, 64, 0.5);
    }

    private void out(String kind, String text) { Out.line("[" + name + (kind.isEmpty() ? "" : " " + kind) + "] " + text); }

    // Identity, permissions, messages
    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public boolean isOnline() { return online; }
    public Player getPlayer() { return online ? this : null; }
    public boolean isOp() { return s.ops.contains(name.toLowerCase(Locale.ROOT)); }
    public boolean hasPermission(String node) {
        Boolean b = perms.getOrDefault(node, s.pm.permissionDefault(node, isOp()));
        return b != null ? b : isOp();
    }
    public InetSocketAddress getAddress() { return ip; }
    public int getPing() { return ping; }
    public Locale locale() { return locale; }
    public void sendMessage(Component c) { out("", Out.msg(c)); }
    public void sendActionBar(Component c) { out("bar", Out.text(c)); }
    public void showTitle(Title t) { out("title", Out.text(t.title()) + " | " + Out.text(t.subtitle())); }
    public void playSound(Sound sound) { out("sound", sound.name().asMinimalString()); }
    public void kick(Component reason) {
        out("kicked", reason == null ? "Kicked" : Out.text(reason));
        if (online) s.quit(this);
    }
    public boolean equals(Object o) { return o instanceof Player p && p.getUniqueId().equals(id); }
    public int hashCode() { return id.hashCode(); }

    // Visibility
    public boolean canSee(Player p) { return hidden.getOrDefault(p.getUniqueId(), Set.of()).isEmpty(); }
    public void hidePlayer(Plugin plugin, Player p) {
        if (p.equals(this)) return;
        Set<Plugin> by = hidden.computeIfAbsent(p.getUniqueId(), k -> new HashSet<>());
        if (by.isEmpty()) Out.line("[" + name + " can't see " + p.getName() + "]");
        by.add(plugin);
    }
    public void showPlayer(Plugin plugin, Player p) {
        Set<Plugin> by = hidden.get(p.getUniqueId());
        if (by != null && by.remove(plugin) && by.isEmpty()) Out.line("[" + name + " sees " + p.getName() + "]");
    }
    /**
     * These three setters have empty bodies here, while Bukkit records each setting on the player.
     */
    public void setSleepingIgnored(boolean b) { }
    public void setAffectsSpawning(boolean b) { }
    public void setCollidable(boolean b) { }

    // Game mode, flight, body
    public GameMode getGameMode() { return mode; }
    public void setGameMode(GameMode m) {
        if (m == mode || s.fire(new PlayerGameModeChangeEvent(this, m)).isCancelled()) return;
        mode = m;
        allowFlight = m == GameMode.CREATIVE || m == GameMode.SPECTATOR;
        flying = m == GameMode.SPECTATOR || flying && allowFlight;
    }
    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean b) { allowFlight = b; flying &= b; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean b) {
        if (b && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        flying = b;
    }
    public int getFireTicks() { return fire; }
    public void setFireTicks(int t) { fire = t; }
    /**
     * Fall distance is not stored here.
     */
    public void setFallDistance(float d) { }
    /**
     * Negative values become 0 here, where Bukkit rejects them with an exception.
     */
    public void setFreezeTicks(int t) { freeze = Math.max(0, Math.min(140, t)); }
    public int getMaxFreezeTicks() { return 140; }
    public void lockFreezeTicks(boolean b) { freezeLock = b; }
    public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }
    public boolean addPotionEffect(PotionEffect e) { effects.put(e.getType(), e); return true; }
    public void removePotionEffect(PotionEffectType t) { effects.remove(t); }
    public Pdc getPersistentDataContainer() { return pdc; }

    /** Each tick: fire burns out and frost thaws unless locked. */
    void tick() {
        if (fire > 0) fire--;
        if (!freezeLock && freeze > 0) freeze = Math.max(0, freeze - 2);
    }

    // Place
    public Location getLocation() { return loc.clone(); }
    public World getWorld() { return loc.getWorld(); }
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
    public Block getTargetBlockExact(int max) {
        Location eye = getEyeLocation();
        var hit = s.world.rayTraceBlocks(eye, eye.getDirection(), max);
        return hit == null ? null : hit.getHitBlock();
    }
    public Sched getScheduler() { return sched; }
    public boolean teleport(Location to, TeleportCause cause) {
        PlayerTeleportEvent e = s.fire(new PlayerTeleportEvent(this, getLocation(), to.clone(), cause));
        if (e.isCancelled()) return false;
        loc = e.getTo().clone();
        if (loc.getWorld() == null) loc.setWorld(s.world);
        out("teleported", String.format(Locale.ROOT, "%s %.1f %.1f %.1f", loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ()));
        return true;
    }
    /**
     * The future is already complete with the result of the synchronous teleport, where Paper may
     * load chunks first and complete it later.
     */
    public CompletableFuture<Boolean> teleportAsync(Location to, TeleportCause cause) { return CompletableFuture.completedFuture(teleport(to, cause)); }

    // Inventories
    public PlayerInv getInventory() { return inv; }
    public Inventory getEnderChest() { return ender; }
    public ItemStack getItemOnCursor() { return cursor == null ? ItemStack.empty() : cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item == null || item.isEmpty() ? null : item.clone(); }
    public InventoryView getOpenInventory() {
        if (open != null) return open;
        if (crafting == null) crafting = new View(new Inv(this, 5, Component.text("Crafting")), this, Component.text("Crafting"));
        return crafting;
    }
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        View v = new View(top, this, top instanceof Inv i ? i.title() : Component.text("Inventory"));
        if (s.fire(new InventoryOpenEvent(v)).isCancelled()) return null;
        open = v;
        shown = null;
        showView();
        return v;
    }
    public void closeInventory() {
        View v = open;
        if (v == null) return;
        open = null;
        Out.line("[" + name + " closes]");
        s.fire(new InventoryCloseEvent(v));
        if (cursor != null) inv.addItem(cursor).values().forEach(i -> s.world.dropItemNaturally(loc, i));
        cursor = null;
    }

    /** Prints the open view when it differs from what was printed last. */
    void showView() {
        if (open == null) return;
        Inventory top = open.getTopInventory();
        StringBuilder b = new StringBuilder("[" + name + " opens] " + Out.text(open.title()) + " (" + top.getSize() + ")");
        for (int i = 0; i < top.getSize(); i++) if (top.getItem(i) != null) b.append("\n  ").append(i).append(": ").append(Out.item(top.getItem(i)));
        if (b.toString().equals(shown)) return;
        shown = b.toString();
        for (String l : shown.split("\n")) Out.line(l);
    }

    // Player data: <dir>/playerdata/<uuid>.yml
    private File file() {
        File f = s.dir.resolve("playerdata/" + id + ".yml").toFile();
        f.getParentFile().mkdirs();
        return f;
    }
    private static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }
    private static byte[] bytes(Object o) { return Base64.getDecoder().decode(String.valueOf(o)); }

    public void saveData() {
        // Only name, position, game mode and flight, health, food, level, both inventories,
        // effects and persistent data are kept, written as YAML rather than the server's NBT
        // player file.
        List<String> fx = new ArrayList<>();
        for (PotionEffect e : effects.values())
            fx.add(e.getType().getKey() + " " + e.getDuration() + " " + e.getAmplifier() + " " + e.isAmbient() + " " + e.hasParticles() + " " + e.hasIcon());
        var buf = new ByteArrayOutputStream();
        try (Writer w = new FileWriter(file())) {
            pdc.write(new DataOutputStream(buf));
            new Yaml().dump(Map.of("name", name, "location", List.of(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch()),
                    "mode", List.of(mode.name(), allowFlight, flying), "body", List.of(health, food, level),
                    "inventory", b64(ItemStack.serializeItemsAsBytes(inv.getContents())),
                    "enderchest", b64(ItemStack.serializeItemsAsBytes(ender.getContents())), "effects", fx, "pdc", b64(buf.toByteArray())), w);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void load() {
        if (!file().exists()) return;
        try (Reader r = new FileReader(file())) {
            Map<String, Object> d = new Yaml().load(r);
            List<?> l = (List<?>) d.get("location"), m = (List<?>) d.get("mode"), b = (List<?>) d.get("body");
            loc = new Location(s.world, num(l.get(0)), num(l.get(1)), num(l.get(2)), (float) num(l.get(3)), (float) num(l.get(4)));
            mode = GameMode.valueOf((String) m.get(0));
            allowFlight = (Boolean) m.get(1);
            flying = (Boolean) m.get(2);
            health = num(b.get(0));
            food = (int) num(b.get(1));
            level = (int) num(b.get(2));
            inv.setContents(ItemStack.deserializeItemsFromBytes(bytes(d.get("inventory"))));
            ender.setContents(ItemStack.deserializeItemsFromBytes(bytes(d.get("enderchest"))));
            for (Object o : (List<?>) d.get("effects")) {
                String[] p = String.valueOf(o).split(" ");
                addPotionEffect(new PotionEffect(PotionEffectType.getByKey(NamespacedKey.fromString(p[0])), Integer.parseInt(p[1]),
                        Integer.parseInt(p[2]), Boolean.parseBoolean(p[3]), Boolean.parseBoolean(p[4]), Boolean.parseBoolean(p[5])));
            }
            pdc = Pdc.read(new DataInputStream(new ByteArrayInputStream(bytes(d.get("pdc")))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static double num(Object o) { return ((Number) o).doubleValue(); }
}
