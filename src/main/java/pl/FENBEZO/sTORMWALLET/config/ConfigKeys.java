/*
 * Two fixed tables that map legacy configuration key names to their current names: one for the
 * main configuration and one for notification messages. ConfigMigrator.renameKeys looks each key
 * up by its bare name at every nesting depth, not by full path. So an entry such as "name" or
 * "items" renames that key wherever it occurs. MessageMigrator relies on the new names chosen in
 * the notification table, because it reads those renamed paths back out.
 */
package pl.FENBEZO.sTORMWALLET.config;

import java.util.Map;

public final class ConfigKeys {

  /**
   * ConfigMigrator.migrateKeys recognizes this exact map instance by reference to apply its
   * language-first reordering, so callers must pass this field itself and not a copy. Several
   * legacy keys share a target: "category-menu-klucze" and "category-gui-klucze" both become
   * "category-menu-keys", and "display-name" and "product-name" both become "label". When two of
   * them meet in one section, the rename merges their values. Map.ofEntries rejects a repeated
   * legacy key when the class loads.
   */
  public static final Map<String, String> configKeyRenames = Map.ofEntries(
      Map.entry("category-menu-zestawy", "category-menu-bundles"),
      Map.entry("shop-slot-zestawy", "shop-slot-bundles"),
      Map.entry("category-menu-rangi", "category-menu-ranks"),
      Map.entry("shop-slot-rangi", "shop-slot-ranks"),
      Map.entry("category-menu-klucze", "category-menu-keys"),
      Map.entry("shop-slot-klucze", "shop-slot-keys"),
      Map.entry("debug", "diagnostics"),
      Map.entry("locale", "language"),
      Map.entry("money-suffix", "currency-suffix"),
      Map.entry("wallet-menu-builder", "wallet-menu"),
      Map.entry("purchase-menu-builder", "confirmation-menu"),
      Map.entry("category-gui-menu-builder", "category-layout"),
      Map.entry("category-gui-klucze", "category-menu-keys"),
      Map.entry("category-gui-rangi", "category-menu-ranks"),
      Map.entry("category-gui-zestawy", "category-menu-bundles"),
      Map.entry("name", "caption"),
      Map.entry("rows", "height"),
      Map.entry("items", "contents"),
      Map.entry("material", "type"),
      Map.entry("amount", "quantity"),
      Map.entry("item-meta", "appearance"),
      Map.entry("display-name", "label"),
      Map.entry("lore", "description"),
      Map.entry("product-list", "products"),
      Map.entry("product-id", "id"),
      Map.entry("product-name", "label"),
      Map.entry("product-cost", "price"),
      Map.entry("product-old-cost", "previous-price"),
      Map.entry("product-items", "rewards"),
      Map.entry("product-commands", "actions"),
      Map.entry("product-category", "group"),
      Map.entry("product-display-item", "icon"),
      Map.entry("product-slot-in-menu", "shop-slot"),
      Map.entry("product-slot-in-menu-klucze", "shop-slot-keys"),
      Map.entry("product-slot-in-menu-rangi", "shop-slot-ranks"),
      Map.entry("product-slot-in-menu-zestawy", "shop-slot-bundles"),
      Map.entry("receive-daily-reward-slot", "bonus-button-slot"),
      Map.entry("reward-cool-down", "bonus-interval"),
      Map.entry("min-reward", "bonus-minimum"),
      Map.entry("max-reward", "bonus-maximum"),
      Map.entry("tops-amount", "leaderboard-size"),
      Map.entry("purchase-product-slot", "confirm-button-slots"),
      Map.entry("decline-offer-slot", "cancel-button-slots"),
      Map.entry("global-promotion", "discount-percent"),
      Map.entry("top-up-global-announce", "deposit-announcement"),
      Map.entry("separator-line", "divider"),
      Map.entry("chat", "chat-text"),
      Map.entry("title", "heading"),
      Map.entry("subtitle", "subheading"),
      Map.entry("title-fade-in", "heading-fade-in"),
      Map.entry("title-stay", "heading-duration"),
      Map.entry("title-fade-out", "heading-fade-out"),
      Map.entry("storage-config", "database"),
      Map.entry("storage-type", "backend"),
      Map.entry("prefix", "namespace"),
      Map.entry("uri", "connection-string")
  );

  /**
   * Renames the top-level "messages" section to "notifications" and renames its inner keys. The
   * new names here must match the dotted paths in MessageMigrator's notification table; for
   * example "reward" plus "claimed" becomes "daily-bonus.collected". Title fields such as "chat"
   * and "fade-in" are renamed here and translated back by MessageMigrator's title alias table.
   */
  public static final Map<String, String> notificationKeyRenames = Map.ofEntries(
      Map.entry("messages", "notifications"),
      Map.entry("menu", "navigation"),
      Map.entry("back", "return-button"),
      Map.entry("operation-failed", "failure"),
      Map.entry("no-permission", "permission-denied"),
      Map.entry("player-only", "players-required"),
      Map.entry("player-not-found", "unknown-player"),
      Map.entry("player-not-online", "offline-player"),
      Map.entry("invalid-amount", "incorrect-amount"),
      Map.entry("invalid-number", "incorrect-number"),
      Map.entry("reward", "daily-bonus"),
      Map.entry("claimed", "collected"),
      Map.entry("cooldown", "waiting"),
      Map.entry("purchase", "shopping"),
      Map.entry("inventory-full", "inventory-blocked"),
      Map.entry("success", "completed"),
      Map.entry("no-money", "insufficient-funds"),
      Map.entry("no-space", "insufficient-space"),
      Map.entry("admin", "administration"),
      Map.entry("help", "help-text"),
      Map.entry("balance", "account-balance"),
      Map.entry("add-success", "credit-completed"),
      Map.entry("remove-success", "debit-completed"),
      Map.entry("set-success", "balance-updated"),
      Map.entry("reload", "configuration-reloaded"),
      Map.entry("promotion-set", "discount-updated"),
      Map.entry("chat", "chat-text"),
      Map.entry("title", "heading"),
      Map.entry("subtitle", "subheading"),
      Map.entry("fade-in", "heading-fade-in"),
      Map.entry("stay", "heading-duration"),
      Map.entry("fade-out", "heading-fade-out"),
      Map.entry("actionbar", "action-bar-text")
  );

  /**
   * Holds only static tables, so no instance is ever needed.
   */
  private ConfigKeys() {
  }
}
