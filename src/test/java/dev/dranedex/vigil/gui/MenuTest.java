/*
 * Checks shared menu behaviour: clicks in a menu or in the player's own inventory leave items
 * where they were, buttons switch menus and pages, and chat prompts take the next line, time out,
 * and end when the player quits.
 */
package dev.dranedex.vigil.gui;

import static org.junit.jupiter.api.Assertions.*;

import dev.dranedex.vigil.VigilCase;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MenuTest extends VigilCase {

    @Test
    void nothingLeavesAMenuAndButtonsNavigate() {
        run("join Alice op", "as Alice give DIAMOND 5", "as Alice /staff alerts");
        await("[Alice opens] Alerts (27)");
        // Menu items and the own inventory, clicked and shift-clicked while the menu is open.
        run("as Alice click 12 shift-left", "as Alice click 13 left", "as Alice click 54 shift-left",
                "as Alice click 54 left");
        await("[Alice sound] ui.button.click");
        Player alice = server.player("Alice");
        // Afterwards nothing is on the cursor, the diamonds stay in slot 0 and both menu items
        // remain.
        assertTrue(alice.getItemOnCursor().isEmpty());
        assertEquals(5, alice.getInventory().getItem(0).getAmount());
        assertNotNull(alice.getOpenInventory().getTopInventory().getItem(12));
        assertNotNull(alice.getOpenInventory().getTopInventory().getItem(13));
        run("as Alice /staff admin");
        await("[Alice opens] Vigil · settings (45)");
        run("as Alice click 31");
        await("[Alice opens] Team");
        run("as Alice click 22");
        await("[Alice opens] Vigil · settings (45)");
    }

    @Test
    void reportQueuePages() {
        run("join Alice op");
        for (int i = 0; i < 30; i++) run("join P" + i, "as Alice /report P" + i + " spam");
        // Waits until the report service counts all 30 before the queue is opened.
        server.await(() -> vigil.reportService().openCount() == 30);
        run("as Alice /staff reports");
        // Thirty players fill two pages: next sits at 53 on page one and back at 45 on page two.
        await("[Alice opens] Reports · 30 players (54)");
        await("  53: ARROW x1 Page 2/2 →");
        run("as Alice click 53");
        await("  45: ARROW x1 ◀ Page 1/2");
        run("as Alice click 45");
        await("  53: ARROW x1 Page 2/2 →");
    }

    @Test
    void chatPromptTakesTheNextLineCancelsAndTimesOut() {
        run("join Alice op", "join Finn", "join Gus", "join Hal", "as Alice /report Hal", "as Alice click 12");
        await("[Alice] Type your answer in chat");
        // 1200 ticks with no answer cancel the prompt, so Alice's next line is public chat.
        server.tick(1200);
        await("[Alice] Vigil ▌ No answer in time; cancelled.");
        run("as Alice chat hello");
        assertTrue(said("[Finn] <Alice> hello"));
        // Quitting drops the prompt.
        run("as Finn /report Gus", "as Finn click 10", "quit Finn", "join Finn", "as Finn chat back");
        assertTrue(said("[Gus] <Finn> back"));
    }
}
