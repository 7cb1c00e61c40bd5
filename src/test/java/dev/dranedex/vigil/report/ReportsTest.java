package dev.dranedex.vigil.report;

import static org.junit.jupiter.api.Assertions.*;

import dev.dranedex.vigil.VigilCase;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ReportsTest extends VigilCase {

    /**
     * Confirmation prefix; each line starts with "[" and the reporter's name.
     */
    private static final String THANKS = "] Vigil ▌ Thanks! Your report against ";

    /** Files through the commands, each reporter waiting for the answer before the next. */
    private void report(String... lines) {
        for (String line : lines) {
            run("as " + line);
            // The first word of the line is the reporter, whose confirmation is awaited.
            await("[" + line.split(" ")[0] + THANKS);
        }
    }

    @Test
    void reportThroughTheMenu() {
        // Ping, position and chat are set before the report, because the staff view shows them as
        // they were when the report was filed.
        run("join Alice op", "join Bob", "join Dave", "join Carol ping=87", "as Carol move 10 64 20",
                "as Carol chat hello there", "as Carol chat you noob", "as Bob /report Carol");
        await("[Bob opens] Report Carol");
        // Slot 10 is Cheating, which then asks for a detail.
        run("as Bob click 10");
        await("[Bob] Vigil ▌ Add a detail about Carol");
        // The next chat line becomes the detail and is not broadcast.
        run("as Bob chat flying around");
        await("[Alice] Vigil ▌ ⚑ Bob reported Carol for Cheating [view] {click: run /staff reports Carol}");
        assertTrue(said("[Bob" + THANKS + "Carol for Cheating"));
        // "cancel" skips the detail but still files the report.
        run("as Dave /report Carol", "as Dave click 11", "as Dave chat cancel");
        await("[Dave" + THANKS + "Carol for Spam");
        run("as Alice /staff reports Carol");
        String paper = await("11: PAPER x1 Cheating | By Bob");
        assertTrue(paper.contains("“flying around”") && paper.contains("At world 10, 64, 20 | Ping 87 ms"), paper);
        // The book lists the reported player's recent chat lines.
        assertTrue(await("28: WRITTEN_BOOK").endsWith("| · hello there | · you noob"));
    }

    @Test
    void reportWithReasonAndEachRefusal() throws Exception {
        run("join Alice op", "join Bob", "join Carol", "join Dave", "join Nina perm=vigil.report.nocooldown",
                "as Bob /report Carol xyz", "as Bob /report Bob spam", "as Bob /report Alice spam");
        await("[Bob] Vigil ▌ Unknown reason: xyz.");
        await("[Bob] Vigil ▌ You can't report yourself.");
        await("[Bob] Vigil ▌ Alice can't be reported.");
        // Nina has the nocooldown permission, so her second report goes through at once; Bob's
        // next one hits the cooldown.
        report("Bob /report Carol spam buying", "Nina /report Carol spam");
        run("as Bob /report Dave spam");
        await("[Bob] Vigil ▌ Please wait");
        report("Nina /report Dave cheating");
        // A second report by the same reporter against the same player is refused, whatever the
        // reason.
        run("as Nina /report Dave toxicity");
        await("[Nina] Vigil ▌ You already reported Dave; the staff are on it.");
        edit("reports:\n  enabled: true", "reports:\n  enabled: false");
        run("staff reload");
        await("Reloaded");
        run("as Dave /report Carol spam");
        await("[Dave] Vigil ▌ Reports are switched off right now.");
        // Only storage is left in the config; port 1 is unreachable.
        Files.writeString(data("config.yml"), "storage:\n  type: mysql\n  host: 127.0.0.1\n  port: 1\n");
        restart();
        run("join Bob", "join Carol", "as Bob /report Carol spam");
        await("[Bob] Vigil ▌ Reports can't be stored right now");
    }

    @Test
    void queueInMenusAndConsole() {
        run("join Alice op", "join Bob", "join Dave", "join Carol", "join Erin");
        report("Bob /report Carol spam", "Dave /report Carol toxicity", "Carol /report Erin griefing");
        run("quit Erin", "as Alice /reports");
        await("[Alice opens] Reports · 2 players");
        // The stack size is the report count: Erin has 1 and Carol 2.
        assertTrue(await("10: PLAYER_HEAD x1 Erin (1) | Latest: Griefing | By Carol").endsWith("Nobody on it yet | ○ Offline |  | Click to open"));
        assertTrue(await("11: PLAYER_HEAD x2 Carol (2) | Latest: Toxicity | By Dave").contains("| ● Online"));
        run("staff reports");
        await("[console] Vigil ▌ 2 players with open reports:");
        await("[console]   · Erin (1) Griefing by Carol");
        assertTrue(await("[console]   · Carol (2) Toxicity by Dave").endsWith("unclaimed"));
    }

    @Test
    void goFileAndCloseTellEachReporterOnce() {
        run("join Alice op", "join Bob", "join Dave", "join Carol", "as Carol move 10 64 20");
        report("Bob /report Carol spam", "Dave /report Carol cheating");
        run("quit Dave", "quit Carol", "as Alice /staff reports Carol");
        await("○ Offline");
        // Clicking go while Carol is offline claims nothing, as checked below.
        run("as Alice click 30", "join Carol", "as Alice /staff reports Carol");
        await("● Online");
        assertFalse(await("10: PAPER x1 Cheating").contains("Claimed"));
        // With Carol online, go teleports to her and claims her reports.
        run("as Alice click 30");
        await("[Alice teleported] world 10.0 64.0 20.0");
        await("[Alice] Vigil ▌ → Carol (the reports are yours now)");
        run("staff reports");
        assertTrue(await("· Carol (2) Cheating by Dave").endsWith("Alice is on it"));
        run("as Alice /staff reports Carol");
        await("32: BOOK x1 File");
        run("as Alice click 32");
        await("[Alice opens] File · Carol");
        run("as Alice /staff reports Carol");
        await("34: LIME_DYE x1 Close the reports");
        run("as Alice click 34", "as Alice click 10");
        String told = "] Vigil ▌ Your report against Carol for ";
        // Bob is online and is told at once; Dave is offline and is told on his next join.
        server.await(() -> said("[Alice] Vigil ▌ Closed 2 reports against Carol: Punished")
                && said("[Bob" + told + "Spam was reviewed: action was taken."));
        run("join Dave");
        await("[Dave" + told + "Cheating was reviewed");
        // Later rejoins must not repeat the notice: exactly two lines in total.
        run("quit Dave", "quit Bob", "join Dave", "join Bob", "as Alice /staff reports");
        await("No open reports");
        server.tick(20);
        assertEquals(2, server.lines().stream().filter(l -> l.contains(told)).count());
    }

    /** Shows the staff member's hotbar until the reports tool reads so. */
    private void tool(String text) {
        // Only lines after this point count, so earlier hotbar output can't match.
        int from = server.lines().size();
        // The hotbar updates later than the report, so show is run again until the text appears.
        server.await(() -> {
            run("show Alice");
            return server.lines().stream().skip(from).anyMatch(l -> l.contains(text));
        });
    }

    @Test
    void openCountFollowsNewAndClosedReports() {
        // PlaceholderAPI must be loaded for the vigil_reports_open placeholder to answer.
        restart("PlaceholderAPI");
        run("join Alice op", "join Bob", "join Carol", "as Alice /staff");
        await("Staff mode on");
        // An empty queue shows a MAP; open reports show PAPER.
        tool("7: MAP x1 Reports · none open");
        run("papi Alice vigil_reports_open");
        await("[papi] 0");
        report("Bob /report Carol spam");
        tool("7: PAPER x1 Reports · 1 open");
        run("papi Alice vigil_reports_open", "staff about");
        await("[papi] 1");
        await("[console] Open reports 1");
        run("as Alice /staff reports Carol");
        await("34: LIME_DYE");
        run("as Alice click 34", "as Alice click 16");
        await("[Alice] Vigil ▌ Closed 1 report against Carol: Dismissed");
        tool("7: MAP x1 Reports · none open");
        run("papi Alice vigil_reports_open", "staff about");
        await("[papi] 0");
        await("[console] Open reports 0");
    }
}
