package dev.dranedex.vigil;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIn;

/** Runs Vigil on the stand-in server in a fresh server folder for each test. */
public abstract class VigilCase {

    @TempDir
    protected Path dir;
    protected StandIn server;
    protected Vigil vigil;

    @BeforeEach
    void startServer() {
        start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Starts the server with Vigil and waits for its startup report; other plugins count as enabled. */
    protected void start(String... plugins) {
        server = StandIn.start(dir, plugins);
        vigil = server.enable(Vigil.class);
        server.await("Ready in");
    }

    /** Stops and starts again on the same folder, e.g. after changing plugins/Vigil/config.yml. */
    protected void restart(String... plugins) {
        server.stop();
        start(plugins);
    }

    protected Path data(String file) {
        return dir.resolve("plugins/Vigil").resolve(file);
    }

    protected void run(String... lines) {
        for (String line : lines) server.run(line);
    }

    protected String await(String text) {
        return server.await(text);
    }

    /** Whether any output line so far contains the text. */
    protected boolean said(String text) {
        return server.lines().stream().anyMatch(line -> line.contains(text));
    }
}
