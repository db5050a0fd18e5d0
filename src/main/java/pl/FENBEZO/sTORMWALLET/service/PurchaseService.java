/*
 * Debits a wallet for a purchase and holds the amount as a reservation under a random transaction
 * id until it is delivered or refunded. Both the debit and the refund run through the manager's
 * mutate. The shared reservation map gains an entry only after a debit completes, and a refund
 * removes the entry before crediting the amount back.
 */
package pl.FENBEZO.sTORMWALLET.service;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import pl.FENBEZO.sTORMWALLET.manager.WalletManager;

public final class PurchaseService {

    private final WalletManager manager;
    private final Map<UUID, Reservation> pendingPurchases = new ConcurrentHashMap<>();

    public PurchaseService(WalletManager manager) {
        this.manager = manager;
    }

    public CompletableFuture<UUID> purchase(UUID player, double amount) {
        UUID transaction = UUID.randomUUID();
        return manager.mutate(player, wallet -> {
            wallet.removeMoney(amount);
            wallet.addMoneySpent(amount);
        }).thenApply(wallet -> {
            pendingPurchases.put(transaction, new Reservation(player, amount));
            return transaction;
        });
    }

    public void delivered(UUID transaction) {
        pendingPurchases.remove(transaction);
    }

    public CompletableFuture<Void> refund(UUID transaction) {
        // Removing before crediting means a repeated or concurrent refund of the same id gets null
        // and completes without changing the wallet.
        Reservation reservation = pendingPurchases.remove(transaction);
        if (reservation == null) {
            return CompletableFuture.completedFuture(null);
        }
        return manager.mutate(reservation.uuid(), wallet -> {
            wallet.addMoney(reservation.amount());
            wallet.setMoneySpent(wallet.getMoneySpent() - reservation.amount());
        }).thenApply(wallet -> (Void) null).whenComplete((ignored, error) -> {
            // put the reservation back so the refund can be retried
            if (error != null) {
                pendingPurchases.put(transaction, reservation);
            }
        });
    }

    public CompletableFuture<Void> refundUndelivered() {
        // Pending ids are read only after the manager's barrier completes, and the combined future
        // fails if any single refund fails.
        return manager.barrier().thenCompose(ignored -> CompletableFuture.allOf(
                pendingPurchases.keySet().stream().map(this::refund)
                        .toArray(CompletableFuture[]::new)));
    }

    private record Reservation(UUID uuid, double amount) {}
}
