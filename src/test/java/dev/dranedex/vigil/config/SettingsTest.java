/*
 * Checks how config.yml and the language files are read: upgrading an older config, listing bad
 * values by their YAML path while using defaults, reloads from console and players, help filtered
 * by permission, and language and text style per player. Tests change files on disk, then restart
 * or reload and read the console and player output.
 */
package dev.dranedex.vigil.config;

import static org.junit.jupiter.api.Assertions.*;

import dev.dranedex.vigil.VigilCase;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SettingsTest extends VigilCase {

    private String config() throws Exception {
        return Files.readString(data("config.yml"));
    }

    /**
     * Waits only for the prefix, so it matches the reply in any language.
     */
    private void reload() {
        run("staff reload");
        await("[console] Vigil");
    }

    @Test
    void upgradeAddsMissingKeysWithCommentsAndKeepsBak() throws Exception {
        // (?s) lets the lazy match cross lines, cutting from '# Sound key' to the first blank
        // line; the version drops to 0 and the cooldown gets a value the upgrade must keep.
        String old = config().replaceAll("(?s)# Sound key.*?\n\n", "")
                .replace("config-version: 1", "config-version: 0").replace("cooldown-seconds: 60", "cooldown-seconds: 15");
        Files.writeString(data("config.yml"), old);
        restart();
        assertTrue(said("Added this version's new options to config.yml"));
        assertFalse(said("First start"));
        // The backup holds the file exactly as it was before the upgrade.
        assertEquals(old, Files.readString(data("config.yml.bak")));
        String now = config();
        // The upgrade restores the removed comment and sound line but keeps the edited cooldown of
        // 15.
        for (String line : new String[] {"# Sound key [volume [pitch]]", "  click: ui.button.click 0.5 1.4",
                "cooldown-seconds: 15", "config-version: 1"}) assertTrue(now.contains(line), line);
        // Nothing left to add; unreadable YAML is left as it is and listed as a problem.
        restart();
        assertFalse(said("Added this version's"));
        Files.delete(data("config.yml.bak"));
        // An unclosed '[' makes the YAML unreadable, and no backup is made for it.
        Files.writeString(data("config.yml"), "a: [\n");
        restart();
        assertTrue(said("config.yml: can't be read"));
        assertEquals("a: [\n", config());
        assertFalse(Files.exists(data("config.yml.bak")));
    }

    @Test
    void badValuesAreListedWithTheirPlaceAndDefaultsUsed() throws Exception {
        // Pairs of from and to; String.replace swaps every match, so a pattern such as 'slot: 1\n'
        // changes each line it fits.
        edit("accent: '#C4F25A'", "accent: 'C4F25A'", "text-style: auto", "text-style: fancy",
                "slot: 1\n", "slot: 12\n", "slot: 5\n", "slot: 4\n",
                "    DIAMOND_ORE: 8", "    SHINY_ORE: 3", "EMERALD_ORE: 6", "EMERALD_ORE: 0",
                "[tempban 7d, tempban 30d, ban]", "[tempban 7d, tempban forever, tempban, ban]",
                "ui.button.click 0.5 1.4", "ui.button.click loud", "'block.note_block.bass 0.8 0.6'", "'a 1 3'",
                "'block.glass.break 0.6 1.4'", "'Block.Glass'", "'block.ender_chest.open 0.4 1.6'", "''");
        restart();
        // Ten problems match the ten paths checked below, so the ore count of 0 and the empty
        // sound are accepted without a warning.
        assertTrue(said("found 10 problems"));
        for (String p : new String[] {"palette.accent: C4F25A is not a hex colour, using #C4F25A",
                "text-style: fancy is not one of auto, full, simple, using auto",
                "hotbar.compass.slot: slot 12 is not 1-9, using 1",
                "hotbar.follow.slot: slot 4 is already used by freeze",
                "alerts.ores.SHINY_ORE: SHINY_ORE is not a known", "punishments.ladders.cheating[2]: tempban forever is not a step",
                "punishments.ladders.cheating[3]: tempban is not a step", "sounds.click: can't read the sound ui.button.click loud",
                "sounds.error: can't read the sound a 1 3", "sounds.freeze: can't read the sound Block.Glass"})
            assertTrue(said("[Vigil WARN]   config.yml > " + p), p);
        run("staff about");
        // Tools 6, one fewer than the 7 seen elsewhere, shows that one tool is left out.
        assertTrue(said("[console] Tools 6 · storage"));
        run("staff reload");
        // The reload reply ends with the same count, and each problem follows on its own console
        // line.
        assertTrue(await("[console] Vigil ▌ Reloaded in").endsWith("with 10 problems:"));
        await("[console]   · config.yml > hotbar.compass.slot: slot 12 is not 1-9, using 1");
    }

    @Test
    void reloadFromPlayerAndConsoleAndWithBrokenYaml() throws Exception {
        run("join Alice op", "join Bob", "as Alice /staff reload");
        assertTrue(await("[Alice] Vigil ▌ Reloaded in").endsWith(" · 7 tools"));
        reload();
        run("as Bob /staff reload");
        // Bob lacks permission and gets the server's unknown-command reply, not a refusal from the
        // plugin.
        assertTrue(said("[Bob] Unknown or incomplete command"));
        // An unclosed list in one value makes the whole file unreadable, reported as a single
        // problem.
        edit("default-language: en", "default-language: [en");
        run("staff reload");
        await("with 1 problem:");
        await("[console]   · config.yml: can't be read");
    }

    @Test
    void helpShowsWhatPermissionsAllow() {
        // Each player sees only the sections and commands their permissions allow; Carl, with
        // none, has no /staff at all.
        run("join Alice op", "join Bob perm=vigil.freeze", "join Carl", "join Dee perm=vigil.chat", "as Alice /staff help",
                "as Bob /staff help", "as Carl /staff help", "as Dee /staff help");
        assertTrue(said("[Dee]  /staff chatlock"));
        assertTrue(said("[Alice] ▌ Admin"));
        assertTrue(said("[Alice]  /staff reload · read the files again {click: suggest /staff reload}"));
        assertTrue(said("[Bob] ▌ Players"));
        assertTrue(said("[Bob]  /staff freeze <player> · freeze or release a player {click: suggest /staff freeze }"));
        assertTrue(said("[Bob]  /staff help"));
        assertFalse(said("[Bob] ▌ On duty") || said("[Bob]  /staff file"));
        assertTrue(said("[Carl] Unknown or incomplete command"));
    }

    @Test
    void languagesAndTextStyles() throws Exception {
        // Ana's es_es locale picks Spanish; Dan joins as a bedrock player and gets a hyphen where
        // others get a middle dot.
        run("join Ana op locale=es_es", "join Bob op", "join Dan op bedrock",
                "as Ana /staff about", "as Bob /staff about", "as Dan /staff about");
        assertTrue(said("[Ana] Herramientas 7 · almacenamiento"));
        assertTrue(said("[Bob] Tools 7 · storage"));
        assertTrue(said("[Dan] Tools 7 - storage"));
        // Per-player language off and style simple put Ana on English with hyphens too.
        edit("per-player-language: true", "per-player-language: false", "text-style: auto", "text-style: simple");
        reload();
        run("as Ana /staff about", "as Bob /staff about");
        assertTrue(said("[Ana] Tools 7 - storage") && said("[Bob] Tools 7 - storage"));
        // A language lacking lines reads them from the default language.
        Files.writeString(data("lang/de.yml"), "about-open: offen\nabout: ['Chat <chat>']\n");
        // With default-language es, lines missing from de.yml come from Spanish: Eva's reload
        // reply reads Recargado, while her about line uses the German text.
        edit("per-player-language: false", "per-player-language: true", "text-style: simple", "text-style: full",
                "default-language: en", "default-language: es");
        run("staff reload");
        await("[console] Vigil ▌ Recargado en");
        run("join Eva op locale=de_de", "as Eva /staff about", "as Eva /staff reload", "as Dan /staff about");
        assertTrue(said("[Eva] Chat offen"));
        // Style full gives Dan the middle dot again.
        assertTrue(said("[Dan] Tools 7 · storage"));
        await("[Eva] Vigil ▌ Recargado en");
        // English gone from disk, a save in the editor reloads with the built-in English, which reads no fallback.
        Files.delete(data("lang/en.yml"));
        // Slot 33 of the admin menu opens general settings and slot 12 saves, shown by the Saved
        // bar; Bob's next menu still opens in English.
        run("as Bob /staff admin", "as Bob click 33");
        await("[Bob opens] Settings · general");
        run("as Bob click 12");
        await("[Bob bar] ✔ Saved");
        run("as Bob /staff reports");
        await("[Bob opens] Reports · 0 players");
    }
}
