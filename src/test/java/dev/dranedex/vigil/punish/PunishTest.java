/*
 * Tests punishment ladders end to end. /punish opens a menu of ladders showing each one's steps,
 * and a second click on a step within four seconds applies it through a backend: the server
 * itself, LiteBans or Essentials. The step is then recorded in vigil_punishments and vigil_events
 * and can be posted to a webhook. Other tests cover refusals when counts are unreadable or storage
 * is down, backend commands, step text in English and Spanish, and duration parsing.
 */
package dev.dranedex.vigil.punish;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import dev.dranedex.vigil.VigilCase;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.punish.Ladder.Step;
import dev.dranedex.vigil.punish.Ladder.Type;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class PunishTest extends VigilCase {

    @Test
    void doubleClickAppliesTheNextStepOnlyWithinFourSeconds() throws Exception {
        run("join Alice op", "join Bob", "as Alice /punish Bob");
        // Slot 20 is the Spam ladder. Its lore marks the 1st step as next (→) and the 2nd as
        // impossible on the Server backend (✘).
        assertTrue(await("20: PAPER x1 Spam").contains("| → 1st: Warning | ✘ 2nd: Temporary mute for 30 minutes (not in Server) |"));
        run("as Alice click 20");
        // The first click only arms the step, turning the icon to RED_DYE with a prompt to click
        // again.
        assertTrue(await("20: RED_DYE").contains("⚑ Click again: Warning"));
        // Sleeping just past four seconds lets the armed state expire, so the next click only
        // re-arms the step with a click sound and applies nothing.
        Thread.sleep(4100);
        run("as Alice click 20");
        await("[Alice sound] ui.button.click");
        assertFalse(said("warned by the staff"));
        // This click comes within four seconds of the last one, so the warning is applied.
        run("as Alice click 20");
        await("[Bob] Vigil ▌ ⚑ You have been warned by the staff for Spam.");
        await("[Alice] Vigil ▌ Bob: Warning (Spam, via Server)");
        run("as Alice /punish Bob");
        String spam = await("20: PAPER x1 Spam");
        assertTrue(spam.contains("| ✔ 1st: Warning |") && spam.contains("Bob has 1, the last"), spam);
        // Steps are stored from zero: the 1st step is saved as step 0.
        assertEquals("spam 0 WARN Alice", db("select ladder||' '||step||' '||type||' '||staff from vigil_punishments"));
        assertEquals("Alice spam 1st: Warning", db("select actor||' '||detail from vigil_events where type='punished'"));
        // Counts that can't be read leave the next step unknown: the menu stays shut.
        db("alter table vigil_punishments rename to gone");
        run("as Alice /punish Bob");
        await("[Alice] Vigil ▌ Punishments can't be recorded right now, so nothing was done to Bob.");
    }

    @Test
    void stepMenuKicksAndBansThroughTheServerAndRefusesTimedSteps() throws Exception {
        var hook = new CompletableFuture<String>();
        var http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            hook.complete(new String(x.getRequestBody().readAllBytes()));
            // A 204 reply with length -1 sends no body. The future holds the first webhook body
            // for the assertion below.
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        http.start();
        // Replaces the empty webhook URL in config.yml with this receiver's address.
        edit("webhook-url: ''", "webhook-url: 'http://127.0.0.1:" + http.getAddress().getPort() + "/'");
        restart();
        run("join Alice op", "join Bob", "join Carol perm=vigil.punish", "as Carol /punish Bob");
        await("[Carol opens] Punish Bob");
        // A right click opens a ladder's step list. Carol has only vigil.punish, so she gets the
        // bass refusal sound and no "Steps ·" menu.
        run("as Carol click 19 right");
        await("[Carol sound] block.note_block.bass");
        assertFalse(said("Steps ·"));
        run("as Alice /punish Bob");
        await("[Alice opens] Punish Bob");
        // The next Cheating step is a timed ban, which the Server backend can't carry out, so the
        // double click is refused.
        run("as Alice click 19", "as Alice click 19");
        await("[Alice] Vigil ▌ Server can't carry out Temporary ban for 7 days.");
        await("[Alice sound] block.note_block.bass");

        run("as Alice /punish Bob");
        await("[Alice opens] Punish Bob");
        // The step list for Other lets any step be chosen, even one that is not next.
        run("as Alice click 25 right");
        await("[Alice opens] Steps · Other");
        await("11: LIME_CONCRETE x1 1st: Warning | → The next step");
        await("13: YELLOW_CONCRETE x1 2nd: Kick | Not the next step");
        await("15: ORANGE_CONCRETE x1 3rd: Temporary ban for 1 day | Not the next step | ✘ Server can't do this");
        // Picks the 2nd step, a kick, out of order. The webhook text still names it as the 2nd
        // step.
        run("as Alice click 13", "as Alice click 13");
        await("[Bob kicked] Other");
        server.await(hook::isDone);
        assertTrue(hook.get().contains("Alice gave Bob the 2nd step for Other: Kick."), hook.get());

        // Bob joins again after the kick.
        run("join Bob", "as Alice /punish Bob");
        await("[Alice opens] Punish Bob");
        run("as Alice click 19 right");
        await("[Alice opens] Steps · Cheating");
        // This step bans through the server, which kicks Bob with the ban reason and writes
        // banned-players.txt.
        run("as Alice click 15", "as Alice click 15");
        await("[Bob kicked] You are banned from this server: Cheating");
        // The ban file holds the name in lower case.
        assertTrue(Files.readString(dir.resolve("banned-players.txt")).contains("bob"));
        http.stop(0);
    }

    @Test
    void liteBansRunsItsCommandsAgainstOfflinePlayers() {
        // Without LiteBans, "auto" falls back to SERVER. Once LiteBans is loaded, "auto" and
        // "litebans" pick it, while "Essentials" still gives SERVER here.
        assertEquals(Backend.SERVER, Backend.choose("auto"));
        restart("LiteBans");
        assertEquals(Backend.LITEBANS, Backend.choose("auto"));
        assertEquals(Backend.LITEBANS, Backend.choose("litebans"));
        assertEquals(Backend.SERVER, Backend.choose("Essentials"));
        run("join Alice op", "join Bob", "quit Bob", "as Alice /punish Nobody");
        // A name that has never joined is refused before any menu opens.
        await("[Alice] Vigil ▌ Nobody has never played here.");
        run("as Alice /punish Bob");
        // Under LiteBans, the 1st Cheating step, a timed ban, is marked next and possible.
        assertTrue(await("19: DIAMOND_SWORD").contains("| → 1st: Temporary ban for 7 days | ○ 2nd"));
        run("as Alice click 19", "as Alice click 19");
        await("Bob: Temporary ban for 7 days (Cheating, via LiteBans)");
        // The ban runs as a LiteBans console command even though Bob is offline.
        await("[server] ran: tempban Bob 7d Cheating");
    }

    @Test
    void backendsSupportOnlyWhatTheyCanRun() {
        for (Type t : Type.values()) {
            // SERVER supports only WARN, KICK and BAN; ESSENTIALS supports everything but WARN;
            // LITEBANS supports every type.
            assertEquals(t == Type.WARN || t == Type.KICK || t == Type.BAN, Backend.SERVER.supports(t), t.name());
            assertEquals(t != Type.WARN, Backend.ESSENTIALS.supports(t), t.name());
            assertTrue(Backend.LITEBANS.supports(t));
        }
        // 3,600,000 ms written as "1H" becomes "1h" in the Essentials command.
        assertEquals("mute Bob 1h Spam", Backend.ESSENTIALS.command(new Step(Type.TEMPMUTE, 3_600_000, "1H"), "Bob", "Spam"));
        // A warning on SERVER has no command, so the result is null.
        assertNull(Backend.SERVER.command(new Step(Type.WARN, 0, ""), "Bob", "Spam"));
    }

    @Test
    void storageDownOpensWithoutCountsAndAppliesNothing() throws Exception {
        edit("type: sqlite", "type: mysql");
        // Points MySQL at port 1, where nothing listens, so storage is down from the start.
        edit("host: localhost\n  port: 3306", "host: 127.0.0.1\n  port: 1");
        restart();
        run("join Alice op", "join Bob", "as Alice /punish Bob");
        // The menu still opens, but with no counts.
        assertTrue(await("20: PAPER").contains("Bob has none for this yet."));
        run("as Alice click 20", "as Alice click 20");
        await("[Alice] Vigil ▌ Punishments can't be recorded right now, so nothing was done to Bob.");
        assertFalse(said("warned by the staff"));
    }

    @Test
    void stepsReadInBothLanguages() {
        run("join Ana op locale=es_es", "join Bob", "as Ana /punish Bob");
        assertTrue(await("20: PAPER").contains("| → 1.º: Advertencia | ✘ 2.º: Silencio temporal de 30 minutos (no disponible en Server) |"));
        PunishService p = vigil.punishService();
        // Indexes start at zero: 0→1st, 10→11th, 11→12th, 12→13th (the teens take "th"), 20→21st
        // and 111→112th.
        assertEquals("1st 2nd 3rd 4th 11th 12th 13th 21st 22nd 112th",
                String.join(" ", IntStream.of(0, 1, 2, 3, 10, 11, 12, 20, 21, 111).mapToObj(i -> p.ordinal("en", i)).toList()));
        // Spanish writes the number followed by ".º", so index 1 gives "2.º".
        assertEquals("2.º", p.ordinal("es", 1));
        Step week = new Step(Type.TEMPBAN, Ladder.parseDuration("1w"), "1w");
        assertEquals("Temporary ban for 7 days", Messages.plainText(p.describe("en", week)));
        assertEquals("Baneo temporal de 7 días", Messages.plainText(p.describe("es", week)));
        assertEquals("Silencio temporal de 1 minuto", Messages.plainText(p.describe("es", new Step(Type.TEMPMUTE, 60_000, "60s"))));
    }

    @Test
    void durationsParseAndTheLastStepRepeats() {
        assertEquals(30_000, Ladder.parseDuration("30s"));
        // Input is trimmed and read without regard to case: " 2H " gives 2 × 3,600,000 =
        // 7,200,000.
        assertEquals(7_200_000, Ladder.parseDuration(" 2H "));
        // 2w is 14 days × 86,400,000 = 1,209,600,000.
        assertEquals(1_209_600_000, Ladder.parseDuration("2w"));
        for (String bad : new String[] {"7x", null}) {
            // An unknown unit or null gives 0.
            assertEquals(0, Ladder.parseDuration(bad), bad);
        }
        Ladder cheating = vigil.state().config().punish().ladders().get(0);
        // next maps a count of past punishments to a step index. Counts past the last step stay on
        // index 2, so the last step repeats.
        assertEquals(List.of(0, 1, 2, 2, 2), IntStream.of(0, 1, 2, 3, 40).map(cheating::next).boxed().toList());
    }
}
