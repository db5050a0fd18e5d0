/*
 * Handles the reward-claim command. Senders that are not players get the only_players message, and
 * players are passed to RewardClaimer.claimReward. It returns true in both cases, so Bukkit never
 * prints the command's usage text.
 */
package pl.FENBEZO.sTORMWALLET.command;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.FENBEZO.sTORMWALLET.WalletPlugin;
import pl.FENBEZO.sTORMWALLET.gui.RewardClaimer;

/**
 * Command for claiming rewards
 * Usage: /odbierznagrode
 */
public class OdbierzNagrodeCommand implements CommandExecutor {
    private final WalletPlugin plugin;

    public OdbierzNagrodeCommand(WalletPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            plugin.getMessageManager().sendMessage(sender, "only_players");
            return true;
        }

        Player player = (Player) sender;

        // Use the RewardClaimer utility to claim the reward
        RewardClaimer.claimReward(plugin, player, false);

        return true;
    }
}
