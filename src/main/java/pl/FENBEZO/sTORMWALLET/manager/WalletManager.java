/*
 * Serves wallet profiles through an in-memory cache and runs each load, save and top-list refresh
 * on one dedicated thread. Queued operations therefore run one at a time in submission order. The
 * cache keeps its own copies and hands out copies, so changes reach storage and cache only through
 * mutate: load, apply, save, re-cache. Storage futures are joined inside these executor tasks.
 * close rejects new work, closes storage after the queued tasks, then shuts the thread down.
 */
package pl.FENBEZO.sTORMWALLET.manager;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

import pl.FENBEZO.sTORMWALLET.model.WalletPlayer;
import pl.FENBEZO.sTORMWALLET.storage.Storage;

public class WalletManager {
    private final Storage storage;
    /**
     * One thread gives the ordering that barrier, unloadPlayer and mutate rely on: no two tasks
     * ever interleave.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r ->
            new Thread(r, "stormwallet-wallet"));
    /**
     * Concurrent because getCachedPlayer reads it from caller threads while the executor thread
     * writes it.
     */
    private final Map<UUID, WalletPlayer> cache = new ConcurrentHashMap<>();
    /**
     * Volatile so lists swapped in on the executor thread are seen by readers elsewhere. Each is
     * replaced whole, never modified.
     */
    private volatile List<WalletPlayer> topMoneyCache = List.of();
    private volatile List<WalletPlayer> topMoneySpentCache = List.of();
    /**
     * closed and closeFuture are guarded by the instance monitor through the synchronized submit
     * and close.
     */
    private boolean closed;
    private CompletableFuture<Void> closeFuture;

    public WalletManager(Storage storage) {
        this.storage = storage;
    }

    /**
     * Runs only on the executor thread. On a miss it blocks on storage, and it always returns a
     * fresh copy, so the caller's edits stay out of the cache until put back.
     */
    private WalletPlayer loadCachedPlayer(UUID uuid) {
        WalletPlayer cached = cache.get(uuid);
        if (cached == null) {
            cached = storage.loadPlayer(uuid).join();
            cache.put(uuid, cached.copy());
        }
        return cached.copy();
    }

    public CompletableFuture<WalletPlayer> getPlayer(UUID uuid) {
        return submit(() -> loadCachedPlayer(uuid));
    }

    public CompletableFuture<WalletPlayer> getPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        // UUID and name are read on the calling thread, so the task never touches the Player
        // object.
        String currentName = player.getName();
        return submit(() -> {
            WalletPlayer profile = loadCachedPlayer(uuid);
            if (!Objects.equals(profile.getName(), currentName)) {
                profile.setName(currentName);
                storage.savePlayer(profile).join();
                cache.put(uuid, profile.copy());
            }
            return profile;
        });
    }

    /**
     * The save is joined before caching, so a failing save completes the future exceptionally and
     * leaves the cached profile unchanged.
     */
    public CompletableFuture<WalletPlayer> mutate(UUID uuid, Consumer<WalletPlayer> mutation) {
        return submit(() -> {
            WalletPlayer profile = loadCachedPlayer(uuid);
            mutation.accept(profile);
            storage.savePlayer(profile.copy()).join();
            cache.put(uuid, profile.copy());
            return profile.copy();
        });
    }

    public CompletableFuture<Void> addMoney(UUID uuid, double amount) {
        return mutate(uuid, profile -> profile.addMoney(amount)).thenApply(profile -> null);
    }

    public CompletableFuture<Void> removeMoney(UUID uuid, double amount) {
        return mutate(uuid, profile -> profile.removeMoney(amount)).thenApply(profile -> null);
    }

    public CompletableFuture<Void> setMoney(UUID uuid, double amount) {
        return mutate(uuid, profile -> profile.setMoney(amount)).thenApply(profile -> null);
    }

    /**
     * Being queued, the answer reflects every mutation submitted before this call.
     */
    public CompletableFuture<Boolean> hasMoney(UUID uuid, double amount) {
        return getPlayer(uuid).thenApply(profile -> profile.getMoney() >= amount);
    }

    public void unloadPlayer(UUID uuid) {
        // Queued rather than removed directly, so earlier pending mutations finish first. Later
        // calls reload the profile from storage.
        submit(() -> {
            cache.remove(uuid);
            return null;
        });
    }

    public WalletPlayer getCachedPlayer(UUID uuid) {
        WalletPlayer cached = cache.get(uuid);
        return cached == null ? null : cached.copy();
    }

    /**
     * Never blocks. On a miss it starts a background load to fill the cache, ignores that load's
     * failure, and returns a blank profile with an empty name.
     */
    public WalletPlayer resolvePlayer(UUID uuid) {
        WalletPlayer cached = getCachedPlayer(uuid);
        if (cached == null) {
            getPlayer(uuid).exceptionally(throwable -> null);
            return new WalletPlayer(uuid, "");
        }
        return cached;
    }

    public List<WalletPlayer> getTopMoneyCached() {
        return topMoneyCache.stream().map(WalletPlayer::copy).toList();
    }

    public List<WalletPlayer> getTopMoneySpentCached() {
        return topMoneySpentCache.stream().map(WalletPlayer::copy).toList();
    }

    /**
     * The two queries run one after the other. The cached lists change only after both succeed; a
     * failure keeps the previous lists.
     */
    public CompletableFuture<Void> refreshTops(int limit) {
        return submit(() -> {
            List<WalletPlayer> topMoney = storage.getTopMoney(limit).join();
            List<WalletPlayer> topSpent = storage.getTopMoneySpent(limit).join();
            topMoneyCache = List.copyOf(topMoney);
            topMoneySpentCache = List.copyOf(topSpent);
            return null;
        });
    }

    /**
     * Queued on the wallet executor like every other call, so it completes only after every task
     * queued before it.
     */
    public CompletableFuture<Void> barrier() {
        return submit(() -> null);
    }

    /**
     * Synchronized with close, so every task accepted here is queued before close's storage task.
     */
    private synchronized <T> CompletableFuture<T> submit(Supplier<T> supplier) {
        if (closed) {
            return CompletableFuture.failedFuture(new IllegalStateException("Wallet is closed"));
        }
        return CompletableFuture.supplyAsync(supplier, executor);
    }

    /**
     * Repeated calls return the same future. The executor is shut down whether or not storage
     * closing fails.
     */
    public synchronized CompletableFuture<Void> close() {
        if (closeFuture != null) {
            return closeFuture;
        }
        closed = true;
        closeFuture = CompletableFuture.runAsync(() -> storage.close().join(), executor)
                .whenComplete((unused, throwable) -> executor.shutdown());
        return closeFuture;
    }
}
