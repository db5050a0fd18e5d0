/*
 * Claims the timed bonus reward for a player through the reward service and reports the outcome
 * back on the server thread, either as the remaining cooldown or as the amount credited.
 * reportFailure is the shared error path that the menu classes also use: it logs the exception and
 * sends the player a generic failure message.
 */
package pl.FENBEZO.sTORMWALLET.gui;

import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import pl.FENBEZO.sTORMWALLET.WalletPlugin;
import pl.FENBEZO.sTORMWALLET.manager.ShopManager;
import pl.FENBEZO.sTORMWALLET.util.DurationUtil;

public final class RewardClaimer {
    private RewardClaimer() {
    }

    public static void claimReward(WalletPlugin plugin, Player player, boolean reopenWallet) {
        ShopManager configManager = plugin.getConfigManager();
        // The suffix is read before the async call, so the message uses the suffix that applied
        // when the claim was made.
        String suffix = configManager.getCurrencySuffix();
        plugin.getRewardService().claim(
                player.getUniqueId(),
                System.currentTimeMillis(),
                configManager.getBonusInterval(),
                configManager.getBonusMinimum(),
                configManager.getBonusMaximum()
        ).whenComplete((result, throwable) -> {
            if (!plugin.isEnabled()) {
                return;
            }
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (!player.isOnline()) {
                    return;
                }
                if (throwable != null) {
                    reportFailure(plugin, player, throwable);
                    return;
                }
                // A positive remaining time is treated as a cooldown and shown formatted; any
                // other result counts as a successful claim.
                if (result.remaining() > 0) {
                    plugin.getMessageManager().sendFormattedMessage(player, "reward_cooldown", Map.of(
                            "time", DurationUtil.formatDuration(result.remaining())
                    ));
                    return;
                }
                plugin.getMessageManager().sendFormattedMessage(player, "reward_claimed", Map.of(
                        "amount", String.format("%.2f", result.amount()),
                        "suffix", suffix
                ));
                // Reopening builds the wallet menu again from scratch instead of reusing the old
                // inventory.
                if (reopenWallet) {
                    plugin.getWalletGUI().openWallet(player);
                }
            });
        });
    }

    public static void reportFailure(WalletPlugin plugin, Player player, Throwable throwable) {
        plugin.getLogger().log(Level.WARNING, "Operacja portfela nie powiodła się", throwable);
        plugin.getMessageManager().sendMessage(player, "operation_failed");
    }
}
