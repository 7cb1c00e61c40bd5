/*
 * Tests /vanish. A vanished player is hidden from anyone without the see permission, a fake leave
 * message goes out, the server list ping leaves them out, and their chat is off unless it starts
 * with "!". Vanish is kept on rejoin unless it came only from duty.
 */
package dev.dranedex.vigil.vanish;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dranedex.vigil.VigilCase;

import org.junit.jupiter.api.Test;

class VanishTest extends VigilCase {

    @Test
    void vanishHidesQuietsChatAndTheServerList() {
        run("join Alice op", "join Bob", "join Eve perm=vigil.vanish,vigil.vanish.see", "as Alice /vanish");
        await("[Bob can't see Alice]");
        await("[Bob] Alice left the game");
        await("[Eve] Vigil ▌ Alice vanished.");
        await("[Alice] Vigil ▌ You are vanished.");
        // "!hi all" is sent to others with the "!" removed, while "hello" is held back.
        run("ping", "as Alice chat hello", "as Alice chat !hi all");
        await("[ping] 2 online: Bob, Eve");
        await("[Alice] Vigil ▌ You are vanished, so chat is off. Start with ! to speak anyway.");
        await("[Bob] <Alice> hi all");
        // Eve has vigil.vanish.see, so she gets no fake leave message and can still see Alice.
        assertFalse(said("<Alice> hello") || said("[Eve] Alice left") || said("[Eve can't see"));
        run("as Alice /v");
        await("[Bob] Alice joined the game");
        run("as Eve /staff vanish Bob");
        // Eve lacks the permission for /staff vanish, so to her the command is unknown.
        await("[Eve] Unknown or incomplete command");
        run("as Alice /staff vanish Bob");
        await("[Alice] Vigil ▌ Bob is vanished.");
        await("[Bob] Vigil ▌ Alice vanished you.");
    }

    @Test
    void rejoiningKeepsVanishButNotAfterDuty() {
        run("join Alice op", "join Bob", "as Alice /v", "quit Alice", "join Alice op", "ping");
        await("[ping] 1 online: Bob");
        // Alice rejoins still hidden, with no leave broadcast.
        assertFalse(said("[broadcast] Alice left") || server.player("Bob").canSee(server.player("Alice")));
        // Vanished only by duty: after quitting on duty, the next join is seen again.
        run("as Alice /v", "as Alice /staff");
        await("Staff mode on.");
        run("quit Alice", "join Alice op");
        assertTrue(server.player("Bob").canSee(server.player("Alice")));
    }
}
