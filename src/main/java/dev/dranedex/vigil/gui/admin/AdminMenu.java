/*
 * Builds the five-row admin hub: seven door buttons at fixed slots, each showing live figures from
 * the loaded config and services in its name and lore, and each opening a sub-editor when clicked.
 * draw() fills the doors through door(), which picks a player head for the team door and a plain
 * button otherwise, and attaches a click handler that runs the door's action. Every sub-editor
 * gets a home action that builds a new AdminMenu, so going back shows figures read afresh.
 */
package dev.dranedex.vigil.gui.admin;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.gui.Menu;
import dev.dranedex.vigil.message.Messages;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Material;

/** Föräldra-menyn: en dörr per del av editorn. */
public final class AdminMenu extends Menu {

    /**
     * Slots for the seven doors, used by draw() in this order: tools, ladders, reports, alerts,
     * freeze, team, settings; 10 to 16 sit in the second row and 29 to 33 in the fourth row of the
     * nine-wide grid.
     */
    private static final int[] DOORS = {10, 12, 14, 16, 29, 31, 33};

    public AdminMenu(Vigil plugin, org.bukkit.entity.Player viewer) {
        super(plugin, viewer);
    }

    @Override
    protected int rows() { return 5; }

    @Override
    protected Component title() { return m.get(lang, "admin.title"); }

    @Override
    protected void draw() {
        // A new menu rather than this instance, so the counts and values on the doors are read
        // again when a sub-editor goes back.
        Runnable home = () -> new AdminMenu(plugin, viewer).open();
        var cfg = state.config();
        var reports = plugin.reportService();

        // Each door passes its figures as tags, and count and plural always get the same number.
        door(DOORS[0], Material.COMPASS, "tools", () -> ToolsMenu.open(plugin, viewer, home),
                Messages.text("count", cfg.hotbar().size()), Messages.plural(cfg.hotbar().size()));

        door(DOORS[1], Material.IRON_AXE, "ladders", () -> new LaddersMenu(plugin, viewer, home).open(),
                Messages.text("count", cfg.punish().ladders().size()),
                Messages.plural(cfg.punish().ladders().size()),
                Messages.text("backend", plugin.punishService().backend().pluginName()));

        // Reports opens the generic options editor with the on/off switch, the cooldown from 0 to
        // 3600 seconds and the chat lines from 0 to 30; the last two Option.number arguments are
        // the step and big amounts, 10 and 60 for the cooldown.
        door(DOORS[2], Material.PAPER, "reports",
                () -> OptionsMenu.open(plugin, viewer, "admin.door.reports.title", List.of(
                        Option.bool("reports.enabled", "reports-enabled", Material.LIME_DYE),
                        Option.number("reports.cooldown-seconds", "reports-cooldown", Material.CLOCK, 0, 3600, 10, 60),
                        Option.number("reports.chat-lines", "reports-chat-lines", Material.WRITABLE_BOOK, 0, 30, 1, 5)
                ), home),
                Messages.text("count", reports.openCount()), Messages.plural(reports.openCount()),
                Messages.text("seconds", cfg.reports().cooldownSeconds()));

        // Alerts shows the number of watched ores and the ore window in minutes; its option list
        // is built per ore in alertOptions.
        door(DOORS[3], Material.BELL, "alerts",
                () -> OptionsMenu.open(plugin, viewer, "admin.door.alerts.title", alertOptions(home), home),
                Messages.text("count", cfg.alerts().ores().size()),
                Messages.plural(cfg.alerts().ores().size()),
                Messages.text("minutes", cfg.alerts().oreMinutes()));

        // Freeze edits no values directly here, only two links that open the allowed-commands and
        // on-quit-commands lists, both checked with validCommand.
        door(DOORS[4], Material.PACKED_ICE, "freeze",
                () -> OptionsMenu.open(plugin, viewer, "admin.door.freeze.title", List.of(
                        Option.link("freeze-allowed", Material.COMMAND_BLOCK,
                                () -> ListMenu.open(plugin, viewer, "freeze.allowed-commands", "allowed",
                                        ListMenu::validCommand, home)),
                        Option.link("freeze-quit", Material.IRON_DOOR,
                                () -> ListMenu.open(plugin, viewer, "freeze.on-quit-commands", "onquit",
                                        ListMenu::validCommand, home))
                ), home),
                Messages.text("count", cfg.freeze().allowedCommands().size()),
                Messages.plural(cfg.freeze().allowedCommands().size()),
                Messages.text("quit", cfg.freeze().onQuitCommands().size()));

        // The team door uses PLAYER_HEAD, which door() turns into the viewer's own head.
        door(DOORS[5], Material.PLAYER_HEAD, "team", () -> TeamMenu.open(plugin, viewer, home),
                Messages.text("count", plugin.staff().count()), Messages.plural(plugin.staff().count()),
                Messages.text("days", TeamMenu.DAYS));

        // Settings passes only the default language as a tag; language cycles through en and es,
        // game mode through survival, adventure and creative, and accounts.days ranges from 1 to
        // 365.
        door(DOORS[6], Material.COMPARATOR, "settings",
                () -> OptionsMenu.open(plugin, viewer, "admin.door.settings.title", List.of(
                        Option.cycle("default-language", "language", Material.BOOK, List.of("en", "es")),
                        Option.bool("per-player-language", "per-player", Material.WRITABLE_BOOK),
                        Option.bool("staff-mode.vanish-on-enter", "vanish-on-enter", Material.LIME_DYE),
                        Option.cycle("staff-mode.game-mode", "game-mode", Material.GRASS_BLOCK,
                                List.of("survival", "adventure", "creative")),
                        Option.bool("staff-mode.night-vision", "night-vision", Material.ENDER_EYE),
                        Option.bool("staff-mode.return-to-start", "return-to-start", Material.RECOVERY_COMPASS),
                        Option.bool("staff-mode.action-bar", "action-bar", Material.NAME_TAG),
                        Option.bool("vanish.fake-messages", "fake-messages", Material.OAK_SIGN),
                        Option.bool("vanish.block-chat", "block-chat", Material.SCULK_SENSOR),
                        Option.bool("vanish.pickup-items", "pickup-items", Material.HOPPER),
                        Option.number("accounts.days", "accounts-days", Material.CLOCK, 1, 365, 1, 30)
                ), home),
                Messages.text("lang", cfg.defaultLanguage()));
    }

    /** Minuterna, en knapp per bevakad malm och listan med dolda kommandon. */
    private List<Option> alertOptions(Runnable home) {
        // Order in the editor: the minutes option first, then one option per ore in the key order
        // of the configured ore map, then the hidden-commands link.
        List<Option> out = new java.util.ArrayList<>();
        out.add(Option.number("alerts.ore-minutes", "ore-minutes", Material.CLOCK, 1, 1440, 1, 10));
        // Malmens namn från språkfilen, annars materialnamnet.
        for (var ore : state.config().alerts().ores().keySet()) {
            // The lookup key is lowercased with Locale.ROOT, so it does not depend on the server's
            // default locale.
            String name = m.raw(lang, "ore." + ore.name().toLowerCase(java.util.Locale.ROOT));
            // Each ore's threshold is stored under alerts.ores. plus the enum name as written, in
            // upper case, and may be set from 1 to 500.
            out.add(Option.number("alerts.ores." + ore.name(), "ore", ore, 1, 500, 1, 10,
                    Messages.text("ore", name.isEmpty() ? ore.name() : name)));
        }
        out.add(Option.link("hidden-commands", Material.COMMAND_BLOCK,
                () -> ListMenu.open(plugin, viewer, "alerts.hidden-commands", "hidden",
                        ListMenu::validCommand, home)));
        return out;
    }

    /**
     * Name and lore are both resolved with the door's tags under admin.door.<key>; the lore gets
     * the description key, the data key, an empty key and the shared action hint, in that order,
     * and the click handler calls click() before running the action.
     */
    private void door(int slot, Material icon, String key, Runnable open, TagResolver... tags) {
        org.bukkit.inventory.ItemStack item = icon == Material.PLAYER_HEAD
                ? plugin.items().head(viewer.getUniqueId(), viewer.getName(),
                        m.itemKey(lang, "admin.door." + key + ".name", tags),
                        lore(tags, "admin.door." + key + ".lore", "admin.door." + key + ".data", "",
                                "admin.door.action"))
                : plugin.items().button(icon, m.itemKey(lang, "admin.door." + key + ".name", tags),
                        lore(tags, "admin.door." + key + ".lore", "admin.door." + key + ".data", "",
                                "admin.door.action"));
        set(slot, item, click -> { click(); open.run(); });
    }
}
