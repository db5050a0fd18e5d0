/*
 * Converts notification messages from the nested notifications layout into flat underscore-named
 * keys under messages. An older nested messages section is first renamed to notifications through
 * ConfigMigrator. Its flat underscore entries are set aside during that step and then restored
 * unchanged. Each mapped notification path is then copied into its messages key without
 * overwriting existing values, and the source is removed.
 */
package pl.FENBEZO.sTORMWALLET.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class MessageMigrator {

  /**
   * Keys are paths relative to the notifications section, using the current names from
   * ConfigKeys.notificationKeyRenames; values are flat keys under messages.
   */
  private static final Map<String, String> notificationToMessage = Map.ofEntries(
      Map.entry("navigation.return-button", "gui_back"),
      Map.entry("failure", "operation_failed"),
      Map.entry("permission-denied", "no_permission"),
      Map.entry("players-required", "only_players"),
      Map.entry("unknown-player", "player_not_found"),
      Map.entry("offline-player", "player_not_online"),
      Map.entry("incorrect-amount", "invalid_amount"),
      Map.entry("incorrect-number", "invalid_number"),
      Map.entry("daily-bonus.collected", "reward_claimed"),
      Map.entry("daily-bonus.waiting", "reward_cooldown"),
      Map.entry("shopping.inventory-blocked", "purchase_inventory_full"),
      Map.entry("shopping.completed", "purchase_success"),
      Map.entry("shopping.insufficient-funds", "purchase_no_money"),
      Map.entry("shopping.insufficient-space", "purchase_no_space"),
      Map.entry("administration.help-text", "admin_help"),
      Map.entry("administration.account-balance", "admin_balance"),
      Map.entry("administration.credit-completed", "admin_add_success"),
      Map.entry("administration.debit-completed", "admin_remove_success"),
      Map.entry("administration.balance-updated", "admin_set_success"),
      Map.entry("administration.configuration-reloaded", "admin_reload_success"),
      Map.entry("administration.discount-updated", "admin_promotion_set")
  );

  /**
   * Reverses the title field renames so copied title-style messages use the old field names, e.g.
   * heading-duration becomes stay.
   */
  private static final Map<String, String> titleFieldAliases = Map.ofEntries(
      Map.entry("chat-text", "chat"),
      Map.entry("heading", "title"),
      Map.entry("subheading", "subtitle"),
      Map.entry("heading-fade-in", "fade-in"),
      Map.entry("heading-duration", "stay"),
      Map.entry("heading-fade-out", "fade-out"),
      Map.entry("action-bar-text", "actionbar")
  );

  private MessageMigrator() {
  }

  public static boolean migrateMessages(FileConfiguration config) {
    String original = config.saveToString();
    // A section under any of these keys marks the older nested messages layout that still needs
    // renaming.
    boolean hasNestedMessages = config.isConfigurationSection("messages.reward")
        || config.isConfigurationSection("messages.purchase")
        || config.isConfigurationSection("messages.admin")
        || config.isConfigurationSection("messages.menu");
    boolean changed = false;
    if (hasNestedMessages) {
      Map<String, Object> messageValues = new LinkedHashMap<>();
      for (Map.Entry<String, Object> message : config.getConfigurationSection("messages")
          .getValues(false).entrySet()) {
        // Underscore keys are flat entries. The rename below would move them under notifications
        // and rename inner fields such as title, so they are copied aside first.
        if (message.getKey().contains("_")) {
          Object value = message.getValue();
          messageValues.put(message.getKey(),
              value instanceof ConfigurationSection section
                  ? new LinkedHashMap<>(section.getValues(false))
                  : value);
        }
      }
      changed = ConfigMigrator.migrateKeys(config, ConfigKeys.notificationKeyRenames);
      for (Map.Entry<String, Object> flatValue : messageValues.entrySet()) {
        String path = "messages." + flatValue.getKey();
        if (flatValue.getValue() instanceof Map<?, ?> nested) {
          ConfigurationSection nestedSection = config.createSection(path);
          nested.forEach((nestedKey, nestedValue) ->
              nestedSection.set(String.valueOf(nestedKey), nestedValue));
        } else {
          config.set(path, flatValue.getValue());
        }
        // Drops the copy that the rename left under notifications.
        config.set("notifications." + flatValue.getKey(), null);
      }
    }
    ConfigurationSection notifications = config.getConfigurationSection("notifications");
    // Without a notifications section there is nothing to copy.
    if (notifications == null) {
      if (config.contains("messages.gui_back", true)) {
        config.set("messages.gui_back", null);
        changed = true;
      }
      return changed;
    }

    for (Map.Entry<String, String> mapping : notificationToMessage.entrySet()) {
      String destination = "messages." + mapping.getValue();
      Object value = notifications.get(mapping.getKey());
      if (value == null) {
        continue;
      }

      // A title-style section is merged field by field, and only into a missing or section-typed
      // destination; existing fields are kept. A scalar is copied only when the destination is
      // absent.
      if (value instanceof ConfigurationSection sourceTitle) {
        if (!config.contains(destination, true) || config.isConfigurationSection(destination)) {
          ConfigurationSection destinationTitle = config.getConfigurationSection(destination);
          if (destinationTitle == null) {
            destinationTitle = config.createSection(destination);
          }
          for (Map.Entry<String, Object> entry : sourceTitle.getValues(false).entrySet()) {
            String key = titleFieldAliases.getOrDefault(entry.getKey(), entry.getKey());
            if (!destinationTitle.contains(key, true)) {
              destinationTitle.set(key, entry.getValue());
            }
          }
        }
      } else if (!config.contains(destination, true)) {
        config.set(destination, value);
      }

      // The source is removed even when nothing was copied, e.g. a section whose destination is a
      // plain string.
      notifications.set(mapping.getKey(), null);
    }

    // If every key at any depth is a section, no values remain and the whole tree is dropped; an
    // empty notifications section passes too.
    if (notifications.getKeys(true).stream()
        .allMatch(notifications::isConfigurationSection)) {
      config.set("notifications", null);
    }
    config.set("messages.gui_back", null);
    // Compares against the text saved on entry, so the result is true only when the YAML actually
    // differs.
    return !original.equals(config.saveToString());
  }
}
