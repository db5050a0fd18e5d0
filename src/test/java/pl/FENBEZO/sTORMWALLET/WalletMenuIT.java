/*
 * Drives the wallet menus as player Alice (and Bob for the button bonus) through chat commands and
 * slot clicks, then checks the menus, chat, titles, drops and inventory reported back. Each test
 * gets a fresh server with Alice online, and balances are set through the money command before a
 * scenario. The bonus tests pin the amount range and the cooldown message. The purchase tests
 * trace balance, action and item delivery, and the refusals that leave the balance untouched.
 */
package pl.FENBEZO.sTORMWALLET;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The wallet menu, the bonus, the category menus and purchases, as a player clicks them.
 */
class WalletMenuIT {
    private static final String WALLET = "\\[menu -> Alice\\] \"Portfel\"";
    private static final String CONFIRM = "\\[menu -> Alice\\] \"Potwierdź zakup\"";

    @TempDir
    Path folder;
    private StandIn server;

    /**
     * Each test begins on a fresh server with Alice already online.
     */
    @BeforeEach
    void start() throws Exception {
        server = new StandIn(folder).start();
        server.send("join Alice");
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    /**
     * Sets the exact balance and waits for the confirmation, so later steps see the new amount.
     */
    private void balance(String amount) {
        server.ask("stormwallet money set Alice " + amount, "Ustawiono saldo gracza Alice");
    }

    @Test
    void walletMenuShowsBalanceAndProducts() {
        balance("12.5");
        String menu = server.ask("as Alice portfel", WALLET + " size 54");
        // The menu drops trailing zeros, showing 12.5 where the money check command shows 12.50.
        assertTrue(menu.contains("[13] BOOK x1 \"Twój portfel\" [Saldo: 12.5 vPLN | Wydano: 0 vPLN]"), menu);
        assertTrue(menu.contains("[20] TRIPWIRE_HOOK x1 \"Klucz Epicki\" [Cena: 10 vPLN]"), menu);
        assertTrue(menu.contains("[22] NAME_TAG x1 \"Ranga VIP\" [Cena: 25 vPLN | Poprzednio: 40 vPLN]"), menu);
        assertTrue(menu.contains("[24] CHEST x1 \"Zestaw Startowy\""), menu);
        server.ask("portfel", "\\[chat -> console\\] ✘ Ta komenda jest dostępna tylko dla graczy!");
    }

    @Test
    void bonusIsPaidOncePerIntervalFromCommandAndButton() {
        // The group captures the amount with two decimals, such as 0.07.
        Matcher claimed = Pattern.compile("Odebrano bonus: (\\d+\\.\\d\\d) vPLN")
                .matcher(server.ask("as Alice odbierznagrode", "\\[chat -> Alice\\] ✔ Odebrano bonus"));
        assertTrue(claimed.find());
        double amount = Double.parseDouble(claimed.group(1));
        assertTrue(amount >= 0.01 && amount <= 0.15, claimed.group(1));
        server.await("\\[title -> Alice\\] Bonus! \\| \\+" + claimed.group(1));
        // The remaining time must read 23h 59m and 50 to 59 seconds, so the second claim has to
        // run within ten seconds of the first.
        server.ask("as Alice odbierznagrode", "\\[chat -> Alice\\] ⚠ Następny bonus odbierzesz za 23h 59m 5\\ds\\.");

        server.send("join Bob", "as Bob portfel");
        server.await("\\[menu -> Bob\\]");
        // Slot 50 of the wallet menu is the bonus button.
        server.send("click Bob 50");
        claimed.reset(server.await("\\[chat -> Bob\\] ✔ Odebrano bonus"));
        assertTrue(claimed.find());
        // Drops one trailing zero to match the menu format: "0.10" becomes "0.1", while "0.07"
        // stays.
        String money = claimed.group(1).replaceAll("0$", "");
        assertTrue(server.await("\\[menu -> Bob\\]").contains("Saldo: " + money + " vPLN"));
        server.send("click Bob 50");
        server.await("\\[chat -> Bob\\] ⚠ Następny bonus");
    }

    @Test
    void categoryButtonsOpenTheirMenusAndBackReturns() {
        server.send("as Alice portfel");
        server.await(WALLET);
        // Each row holds the slot to click, the expected menu title and that category's product
        // item.
        String[][] categories = {{"3", "Klucze", "[20] TRIPWIRE_HOOK"}, {"4", "Rangi", "[22] NAME_TAG"}, {"5", "Zestawy", "[24] CHEST"}};
        for (String[] category : categories) {
            server.send("click Alice " + category[0]);
            String menu = server.await("\\[menu -> Alice\\] \"" + category[1] + "\" size 54");
            // Each category menu also keeps the category buttons at 3 to 5, a pane at 45 and the
            // back arrow at 49.
            for (String item : new String[] {category[2], "[3] TRIPWIRE_HOOK", "[4] NAME_TAG", "[5] CHEST",
                    "[45] GRAY_STAINED_GLASS_PANE", "[49] ARROW x1 \"Powrót\""}) {
                assertTrue(menu.contains(item), item + " in " + menu);
            }
        }
        // Back from the last category menu returns to the wallet.
        server.send("click Alice 49");
        server.await(WALLET);
    }

    @Test
    void confirmedPurchaseChargesRunsActionsAndGivesItems() {
        balance("100");
        server.send("as Alice portfel");
        server.await(WALLET);
        server.send("click Alice 22");
        // The confirm menu has 27 slots with the product shown at 13.
        String confirm = server.await(CONFIRM + " size 27");
        assertTrue(confirm.contains("[13] PAPER x1 \"Ranga VIP\" [Cena: 25 vPLN | Poprzednio: 40 vPLN]"), confirm);
        server.send("drag Alice 10 11");
        server.await("\\[drag -> Alice\\] cancelled");
        // Slot 14 cancels the purchase and reopens the wallet.
        server.send("click Alice 14");
        server.await("\\[click -> Alice\\] cancelled");
        server.await(WALLET);

        // The bundle's action gives golden apples before its items, so with two free slots the
        // sword fits and the pearls fall at the player's feet.
        server.ask("give Alice STONE 2176", "Gave 2176");
        server.send("click Alice 24");
        server.await(CONFIRM);
        // Slot 10 confirms the purchase.
        server.send("click Alice 10");
        // The alternation accepts either the unknown-command line or the give confirmation.
        server.await("unknown command: |Gave 8 \\[GOLDEN_APPLE\\] to Alice");
        server.await("\\[drop -> Alice\\] ENDER_PEARL x16");
        server.await("\\[chat -> Alice\\] ✔ Zakupiono Zestaw Startowy!");
        server.await("\\[close -> Alice\\]");
        // The sword landed in one of the two free slots.
        assertTrue(server.ask("inv Alice", "\\[inv -> Alice\\]").contains("[35] DIAMOND_SWORD x1"));
        // The bundle cost 15: 100 minus 15 leaves 85, and 15 is recorded as spent.
        server.ask("stormwallet money check Alice", "Portfel gracza Alice: 85.00 vPLN, wydane: 15.00 vPLN");
    }

    @Test
    void purchaseNeedsMoneyAndRoomBeforeCharging() {
        balance("5");
        server.send("as Alice portfel");
        server.await(WALLET);
        server.send("click Alice 20");
        server.await(CONFIRM);
        // A balance of 5 is below the key's price of 10, so the purchase is refused.
        server.send("click Alice 11");
        server.await("\\[chat -> Alice\\] ✘ Masz za mało środków na ten zakup!");

        balance("50");
        // 2304 is 36 full stacks of 64, which leaves no slot free.
        server.ask("give Alice STONE 2304", "Gave 2304");
        server.send("click Alice 12");
        server.await("\\[chat -> Alice\\] ✘ Zrób miejsce w ekwipunku przed zakupem!");
        // The balance is unchanged, so both refusals happen before any charge.
        server.ask("stormwallet money check Alice", "Portfel gracza Alice: 50.00 vPLN, wydane: 0.00 vPLN");
        // Once the cancelled-click lines are removed, no other output may remain, such as a
        // purchase message or a drop.
        assertEquals("", server.rest().replaceAll("(?m)^\\[click -> Alice\\] cancelled$\\n?", "").strip());
    }
}
