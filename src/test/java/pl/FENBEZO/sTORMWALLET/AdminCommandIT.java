/*
 * Tests for the operator command /stormwallet, driven through console lines. Each test starts a
 * fresh server in its own temporary folder with Alice and Bob joined, sends commands as the
 * console or as a player, and matches the printed entries with regular expressions. Balances are
 * checked afterwards with the money check subcommand, so each test proves both the reply and its
 * effect on the stored wallet.
 */
package pl.FENBEZO.sTORMWALLET;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * /stormwallet money, promotion and reload, and its tab completion.
 */
class AdminCommandIT {
    /**
     * Regex prefix for a chat line sent to the console; it is escaped and ends in a space, so a
     * message can follow it directly.
     */
    private static final String CONSOLE = "\\[chat -> console\\] ";
    /**
     * Matches the opening of a menu shown to Alice, up to the quote that begins its title.
     */
    private static final String WALLET = "\\[menu -> Alice\\] \"";

    @TempDir
    Path folder;
    private StandIn server;

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(folder).start();
        server.send("join Alice", "join Bob");
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    private void check(String money, String spent) {
        // Both arguments are regex fragments, so callers escape the decimal point, as in 10\\.50.
        server.ask("stormwallet money check Alice", CONSOLE + "⚠ Portfel gracza Alice: " + money + " vPLN, wydane: " + spent + " vPLN\\.$");
    }

    @Test
    void moneyChangesBalanceAndAnnouncesToEveryone() {
        server.ask("stormwallet money set Alice 10", CONSOLE + "✔ Ustawiono saldo gracza Alice na 10\\.00 vPLN!$");
        // The -g suffix makes the addition public: the loop below expects every online player, not
        // only Alice, to get the announcement.
        server.ask("stormwallet money add Alice 2.5-g", CONSOLE + "✔ Dodano 2\\.50 vPLN do portfela gracza Alice!$");
        for (String name : new String[] {"Alice", "Bob"}) {
            // Each announcement line may arrive as chat or as a title, so either channel matches.
            String to = "^\\[(chat|title) -> " + name + "\\] ";
            server.await(to + " {40}$");
            server.await(to + "⭐ Gracz Alice zakupił doładowanie portfela o wartości 2\\.50 vPLN!$");
            server.await(to + " {40}$");
            server.await(to + "Doładowanie! \\| Alice zakupił 2\\.50 vPLN doładowania portfela! \\(10/40/10\\)$");
        }
        server.ask("stormwallet money remove Alice 2", CONSOLE + "✔ Usunięto 2\\.00 vPLN z portfela gracza Alice!$");
        // 10 + 2.50 - 2 = 10.50, while spent stays 0.00, because admin money changes never count
        // as spending, with or without -g.
        check("10\\.50", "0\\.00");
    }

    @Test
    void moneyRejectsBadInputAndUnauthorisedSenders() {
        // Pairs of subcommand text and the start of the expected console reply.
        String[][] answers = {
            {"money remove Alice 100", "✘ Operacja nie powiodła się\\. Sprawdź saldo lub skontaktuj się z administracją!"},
            {"money add Carol 5", "✘ Gracz Carol nie jest online!"},
            {"money add Alice abc", "✘ Podaj prawidłową kwotę - liczbę nieujemną, np\\. 10\\.50!"},
            {"money set Alice -5", "✘ Podaj prawidłową kwotę"},
            {"money add Alice x-g", "✘ Podaj prawidłową kwotę"},
            {"money set Alice", "⚠ Użycie: /stormwallet money set <gracz> <kwota>$"},
            {"money check", "⚠ Użycie: /stormwallet money check <gracz>$"},
            {"money", "⚠ Użycie: /stormwallet money <add\\|remove\\|set\\|check> <gracz> \\[kwota\\]$"},
            {"", "⚠ Pomoc pluginu STORMWALLET:$"},
            {"foo", "⚠ Pomoc pluginu STORMWALLET:$"},
            {"money give Alice 5", "⚠ Pomoc pluginu STORMWALLET:$"},
        };
        for (String[] answer : answers) {
            // strip() drops the trailing space when the subcommand is empty, and the ^ anchor
            // makes the reply begin at the console prefix.
            server.ask(("stormwallet " + answer[0]).strip(), "^" + CONSOLE + answer[1]);
        }
        // None of the rejected commands may have changed Alice's wallet.
        check("0\\.00", "0\\.00");
        // Only operators hold stormportfel.admin.
        server.ask("as Bob stormwallet money set Bob 5", "^\\[chat -> Bob\\] ✘ Nie masz uprawnień do tej komendy!$");
        server.send("op Alice");
        // Once made an operator, Alice may change another player's balance.
        server.ask("as Alice stormwallet money set Bob 5", "^\\[chat -> Alice\\] ✔ Ustawiono saldo gracza Bob");
    }

    @Test
    void promotionIsSavedAndChargedInPurchases() throws Exception {
        server.ask("stormwallet promotion 20", CONSOLE + "✔ Ustawiono globalną promocję na 20%!$");
        for (String bad : new String[] {"101", "-1", "abc"}) {
            server.ask("stormwallet promotion " + bad, "^" + CONSOLE + "✘ Podaj prawidłowy procent od 0 do 100!$");
        }
        // The promotion must be written back to config.yml, not only held in memory.
        assertTrue(Files.readString(server.data("config.yml")).contains("discount-percent: 20\n"));
        server.ask("stormwallet money set Alice 100", "Ustawiono saldo");
        String menu = server.ask("as Alice portfel", WALLET + "Portfel\"");
        // The lore of slot 20 shows the base price 10 and the discounted 8, that is 10 × (1 -
        // 0.20).
        assertTrue(menu.contains("[20] TRIPWIRE_HOOK x1 \"Klucz Epicki\" [Cena: 10 8 vPLN]"), menu);
        server.send("click Alice 20");
        server.await(WALLET + "Potwierdź zakup\"");
        // Slot 20 opens the confirmation menu, and slot 12 in it confirms the purchase.
        server.send("click Alice 12");
        server.await("\\[chat -> Alice\\] ✔ Zakupiono Klucz Epicki!");
        // 100 - 8 = 92 left and 8 spent, so the discounted price is what gets charged.
        check("92\\.00", "8\\.00");
    }

    @Test
    void reloadRereadsFilesAndKeepsLastGoodConfig() throws Exception {
        Path lang = server.data("lang/POL.yml");
        // The language file and config.yml are rewritten while the server runs, so only the reload
        // can pick them up.
        Files.writeString(lang, Files.readString(lang).replace("przeładowana&r&7 w", "odświeżona&r&7 w"));
        server.config(text -> text.replace("&8Portfel", "&8Sakiewka").replace("price: 10", "price: 12"));
        server.ask("stormwallet reload", CONSOLE + "✔ Konfiguracja została odświeżona w \\d+ ms!$");
        // The new caption and price of 12 both show, so config.yml was read again.
        String menu = server.ask("as Alice portfel", WALLET + "Sakiewka\"");
        assertTrue(menu.contains("\"Klucz Epicki\" [Cena: 12 vPLN]"), menu);

        // A bonus minimum above the maximum is rejected as a whole, caption and price included.
        server.config(text -> text.replace("&8Portfel", "&8Zepsuty").replace("price: 10", "price: 30")
                .replace("bonus-minimum: 0.01", "bonus-minimum: 5"));
        // Failure leaves the previous configuration in force, checked by the menu still showing
        // the caption and price of the last good reload.
        server.ask("stormwallet reload", "^" + CONSOLE + "✘ Nie udało się przeładować konfiguracji - szczegóły w konsoli!$");
        menu = server.ask("as Alice portfel", "\\[menu -> Alice\\]");
        assertTrue(menu.startsWith("[menu -> Alice] \"Sakiewka\"") && menu.contains("[Cena: 12 vPLN]"), menu);
    }

    @Test
    void tabCompletionFollowsSubcommandsForOperatorsOnly() {
        server.send("op Alice");
        // Pairs of typed arguments and the suggestions expected, joined with commas. They show
        // prefix matching regardless of case ("MO"), -g variants offered only for add, and nothing
        // after a finished or unknown subcommand.
        String[][] completions = {
            {"", "money, promotion, reload"},
            {"MO", "money"},
            {"promotion 1", "10, 100"},
            {"money ", "add, remove, set, check"},
            {"money add ", "Alice, Bob"},
            {"money add B", "Bob"},
            {"money add Bob 1", "10, 100, 1000, 10-g, 100-g, 1000-g"},
            {"money remove Bob 1", "10, 100, 1000"},
            {"money check Bob ", ""},
            {"money give ", ""},
            {"reload ", ""},
        };
        for (String[] completion : completions) {
            String line = server.ask("tab Alice stormwallet " + completion[0], "\\[tab -> Alice\\]");
            // The typed text is the failure message, so a failing row names itself.
            assertEquals("[tab -> Alice] " + completion[1], line, completion[0]);
        }
        // Bob is not an operator, so even the first argument gets no suggestions.
        assertEquals("[tab -> Bob] ", server.ask("tab Bob stormwallet ", "\\[tab -> Bob\\]"));
    }
}
