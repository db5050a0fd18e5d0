/*
 * Loads a player's wallet as soon as they join, logging a failed load instead of throwing it, and
 * tells the wallet manager to unload the player when they quit.
 */
package pl.FENBEZO.sTORMWALLET.listener;

import java.util.logging.Level;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import pl.FENBEZO.sTORMWALLET.WalletPlugin;

public class PlayerListener implements Listener {
    private final WalletPlugin plugin;

    public PlayerListener(WalletPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        plugin.getWalletManager().getPlayer(event.getPlayer()).exceptionally(throwable -> {
            plugin.getLogger().log(Level.WARNING, "Wallet load failed", throwable);
            // Returning null marks the failure as handled, so the error goes no further than this
            // log entry.
            return null;
        });
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.getWalletManager().unloadPlayer(event.getPlayer().getUniqueId());
    }
}
