/*
 * Checks staff chat from players and the console, the per-player staff channel, and public chat
 * lock, slow mode and clear. The bracketed name at the start of a line marks what that player saw,
 * and some checks rely on the order of lines or how often one repeats.
 */
package dev.dranedex.vigil.chat;

import static org.junit.jupiter.api.Assertions.*;

import dev.dranedex.vigil.VigilCase;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChatTest extends VigilCase {

    @Test
    void staffChatLinesAndChannel() {
        // With no message the console gets usage; Alice, the only staff online, still sees her
        // line plus a warning that nobody else can read it.
        run("join Alice op", "staff chat", "as Alice /sc first");
        await("[console] Vigil ▌ Use /staff chat <message> from the console.");
        await("[Alice] ⚑ Staff Alice: first");
        await("[Alice] Vigil ▌ No other staff online to read it.");
        // Carol holds only vigil.staffchat and Bob nothing, so the team line reaches Carol and
        // never Bob.
        run("join Carol perm=vigil.staffchat", "join Bob", "as Alice /staff chat team", "staff chat from here");
        await("[Carol] ⚑ Staff Alice: team");
        await("[Vigil INFO] [Staff] Alice: team");
        await("[console] ⚑ Staff CONSOLE: from here");
        run("as Carol /sc");
        await("[Carol] Vigil ▌ Staff chat on");
        await("[Carol bar] ● Staff chat");
        run("as Carol chat inside", "as Carol /sc", "as Carol chat outside");
        await("[Alice] ⚑ Staff Carol: inside");
        await("[Bob] <Carol> outside");
        // Counting two lines shows the no-reader warning came only once, while Alice was alone.
        assertFalse(said("[Bob] ⚑") || said("<Carol> inside") || said("No other staff online to read it.", 2));
    }

    @Test
    void staffChatOnDutyIsNotTakenByVanish() {
        run("join Alice op", "join Carol perm=vigil.staffchat,vigil.vanish.see", "as Alice /staff");
        await("[Alice] Vigil ▌ Staff mode on.");
        run("as Alice /sc", "as Alice chat team only line");
        await("[Carol] ⚑ Staff Alice: team only line");
        assertFalse(said("chat is off"));
    }

    /**
     * True when at least times output lines contain the text.
     */
    private boolean said(String text, int times) {
        return server.lines().stream().filter(l -> l.contains(text)).count() >= times;
    }

    @Test
    void publicChatLockSlowAndClear() throws Exception {
        run("join Alice op", "join Bob", "join Dan", "as Alice /staff chatlock");
        await("[Bob] Vigil ▌ The chat is locked by Alice.");
        run("as Bob chat let me", "as Alice chat staff talk", "as Bob /report Dan", "as Bob click 10",
                "as Bob chat he flies");
        await("[Bob] Vigil ▌ The chat is locked right now.");
        await("[Bob] <Alice> staff talk");
        await("[Bob] Vigil ▌ Thanks! Your report against Dan");
        // Slow 10 lets one Bob line through and holds the next; Alice is not slowed; a bare /staff
        // slow switches it off, and slow 1 sets a one-second gap.
        run("as Alice /staff chatlock", "as Alice /staff slow 10", "as Bob chat one", "as Bob chat two",
                "as Alice chat a", "as Alice chat b", "as Alice /staff slow", "as Bob chat three",
                "as Alice /staff slow 1", "as Bob chat four");
        await("[Bob] Vigil ▌ The chat is open again.");
        await("[Alice] <Bob> one");
        await("[Bob] Vigil ▌ Slow mode: wait");
        await("[Alice] <Alice> b");
        await("[Alice] <Bob> three");
        // Waits just past the one-second gap so Bob's next line passes.
        Thread.sleep(1100);
        run("as Bob chat five", "as Alice /staff chatclear");
        await("[Alice] <Bob> five");
        assertFalse(said("<Bob> let me") || said("<Bob> two") || said("he flies"));
        List<String> lines = server.lines();
        int notice = lines.indexOf("[Bob] Vigil ▌ The chat was cleared.");
        // The clear sends Bob blank lines that end right before the notice, 120 in all.
        assertEquals("[Bob] ", lines.get(notice - 1));
        assertEquals(120, Collections.frequency(lines, "[Bob] "));
        assertTrue(said("[Alice] Vigil ▌ The chat was cleared by Alice."));
    }
}
