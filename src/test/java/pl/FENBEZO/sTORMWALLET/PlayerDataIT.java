/*
 * Tests for the wallet placeholders, the wallet cache across join, quit and restart, and refunds
 * of purchases that were charged but not delivered. A shared helper makes Alice buy a key so the
 * rankings have data, and some tests restart the server on the same folder to read back what
 * storage kept. The refund test reaches into the plugin's wallet manager and purchase service
 * directly to queue work in a chosen order.
 */
package pl.FENBEZO.sTORMWALLET;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.FENBEZO.sTORMWALLET.model.WalletPlayer;

/**
 * Placeholders, the wallet cache across join and quit, and refunds of undelivered purchases.
 */
class PlayerDataIT {
    /**
     * The name-based UUID an offline-mode server gives a player called Alice, so direct plugin
     * calls reach the same wallet as the joined player.
     */
    private static final UUID ALICE = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8));

    @TempDir
    Path folder;

    /**
     * Leaves Alice with 12.5 - 10 = 2.5 and 10 spent, and Bob with 3 and nothing spent; it returns
     * the server so a call can chain on start().
     */
    private static StandIn aliceBuysKey(StandIn server) {
        server.send("join Alice", "join Bob");
        server.ask("stormwallet money set Alice 12.5", "Ustawiono saldo gracza Alice");
        server.ask("stormwallet money set Bob 3", "Ustawiono saldo gracza Bob");
        server.send("as Alice portfel");
        server.await("\\[menu -> Alice\\] \"Portfel\"");
        server.send("click Alice 20");
        server.await("\\[menu -> Alice\\] \"Potwierdź zakup\"");
        // In this confirmation menu slot 10 confirms the purchase.
        server.send("click Alice 10");
        server.await("Zakupiono Klucz Epicki");
        return server;
    }

    @Test
    void placeholdersShowWalletAndRankings() throws Exception {
        StandIn server = aliceBuysKey(new StandIn(folder).start());
        String own = "papi Alice %stormportfel_money% %stormportfel_money_formatted% %stormportfel_money-spent% "
                + "%stormportfel_money-spent_formatted% %stormportfel_daily-reward%";
        // The bonus is still unclaimed here, so its countdown reads 0s.
        server.ask(own, "\\[papi\\] 2.5 2.5 vPLN 10 10 vPLN 0s$");
        server.ask("as Alice odbierznagrode", "Odebrano bonus");
        // A day's wait less the few seconds already passed; \d takes any seconds digit from 50 to
        // 59.
        server.ask("papi Alice %stormportfel_daily-reward%", "\\[papi\\] 23h 59m 5\\ds$");
        server.stop();

        // The ranking timer first runs one tick after enabling, so a restart shows the stored
        // wallets once it has.
        server = new StandIn(folder).start();
        // Bob leads money with 3 against Alice's 2.5, Alice leads spending with 10, and the third
        // money place is empty, giving a blank name (hence two spaces) and 0.
        String expected = "[papi] Bob 3 vPLN Alice 10 vPLN  0";
        assertEquals(expected, server.poll("papi - %stormportfel_player-top-money-1% %stormportfel_money-top-money-1% "
                + "%stormportfel_player-top-money-spent-1% %stormportfel_money-top-money-spent-1% "
                + "%stormportfel_player-top-money-3% %stormportfel_money-top-money-3%", "\\[papi\\]", expected));
        server.stop();
    }

    @Test
    void joinLoadsTheWalletAndQuitDropsItFromTheCache() throws Exception {
        StandIn server = new StandIn(folder).start();
        server.send("join Alice");
        server.ask("stormwallet money set Alice 5", "Ustawiono saldo gracza Alice");
        server.stop();

        // After a restart only the join listener caches Alice's wallet; checking Bob waits for the
        // wallet thread, and papi reads the cache alone.
        server = new StandIn(folder).start();
        // The Bob check queues behind Alice's load on the wallet thread, so its reply means
        // Alice's wallet is cached.
        server.send("join Alice", "join Bob", "stormwallet money check Bob");
        server.await("Portfel gracza Bob");
        server.ask("papi Alice %stormportfel_money%", "\\[papi\\] 5$");
        server.send("quit Alice", "stormwallet money check Bob");
        server.await("Portfel gracza Bob");
        // After quit the cache no longer holds Alice, so the placeholder falls back to 0.
        server.ask("papi Alice %stormportfel_money%", "\\[papi\\] 0$");
        server.stop();
    }

    @Test
    void undeliveredPurchasesAreRefunded() throws Exception {
        StandIn server = new StandIn(folder).start();
        server.send("join Alice");
        server.ask("stormwallet money set Alice 30", "Ustawiono saldo gracza Alice");
        WalletPlugin plugin = server.plugin();

        // A purchase still queued behind other wallet work when refunds start must be refunded too.
        CountDownLatch gate = new CountDownLatch(1);
        // Blocks the wallet thread until the gate opens, so the purchase and the refunds queue
        // behind it in that order.
        plugin.getWalletManager().mutate(ALICE, wallet -> {
            try {
                gate.await();
            } catch (InterruptedException exception) {
                throw new IllegalStateException(exception);
            }
        });
        // Requests a purchase of 25.
        CompletableFuture<UUID> purchase = plugin.getPurchaseService().purchase(ALICE, 25);
        CompletableFuture<Void> refunds = plugin.getPurchaseService().refundUndelivered();
        gate.countDown();
        purchase.join();
        refunds.join();
        WalletPlayer wallet = plugin.getWalletManager().getPlayer(ALICE).join();
        // 30 again and nothing spent, so the charge of 25 was made and then given back.
        assertEquals(30, wallet.getMoney());
        assertEquals(0, wallet.getMoneySpent());

        // Stopping refunds what was charged and never delivered, before storage closes.
        plugin.getPurchaseService().purchase(ALICE, 25).join();
        // Stopping must refund this undelivered purchase before storage closes; the restart below
        // reads the stored wallet to prove it.
        server.stop();
        server = new StandIn(folder).start();
        server.send("join Alice");
        server.ask("stormwallet money check Alice", "Portfel gracza Alice: 30.00 vPLN, wydane: 0.00 vPLN");
        server.stop();
    }
}
