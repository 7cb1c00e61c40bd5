/*
 * Checks the admin settings menus: each door shows live figures, and edits made there are saved to
 * config.yml and take effect without a restart, while bad input is refused. door reopens the admin
 * menu and clicks a door, config reads the file back as YAML, and answer waits for a chat prompt
 * first.
 */
package dev.dranedex.vigil.gui.admin;

import static org.junit.jupiter.api.Assertions.*;

import dev.dranedex.vigil.VigilCase;

import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class AdminTest extends VigilCase {

    private void door(int slot, String title) {
        run("as Alice /staff admin", "as Alice click " + slot);
        await("opens] " + title);
    }

    private YamlConfiguration config() {
        var y = new YamlConfiguration();
        try {
            y.load(data("config.yml").toFile());
        } catch (Exception e) {
            // A file that no longer loads fails the test at once.
            throw new AssertionError(e);
        }
        return y;
    }

    private void answer(String text) {
        await("Type ");
        // Callers pass their own leading space; an empty answer sends a bare chat line.
        run("as Alice chat" + text);
    }

    @Test
    void doorsShowLiveFigures() {
        run("join Alice op", "as Alice /staff");
        await("Staff mode on");
        run("as Alice /staff admin");
        // With Alice on duty the doors read the default figures, such as 7 tools and a 60s report
        // cooldown.
        for (String s : new String[] {"7 tools in use", "6 ladders · via Server", "0 open · cooldown 60s",
                "5 ores watched · 10 min", "3 allowed · 0 on quit", "1 on duty now", "Language: en"}) {
            await(s);
        }
    }

    @Test
    void toolsToggleMoveAndClash() {
        run("join Alice op", "as Alice /staff");
        await("Staff mode on");
        door(10, "Settings · tools");
        run("as Alice click 10");
        await("Off");
        assertFalse(config().getBoolean("hotbar.compass.enabled"));
        // The compass, at slot 1, leaves Alice's hotbar index 0 as soon as it is switched off.
        assertNull(server.player("Alice").getInventory().getItem(0));
        run("as Alice click 11 right");
        // Moving the next tool to slot 3 clashes: the file keeps 3, the settings report a problem,
        // and with the compass off and one tool dropped the live hotbar holds 5, starting at slot
        // 2.
        await("The settings have a problem");
        assertEquals(3, config().getInt("hotbar.next.slot"));
        var tools = vigil.state().config().hotbar();
        assertEquals(5, tools.size());
        assertEquals(2, tools.getFirst().slot());
    }

    @Test
    void laddersAddEditRemoveAndRefuse() {
        run("join Alice op", "join Bob");
        door(12, "Ladders · Server");
        run("as Alice click 11");
        await("Ladder · Spam");
        run("as Alice click 4");
        // The spam ladder had four steps, so the new one is fifth.
        answer(" tempmute 2h");
        await("5th: Temporary mute for 2 hours");
        for (String bad : new String[] {"tempban", "jail 1d", "warn 1d", "tempmute 0s"}) {
            run("as Alice click 4");
            answer(" " + bad);
            await("Not a step: " + bad);
            await("opens] Ladder");
        }
        // Slot 11 is the first step and is replaced with kick; right-clicking 14, the fourth,
        // removes it, leaving the list asserted below.
        run("as Alice click 11");
        answer(" kick");
        await("1st: Kick");
        run("as Alice click 14 right");
        await("opens] Ladder");
        assertEquals(java.util.List.of("kick", "tempmute 30m", "tempmute 1d", "tempmute 2h"),
                config().getStringList("punishments.ladders.spam"));
        run("as Alice close", "as Alice /punish Bob");
        // Bob's punish menu reads the new ladder at once.
        await("→ 1st: Kick | ✘ 2nd: Temporary mute for 30 minutes");
    }

    @Test
    void optionsSaveAndTakeEffect() {
        run("join Alice op", "join Bob");
        door(14, "Settings · reports");
        run("as Alice click 11");
        await("○ Off");
        run("as Alice click 13 shift-right");
        await("Value: 0");
        run("as Alice click 13 right");
        // Reports off and cooldown 0 reach the file and the live config, and Bob's report is
        // refused.
        await("opens] Settings · reports");
        assertEquals(0, config().getInt("reports.cooldown-seconds"));
        assertFalse(vigil.state().config().reports().enabled());
        run("as Bob /report Alice cheating");
        await("[Bob] Vigil ▌ Reports are switched off");
        run("as Alice close");
        door(33, "Settings · general");
        run("as Alice click 10");
        // The language cycles to Spanish and the console's about text follows at once.
        await("Now: Español");
        run("staff about");
        await("[console] Herramientas 7");
    }

    @Test
    void freezeListsLetAFrozenPlayerRunAllowed() {
        run("join Alice op", "join Bob");
        door(29, "Settings · freeze");
        run("as Alice click 12");
        await("Allowed while frozen");
        run("as Alice click 4");
        answer(" spawn");
        // Entries start at slot 10, so spawn at 13 is fourth; right-clicking 10 removes the first,
        // leaving r, tell, spawn.
        await("13: PAPER x1 spawn");
        run("as Alice click 4");
        answer("");
        await("Not a command");
        await("opens] Allowed");
        run("as Alice click 10 right");
        await("opens] Allowed");
        assertEquals(java.util.List.of("r", "tell", "spawn"), config().getStringList("freeze.allowed-commands"));
        run("as Alice close", "as Alice /staff freeze Bob");
        await("Bob is frozen");
        // msg is not on the list and is blocked; spawn passes to the server, which has no such
        // command.
        run("as Bob /msg Alice hi");
        await("[Bob] Vigil ▌ You can't use commands while frozen.");
        run("as Bob /spawn");
        await("[Bob] Unknown or incomplete command: spawn");
    }

    @Test
    void teamCountsShiftsReportsAndPunishments() {
        run("join Alice op", "join Bob", "join Carl");
        door(31, "Team");
        await("Nobody on duty yet");
        run("as Alice close", "as Bob /report Carl cheating");
        await("Thanks!");
        run("as Alice /staff", "as Alice /staff reports");
        await("Reports · 1 player");
        run("as Alice click 10");
        await("Reports · Carl");
        run("as Alice click 34", "as Alice click 10");
        await("Closed 1 report");
        await("Reports · 0 players");
        run("as Alice close", "as Alice /punish Bob");
        await("Punish Bob");
        run("as Alice click 25", "as Alice click 25");
        await("Bob: Warning");
        run("as Alice /staff");
        await("Staff mode off");
        door(31, "Team");
        // Alice's finished shift is credited with the report she closed and the warning she gave.
        await("shift(s) | Reports closed: 1 | Punishments: 1 |  | Last on duty");
        run("as Alice close", "as Alice /staff");
        await("Staff mode on");
        door(31, "Team");
        await("On duty now");
    }

    @Test
    void unreadableConfigSaysReadFailed() throws Exception {
        run("join Alice op");
        Files.delete(data("config.yml"));
        // A folder named config.yml can't be read as a file, so every settings door and a ladder
        // page report the failure.
        Files.createDirectory(data("config.yml"));
        for (int slot : new int[] {10, 14, 16, 29, 33}) {
            run("as Alice /staff admin", "as Alice click " + slot);
            await("config.yml can't be read");
        }
        door(12, "Ladders");
        run("as Alice click 10");
        await("config.yml can't be read");
    }
}
