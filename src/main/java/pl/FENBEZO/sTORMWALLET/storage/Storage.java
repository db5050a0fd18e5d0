package pl.FENBEZO.sTORMWALLET.storage;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import pl.FENBEZO.sTORMWALLET.model.WalletPlayer;

/**
 * A wallet backend. Every call is queued on the backend's own thread and returns at once, so the
 * server thread never waits on I/O unless it joins the future.
 */
public interface Storage {
    /**
     * Opens the connection and creates the table or indexes the backend needs; must complete
     * before any other call.
     */
    CompletableFuture<Void> init();

    /**
     * Runs after every call queued before it, then stops the backend's thread.
     */
    CompletableFuture<Void> close();

    /**
     * A player without a stored record gives a fresh wallet named "Unknown"; nothing is written.
     */
    CompletableFuture<WalletPlayer> loadPlayer(UUID uuid);

    /**
     * Inserts or replaces the player's record with a copy taken at call time.
     */
    CompletableFuture<Void> savePlayer(WalletPlayer wallet);

    /**
     * In SQLStorage, at most limit wallets, ordered by balance in cents, highest first.
     */
    CompletableFuture<List<WalletPlayer>> getTopMoney(int limit);

    /**
     * Same as getTopMoney, but ranked by the amount spent.
     */
    CompletableFuture<List<WalletPlayer>> getTopMoneySpent(int limit);

    /**
     * Changes only an existing record; a player never saved stays unsaved.
     */
    CompletableFuture<Void> updatePlayerName(UUID uuid, String name);
}
