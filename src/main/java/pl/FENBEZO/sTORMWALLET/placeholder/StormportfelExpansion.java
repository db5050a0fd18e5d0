/*
 * Serves PlaceholderAPI placeholders under the identifier "stormportfel" from the plugin's
 * WalletManager. Both request entry points follow the same route. Without a player only
 * leaderboard placeholders resolve. With a player, the leaderboard patterns are tried first, then
 * fixed per-player keys. Leaderboard entries are 1-based positions in cached lists and give "" or
 * "0" when out of range. Amounts use up to two decimals, and the formatted variants add the
 * configured currency suffix.
 */
package pl.FENBEZO.sTORMWALLET.placeholder;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pl.FENBEZO.sTORMWALLET.WalletPlugin;
import pl.FENBEZO.sTORMWALLET.model.WalletPlayer;
import pl.FENBEZO.sTORMWALLET.util.DurationUtil;

public class StormportfelExpansion extends PlaceholderExpansion {
    /**
     * Patterns are checked with matches(), so the whole parameter must fit;
     * "player-top-money-spent-3" fails the first pattern because "spent-3" is not digits, so check
     * order does not cause a mix-up.
     */
    private static final Pattern playerTopMoneyPattern = Pattern.compile("player-top-money-(\\d+)");
    private static final Pattern moneyTopMoneyPattern = Pattern.compile("money-top-money-(\\d+)");
    private static final Pattern playerTopMoneySpentPattern = Pattern.compile("player-top-money-spent-(\\d+)");
    private static final Pattern moneyTopMoneySpentPattern = Pattern.compile("money-top-money-spent-(\\d+)");

    private final WalletPlugin plugin;

    public StormportfelExpansion(WalletPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "stormportfel";
    }

    @Override
    public @NotNull String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
        // Without a player, anything other than a leaderboard placeholder returns null, leaving
        // the placeholder unresolved.
        if (player == null) {
            return resolveTopPlaceholder(params);
        }
        return resolvePlayerPlaceholder(player.getUniqueId(), params);
    }

    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {
        if (player == null) {
            return resolveTopPlaceholder(params);
        }
        return resolvePlayerPlaceholder(player.getUniqueId(), params);
    }

    private @Nullable String resolvePlayerPlaceholder(UUID uuid, @NotNull String params) {
        String topValue = resolveTopPlaceholder(params);
        if (topValue != null) {
            return topValue;
        }

        // Unknown keys return before resolvePlayer is called; these keys are matched
        // case-insensitively, unlike the leaderboard patterns.
        if (!Set.of("money", "money_formatted", "money-formatted", "money-spent", "money_spent", "money-spent_formatted", "money-spent-formatted", "daily-reward", "daily_reward").contains(params.toLowerCase(Locale.ROOT))) {
            return null;
        }

        WalletPlayer walletPlayer = plugin.getWalletManager().resolvePlayer(uuid);
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "money" -> formatAmount(walletPlayer.getMoney());
            case "money_formatted", "money-formatted" -> formatMoney(walletPlayer.getMoney());
            case "money-spent", "money_spent" -> formatAmount(walletPlayer.getMoneySpent());
            case "money-spent_formatted", "money-spent-formatted" -> formatMoney(walletPlayer.getMoneySpent());
            case "daily-reward", "daily_reward" -> formatDailyReward(walletPlayer);
            // The set above and these cases list the same keys, so this branch is not reached.
            default -> null;
        };
    }
    
    private @Nullable String resolveTopPlaceholder(@NotNull String params) {
        Matcher playerTopMoney = playerTopMoneyPattern.matcher(params);
        if (playerTopMoney.matches()) {
            return getTopName(plugin.getWalletManager().getTopMoneyCached(), parseIndex(playerTopMoney.group(1)));
        }

        Matcher moneyTopMoney = moneyTopMoneyPattern.matcher(params);
        if (moneyTopMoney.matches()) {
            return getTopMoney(plugin.getWalletManager().getTopMoneyCached(), parseIndex(moneyTopMoney.group(1)));
        }

        Matcher playerTopMoneySpent = playerTopMoneySpentPattern.matcher(params);
        if (playerTopMoneySpent.matches()) {
            return getTopName(plugin.getWalletManager().getTopMoneySpentCached(), parseIndex(playerTopMoneySpent.group(1)));
        }

        Matcher moneyTopMoneySpent = moneyTopMoneySpentPattern.matcher(params);
        if (moneyTopMoneySpent.matches()) {
            return getTopMoneySpent(plugin.getWalletManager().getTopMoneySpentCached(), parseIndex(moneyTopMoneySpent.group(1)));
        }

        return null;
    }

    /**
     * \d+ guarantees digits, so this catch only fires on int overflow such as "99999999999", and
     * the resulting -1 falls out of range.
     */
    private int parseIndex(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return -1;
        }
    }

    private String getTopName(List<WalletPlayer> list, int index) {
        // Position 1 maps to element 0; an empty list or position 0 gives "".
        if (index < 1 || index > list.size()) {
            return "";
        }
        String name = list.get(index - 1).getName();
        return name != null ? name : "";
    }

    private String getTopMoney(List<WalletPlayer> list, int index) {
        // Out-of-range positions give "0" without the currency suffix.
        if (index < 1 || index > list.size()) {
            return "0";
        }
        return formatMoney(list.get(index - 1).getMoney());
    }

    private String getTopMoneySpent(List<WalletPlayer> list, int index) {
        if (index < 1 || index > list.size()) {
            return "0";
        }
        return formatMoney(list.get(index - 1).getMoneySpent());
    }

    private String formatAmount(double value) {
        // "#.##" drops trailing zeros, e.g. 10.50 gives "10.5" and 10.0 gives "10"; the decimal
        // separator follows the default locale.
        return new DecimalFormat("#.##").format(value);
    }

    private String formatMoney(double value) {
        return formatAmount(value) + plugin.getConfigManager().getCurrencySuffix();
    }

    private String formatDailyReward(WalletPlayer player) {
        // The interval is read from "bonus-interval" on every request, defaulting to "1d".
        long intervalMillis = DurationUtil.parseDuration(plugin.getConfig().getString("bonus-interval", "1d"));
        // A last time of 0 makes the reward show as available.
        long elapsedMillis = System.currentTimeMillis() - player.getLastRewardTime();
        // E.g. an interval of 86400000 ms with 3600000 ms elapsed leaves 82800000 ms for
        // DurationUtil to format; once elapsed reaches the interval the result is "0s".
        if (elapsedMillis >= intervalMillis) {
            return "0s";
        }
        return DurationUtil.formatDuration(intervalMillis - elapsedMillis);
    }
}
