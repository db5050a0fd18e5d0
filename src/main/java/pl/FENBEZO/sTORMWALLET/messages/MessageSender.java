/*
 * Maps fixed message keys to Polish chat texts built from ChatStyle, colorizes them through
 * ColorUtil and sends them to a CommandSender. sendWithPlaceholders is the central path: send
 * calls it with an empty map, "admin.help" is diverted to the multi-line help, and every other key
 * goes through buildMessage. Placeholder values such as player, amount, suffix, percent, money and
 * spent are spliced in highlighted, and missing ones become empty text. An unknown key throws
 * IllegalArgumentException instead of sending anything.
 */
package pl.FENBEZO.sTORMWALLET.messages;

import java.util.Map;

import org.bukkit.command.CommandSender;

import pl.FENBEZO.sTORMWALLET.util.ColorUtil;

public final class MessageSender {

    private MessageSender() {
    }

    public static void send(CommandSender sender, String messageKey) {
        // With an empty map every getOrDefault yields "", so keys that mention a player or amount
        // show empty highlighted slots.
        sendWithPlaceholders(sender, messageKey, Map.of());
    }

    public static void sendWithPlaceholders(CommandSender sender, String messageKey, Map<String, String> placeholders) {
        // Must run before buildMessage, which has no case for "admin.help" and would throw; a null
        // key throws NullPointerException here.
        if (messageKey.equals("admin.help")) {
            sendHelp(sender);
            return;
        }
        sender.sendMessage(ColorUtil.colorize(buildMessage(messageKey, placeholders)));
    }

    public static String buildMessage(String messageKey, Map<String, String> placeholders) {
        // Both values are built for every key, even those that ignore them; amount joins amount
        // and suffix before highlighting, e.g. "10.5" and "PLN" give "&f10.5PLN&7".
        String player = ChatStyle.highlight(placeholders.getOrDefault("player", ""));
        String amount = ChatStyle.highlight(placeholders.getOrDefault("amount", "") + placeholders.getOrDefault("suffix", ""));

        // Only the keys listed below are valid; callers passing any other key get
        // IllegalArgumentException from the default branch.
        return switch (messageKey) {
            case "no-permission" -> ChatStyle.error("Nie masz " + ChatStyle.underlineRed("uprawnień") + " do tej komendy!");
            case "player-only" -> ChatStyle.error("Ta komenda jest dostępna tylko dla " + ChatStyle.underlineRed("graczy") + "!");
            case "player-not-online" -> ChatStyle.error("Gracz " + player + " " + ChatStyle.underlineRed("nie jest online") + "!");
            case "invalid-amount" -> ChatStyle.error("Podaj " + ChatStyle.underlineRed("prawidłową kwotę") + " - liczbę nieujemną, np. " + ChatStyle.highlight("10.50") + "!");
            case "invalid-number" -> ChatStyle.error("Podaj " + ChatStyle.underlineRed("prawidłowy procent") + " od " + ChatStyle.highlight("0") + " do " + ChatStyle.highlight("100") + "!");
            case "operation-failed" -> ChatStyle.error("Operacja " + ChatStyle.underlineRed("nie powiodła się") + ". Sprawdź saldo lub skontaktuj się z administracją!");
            case "admin.reload" -> ChatStyle.success("Konfiguracja została " + ChatStyle.underlineGreen("przeładowana") + "!");
            case "admin.promotion-set" -> ChatStyle.success("Ustawiono " + ChatStyle.underlineGreen("globalną promocję") + " na " + ChatStyle.highlight(placeholders.getOrDefault("percent", "") + "%") + "!");
            case "admin.add-success" -> ChatStyle.success("Dodano " + amount + " do portfela gracza " + player + "!");
            case "admin.remove-success" -> ChatStyle.success("Usunięto " + amount + " z portfela gracza " + player + "!");
            case "admin.set-success" -> ChatStyle.success("Ustawiono saldo gracza " + player + " na " + amount + "!");
            // Money and spent are highlighted separately, each with the same suffix appended.
            case "admin.balance" -> ChatStyle.warning("Portfel gracza " + player + ": " + ChatStyle.highlight(placeholders.getOrDefault("money", "") + placeholders.getOrDefault("suffix", "")) + ", wydane: " + ChatStyle.highlight(placeholders.getOrDefault("spent", "") + placeholders.getOrDefault("suffix", "")) + ".");
            default -> throw new IllegalArgumentException("Unknown built-in message: " + messageKey);
        };
    }

    /**
     * The usage text is shown highlighted after a warning prefix.
     */
    public static void sendUsage(CommandSender sender, String usage) {
        sender.sendMessage(ColorUtil.colorize(ChatStyle.warning("Użycie: " + ChatStyle.highlight(usage))));
    }

    /**
     * The header and each of the six help lines go out as separate chat messages.
     */
    public static void sendHelp(CommandSender sender) {
        sender.sendMessage(ColorUtil.colorize(ChatStyle.warning("Pomoc pluginu " + ChatStyle.underlineYellow("STORMWALLET") + ":")));
        sendHelpLine(sender, "money add <gracz> <kwota>[-g]", "Dodaje pieniądze; " + ChatStyle.highlight("-g") + " włącza ogłoszenie.");
        sendHelpLine(sender, "money remove <gracz> <kwota>", "Usuwa pieniądze z portfela.");
        sendHelpLine(sender, "money set <gracz> <kwota>", "Ustawia saldo portfela.");
        sendHelpLine(sender, "money check <gracz>", "Sprawdza saldo i wydane pieniądze.");
        sendHelpLine(sender, "promotion <0-100>", "Ustawia globalną promocję.");
        sendHelpLine(sender, "reload", "Przeładowuje konfigurację.");
    }

    /**
     * The command is prefixed with "/stormwallet " and highlighted, followed by its description.
     */
    private static void sendHelpLine(CommandSender sender, String command, String description) {
        sender.sendMessage(ColorUtil.colorize(ChatStyle.warning(ChatStyle.highlight("/stormwallet " + command) + " - " + description)));
    }
}
