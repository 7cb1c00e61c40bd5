/*
 * Checks the player file menu and the records behind it: the SQLite player and IP tables, open
 * reports, freeze state, other accounts on one IP, staff notes, and the inventory and ender chest
 * views. Each test acts through commands and menu clicks, then reads menu lines or queries the
 * tables with db.
 */
package dev.dranedex.vigil.data;

import static org.junit.jupiter.api.Assertions.*;

import dev.dranedex.vigil.VigilCase;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PlayerFileTest extends VigilCase {

    @Test
    void recordsAndTheFileOnlineOfflineAndNeverSeen() throws Exception {
        run("join Alice op", "join Carol perm=vigil.file", "join Bob ip=127.0.0.7", "join Dan",
                "as Dan /report Bob", "as Dan click 10");
        await("[Dan] Vigil ▌ Thanks!");
        run("as Alice /staff file Bob");
        String head = await("4: PLAYER_HEAD x1 Bob");
        // Online, the head shows the online mark and the last IP.
        assertTrue(head.contains("● Online") && head.contains("Last IP 127.0.0.7"), head);
        await("14: PAPER x1 Open reports (1) | Dan: Cheating");
        // Slot 14 opens Bob's reports, 32 there leads back to the file, and 12 on the file opens
        // punish.
        run("as Alice click 14");
        await("[Alice opens] Reports · Bob");
        run("as Alice click 32");
        await("[Alice opens] File · Bob");
        await("31: OAK_DOOR x1 ◀ Back");
        run("as Alice click 12");
        await("[Alice opens] Punish Bob");
        // first_seen is read before Bob rejoins from a new IP so the query below can show it stays
        // fixed while last_seen and last_ip change.
        String first = db("SELECT first_seen FROM vigil_players WHERE name = 'Bob'");
        // Looking up bOB finds Bob, so names match regardless of case; offline, the head shows
        // last seen and hides the IP.
        run("quit Bob", "join Bob ip=127.0.0.9", "quit Bob", "as Carol /staff file bOB");
        await("[Carol opens] File · Bob");
        head = await("4: PLAYER_HEAD x1 Bob");
        assertTrue(head.contains("○ Offline") && head.contains("Last seen") && !head.contains("Last IP"), head);
        assertEquals(first, db("SELECT first_seen FROM vigil_players WHERE last_ip = '127.0.0.9' AND last_seen > first_seen"));
        assertEquals("127.0.0.7 127.0.0.9", db("SELECT ip FROM vigil_ips JOIN vigil_players USING (uuid) WHERE name = 'Bob' ORDER BY ip"));
        run("as Carol /staff file Zed");
        await("[Carol] Vigil ▌ Zed has never played here.");
        run("join Bob", "as Alice /staff");
        await("[Alice] Vigil ▌ Staff mode on.");
        // Alice in staff mode uses the item at hotbar position 2, which opens Bob's file.
        run("as Alice hold 2", "as Alice use right");
        await("[Alice opens] File · Bob");
    }

    @Test
    void lastSeenIsWhenThePlayerLeft() throws Exception {
        run("join Alice op", "join Bob", "as Alice /staff file Bob");
        await("4: PLAYER_HEAD x1 Bob");
        // Moves both times back 7200000 ms, two hours; the quit must then stamp last_seen afresh,
        // so it reads 0s ago.
        db("UPDATE vigil_players SET first_seen = first_seen - 7200000, last_seen = last_seen - 7200000");
        run("quit Bob", "as Alice /staff file Bob");
        assertTrue(await("4: PLAYER_HEAD x1 Bob").contains("Last seen 0s ago"));
    }

    @Test
    void frozenByAndAltsOnlyWithinAccountsDays() throws Exception {
        run("join Alice op", "join Bob ip=127.0.0.5", "join Bobby ip=127.0.0.5", "join Rob ip=127.0.0.5",
                "as Alice /staff freeze Bob", "as Alice /staff file Bob");
        assertTrue(await("4: PLAYER_HEAD x1 Bob").contains("Frozen by Alice"));
        await("10: NAME_TAG x1 Other accounts (2) | · Bobby | · Rob");
        // 86400000 ms is one day: Rob's IP rows age 31 days and every other row 29, so the window
        // lies between and only Rob drops out.
        db("UPDATE vigil_ips SET last_seen = last_seen - (CASE uuid WHEN (SELECT uuid FROM vigil_players WHERE name = 'Rob')"
                + " THEN 31 ELSE 29 END) * 86400000");
        run("as Alice /staff file Bob");
        await("10: NAME_TAG x1 Other accounts (1) | · Bobby");
    }

    @Test
    void notesNewestFirstDeleteRulesAndStorageDown() throws Exception {
        run("join Alice op", "join Carol perm=vigil.file,vigil.notes", "join Bob",
                "as Alice /staff note Bob first note", "as Carol /staff note bob second");
        await("[Carol] Vigil ▌ Note added to Bob's file.");
        run("as Carol /staff file Bob");
        // Newest first: Carol's note sits at 19 above Alice's at 20, and only Carol's own note
        // offers delete to her.
        assertTrue(await("19: PAPER x1 Carol").endsWith("| second |  | Right-click to delete"));
        assertFalse(await("20: PAPER x1 Alice").contains("delete"));
        // Carol can't delete Alice's note; the refusal plays the error sound.
        run("as Carol click 20 right");
        await("[Carol sound] block.note_block.bass");
        run("as Carol click 25");
        await("[Carol] Vigil ▌ Type your note about Bob in chat.");
        run("as Carol chat third note");
        await("[Carol] Vigil ▌ Note added to Bob's file.");
        assertTrue(await("19: PAPER x1 Carol").contains("| third note"));
        run("as Carol click 19 right");
        await("25: WRITABLE_BOOK x1 Notes (2)");
        run("as Alice /staff file Bob");
        await("[Alice opens] File · Bob");
        // After Carol removed her third note, slot 19 is her 'second'; Alice, an op, may delete
        // it, leaving only the first note.
        run("as Alice click 19 right");
        await("25: WRITABLE_BOOK x1 Notes (1)");
        assertEquals("first note", db("SELECT text FROM vigil_notes"));
        // MySQL on port 1 gives no store after the restart, so a new note is refused with a
        // message.
        edit("type: sqlite", "type: mysql", "port: 3306", "port: 1");
        restart();
        run("join Alice op", "join Bob", "as Alice /staff note Bob lost");
        await("[Alice] Vigil ▌ The note couldn't be saved.");
    }

    @Test
    void inventoryCopyLiveInventoryAndEnderChest() {
        run("join Alice op", "join Carol perm=vigil.inv,vigil.file", "join Bob", "as Bob give DIAMOND 5", "as Bob give DIRT");
        Player bob = server.player("Bob");
        bob.getInventory().setItem(EquipmentSlot.HEAD, new ItemStack(Material.IRON_HELMET));
        bob.getInventory().setItemInOffHand(new ItemStack(Material.SHIELD));
        bob.getEnderChest().addItem(new ItemStack(Material.EMERALD));
        // In the copy, Bob's slot 0 diamonds show at 27, the helmet at 36 and the off-hand shield
        // at 40.
        run("as Carol /staff inv Zed", "as Carol /staff inv Bob");
        await("[Carol] Vigil ▌ No player named Zed is online.");
        await("[Carol opens] Inventory · Bob (54)");
        await("27: DIAMOND x5");
        await("36: IRON_HELMET");
        await("40: SHIELD");
        run("as Carol click 43");
        await("[Carol opens] Bob's inventory");
        // Carol's click in the live view moves nothing; Bob keeps his 5 diamonds in slot 0.
        run("as Carol click 0", "as Carol close");
        assertEquals(5, bob.getInventory().getItem(0).getAmount());
        run("as Alice /staff");
        await("[Alice] Vigil ▌ Staff mode on.");
        run("as Alice /invsee Bob");
        await("[Alice opens] Inventory · Bob");
        run("as Alice click 43");
        await("[Alice opens] Bob's inventory");
        // On duty, Alice's clicks do move items: the diamonds end in slot 5 and the dirt in slot
        // 0.
        run("as Alice click 0", "as Alice click 5", "as Alice click 1", "as Alice close");
        assertEquals(Material.DIAMOND, bob.getInventory().getItem(5).getType());
        assertEquals(Material.DIRT, bob.getInventory().getItem(0).getType());
        run("as Alice /endersee Bob");
        await("[Alice opens] Bob's ender chest (27)");
        await("0: EMERALD x1");
    }
}
