/*
 * Grants a random reward to a wallet once its cooldown has passed, returning either the amount or
 * the time still left. The cooldown check and the credit run inside one mutate call. A cooldown is
 * thrown there as CooldownException and turned back into a Result in handle.
 */
package pl.FENBEZO.sTORMWALLET.service;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ThreadLocalRandom;

import pl.FENBEZO.sTORMWALLET.manager.WalletManager;
import pl.FENBEZO.sTORMWALLET.model.Money;

public final class RewardService {

    private final WalletManager manager;

    public RewardService(WalletManager manager) {
        this.manager = manager;
    }

    public CompletableFuture<Result> claim(UUID uuid, long now, long cooldownMillis, double minimum, double maximum) {
        // nextLong's upper bound is exclusive, so adding one makes Money.cents(maximum) itself a
        // possible draw.
        double reward = Money.decimal(ThreadLocalRandom.current().nextLong(Money.cents(minimum), Math.addExact(Money.cents(maximum), 1L)));
        return manager.mutate(uuid, wallet -> {
            // E.g. a cooldown of 60000 with the last reward 50000 ms before now leaves 10000, so
            // nothing is credited.
            long remaining = cooldownMillis - (now - wallet.getLastRewardTime());
            if (remaining > 0) {
                throw new CooldownException(remaining);
            }
            wallet.addMoney(reward);
            wallet.setLastRewardTime(now);
        }).handle((wallet, error) -> {
            if (error == null) {
                return new Result(reward, 0);
            }
            // unwrap to the root cause to detect the cooldown
            Throwable cause = error;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            if (cause instanceof CooldownException ex) {
                return new Result(0, ex.remaining);
            }
            // Any other failure is rethrown wrapped, failing the returned future.
            throw new CompletionException(cause);
        });
    }

    public record Result(double amount, long remaining) {}

    private static final class CooldownException extends RuntimeException {
        final long remaining;
        CooldownException(long remaining) {
            this.remaining = remaining;
        }
    }
}
