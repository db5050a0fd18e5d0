/*
 * Suggests arguments for the admin command at the same positions WalletAdminCommand parses.
 * Senders without stormportfel.admin get no suggestions. Position one offers the subcommands;
 * position two offers preset percents for promotion or the money actions; position three offers
 * online player names; position four offers sample amounts.
 */
package pl.FENBEZO.sTORMWALLET.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class WalletAdminTabCompleter implements TabCompleter {
    /**
     * These are the same four actions WalletAdminCommand accepts after "money".
     */
    private static final List<String> ACTIONS = List.of("add", "remove", "set", "check");

    @Override
    public List<String> onTabComplete(final CommandSender sender, final Command command, final String alias,
                                      final String[] args) {
        if (!sender.hasPermission("stormportfel.admin") || args.length == 0) {
            return List.of();
        }
        if (args.length == 1) {
            return filterByPrefix(List.of("money", "promotion", "reload"), args[0]);
        }
        if (args[0].equalsIgnoreCase("promotion") && args.length == 2) {
            return filterByPrefix(List.of("0", "10", "20", "30", "50", "75", "100"), args[1]);
        }
        if (!args[0].equalsIgnoreCase("money")) {
            return List.of();
        }
        if (args.length == 2) {
            return filterByPrefix(ACTIONS, args[1]);
        }
        final String action = args[1].toLowerCase(Locale.ROOT);
        if (!ACTIONS.contains(action)) {
            return List.of();
        }
        if (args.length == 3) {
            return filterByPrefix(Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName).toList(), args[2]);
        }
        // check takes no amount, and the "-g" announcement variants are offered only for add,
        // matching the only action where the command removes that suffix.
        if (args.length == 4 && !action.equals("check")) {
            final List<String> amounts = new ArrayList<>(List.of("10", "50", "100", "500", "1000"));
            if (action.equals("add")) {
                amounts.addAll(List.of("10-g", "50-g", "100-g", "500-g", "1000-g"));
            }
            return filterByPrefix(amounts, args[3]);
        }
        return List.of();
    }

    /**
     * Matching ignores case, so "MO" suggests "money", and an empty prefix returns every value.
     */
    private List<String> filterByPrefix(final List<String> values, final String prefix) {
        final String normalizedPrefix = prefix.toLowerCase(Locale.ROOT);
        return values.stream().filter(value -> value.toLowerCase(Locale.ROOT).startsWith(normalizedPrefix))
                .toList();
    }
}
