/*
 * Runs against a real MySQL server only when VIGIL_MYSQL is set, and is skipped otherwise. It
 * drops the vigil tables, writes the connection into config.yml, and records a report, a
 * punishment, a note and a join. It then restarts to check that they are read back, and finally
 * starts with a wrong password to check that the plugin runs with no storage.
 */
package dev.dranedex.vigil.storage;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import dev.dranedex.vigil.VigilCase;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class MySqlTest extends VigilCase {

    /** Runs on the server VIGIL_MYSQL names ("host:port/database user password"), from empty tables; .ci/run's user needs TLS. */
    @Test
    void recordsReportsPunishmentsAndNotesLiveInMySql() throws Exception {
        String env = System.getenv("VIGIL_MYSQL");
        assumeTrue(env != null, "VIGIL_MYSQL is not set");
        // Splits on ':', '/' or a space into at most five parts, so the password keeps any such
        // characters; "db:3306/vigil u p w" gives db, 3306, vigil, u and "p w".
        String[] db = env.split("[:/ ]", 5);
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + db[0] + ":" + db[1] + "/" + db[2], db[3], db[4]);
                Statement s = c.createStatement()) {
            for (String t : "meta players ips notes events reports punishments duty".split(" ")) {
                // Empty tables keep counts such as "Punishments (1)" and "Open reports 1" exact.
                s.execute("DROP TABLE IF EXISTS vigil_" + t);
            }
        }
        File file = data("config.yml").toFile();
        YamlConfiguration y = new YamlConfiguration();
        y.load(file);
        String[] keys = {"type", "host", "port", "database", "username", "password"};
        // Index 0 sets the type to mysql, and the port at index 2 is stored as an Integer. Every
        // other key takes db[i-1]: host db[0], database db[2], username db[3], password db[4].
        for (int i = 0; i < keys.length; i++) y.set("storage." + keys[i], i == 0 ? "mysql" : i == 2 ? Integer.valueOf(db[1]) : db[i - 1]);
        y.save(file);
        restart();
        run("join Alice op", "join Bob", "join Carol", "staff about");
        await("storage MySQL");
        run("as Bob /report Carol spam", "as Alice /staff punish Bob");
        await("[Alice opens] Punish Bob");
        run("as Alice click 20", "as Alice click 20");
        await("Bob: Warning (Spam");
        run("as Alice /staff file Bob");
        await("[Alice opens] File · Bob");
        run("as Alice click 25", "as Alice chat griefs at spawn");
        await("Note added");

        // A second start finds the tables and what is in them.
        restart();
        run("join Alice op", "as Alice /staff file Bob");
        // The IP from the join was stored and read back after the restart.
        await("Last IP 127.0.0.1");
        await("Punishments (1)");
        await("griefs at spawn");
        run("staff about");
        await("Open reports 1");

        y.set("storage.password", "wrong");
        y.save(file);
        restart();
        // A failed login still lets the plugin start, and the message names the host.
        await("no database (MySQL " + db[0]);
        run("staff about");
        await("storage no storage");
    }
}
