/*
 * Drives alert scenarios with scripted joins, commands, block breaks and menu clicks, and checks
 * which output lines each staff member gets. The bracketed name at the start of a line is its
 * receiver, and await returns the matching line. Alert toggles are stored per player, so one test
 * restarts the server between changes.
 */
package dev.dranedex.vigil.alert;

import static org.junit.jupiter.api.Assertions.*;

import dev.dranedex.vigil.VigilCase;

import org.junit.jupiter.api.Test;

class AlertsTest extends VigilCase {

    /**
     * Appended to a join line; the leading space keeps it apart from the player name or the ip
     * option.
     */
    private static final String STAFF = " perm=vigil.alerts,vigil.staffmode";

    @Test
    void togglesSwitchTheirKindAndAreKept() {
        run("join Carol" + STAFF + " ip=127.0.0.2", "as Carol /staff alerts");
        await("14: COMMAND_BLOCK x1 Commands | Commands players run. |  | ● On");
        // Slot 14 holds the command toggle: one click turns its ● On lamp and COMMAND_BLOCK into ○
        // Off and GRAY_DYE.
        run("as Carol click 14");
        await("14: GRAY_DYE x1 Commands | Commands players run. |  | ○ Off");
        run("quit Carol", "join Carol" + STAFF, "join Bob", "as Bob /spawn one");
        // After the restart the toggle still reads off, so /spawn two never alerts; switching it
        // back on lets /spawn three through.
        restart();
        run("join Carol" + STAFF, "join Bob", "as Bob /spawn two", "as Carol /staff alerts");
        await("11: SHIELD x1 Duty changes");
        await("14: GRAY_DYE");
        run("as Carol click 14", "as Bob /spawn three");
        await("[Carol] Vigil ▌ ⚑ Bob: /spawn three");
        assertFalse(said("/spawn two"));
    }

    @Test
    void dutyReachesOtherStaffNotTheOneGoingOnDuty() {
        run("join Carol" + STAFF, "join Dave" + STAFF, "as Dave /staff");
        await("[Carol] Vigil ▌ Dave is on duty.");
        run("as Dave /staff");
        await("[Carol] Vigil ▌ Dave is off duty.");
        assertFalse(said("[Dave] Vigil ▌ Dave is"));
    }

    @Test
    void oreAlertsAtItsCountThenCountsAgain() {
        run("join Carol" + STAFF, "join Bob");
        for (int i = 1; i <= 17; i++) {
            run("setblock " + i + " 60 5 DIAMOND_ORE", "as Bob break " + i + " 60 5",
                    "setblock " + i + " 61 5 GOLD_ORE", "as Bob break " + i + " 61 5");
            if (i == 7) {
                // Two ticks let any delayed alert print, so no mining line after seven diamonds
                // shows the count of 8 is not yet reached.
                server.tick(2);
                assertFalse(said("mined"));
            }
        }
        await("[Carol] Vigil ▌ ⚑ Bob mined 8 Diamond ore in 10 min. [go] {click: run /staff tp Bob}");
        await("Bob mined 8 Diamond ore");
        server.tick(2);
        assertEquals(2, server.lines().stream().filter(l -> l.contains("mined")).count());
    }

    @Test
    void commandsSkipHiddenLabelsExemptPlayersAndSelf() {
        // Hidden labels, including a namespaced one, an exempt player and the staff member herself
        // raise no alert; only Bob's /spawn now does.
        run("join Carol" + STAFF, "join Bob", "join Eve perm=vigil.alerts.exempt", "as Bob /login secret",
                "as Bob /minecraft:L secret", "as Eve /spawn", "as Carol /spawn", "as Bob /spawn now");
        await("[Carol] Vigil ▌ ⚑ Bob: /spawn now");
        assertFalse(said("⚑ Bob: /login") || said("⚑ Bob: /minecraft") || said("⚑ Eve") || said("⚑ Carol"));
    }

    @Test
    void altJoinAlertsWithBothNames() {
        // Only the second account on a shared IP alerts, and the alert names the first.
        run("join Carol" + STAFF + " ip=127.0.0.2", "join Bob ip=127.0.0.5", "join Bobby ip=127.0.0.5");
        await("[Carol] Vigil ▌ ⚑ Bobby shares an IP with Bob [file] {click: run /staff file Bobby}");
        assertFalse(said("⚑ Bob shares"));
    }
}
