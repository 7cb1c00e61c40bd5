/*
 * Edits one string list in the config file: open() reads the file asynchronously, copies the list
 * at the path, and builds the menu on the viewer's scheduler. Adding, editing and removing never
 * change the in-memory list; each builds a new list, write() stores it through the config editor,
 * and the menu then reopens from a fresh read. A key of ladder switches the buttons to parsed
 * punishment steps with type icons and ordinals, and the predicate given to open() gates every
 * prompted value.
 */
package dev.dranedex.vigil.gui.admin;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.gui.Menu;
import dev.dranedex.vigil.message.Messages;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

/**
 * En lista av strängar ur config: vänsterklick redigerar en rad, högerklick
 * tar bort den och boken lägger till en ny. Sparas som en YAML-lista.
 */
public final class ListMenu extends Menu {

    /**
     * Only the first 28 lines get buttons; the rest stay in the list and in every list that is
     * saved from it.
     */
    private static final int PER_PAGE = 28;

    private final String path;
    private final String key;
    private final java.util.function.Predicate<String> valid;
    /**
     * Snapshot taken in open(); every save is built from it, so each edit applies to the list as
     * last read.
     */
    private final List<String> lines;
    private final @Nullable Runnable back;
    private final TagResolver[] tags;

    private ListMenu(Vigil plugin, org.bukkit.entity.Player viewer, String path, String key,
            java.util.function.Predicate<String> valid, List<String> lines,
            @Nullable Runnable back, TagResolver... tags) {
        super(plugin, viewer);
        this.path = path;
        this.key = key;
        this.valid = valid;
        this.lines = lines;
        this.back = back;
        this.tags = tags;
    }

    public static void open(Vigil plugin, org.bukkit.entity.Player viewer, String path,
            String key, java.util.function.Predicate<String> valid, @Nullable Runnable back,
            TagResolver... tags) {
        // Both outcomes of the read are handled on the viewer's scheduler before any inventory is
        // touched, and a failed read sends a message instead of opening.
        plugin.configEditor().read().whenComplete((yaml, error) ->
                viewer.getScheduler().run(plugin, task -> {
                    if (error != null) {
                        plugin.state().messages().send(viewer, "admin.read-failed");
                        return;
                    }
                    // A path that is not set yields an empty list, which draw() shows as the empty
                    // marker.
                    List<String> lines = new ArrayList<>(yaml.getStringList(path));
                    new ListMenu(plugin, viewer, path, key, valid, lines, back, tags).open();
                }, null));
    }

    /**
     * Goes through open() again, so the reopened menu shows the list as stored rather than this
     * instance's copy.
     */
    private void reopen() { open(plugin, viewer, path, key, valid, back, tags); }

    @Override
    protected int rows() { return rowsFor(lines.size()); }

    @Override
    protected Component title() { return m.get(lang, "admin.list." + key + ".title", tags); }

    @Override
    protected @Nullable Runnable back() { return back; }

    @Override
    protected void draw() {
        set(4, plugin.items().button(Material.WRITABLE_BOOK,
                m.itemKey(lang, "admin.list.add.name"),
                lore(tags, "admin.list." + key + ".how", "", "admin.list.add.action")),
                click -> { click(); ask(-1); });

        // Slot 4 holds the add button even when the list is empty; an empty list adds only a paper
        // marker in the middle slot.
        if (lines.isEmpty()) {
            set(middle(), plugin.items().button(Material.PAPER,
                    m.itemKey(lang, "admin.list.empty"), List.of()));
            return;
        }
        boolean ladder = key.equals("ladder");
        // With 30 lines, shown is 28, so the loop and the balanced layout both work on 28 buttons.
        int shown = Math.min(lines.size(), PER_PAGE);
        for (int i = 0; i < shown; i++) {
            int index = i;
            // n is one-based for display: the line at index 0 shows as 1.
            TagResolver[] line = {Messages.text("line", lines.get(i)), Messages.text("n", i + 1)};
            Material icon = Material.PAPER;
            Component name = null;
            if (ladder) {
                // A line that fails validStep gives a null step, which shows as paper with the raw
                // text as its description.
                dev.dranedex.vigil.punish.Ladder.Step step = parseStep(lines.get(i));
                icon = stepIcon(step);
                TagResolver[] shownTags = {
                        Messages.text("nth", plugin.punishService().ordinal(lang, i)),
                        Placeholder.component("what",
                                step == null ? Component.text(lines.get(i))
                                        : plugin.punishService().describe(lang, step)),
                };
                name = m.itemKey(lang, "punish.step-name", shownTags);
            } else {
                name = m.itemKey(lang, "admin.list.line.name", line);
            }
            // Ladder lines are centred with balanced over the shown count; other lists are placed
            // by showcase from their position.
            int slot = ladder ? balanced(i, shown) : showcase(i);
            set(slot, plugin.items().button(icon, name,
                    ladder ? lore(line, "admin.list.line.edit", "admin.list.line.remove")
                           : lore(line, "admin.list.line.lore", "",
                                   "admin.list.line.edit", "admin.list.line.remove")), click -> {
                // Right-click removes by saving the lines before and after the index with nothing
                // between, e.g. [a, b, c] at index 1 saves [a, c]; this branch does not call
                // click().
                if (click.isRightClick()) save(lines.subList(0, index), lines.subList(index + 1, lines.size()), null);
                else { click(); ask(index); }
            });
        }
    }

    /** Ett stegs akt och vikt, så att listan visar dem i stället för orden. */
    private static dev.dranedex.vigil.punish.Ladder.@Nullable Step parseStep(String text) {
        // validStep runs first, so the split and valueOf below cannot fail, and parts[1] exists
        // whenever the type is timed.
        if (!validStep(text)) {
            return null;
        }
        var parts = text.trim().split("\\s+");
        var type = dev.dranedex.vigil.punish.Ladder.Type.valueOf(parts[0].toUpperCase(java.util.Locale.ROOT));
        // Untimed types carry a duration of 0; the step keeps the trimmed text.
        long duration = type.timed() ? dev.dranedex.vigil.punish.Ladder.parseDuration(parts[1]) : 0L;
        return new dev.dranedex.vigil.punish.Ladder.Step(type, duration, text.trim());
    }

    private static Material stepIcon(dev.dranedex.vigil.punish.Ladder.@Nullable Step step) {
        if (step == null) {
            return Material.PAPER;
        }
        // The switch expression covers all six types without a default, so a new Ladder.Type
        // constant needs a case here to compile.
        return switch (step.type()) {
            case WARN -> Material.BELL;
            case KICK -> Material.LEATHER_BOOTS;
            case MUTE, TEMPMUTE -> Material.WHITE_WOOL;
            case BAN, TEMPBAN -> Material.REDSTONE_BLOCK;
        };
    }

    /** index -1: lägg till sist. */
    private void ask(int index) {
        // The typed text is trimmed before validation and saving; an invalid value is echoed back,
        // plays the error sound and reopens without saving, and the second callback given to ask
        // also reopens.
        plugin.prompts().ask(viewer, "admin.list." + key + ".prompt", text -> {
            String clean = text.trim();
            if (!valid.test(clean)) {
                m.send(viewer, "admin.list." + key + ".invalid", Messages.text("value", clean));
                plugin.state().config().sounds().play(plugin, viewer, "error");
                reopen();
                return;
            }
            // Index -1 appends, e.g. [a, b] plus c saves [a, b, c]; any other index replaces that
            // line, so editing b in [a, b, c] to x saves [a, x, c].
            if (index < 0) save(lines, List.of(), clean);
            else save(lines.subList(0, index), lines.subList(index + 1, lines.size()), clean, index);
        }, this::reopen, tags);
    }

    /**
     * Concatenates before, the optional added line and after; a null added line means a removal.
     */
    private void save(List<String> before, List<String> after, @Nullable String added) {
        List<String> next = new ArrayList<>(before);
        if (added != null) next.add(added);
        next.addAll(after);
        write(next);
    }

    /**
     * Same concatenation as the removal form, but the replacement is always inserted between the
     * two halves.
     */
    private void save(List<String> before, List<String> after, String replacement, int index) {
        List<String> next = new ArrayList<>(before);
        next.add(replacement);
        next.addAll(after);
        write(next);
    }

    private void write(List<String> next) {
        // List.copyOf fixes the list before the asynchronous edit runs, so the written value
        // cannot change afterwards; it also throws on a null line.
        List<String> copy = List.copyOf(next);
        plugin.configEditor().edit(y -> y.set(path, copy)).whenComplete((ok, error) ->
                viewer.getScheduler().run(plugin, task -> {
                    // Success or failure is reported on the viewer's scheduler, and either way the
                    // menu reopens from a fresh read.
                    if (error != null) m.send(viewer, "admin.save-failed");
                    else plugin.statusBar().flash(viewer, "admin.saved");
                    reopen();
                }, null));
    }

    /**
     * Blank text trims to one empty token, whose valueOf throws, so it yields false, as does any
     * unknown type name.
     */
    public static boolean validStep(String text) {
        // Tidsbundna typer kräver exakt en varaktighet över noll, övriga inget mer.
        String[] parts = text.trim().split("\\s+");
        try {
            var type = dev.dranedex.vigil.punish.Ladder.Type
                    .valueOf(parts[0].toUpperCase(java.util.Locale.ROOT));
            if (type.timed()) {
                // A timed type with no duration has one token and fails; one whose parsed duration
                // is zero or less fails too.
                return parts.length == 2 && dev.dranedex.vigil.punish.Ladder.parseDuration(parts[1]) > 0;
            }
            return parts.length == 1;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * ask() trims before this check, so a line of spaces is rejected and the 200-character cap
     * counts only the trimmed text.
     */
    public static boolean validCommand(String text) {
        return !text.isBlank() && text.length() <= 200;
    }
}
