/*
 * Integration tests that start a server with the plugin in a temporary folder and judge enabling
 * by the files it leaves and the console lines it prints. Each test builds its own StandIn in
 * `server`, optionally edits the bundled config text or writes files before start, and then drives
 * commands. The checks cover untouched bundled files, working commands, menu listeners and
 * placeholders, a rejected config that disables the plugin, the ENG language chosen by config, and
 * old key names rewritten with backups. The after-each hook stops whichever server the test
 * started.
 */
package pl.FENBEZO.sTORMWALLET;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enabling: the files written, what gets registered, the language chosen and the migration of
 * old config and language files.
 */
class StartupIT {
    @TempDir
    Path folder;
    private StandIn server;

    @AfterEach
    void stop() throws Exception {
        // Stopping a stopped server returns at once.
        server.stop();
    }

    /**
     * Reads a resource from the test classpath root as UTF-8; these bundled copies are the
     * expected contents of the files the plugin writes out.
     */
    private static String bundled(String name) throws Exception {
        try (InputStream in = StartupIT.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Names are relative to the location server.data resolves, such as "lang/POL.yml" or
     * "data.db".
     */
    private String file(String name) throws Exception {
        return Files.readString(server.data(name));
    }

    @Test
    void emptyFolderGetsFilesCommandsListenersAndPlaceholders() throws Exception {
        // The folder starts empty, so every file written here comes from the plugin's defaults.
        server = new StandIn(folder).start();
        // An up-to-date config must not be rewritten or backed up by the key migration.
        assertEquals(bundled("config.yml"), file("config.yml"));
        assertEquals(bundled("lang/POL.yml"), file("lang/POL.yml"));
        // Files.size throws when the file is absent, so this also proves storage was opened.
        assertTrue(Files.size(server.data("data.db")) > 0);
        assertFalse(Files.exists(server.data("config.yml.pre-key-renaming.bak")));
        // The console gets the player-only reply, which shows the command is registered and
        // refuses non-players.
        server.ask("odbierznagrode", "\\[chat -> console\\] ✘ Ta komenda jest dostępna tylko dla graczy!");
        server.send("join Alice", "stormwallet money set Alice 5", "as Alice portfel");
        server.await("Ustawiono saldo gracza Alice");
        server.await("\\[menu -> Alice\\] \"Portfel\"");
        // Drag and click inside the open wallet menu are both cancelled, which proves the menu
        // listener is registered.
        server.ask("drag Alice 10 11", "\\[drag -> Alice\\] cancelled");
        server.ask("click Alice 13", "\\[click -> Alice\\] cancelled");
        // The placeholder expansion answers with the balance of 5 set above.
        server.ask("papi Alice %stormportfel_money%", "\\[papi\\] 5$");
    }

    @Test
    void invalidConfigIsLoggedAndDisablesThePlugin() throws Exception {
        // Raising bonus-minimum from 0.01 to 0.5 is expected to fail validation with min-reward >
        // max-reward.
        server = new StandIn(folder).config(text -> text.replace("bonus-minimum: 0.01", "bonus-minimum: 0.5")).start();
        server.await("\\[SEVERE\\] \\[StormWallet\\] Invalid wallet configuration.*min-reward > max-reward");
        server.await("Disabling StormWallet");
        // The command still exists but answers with the disabled message.
        server.ask("portfel", "\\[chat -> console\\] Cannot execute command 'portfel': StormWallet is disabled");
        // Enabling stops before storage is opened.
        assertFalse(Files.exists(server.data("data.db")));
    }

    @Test
    void englishLanguageFileServesPlainAndSectionMessages() throws Exception {
        server = new StandIn(folder).config(text -> text.replace("language: POL", "language: ENG")).start();
        assertEquals(bundled("lang/ENG.yml"), file("lang/ENG.yml"));
        // Only the chosen language file is written.
        assertFalse(Files.exists(server.data("lang/POL.yml")));
        server.ask("portfel", "\\[chat -> console\\] ✘ This command is for players only!");
        server.send("join Alice", "as Alice odbierznagrode");
        // Strips everything up to " of " and the trailing " vPLN!", so "...bonus of 0.07 vPLN!"
        // gives "0.07" for the title and action bar checks.
        String amount = server.await("\\[chat -> Alice\\] ✔ You claimed a bonus of 0\\.\\d\\d vPLN!").replaceAll(".* of | vPLN!", "");
        server.await("\\[title -> Alice\\] Bonus! \\| \\+" + amount + " vPLN \\(10/40/10\\)");
        server.await("\\[actionbar -> Alice\\] " + amount + " vPLN went to your wallet");
    }

    @Test
    void oldConfigAndNestedLanguageFileAreRewritten() throws Exception {
        // Builds an old-style config by renaming keys back and dropping the back button's label.
        // The specific caption replacement runs before the general one, so the menu title value
        // also changes to "Sakiewka", which later proves migrated values are kept.
        String old = bundled("config.yml")
                .replace("    appearance:\n      label: '&cPowrót'\n", "")
                .replace("language: POL", "locale: POL")
                .replace("currency-suffix: ' vPLN'", "money-suffix: ' zł'")
                .replace("wallet-menu:", "wallet-menu-builder:")
                .replace("caption: '&8Portfel'", "name: '&8Sakiewka'")
                .replace("caption:", "name:")
                .replace("type:", "material:")
                .replace("label:", "display-name:")
                .replace("contents:", "items:");
        server = new StandIn(folder);
        // Files are written before start so that enabling finds them already present.
        server.write("config.yml", old);
        server.write("lang/POL.yml", """
                messages:
                  player-only: '&cTylko gracze'
                  menu:
                    back: '&eWstecz'
                  reward:
                    claimed:
                      chat: '&aBonus {amount}'
                      title: '&aHej'
                      fade-in: 5
                """);
        server.start();

        // The backup holds the exact pre-migration text.
        assertEquals(old, file("config.yml.pre-key-renaming.bak"));
        String config = file("config.yml");
        assertTrue(config.startsWith("language: POL"), config);
        // \b also matches after '-', so "display-name:" is caught as well as "name:".
        assertFalse(config.matches("(?s).*\\b(locale|money-suffix|wallet-menu-builder|name|material|display-name|items):.*"), config);
        String lang = file("lang/POL.yml");
        assertTrue(Files.exists(server.data("lang/POL.yml.pre-key-renaming.bak")));
        // "Wstecz" is gone from the language file, yet the back button shows it later, so the
        // migration moved the value rather than dropping it.
        assertFalse(lang.matches("(?s).*(notifications|player-only|gui_back|Wstecz|menu|reward:).*"), lang);

        server.ask("portfel", "\\[chat -> console\\] Tylko gracze");
        server.send("join Alice", "as Alice portfel");
        String menu = server.await("\\[menu -> Alice\\] \"Sakiewka\" size 54");
        // The old money-suffix value ' zł' is still used after the key rename.
        assertTrue(menu.contains("[13] BOOK x1 \"Twój portfel\" [Saldo: 0 zł | Wydano: 0 zł]"), menu);
        assertTrue(menu.contains("[20] TRIPWIRE_HOOK x1 \"Klucz Epicki\""), menu);
        server.send("click Alice 3");
        menu = server.await("\\[menu -> Alice\\] \"Klucze\"");
        assertTrue(menu.contains("[49] ARROW x1 \"Wstecz\""), menu);
        server.send("as Alice odbierznagrode");
        server.await("\\[chat -> Alice\\] Bonus 0\\.\\d\\d");
        // Empty subtitle after " | ", and the 5 comes from the old file's fade-in.
        server.await("\\[title -> Alice\\] Hej \\|  \\(5/70/20\\)");
    }
}
