package dev.dranedex.vigil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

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

    /** Replaces text in plugins/Vigil/config.yml: from, to, from, to ... */
    protected void edit(String... fromTo) throws IOException {
        String text = Files.readString(data("config.yml"));
        for (int i = 0; i < fromTo.length; i += 2) text = text.replace(fromTo[i], fromTo[i + 1]);
        Files.writeString(data("config.yml"), text);
    }

    /** Runs SQL on the plugin's SQLite file; the first column of every row, space-separated. */
    protected String db(String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + data("data.db")); Statement s = c.createStatement()) {
            StringBuilder b = new StringBuilder();
            if (s.execute(sql)) for (ResultSet rs = s.getResultSet(); rs.next(); ) b.append(' ').append(rs.getString(1));
            return b.toString().trim();
        }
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
