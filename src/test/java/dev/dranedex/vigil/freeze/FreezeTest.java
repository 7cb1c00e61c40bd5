/*
 * Checks freezing end to end: refusals, the notices to the frozen player and to staff, how the
 * player is held and which of his events come back cancelled, chat and allowed commands while
 * frozen, and a freeze that outlasts a restart and a quit. Events are fired straight at the server
 * and the result is read from the returned event.
 */
package dev.dranedex.vigil.freeze;

import static org.junit.jupiter.api.Assertions.*;

import dev.dranedex.vigil.VigilCase;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.junit.jupiter.api.Test;

class FreezeTest extends VigilCase {

    @Test
    void freezeHoldsBlocksAndReleases() {
        run("join Alice op", "join Carol op", "join Bob", "as Alice /freeze Alice", "as Alice /ss Carol",
                "as Alice /staff freeze Bob");
        await("[Bob title] ⚑ Frozen");
        await("[Bob] Type in chat to talk to staff");
        await("[Carol] Vigil ▌ Alice froze Bob. (click: file) {click: run /staff file Bob}");
        await("[Bob bar] ⚑ Frozen");
        assertTrue(said("[Alice] Vigil ▌ You can't freeze yourself.") && said("Carol can't be frozen."));
        run("as Bob move 5 64 5", "as Bob look 90 0", "as Bob move 0.5 60 0.5",
                "setblock 2 64 2 CHEST", "as Bob open 2 64 2", "show Bob");
        // Bob ends at 0.5 60 0.5 facing 90, not at 5 64 5, and the chest he tried to open is not
        // open.
        await("[Bob show] world 0.5 60.0 0.5 90.0");
        await("[Bob show] open: nothing");
        Player bob = server.player("Bob");
        Location at = bob.getLocation();
        // Each event, including Bob hitting Carol and an ender pearl throw nine blocks along x,
        // must come back cancelled.
        for (Event e : List.of(new BlockBreakEvent(bob.getWorld().getBlockAt(0, 59, 0), bob),
                new EntityDamageEvent(bob, DamageCause.FALL, 4),
                new EntityDamageByEntityEvent(bob, server.player("Carol"), DamageCause.ENTITY_ATTACK, 4),
                new EntityPickupItemEvent(bob, null, 0), new PlayerDropItemEvent(bob, null),
                new PlayerTeleportEvent(bob, at, at.clone().add(9, 0, 0), TeleportCause.ENDER_PEARL))) {
            assertTrue(((Cancellable) server.fire(e)).isCancelled(), e.toString());
        }
        // A teleport with cause COMMAND to the same spot is not cancelled.
        assertFalse(server.fire(new PlayerTeleportEvent(bob, at, at, TeleportCause.COMMAND)).isCancelled());
        run("as Alice /freeze Bob");
        await("[Bob] Vigil ▌ You are free to go.");
        await("[Carol] Vigil ▌ Alice released Bob.");
        run("as Bob move 5 60 5", "as Alice /staff file Bob");
        // After release the move to x 5 stays.
        assertEquals(5.0, bob.getLocation().getX());
        String history = await("Recent history");
        // The file's history keeps release, freeze and the block he was frozen at.
        assertTrue(history.contains("Released by Alice") && history.contains("Frozen by Alice")
                && history.contains("world 0, 64, 0"), history);
    }

    @Test
    void frozenCommandsChatAndReplies() {
        run("join Alice op", "join Bob", "join Dan", "as Alice /staff reply Bob hi");
        await("[Alice] Vigil ▌ Bob is not frozen.");
        run("as Bob /report Dan", "as Bob click 10", "as Alice /freeze Bob");
        await("[Bob title]");
        // TELL matches the allowed tell entry despite its case and reaches the server, which
        // doesn't know the upper-case label; /report is refused, and chat goes to staff only.
        run("as Bob chat he flies", "as Bob /report Dan", "as Bob /TELL Alice hi", "as Bob chat help me",
                "as Alice /staff reply Bob wait there");
        await("[Bob] Vigil ▌ You can't use commands while frozen.");
        await("[Bob] Unknown or incomplete command: TELL Alice hi");
        await("[Alice] ⚑ Bob: help me [reply] {click: suggest /staff reply Bob }");
        await("[Bob] ⚑ Bob: help me");
        // A staff reply shows to Bob and echoes to Alice.
        await("[Bob] ⚑ Alice → Bob: wait there");
        assertTrue(said("[Alice] ⚑ Alice → Bob: wait there"));
        await("[Bob] Vigil ▌ Thanks! Your report against Dan");
        assertFalse(said("[Dan] ⚑") || said("<Bob>") || said("Bob: he flies"));
    }

    @Test
    void quitFrozenRunsCommandsAndRejoinFreezesAgain() throws Exception {
        run("join Alice op", "join Bob", "as Alice /freeze Bob");
        await("[Bob title]");
        // Quit commands, one with a leading slash, and a webhook address whose post fails; the
        // restart loads them, and Bob's freeze must survive it.
        edit("on-quit-commands: []", "on-quit-commands: ['say <player> quit', '/say by <staff>']",
                "webhook-url: ''", "webhook-url: 'http://127.0.0.1:1/'");
        restart();
        run("join Alice op", "join Bob");
        await("[Bob title] ⚑ Frozen");
        await("[Alice] Vigil ▌ Bob is back and still frozen (by Alice).");
        run("quit Bob");
        await("[Alice] Vigil ▌ Bob left while frozen (by Alice). {click: run /staff file Bob}");
        // <player> and <staff> are filled in and the leading slash is dropped.
        await("[server] ran: say Bob quit");
        await("[server] ran: say by Alice");
        await("Discord didn't take the message");
        run("as Alice /staff file Bob");
        assertTrue(await("Recent history").contains("Left while frozen by Alice"));
    }
}
