/*
 * Tests staff mode. /staff saves the player's inventory, effects, position and flight as a
 * snapshot, hides the player and hands out hotbar tools. Leaving duty teleports the player back
 * and restores what was saved, and after a crash the snapshot is applied on the next join. Other
 * tests cover the guards against changing the world, the tools, and the tp, follow and list
 * commands. The helpers run "show Alice" and await the lines it prints.
 */
package dev.dranedex.vigil.staff;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dranedex.vigil.VigilCase;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class StaffModeTest extends VigilCase {

    private void speedOnly() {
        run("show Alice");
        // Only the speed effect given before duty remains, with any number of ticks left; night
        // vision is gone.
        assertTrue(await("effects:").matches(".*effects: speed 2 \\d+t"));
    }

    private void show(String... expected) {
        run("show Alice");
        for (String line : expected) await(line);
    }

    /** Uses the held tool once the 200 ms tool cooldown is over. */
    private void use(String how, String expected) throws InterruptedException {
        // Waiting 250 ms clears the 200 ms tool cooldown.
        Thread.sleep(250);
        run("as Alice use " + how);
        await(expected);
    }

    @Test
    void dutyTakesAndGivesBackAndRecordsTheShift() {
        run("join Alice op", "join Bob", "as Alice give DIAMOND 5", "as Alice move 5 64 5");
        server.player("Alice").addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 6000, 1));
        // Changed while saving: saved again with the emerald; a second /staff meanwhile is refused.
        run("as Alice /staff", "as Alice give EMERALD", "as Alice /staff");
        await("still being saved");
        await("[Bob can't see Alice]");
        await("Staff mode on.");
        // Duty turns on flight and infinite night vision, puts a compass in slot 0 and lime dye in
        // slot 8.
        show("flight allow=true flying=true", "effects: night_vision 1 infinite", "0: COMPASS", "8: LIME_DYE");
        await("[Alice bar] ● On duty · vanished");
        // Alice moves away before leaving, to show that leaving duty returns her to where she
        // started.
        run("as Alice move 30 70 30", "as Alice /staffmode");
        await("[Alice teleported] world 5.0 64.0 5.0");
        await("[Bob sees Alice]");
        await("Staff mode off");
        speedOnly();
        // The emerald given during the save comes back in slot 1, which proves the snapshot was
        // saved again.
        show("flight allow=false", "0: DIAMOND x5", "1: EMERALD x1", "open: nothing");
        // Slot 31 of the admin menu lists the recorded shift under Alice's head.
        run("as Alice /staff admin", "as Alice click 31");
        await("10: PLAYER_HEAD x1 Alice");
    }

    @Test
    void recoversAfterACrashOrUndoesDutyWithoutTheSnapshot() throws Exception {
        run("join Alice op", "as Alice give DIAMOND", "as Alice move 5 64 5");
        server.player("Alice").addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 6000, 1));
        run("as Alice /staff");
        await("Staff mode on.");
        run("as Alice move 30 70 30", "save-all");
        // save-all then a crash leaves duty without a clean stop, so the snapshot is applied when
        // Alice joins.
        server.crash();
        start();
        run("join Alice op");
        await("your inventory is back");
        speedOnly();
        show("world 5.0 64.0 5.0", "0: DIAMOND x1");
        run("as Alice /staff");
        await("Staff mode on.");
        run("save-all");
        server.crash();
        // With the snapshot file, named by UUID, deleted, duty is undone by turning off flight,
        // clearing effects and emptying the inventory, and a ref is given for an admin.
        Files.delete(data("snapshots/" + server.player("Alice").getUniqueId() + ".bin"));
        start();
        run("join Alice op");
        await("is missing; tell an admin (ref ");
        show("flight allow=false", "effects: none", "open: nothing");
        assertTrue(server.player("Alice").getInventory().isEmpty());
        run("as Alice /staff");
        await("Staff mode on.");
    }

    @Test
    void guardsTheWorldAndTheStaffMember() {
        // The shift-click moves Alice's diamond into the chest before duty, so that the chest can
        // be checked read-only later.
        run("join Alice perm=vigil.staffmode", "setblock 3 64 3 CHEST", "as Alice give DIAMOND",
                "as Alice open 3 64 3", "as Alice click 54 shift-left", "as Alice close", "as Alice /staff");
        await("Staff mode on.");
        Player alice = server.player("Alice");
        Item item = alice.getWorld().dropItemNaturally(alice.getLocation(), new ItemStack(Material.STONE));
        for (Event e : List.of(new EntityDamageEvent(alice, EntityDamageEvent.DamageCause.FALL, 4),
                new FoodLevelChangeEvent(alice, 5), new PlayerDropItemEvent(alice, item),
                new EntityPickupItemEvent(alice, item, 0), new BlockPlaceEvent(alice.getWorld().getBlockAt(1, 64, 1), alice))) {
            // Each event is cancelled while Alice is on duty.
            assertTrue(((Cancellable) server.fire(e)).isCancelled(), e.getClass().getSimpleName());
        }
        run("as Alice break 1 63 1");
        await("[Alice bar] No building in staff mode");
        // Slot 36 is in her own inventory, which is locked.
        run("as Alice click 36");
        await("[Alice bar] Your inventory is locked");
        // On duty the chest opens read-only, and a shift-click takes nothing out of it.
        run("as Alice hold 5", "as Alice open 3 64 3", "as Alice click 0 shift-left");
        await("[Alice opens] Chest (read-only) (27)");
        await("0: DIAMOND x1");
        assertTrue(Arrays.stream(alice.getInventory().getContents()).noneMatch(i -> i != null && i.getType() == Material.DIAMOND));
        run("perm Alice vigil.staffmode.build");
        // The build permission lets a block be placed.
        assertFalse(server.fire(new BlockPlaceEvent(alice.getWorld().getBlockAt(1, 64, 1), alice)).isCancelled());
    }

    @Test
    void toolsJumpCycleVanishAndPickAPlayer() throws Exception {
        // Bob and Cid are placed, and two stones stacked at x 3 give the compass something to hit.
        run("join Alice op", "join Bob", "join Cid", "as Bob move 0.5 64 3.5", "as Cid move 20 64 0",
                "setblock 3 64 0 STONE", "setblock 3 65 0 STONE", "as Alice /staff");
        await("Staff mode on.");
        // Looking at Bob with the slot 2 tool opens his file.
        run("as Alice hold 2", "as Alice look 0 0", "as Alice use");
        await("[Alice opens] File · Bob");
        run("as Alice close", "as Alice hold 7");
        use("", "[Alice opens] Reports · 0 players");
        run("as Alice close", "as Alice hold 4", "as Alice look 180 0");
        use("", "[Alice opens] Pick a player · Follow");
        run("as Alice click 10");
        await("Following Bob");
        run("as Alice /staff follow Bob", "as Alice hold 0", "as Alice look -90 0");
        // Right and left clicks of the compass move Alice to different spots, each asserted
        // exactly.
        use("right", "[Alice teleported] world 4.5 64.0 0.5");
        run("as Alice look 0 60");
        use("left", "[Alice teleported] world 4.5 64.0 1.5");
        run("as Alice hold 1");
        // The slot 1 tool cycles through the other players and wraps after the last one.
        use("", "→ Bob");
        use("", "→ Cid");
        use("", "→ Bob");
        run("as Alice hold 8");
        use("", "You are visible again.");
        show("8: GRAY_DYE x1 Vanish · visible");
    }

    @Test
    void teleportsFollowsAndListsWhoIsOnDuty() {
        // With nobody else online, next has no target.
        run("join Alice op", "as Alice /staff next");
        await("Nobody else is online");
        run("join Bob", "join Dan perm=vigil.staffmode,vigil.list", "as Bob move 20 64 20", "as Alice /staff tp Bob");
        await("[Alice teleported] world 20.0 64.0 20.0");
        run("as Alice /staff", "as Dan /staff");
        await("[Dan] Vigil ▌ Staff mode on.");
        run("as Alice /staff follow Bob", "as Bob move 40 64 40");
        await("[Alice bar] → Following Bob");
        // Following puts Alice near Bob rather than on his spot.
        await("[Alice teleported] world 40.0 66.0 37.0");
        run("as Dan /stafflist", "staff list");
        // Dan's list shows only himself, while the console lists both people on duty.
        await("[Dan] Vigil ▌ 1 on duty");
        await("[Dan]  ○ Dan · world · 0 ms (vanished)");
        await("[console] Vigil ▌ 2 on duty");
        await("[console]  ○ Alice");
        run("quit Bob");
        // Bob quitting stops the follow, and the bar returns to plain duty.
        await("[Alice] Vigil ▌ Bob left the server; stopped following.");
        await("[Alice bar] ● On duty · vanished");
    }
}
