// Stand-in for the PlaceholderAPI expansion base class (written for this project).
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    /**
     * By default an online player's request goes to onPlaceholderRequest.
     */
    public String onRequest(OfflinePlayer player, String params) {
        return onPlaceholderRequest(player instanceof Player online && online.isOnline() ? online : null, params);
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /**
     * False when PlaceholderAPI is not loaded or refuses the expansion.
     */
    public boolean register() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin api && api.register(this);
    }
}
