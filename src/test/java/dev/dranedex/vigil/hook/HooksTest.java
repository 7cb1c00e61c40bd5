/*
 * Tests Vigil's outbound hooks (PlaceholderAPI answers, Discord webhook posts and the update
 * check) against a local HTTP receiver that is started before each test and stopped after it. The
 * receiver records every request in hits as "path body", so assertions can check exactly what was
 * sent. restartWith rewrites keys in config.yml and restarts the plugin, which lets a test point
 * it at the receiver's URLs.
 */
package dev.dranedex.vigil.hook;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import dev.dranedex.vigil.VigilCase;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.cmd.Placeholders;

class HooksTest extends VigilCase {

    HttpServer http;
    /**
     * A CopyOnWriteArrayList, because the receiver's handler threads add to it while the test
     * thread reads its size and contents.
     */
    final List<String> hits = new CopyOnWriteArrayList<>();

    /** A receiver on this machine: answers 500 on /500, else 200 with the path as the body. */
    @BeforeEach
    void listen() throws Exception {
        // Port 0 lets the OS choose a free port, and url() reads the real port back, so tests
        // never compete for a fixed one.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            // Each request is recorded before it is answered; for example, a POST of JSON to /hook
            // is stored as "/hook {...}".
            hits.add(path + " " + new String(x.getRequestBody().readAllBytes()));
            // The reply body is the path without its leading slash, so /1.0.10 answers "1.0.10".
            // The update check takes that reply as the newest version.
            byte[] body = path.substring(1).getBytes();
            // Only /500 fails, which gives the Discord test a receiver that rejects every post;
            // all other paths answer 200.
            x.sendResponseHeaders(path.equals("/500") ? 500 : 200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();
    }

    @AfterEach
    void close() {
        // stop(0) shuts down without waiting, so the next test gets a fresh receiver on a new
        // port.
        http.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** Sets config.yml paths (path, value, ...) and starts again. */
    void restartWith(Object... settings) throws Exception {
        YamlConfiguration y = new YamlConfiguration();
        y.load(data("config.yml").toFile());
        // Arguments are read in pairs: an even index holds the key and the next index holds its
        // value. An odd number of arguments throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) y.set((String) settings[i], settings[i + 1]);
        y.save(data("config.yml").toFile());
        // The file is saved first, so the restarted plugin reads the new values.
        restart();
    }

    /** Waits for a line, also one printed before startup finished. */
    void sees(String text) {
        server.await(() -> said(text));
    }

    long count(String text) {
        // Counting lines, rather than only finding one, proves that a message was printed a single
        // time.
        return server.lines().stream().filter(l -> l.contains(text)).count();
    }

    @Test
    void placeholdersAnswerWithPlaceholderApiOnly() {
        run("join Alice op");
        // Without PlaceholderAPI loaded, the request returns null, so Vigil's placeholders are not
        // answered.
        assertNull(Placeholders.request(server.getOfflinePlayer("Alice"), "vigil_online"));
        restart("PlaceholderAPI");
        // These two papi lookups run while only Alice is on staff, so they give the first two
        // expected answers: 3 online and 1 staff online.
        run("join Alice op", "join Bob", "join Carol", "papi Bob vigil_online", "papi Bob vigil_staff_online",
                "as Bob /report Carol spam");
        await("Thanks!");
        run("as Alice /freeze Carol");
        await("Carol is frozen");
        run("as Alice /sc");
        await("Staff chat on");
        run("as Alice /vanish");
        await("You are vanished");
        run("as Alice /staffmode");
        await("Staff mode on");
        for (String p : ("Bob online,Bob staff_online,Bob reports_open,Alice vanished,Bob vanished,Alice on_duty,"
                + "Carol frozen,Alice staffchat,Dave frozen,Alice nothing").split(",")) {
            // Each entry "Name key" becomes "papi Name vigil_key" by replacing its space.
            run("papi " + p.replace(" ", " vigil_"));
        }
        // After Alice vanishes and starts duty, Bob sees 2 online and 0 staff online, and Bob's
        // report gives 1 open. Dave never joined, so his answer is empty, and the unknown
        // placeholder comes back unchanged.
        assertEquals(List.of("3", "1", "2", "0", "1", "true", "false", "true", "true", "true", "",
                "%vigil_nothing%"), server.lines().stream().filter(l -> l.startsWith("[papi] "))
                .map(l -> l.substring(7)).toList());
    }

    @Test
    void discordPostsTheListedEvents() throws Exception {
        restartWith("discord.webhook-url", url("/hook"));
        run("join Alice op", "join Bob", "join Carol", "as Bob /report Carol spam ads");
        await("Thanks!");
        run("as Alice /freeze Carol");
        await("Carol is frozen");
        // Carol quitting while frozen produces the "Left while frozen" post; /staff punish opens
        // the same menu that /punish opens.
        run("quit Carol", "as Alice /staff punish Bob");
        await("[Alice opens] Punish Bob");
        // Two clicks on slot 20 apply the next Spam step, which is the third post.
        run("as Alice click 20", "as Alice click 20");
        server.await(() -> hits.size() == 3);
        String all = String.join("\n", hits);
        for (String embed : new String[] {"New report: Carol\",\"description\":\"Bob reported Carol for Spam. ads\"",
                "Left while frozen\",\"description\":\"Carol quit while frozen by Alice.\"",
                "Punished: Bob\",\"description\":\"Alice gave Bob the 1st step for Spam: Warning.\""}) {
            // Every embed must follow the "Vigil" username and open its embeds array, with the
            // title and description as listed.
            assertTrue(all.contains("/hook {\"username\":\"Vigil\",\"embeds\":[{\"title\":\"" + embed), embed);
        }

        // Only report is listed; the receiver fails each post, the console hears of it once.
        hits.clear();
        // Only report events are listed, so Dave quitting while frozen sends nothing. Every post
        // now gets HTTP 500.
        restartWith("discord.webhook-url", url("/500"), "discord.events", List.of("report"));
        run("join Alice op", "join Bob", "join Dave", "join Eve", "join Fay", "as Alice /freeze Dave");
        await("Dave is frozen");
        run("quit Dave", "as Eve /report Bob spam", "as Fay /report Bob spam");
        await("Discord didn't take the message (HTTP 500)");
        server.await(() -> hits.size() >= 2);
        // The pause gives any late post or extra log line time to arrive before they are counted.
        Thread.sleep(500);
        // Both reports fail, but the failure is logged once, while both posts still reach the
        // receiver.
        assertEquals(1, count("Discord didn't take"));
        assertEquals(2, hits.size());
        assertTrue(hits.stream().allMatch(h -> h.startsWith("/500 ") && h.contains("New report: Bob")));

        // A value without a scheme is rejected when the plugin starts.
        restartWith("discord.webhook-url", "discord.com/api/webhooks/1");
        await("discord.webhook-url: discord.com/api/webhooks/1 is not a web address");
    }

    @Test
    void updateCheckLogsOnlyANewerVersion() throws Exception {
        // Before updates.url is set, no update check line is printed.
        assertFalse(said("Update check"));
        restartWith("updates.url", url("/1.0.0"));
        server.await(() -> hits.size() == 1);
        // Waits so that a late "is out" line would be caught, since the receiver answers "1.0.0",
        // the running version.
        Thread.sleep(500);
        assertFalse(said(" is out"));
        restartWith("updates.url", url("/1.0.10"));
        sees("[Vigil INFO] Vigil 1.0.10 is out (this is 1.0.0)");

        int port;
        // Opening and closing a socket on a free port leaves that port with nothing listening, so
        // the check's connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        restartWith("updates.url", "http://127.0.0.1:" + port + "/");
        sees("[Vigil INFO] Update check failed (ConnectException).");
        restartWith("updates.url", "not a url");
        sees("[Vigil INFO] Update check failed (bad URL).");
        // Only one "Update check" line is counted here, so the failure is not logged more than
        // once.
        assertEquals(1, count("Update check"));
    }
}
