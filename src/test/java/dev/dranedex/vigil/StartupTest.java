/*
 * Runs one plugin start to stop: the first-start notice, the about reply to an op and to the
 * console, then a stop that must leave config, both language files and the SQLite store on disk.
 */
package dev.dranedex.vigil;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartupTest extends VigilCase {

    @Test
    void startsAnswersAboutAndStops() {
        assertTrue(said("First start"));
        run("join Alice op", "as Alice /staff about");
        await("[Alice] Vigil 1.0.0");
        run("staff about");
        await("[console] Open reports 0");
        server.stop();
        await("Vigil stopped");
        for (String file : new String[] {"config.yml", "lang/en.yml", "lang/es.yml", "data.db"}) {
            assertTrue(Files.exists(data(file)), file);
        }
    }
}
