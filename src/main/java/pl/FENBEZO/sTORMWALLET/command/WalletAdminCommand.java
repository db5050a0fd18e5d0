/*
 * Runs the admin command with the reload, promotion and money subcommands after first checking the
 * stormportfel.admin permission. It dispatches on the lower-cased first argument, and anything it
 * does not recognise shows the help text. Money actions call WalletManager methods that return
 * futures, and each completion callback goes through runSync so that messages and broadcasts run
 * on the main server thread. Messages are requested with hyphenated keys, which
 * sendMessageWithArgs maps to the underscore keys used by the language manager.
 */
package pl.FENBEZO.sTORMWALLET.command;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.FENBEZO.sTORMWALLET.WalletPlugin;
import pl.FENBEZO.sTORMWALLET.manager.ShopManager;
import pl.FENBEZO.sTORMWALLET.messages.MessageSender;
import pl.FENBEZO.sTORMWALLET.model.Money;
import pl.FENBEZO.sTORMWALLET.util.ColorUtil;

public class WalletAdminCommand implements CommandExecutor {
    private final WalletPlugin plugin;

    public WalletAdminCommand(final WalletPlugin plugin) {
        this.plugin = plugin;
    }

    private void sendMessage(final CommandSender sender, final String key) {
        sendMessageWithArgs(sender, key, Map.of());
    }

    /**
     * admin.help skips the mapping and is sent by MessageSender. Any key without a case below
     * throws IllegalArgumentException, so each new message key needs a mapping here.
     */
    private void sendMessageWithArgs(CommandSender sender, String key, Map<String, String> args) {
        if (key.equals("admin.help")) {
            MessageSender.sendHelp(sender);
            return;
        }
        String messageKey = switch (key) {
            case "no-permission" -> "no_permission";
            case "player-not-online" -> "player_not_online";
            case "invalid-number" -> "invalid_number";
            case "invalid-amount" -> "invalid_amount";
            case "operation-failed" -> "operation_failed";
            case "admin.reload" -> "admin_reload_success";
            case "admin.promotion-set" -> "admin_promotion_set";
            case "admin.balance" -> "admin_balance";
            case "admin.add-success" -> "admin_add_success";
            case "admin.remove-success" -> "admin_remove_success";
            case "admin.set-success" -> "admin_set_success";
            default -> throw new IllegalArgumentException("Unknown message: " + key);
        };
        plugin.getMessageManager().sendFormattedMessage(sender, messageKey, args);
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label,
                             final String[] args) {
        if (!sender.hasPermission("stormportfel.admin")) {
            sendMessage(sender, "no-permission");
            return true;
        }
        if (args.length == 0) {
            sendMessage(sender, "admin.help");
            return true;
        }

        final String subcommand = args[0].toLowerCase(Locale.ROOT);
        if (subcommand.equals("reload")) {
            // The elapsed time is converted from nanoseconds to whole milliseconds; for example,
            // 2,500,000 ns is reported as "2". The configuration is reloaded before messages are
            // refreshed. Any failure is logged and reported with admin_reload_error, which is sent
            // directly without going through the key mapping.
            final long started = System.nanoTime();
            try {
                plugin.getConfigManager().reload();
                plugin.getMessageManager().refresh();
                sendMessageWithArgs(sender, "admin.reload", Map.of("time", Long.toString((System.nanoTime() - started) / 1_000_000)));
            } catch (final Exception exception) {
                plugin.getLogger().log(Level.WARNING, "Configuration reload failed", exception);
                plugin.getMessageManager().sendMessage(sender, "admin_reload_error");
            }
            return true;
        }

        if (subcommand.equals("promotion")) {
            if (args.length < 2) {
                MessageSender.sendUsage(sender, "/stormwallet promotion <0-100>");
                return true;
            }
            try {
                // NumberFormatException from parseInt is an IllegalArgumentException, so
                // non-numeric text and any IllegalArgumentException from setDiscountPercent both
                // end in invalid-number. The raw argument text is echoed as the percent.
                plugin.getConfigManager().setDiscountPercent(Integer.parseInt(args[1]));
                sendMessageWithArgs(sender, "admin.promotion-set", Map.of("percent", args[1]));
            } catch (final IllegalArgumentException exception) {
                sendMessage(sender, "invalid-number");
            }
            return true;
        }

        if (!subcommand.equals("money")) {
            sendMessage(sender, "admin.help");
            return true;
        }
        if (args.length < 2) {
            MessageSender.sendUsage(sender, "/stormwallet money <add|remove|set|check> <gracz> [kwota]");
            return true;
        }
        // Dropping the "money" token leaves the action at index 0, the player name at 1 and the
        // amount at 2.
        final String[] moneyArgs = Arrays.copyOfRange(args, 1, args.length);

        final String action = moneyArgs[0].toLowerCase(Locale.ROOT);
        if (!Set.of("add", "remove", "set", "check").contains(action)) {
            sendMessage(sender, "admin.help");
            return true;
        }
        // check needs only a player, while the other actions also need an amount; "/stormwallet
        // money add Steve" has two tokens and gets the usage line.
        if (moneyArgs.length < (action.equals("check") ? 2 : 3)) {
            MessageSender.sendUsage(sender, "/stormwallet money " + action + (action.equals("check") ? " <gracz>" : " <gracz> <kwota>"));
            return true;
        }
        // Only an online player can be targeted. The name and UUID are copied into locals so the
        // asynchronous callbacks do not need the Player object.
        final Player target = Bukkit.getPlayerExact(moneyArgs[1]);
        if (target == null) {
            sendMessageWithArgs(sender, "player-not-online", Map.of("player", moneyArgs[1]));
            return true;
        }
        final String targetName = target.getName();
        final UUID playerId = target.getUniqueId();

        if (action.equals("check")) {
            // The completion callback may run off the main thread, so the reply is handed to
            // runSync. Both balances are formatted with two decimals, for example 12.5 becomes
            // "12.50".
            plugin.getWalletManager().getPlayer(playerId).whenComplete((snapshot, error) -> runSync(() -> {
                if (error != null) {
                    sendFailure(sender, error);
                    return;
                }
                sendMessageWithArgs(sender, "admin.balance", Map.of(
                    "player", targetName,
                    "money", String.format("%.2f", snapshot.getMoney()),
                    "spent", String.format("%.2f", snapshot.getMoneySpent()),
                    "suffix", plugin.getConfigManager().getCurrencySuffix()));
            }));
            return true;
        }

        // A "-g" suffix on an added amount also announces it to all players
        final boolean announce = action.equals("add") && moneyArgs[2].endsWith("-g");
        final double amount;
        try {
            // The "-g" marker is removed by cutting its two characters before parsing, and the
            // value then goes through Money.cents and Money.decimal. A "-g" suffix on remove or
            // set is not removed, so "10-g" fails in parseDouble and the sender gets
            // invalid-amount.
            amount = Money.decimal(Money.cents(Double.parseDouble(
                    announce ? moneyArgs[2].substring(0, moneyArgs[2].length() - 2) : moneyArgs[2])));
        } catch (final IllegalArgumentException | ArithmeticException exception) {
            sendMessage(sender, "invalid-amount");
            return true;
        }

        // The default branch is set, because check has already returned and the action is limited
        // to four values.
        final var operation = switch (action) {
            case "add" -> plugin.getWalletManager().addMoney(playerId, amount);
            case "remove" -> plugin.getWalletManager().removeMoney(playerId, amount);
            default -> plugin.getWalletManager().setMoney(playerId, amount);
        };
        // The success key is built from the action, for example admin.add-success, and each of the
        // three possible keys is mapped above. The announcement is sent only after the operation
        // succeeds.
        operation.whenComplete((ignored, error) -> runSync(() -> {
            if (error != null) {
                sendFailure(sender, error);
                return;
            }
            sendMessageWithArgs(sender, "admin." + action + "-success", Map.of(
                    "amount", String.format("%.2f", amount),
                    "suffix", plugin.getConfigManager().getCurrencySuffix(),
                    "player", targetName));
            if (announce) {
                broadcastMoneyChange(targetName, amount);
            }
        }));
        return true;
    }

    /**
     * A result that arrives after the plugin is disabled is dropped, because Bukkit refuses to
     * schedule tasks for a disabled plugin.
     */
    private void runSync(final Runnable task) {
        if (plugin.isEnabled()) {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    /**
     * The full error goes only to the server log; the sender sees the generic operation-failed
     * message.
     */
    private void sendFailure(final CommandSender sender, final Throwable error) {
        plugin.getLogger().log(Level.WARNING, "Wallet operation failed", error);
        sendMessage(sender, "operation-failed");
    }

    /**
     * The three templates are filled in with the player name and amount and coloured once, before
     * the loop. The divider appears above and below the chat line only when it is non-empty. A
     * title is sent only when the heading or subheading has text, and it uses the configured
     * fade-in, duration and fade-out. The chat line is sent even when it is empty.
     */
    private void broadcastMoneyChange(final String targetName, final double amount) {
        final ShopManager configManager = plugin.getConfigManager();
        final String divider = configManager.getAnnouncementDivider();
        final String chat = ColorUtil.colorize(configManager.formatAnnouncement(configManager.getAnnouncementChat(), targetName, amount));
        final String heading = ColorUtil.colorize(configManager.formatAnnouncement(configManager.getAnnouncementHeading(), targetName, amount));
        final String subheading = ColorUtil.colorize(configManager.formatAnnouncement(configManager.getAnnouncementSubheading(), targetName, amount));
        final boolean hasDivider = divider != null && !divider.isEmpty();
        final String colouredDivider = hasDivider ? ColorUtil.colorize(divider) : null;
        final boolean hasTitle = !heading.isEmpty() || !subheading.isEmpty();
        for (final Player player : Bukkit.getOnlinePlayers()) {
            if (hasDivider) {
                player.sendMessage(colouredDivider);
            }
            player.sendMessage(chat);
            if (hasDivider) {
                player.sendMessage(colouredDivider);
            }
            if (hasTitle) {
                player.sendTitle(heading, subheading, configManager.getHeadingFadeIn(),
                        configManager.getHeadingDuration(), configManager.getHeadingFadeOut());
            }
        }
    }
}
