/*
 * Builds a chest menu of config options from a YAML snapshot that is read asynchronously before
 * the menu is created. Each Option becomes one button whose lore lines depend on its kind. A click
 * works out the new value from that snapshot and submits a single set to the config editor. When
 * the edit completes, the menu is rebuilt from a fresh read rather than the in-memory copy, and
 * the saving flag blocks further value edits until then.
 */
package dev.dranedex.vigil.gui.admin;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.gui.Menu;
import dev.dranedex.vigil.message.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.jetbrains.annotations.Nullable;

/**
 * Redigerar config-värden med knappar: slå på/av, stega ett tal eller byta
 * mellan fasta val. Varje klick sparas direkt.
 *
 * <p>Går filen inte att läsa öppnas menyn inte.
 */
public final class OptionsMenu extends Menu {

    private final String titleKey;
    private final List<Option> options;
    /**
     * Snapshot taken when the menu opens; clicks never update it, so new values appear only
     * through reopen.
     */
    private final org.bukkit.configuration.file.YamlConfiguration yaml;
    private final @Nullable Runnable back;
    /**
     * True from submitting an edit until its completion callback runs, so a second click cannot
     * compute from a stale snapshot.
     */
    private boolean saving;

    private OptionsMenu(Vigil plugin, org.bukkit.entity.Player viewer, String titleKey,
            List<Option> options, org.bukkit.configuration.file.YamlConfiguration yaml,
            @Nullable Runnable back) {
        super(plugin, viewer);
        this.titleKey = titleKey;
        this.options = options;
        this.yaml = yaml;
        this.back = back;
    }

    public static void open(Vigil plugin, org.bukkit.entity.Player viewer, String titleKey,
            List<Option> options, @Nullable Runnable back) {
        // The read completes off the player's thread, so the result is handed to the viewer's
        // scheduler before any message is sent or the inventory is touched.
        plugin.configEditor().read().whenComplete((yaml, error) ->
                viewer.getScheduler().run(plugin, task -> {
                    if (error != null) {
                        plugin.state().messages().send(viewer, "admin.read-failed");
                        return;
                    }
                    new OptionsMenu(plugin, viewer, titleKey, options, yaml, back).open();
                }, null));
    }

    /**
     * Builds a whole new menu by reading the file again, instead of redrawing this instance with
     * its outdated snapshot.
     */
    private void reopen() {
        open(plugin, viewer, titleKey, options, back);
    }

    @Override
    protected int rows() { return balancedRows(options.size()); }

    @Override
    protected Component title() { return m.get(lang, titleKey); }

    @Override
    protected @Nullable Runnable back() { return back; }

    @Override
    protected void draw() {
        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);
            set(balanced(i, options.size()), item(option), click -> clicked(option, click));
        }
    }

    private org.bukkit.inventory.ItemStack item(Option o) {
        String base = "admin.opt." + o.key();
        List<String> keys = new ArrayList<>(List.of(base + ".lore", ""));
        List<TagResolver> tags = new ArrayList<>(List.of(o.tags()));
        Material icon = o.icon();
        boolean glint = false;

        switch (o.kind()) {
            case BOOL -> {
                boolean on = yaml.getBoolean(o.path());
                keys.add(on ? "admin.value.on" : "admin.value.off");
                keys.add("");
                keys.add("admin.control.toggle");
                glint = on;
            }
            case INT -> {
                tags.add(Messages.text("value", yaml.getInt(o.path())));
                tags.add(Messages.text("step", o.step()));
                tags.add(Messages.text("big", o.big()));
                keys.add("admin.value.number");
                keys.add("");
                keys.add("admin.control.plus");
                keys.add("admin.control.minus");
                // The shift hint appears only when the shift step is larger than the plain one:
                // step 1 with big 10 shows it, while step 5 with big 5 does not.
                if (o.big() > o.step()) keys.add("admin.control.big");
            }
            case CYCLE -> {
                // An unset path falls back to the first listed value, and a missing per-value
                // label shows the raw value instead.
                String value = String.valueOf(yaml.get(o.path(), o.values().getFirst()));
                String shown = m.raw(lang, base + ".value." + value.toLowerCase(Locale.ROOT));
                tags.add(Messages.text("value", shown.isEmpty() ? value : shown));
                keys.add("admin.value.cycle");
                keys.add("");
                keys.add("admin.control.cycle");
            }
            case LINK -> keys.add("admin.control.open");
        }

        TagResolver[] all = tags.toArray(TagResolver[]::new);
        org.bukkit.inventory.ItemStack item = plugin.items().button(icon,
                m.itemKey(lang, base + ".name", all),
                lore(all, keys.toArray(String[]::new)));
        // The stack size mirrors the value but never drops below one, so a value of 0 or less
        // shows a single item.
        if (o.kind() == Option.Kind.INT) plugin.items().amount(item, Math.max(1, yaml.getInt(o.path())));
        return glint ? plugin.items().glint(item) : item;
    }

    private void clicked(Option o, ClickType click) {
        if (o.kind() == Option.Kind.LINK) {
            click();
            if (o.open() != null) o.open().run();
            return;
        }
        if (saving) return;

        Object value = switch (o.kind()) {
            case BOOL -> !yaml.getBoolean(o.path());
            case INT -> {
                // The long cast keeps the sum from overflowing int. For example, with value 5, big
                // 10 and min 0, a shift-right-click gives 5 - 10 = -5, which is clamped to 0.
                int delta = click.isShiftClick() ? o.big() : o.step();
                if (click.isRightClick()) delta = -delta;
                yield Math.clamp((long) yaml.getInt(o.path()) + delta, o.min(), o.max());
            }
            case CYCLE -> {
                String now = String.valueOf(yaml.get(o.path(), o.values().getFirst()));
                // A value missing from the list gives index -1, so (-1 + 1) % size wraps to the
                // first entry.
                int i = o.values().indexOf(now);
                yield o.values().get((i + 1) % o.values().size());
            }
            // Only LINK can reach this branch, and it has already returned above.
            default -> { yield null; }
        };
        if (value == null) return;

        saving = true;
        click();
        plugin.configEditor().edit(y -> y.set(o.path(), value)).whenComplete((ok, error) ->
                viewer.getScheduler().run(plugin, task -> {
                    // Cleared before the error check so a failed save also unlocks further edits.
                    saving = false;
                    if (error != null) {
                        m.send(viewer, "admin.save-failed");
                        error();
                        return;
                    }
                    plugin.statusBar().flash(viewer, "admin.saved");
                    // Rebuilds only while this menu is still open for the viewer.
                    if (showing()) reopen();
                }, null));
    }
}
