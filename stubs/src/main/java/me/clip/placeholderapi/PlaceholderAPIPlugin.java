// Stand-in for the PlaceholderAPI plugin (written for this project): the server enables it first;
// it keeps the registered expansions and resolves %identifier_params% text with them.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderAPIPlugin extends JavaPlugin {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    /**
     * A later expansion with the same identifier replaces the earlier one.
     */
    public boolean register(PlaceholderExpansion expansion) {
        if (!isEnabled() || !expansion.canRegister()) {
            return false;
        }
        expansions.put(expansion.getIdentifier().toLowerCase(), expansion);
        return true;
    }

    @Override
    public void onDisable() {
        expansions.clear();
    }

    /**
     * A placeholder with no expansion, or one its expansion answers null, stays as written.
     */
    public String setPlaceholders(OfflinePlayer player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = expansions.get(matcher.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        return matcher.appendTail(result).toString();
    }
}
