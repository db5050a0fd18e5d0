/*
 * Opens the wallet GUI for the player who runs the command. The console and other senders that are
 * not players get the only_players message instead, and true is always returned, so Bukkit never
 * echoes the command's usage text.
 */
package pl.FENBEZO.sTORMWALLET.command;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.FENBEZO.sTORMWALLET.WalletPlugin;

public class PortfelCommand implements CommandExecutor {
    private final WalletPlugin plugin;

    public PortfelCommand(WalletPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            plugin.getMessageManager().sendMessage(sender, "only_players");
            return true;
        }

        Player player = (Player) sender;
        plugin.getWalletGUI().openWallet(player);
        return true;
    }
}
