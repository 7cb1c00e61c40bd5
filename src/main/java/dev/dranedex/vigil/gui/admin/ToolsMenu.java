/*
 * Shows the hotbar tools as a chest menu and writes each change back to the config file. A static
 * open call reads the config without blocking and then builds the menu on the viewer's own
 * scheduler. Each button reflects the enabled flag, slot and material from that one snapshot. A
 * click queues a single edit and blocks further clicks until the edit finishes. When it finishes,
 * the menu reopens through open, which reads the file again so the buttons show the saved values.
 */
package dev.dranedex.vigil.gui.admin;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.config.ConfigLoader;
import dev.dranedex.vigil.gui.Menu;
import dev.dranedex.vigil.message.Messages;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * The staff tools and their hotbar slots. Left-click to turn a tool
 * on or off. Right-click to move it to the next slot.
 *
 * <p>Changes are saved through the config editor, then the result is
 * handled back on the viewer's scheduler and the menu is reopened.
 */
public final class ToolsMenu extends Menu {

    /**
     * Snapshot taken when the menu opened; edits never change it, so new values appear only after
     * the reopen reads the file again.
     */
    private final YamlConfiguration yaml;
    private final @Nullable Runnable back;
    /**
     * True from the moment an edit is queued until its result is handled on the viewer's
     * scheduler, so only one edit per menu is ever in flight.
     */
    private boolean saving;

    private ToolsMenu(Vigil plugin, Player viewer, YamlConfiguration yaml, @Nullable Runnable back) {
        super(plugin, viewer);
        this.yaml = yaml;
        this.back = back;
    }

    /**
     * The read may finish on another thread, so the result is handed to the viewer's scheduler
     * before any player or inventory work; on a read error only the failure message is sent and no
     * menu opens.
     */
    public static void open(Vigil plugin, Player viewer, @Nullable Runnable back) {
        plugin.configEditor().read().whenComplete((yaml, error) ->
                viewer.getScheduler().run(plugin, t -> {
                    if (error != null) {
                        plugin.state().messages().send(viewer, "admin.read-failed");
                        return;
                    }
                    new ToolsMenu(plugin, viewer, yaml, back).open();
                }, null));
    }

    @Override
    protected int rows() {
        return balancedRows(ConfigLoader.TOOLS.size());
    }

    @Override
    protected Component title() {
        return m.get(lang, "admin.tools.title");
    }

    @Override
    protected @Nullable Runnable back() {
        return back;
    }

    @Override
    protected void draw() {
        List<String> tools = ConfigLoader.TOOLS;
        // Each tool gets the balanced position for index i out of the total count, and its click
        // handler captures that tool's id.
        for (int i = 0; i < tools.size(); i++) {
            String id = tools.get(i);
            set(balanced(i, tools.size()), item(id), click -> clicked(id, click));
        }
    }

    private ItemStack item(String id) {
        String path = "hotbar." + id;
        // Missing keys fall back to enabled, slot 1 and PAPER; an unknown material name makes
        // matchMaterial return null, and that tool shows as GRAY_DYE, just like a disabled one.
        boolean on = yaml.getBoolean(path + ".enabled", true);
        int slot = yaml.getInt(path + ".slot", 1);
        Material material = Material.matchMaterial(yaml.getString(path + ".material", "PAPER"));

        TagResolver[] tags = new TagResolver[] {Messages.text("slot", slot)};
        // The vanish and reports tools use their name-on and name-none keys, and every other tool
        // uses tool.<id>.name; the count resolver fills any count tag with 0.
        String nameKey = id.equals("vanish") ? "tool.vanish.name-on"
                : id.equals("reports") ? "tool.reports.name-none"
                : "tool." + id + ".name";

        // The lore holds a status line, a blank line and the toggle hint; the move hint is added
        // only for enabled tools, and disabled ones get an empty key there instead.
        ItemStack item = plugin.items().button(
                !on || material == null ? Material.GRAY_DYE : material,
                m.itemKey(lang, nameKey, Messages.text("count", 0)),
                lore(tags,
                        on ? "admin.tools.on" : "admin.tools.off",
                        "",
                        "admin.tools.toggle",
                        on ? "admin.tools.move" : ""));
        // The stack size shows the slot number, so a tool in slot 3 displays three items.
        plugin.items().amount(item, slot);
        return on ? plugin.items().glint(item) : item;
    }

    private void clicked(String id, ClickType click) {
        if (saving) return;
        String path = "hotbar." + id;
        saving = true;
        click();

        // The slot cycles from 1 to 9 and then wraps, for example 3 becomes 4 and 9 becomes 1;
        // both edits read the current file value, not the snapshot, so a missing enabled key
        // (treated as true) is first written as false.
        CompletableFuture<Void> future = click.isRightClick()
                ? plugin.configEditor().edit(y -> y.set(path + ".slot", y.getInt(path + ".slot", 1) % 9 + 1))
                : plugin.configEditor().edit(y -> y.set(path + ".enabled", !y.getBoolean(path + ".enabled", true)));

        // The saving flag is cleared before the error check, so the menu accepts clicks again even
        // after a failed save.
        future.whenComplete((ok, error) -> viewer.getScheduler().run(plugin, t -> {
            saving = false;
            if (error != null) {
                m.send(viewer, "admin.save-failed");
                return;
            }
            // A clash warning does not stop the save; the saved flash is still shown afterwards.
            if (!plugin.state().problems().isEmpty()) m.send(viewer, "admin.tools.clash");
            plugin.statusBar().flash(viewer, "admin.saved");
            // Reopen only if this menu is still the one being viewed.
            if (showing()) open(plugin, viewer, back);
        }, null));
    }
}
