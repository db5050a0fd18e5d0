/*
 * Holds one player's balance and total spent as long cents, plus a name and a last reward
 * timestamp. Every double-based setter and adder goes through Money.cents, so negative or
 * non-finite amounts throw before a field changes. fromMinorUnits builds a player from stored
 * cents and rejects negatives. copy reuses it to make an independent snapshot. removeMoney refuses
 * to take the balance below zero.
 */
package pl.FENBEZO.sTORMWALLET.model;

import java.util.UUID;

public class WalletPlayer {

    private final UUID uuid;
    private String name;
    private long moneyCents;
    private long moneySpentCents;
    private long lastRewardTime;

    public WalletPlayer(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        this.moneyCents = 0L;
        this.moneySpentCents = 0L;
        this.lastRewardTime = 0L;
    }

    /**
     * Both amounts pass through Money.cents, so negative or non-finite values throw
     * IllegalArgumentException.
     */
    public WalletPlayer(UUID uuid, String name, double money, double moneySpent, long lastRewardTime) {
        this.uuid = uuid;
        this.name = name;
        this.moneyCents = Money.cents(money);
        this.moneySpentCents = Money.cents(moneySpent);
        this.lastRewardTime = lastRewardTime;
    }

    public WalletPlayer copy() {
        return fromMinorUnits(uuid, name, moneyCents, moneySpentCents, lastRewardTime);
    }

    /**
     * Takes cents unrounded; only the two amounts are checked, and lastRewardTime is accepted as
     * given.
     */
    public static WalletPlayer fromMinorUnits(UUID uuid, String name, long moneyCents, long moneySpentCents, long lastRewardTime) {
        if (moneyCents < 0L || moneySpentCents < 0L) {
            throw new IllegalArgumentException("Negative stored balance");
        }
        WalletPlayer player = new WalletPlayer(uuid, name);
        player.moneyCents = moneyCents;
        player.moneySpentCents = moneySpentCents;
        player.lastRewardTime = lastRewardTime;
        return player;
    }

    public long getMoneyCents() {
        return moneyCents;
    }

    public long getMoneySpentCents() {
        return moneySpentCents;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getMoney() {
        return Money.decimal(moneyCents);
    }

    public void setMoney(double money) {
        this.moneyCents = Money.cents(money);
    }

    public void addMoney(double money) {
        // Math.addExact throws ArithmeticException on long overflow, leaving the balance
        // unchanged.
        this.moneyCents = Math.addExact(this.moneyCents, Money.cents(money));
    }

    public void removeMoney(double money) {
        long cents = Money.cents(money);
        // E.g. a balance of 500 cents and a removal of 5.01 gives 501 > 500, so it throws and the
        // balance stays 500.
        if (cents > moneyCents) {
            throw new IllegalArgumentException("Insufficient funds");
        }
        this.moneyCents -= cents;
    }

    public double getMoneySpent() {
        return Money.decimal(moneySpentCents);
    }

    public void setMoneySpent(double moneySpent) {
        this.moneySpentCents = Money.cents(moneySpent);
    }

    public void addMoneySpent(double moneySpent) {
        // Like addMoney, overflow throws ArithmeticException before the total is replaced.
        this.moneySpentCents = Math.addExact(this.moneySpentCents, Money.cents(moneySpent));
    }

    public long getLastRewardTime() {
        return lastRewardTime;
    }

    public void setLastRewardTime(long lastRewardTime) {
        this.lastRewardTime = lastRewardTime;
    }
}
