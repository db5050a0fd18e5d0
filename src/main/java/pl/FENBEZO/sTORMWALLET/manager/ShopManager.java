/*
 * Loads the shop from the plugin's YAML config and keeps it ready for menus and purchases: product
 * offers indexed by id and by category slot, item templates for the wallet, category and
 * confirmation menus, category captions and heights, and deposit announcement texts. reload sets
 * the order: write the default file if needed, reread it from disk, migrate renamed keys,
 * validate, then rebuild every cache in loadAll. The file is saved only when migration changed
 * something, and the YAML text of the last accepted config is kept. If any step throws, that text
 * is loaded back and the caches are rebuilt from it before the exception is rethrown. Products,
 * menu items, captions, heights and announcement texts stay cached until the next reload, while
 * most other getters read the live config on every call.
 */
package pl.FENBEZO.sTORMWALLET.manager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.FENBEZO.sTORMWALLET.WalletPlugin;
import pl.FENBEZO.sTORMWALLET.config.ConfigKeys;
import pl.FENBEZO.sTORMWALLET.config.ConfigMigrator;
import pl.FENBEZO.sTORMWALLET.model.ShopCategory;
import pl.FENBEZO.sTORMWALLET.model.ShopOffer;
import pl.FENBEZO.sTORMWALLET.model.Money;
import pl.FENBEZO.sTORMWALLET.util.ColorUtil;
import pl.FENBEZO.sTORMWALLET.util.DurationUtil;

public class ShopManager {

    private final WalletPlugin plugin;

    /**
     * Keyed by the id lower-cased with Locale.ROOT, so lookups ignore case; validation rejects ids
     * that differ only in case, so no entry here is overwritten.
     */
    private final Map<String, ShopOffer> productsById = new HashMap<>();
    /**
     * Maps each category to its slot-to-offer map. A product can sit in several categories at
     * once, and a category with no placed product has no entry at all, which getProductAt covers
     * with an empty map.
     */
    private final Map<ShopCategory, Map<Integer, ShopOffer>> productsBySlot =
            new EnumMap<>(ShopCategory.class);

    /**
     * Offers in config order; getProducts hands out an immutable copy of this list.
     */
    private final List<ShopOffer> products =
            new ArrayList<>();

    /**
     * Slot-to-item templates for the wallet menu. All three template maps are only read through
     * copyItems, so callers get clones and can't change these.
     */
    private final Map<Integer, ItemStack> walletItems =
            new HashMap<>();

    private final Map<Integer, ItemStack> confirmItems =
            new HashMap<>();

    private final Map<Integer, ItemStack> categoryItems =
            new HashMap<>();

    /**
     * Category captions and heights are cached by loadCategoryMenus; the captions are kept without
     * colour codes applied, unlike getWalletCaption and getConfirmCaption.
     */
    private String keysCaption;
    private int keysHeight;

    private String ranksCaption;
    private int ranksHeight;

    private String bundlesCaption;
    private int bundlesHeight;
    /**
     * Read from config on every reload and changed by setDiscountPercent; 0 means prices are shown
     * and charged unchanged.
     */
    private int discountPercent = 0;

    /**
     * Defaults used until loadAnnouncement runs; each is replaced by the config value or the same
     * default on every reload.
     */
    private String announcementDivider = "&7";
    private String announcementChat = "";
    private String announcementHeading = "";
    private String announcementSubheading = "";
    private int headingFadeIn = 10;
    private int headingDuration = 40;
    private int headingFadeOut = 10;
    /**
     * Set by key migration or by moving the back-button label; tells reload to back up and save
     * the file.
     */
    private boolean configChanged;
    /**
     * YAML text of the last config that passed a full reload or was written by setDiscountPercent.
     * It is null until the first reload succeeds, so a failure inside the constructor has nothing
     * to restore and just propagates.
     */
    private String savedSnapshot;

    public ShopManager(WalletPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        try {
            loadConfig();
            if (configChanged) {
                // The backup call gets config.yml before saveConfig overwrites it with the
                // migrated keys.
                ConfigMigrator.backupFile(new File(plugin.getDataFolder(), "config.yml"));
                plugin.saveConfig();
            }
            // Taken only after loading succeeded, so the snapshot never holds a config that failed
            // validation.
            savedSnapshot = plugin.getConfig().saveToString();
        } catch (RuntimeException exception) {
            // restore the last working configuration before rethrowing
            if (savedSnapshot != null) {
                // loadFromString replaces the in-memory config that reloadConfig had just swapped
                // out. loadAll then rebuilds the caches from it without validating again, because
                // that text already passed validation.
                try {
                    plugin.getConfig().loadFromString(savedSnapshot);
                    loadAll();
                } catch (Exception suppressed) {
                    // A failure while restoring is attached to the original exception, so the
                    // caller still sees the first cause.
                    exception.addSuppressed(suppressed);
                }
            }
            // Rethrown even after a successful restore, so the caller learns the new file was
            // rejected while the shop keeps running on the old state.
            throw exception;
        }
    }

    /**
     * saveDefaultConfig writes the bundled file only when none exists, and reloadConfig rereads
     * the disk so manual edits are seen. Migration runs before validation so old key names are
     * checked under their new names.
     */
    private void loadConfig() {

        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        configChanged = ConfigMigrator.migrateKeys(
                plugin.getConfig(),
                ConfigKeys.configKeyRenames);
        // Moves the old flat back-button label into the nested appearance section. The old key is
        // removed so this runs only once, and configChanged is set so the file is saved. A section
        // created here gets the BARRIER type that createBackButton falls back to without one.
        if (plugin.getConfig().contains("category-layout.back-button-label", true)) {
            if (!plugin.getConfig().contains("category-layout.back-button", true)) {
                plugin.getConfig().set("category-layout.back-button.type", "BARRIER");
            }
            plugin.getConfig().set(
                    "category-layout.back-button.appearance.label",
                    plugin.getConfig().getString("category-layout.back-button-label")
            );
            plugin.getConfig().set("category-layout.back-button-label", null);
            configChanged = true;
        }
        // Validation runs before loadAll, so a rejected file throws before any cache is cleared.
        validateConfig();

        debug("=== LOADING CONFIG ===");
        loadAll();
        discountPercent = plugin.getConfig().getInt("discount-percent", 0);

        debug("=== CONFIG LOADED ===");
        debug("Total products loaded: " + products.size());
        debug("Wallet menu items: " + walletItems.size());
        debug("Category menu items: " + categoryItems.size());
        debug("Purchase menu items: " + confirmItems.size());
    }

    /**
     * Clears every cache and rebuilds it from the current config. loadCategories must run after
     * loadWallet because, when no category layout is configured, it copies the wallet templates.
     */
    private void loadAll() {

        products.clear();
        productsById.clear();
        productsBySlot.clear();

        walletItems.clear();
        confirmItems.clear();
        categoryItems.clear();

        loadProducts();

        loadWallet();
        loadCategories();
        loadConfirm();
        loadCategoryMenus();
        loadAnnouncement();
        discountPercent = plugin.getConfig().getInt(
                "discount-percent",
                0
        );
    }

    /**
     * Logging depends on the diagnostics flag, which is reread from config on each call.
     */
    private void debug(String message) {

        if (isDiagnostics()) {
            plugin.getLogger().info(message);
        }
    }

    /**
     * Throws IllegalArgumentException at the first problem found, reading the raw config with the
     * same defaults the loaders use.
     */
    @SuppressWarnings("unchecked")
    private void validateConfig() {
        FileConfiguration config = plugin.getConfig();
        // Compared in upper case, so "pol" is accepted; a missing key counts as POL.
        if (!Set.of("POL", "ENG").contains(config.getString("language", "POL").toUpperCase(Locale.ROOT)))
            throw new IllegalArgumentException("language must be POL or ENG");
        for (String menu : List.of("wallet-menu", "confirmation-menu", "category-menu-keys", "category-menu-ranks", "category-menu-bundles")) {
            // The confirmation menu defaults to 3 rows and the others to 6, so valid slot keys run
            // from 0 to rows*9-1 (0..26 for 3 rows). A non-numeric key makes Integer.parseInt
            // throw NumberFormatException, which is itself an IllegalArgumentException.
            int rows = config.getInt(menu + ".height", menu.equals("confirmation-menu") ? 3 : 6);
            if (rows < 1 || rows > 6)
                throw new IllegalArgumentException(menu + ".rows must be 1..6");
            var section = config.getConfigurationSection(menu + ".contents");
            if (section != null)
                for (String key : section.getKeys(false))
                    checkSlot(Integer.parseInt(key), rows * 9, menu);
        }
        // The shared category layout is drawn into every category menu, so its slots are checked
        // against the smallest one: heights 6, 4 and 6 allow keys 0..35. The 54 fallback applies
        // only if ShopCategory has no constants.
        var layout = config.getConfigurationSection("category-layout.contents");
        if (layout != null)
            for (String key : layout.getKeys(false))
                checkSlot(Integer.parseInt(key),
                        Arrays.stream(ShopCategory.values())
                                .mapToInt(category -> config.getInt("category-menu-" + category.getConfigName() + ".height", 6) * 9)
                                .min().orElse(54), "category-layout");
        // With no slot configured, the back button sits at size-5, e.g. 49 for 54 slots or 22 for
        // 27. Slots 3..5 are kept for category navigation, so a back button there is rejected, but
        // only while the button is enabled.
        for (ShopCategory category : ShopCategory.values()) {
            int slots = config.getInt("category-menu-" + category.getConfigName() + ".height", 6) * 9;
            int back = getBackButtonSlot(slots);
            if (isBackButtonEnabled()) {
                checkSlot(back, slots, "category-layout.back-button.slot");
                if (back >= 3 && back <= 5)
                    throw new IllegalArgumentException("Back button overlaps category navigation");
            }
        }
        // Built now so a bad material, quantity or flag in the back-button section fails the
        // reload instead of a later menu open.
        createBackButton();
        // Same inclusive 0..100 range that setDiscountPercent enforces.
        int promotion = config.getInt("discount-percent", 0);
        if (promotion < 0 || promotion > 100)
            throw new IllegalArgumentException("global-promotion must be 0..100");
        // Money.cents is called only for any exception it raises; its result is discarded, as for
        // product prices below.
        Money.cents(getBonusMinimum());
        Money.cents(getBonusMaximum());
        if (getBonusMinimum() > getBonusMaximum()) throw new IllegalArgumentException("min-reward > max-reward");
        if (getBonusInterval() <= 0L) throw new IllegalArgumentException("Invalid reward-cool-down");
        // The default bonus slot 50 fits only a 6-row wallet (54 slots); a 5-row wallet has slots
        // 0..44 and fails here.
        checkSlot(getBonusButtonSlot(), getWalletHeight() * 9, "reward slot");
        for (int slot : getConfirmSlots()) checkSlot(slot, getConfirmHeight() * 9, "purchase slot");
        // Each cancel slot must fit the confirmation menu, and a slot in both lists is rejected
        // because one click can't do both actions.
        for (int slot : getCancelSlots()) {
            checkSlot(slot, getConfirmHeight() * 9, "decline slot");
            if (getConfirmSlots().contains(slot))
                throw new IllegalArgumentException("Overlapping purchase actions");
        }
        // ids holds lower-cased ids, so "VIP" and "vip" collide. slots holds "suffix:slot" keys,
        // so slot 10 may be used once per menu: "-keys:10" and "-ranks:10" are both allowed.
        Set<String> ids = new HashSet<>();
        Set<String> slots = new HashSet<>();
        for (Map<?, ?> product : config.getMapList("products")) {
            // The pattern binds id only when the value is a String; a missing, non-text or blank
            // id or a case-insensitive repeat fails with the same message.
            if (!(product.get("id") instanceof String id) || id.isBlank() || !ids.add(id.toLowerCase(Locale.ROOT)))
                throw new IllegalArgumentException("Missing or duplicate product-id");
            if (!(product.get("label") instanceof String))
                throw new IllegalArgumentException("Missing product-name: " + id);
            if (!(product.get("price") instanceof Number price))
                throw new IllegalArgumentException("Missing product-cost: " + id);
            Money.cents(price.doubleValue());
            // The empty suffix stands for shop-slot in the wallet menu, sized by the wallet
            // height; the other suffixes are category menus sized by their own height.
            for (String suffix : List.of("", "-keys", "-ranks", "-bundles")) {
                int slot = product.get("shop-slot" + suffix) instanceof Number n ? n.intValue() : -1;
                int size = suffix.isEmpty() ? getWalletHeight() * 9 : config.getInt("category-menu" + suffix + ".height", 6) * 9;
                // A missing or non-numeric slot reads as -1 and means the product isn't placed in
                // that menu; any other negative number fails checkSlot.
                if (slot == -1) continue;
                checkSlot(slot, size, id);
                if (!slots.add(suffix + ":" + slot)) throw new IllegalArgumentException("Duplicate product slot: " + id);
                // Slots 3..5 are reserved in every menu, the back-button slot only in category
                // menus, and the bonus-button slot only in the wallet menu.
                if ((slot >= 3 && slot <= 5) || (!suffix.isEmpty() && isBackButtonEnabled() && slot == getBackButtonSlot(size)) || (suffix.isEmpty() && slot == getBonusButtonSlot()))
                    throw new IllegalArgumentException("Product overlaps navigation: " + id);
            }
        }
    }

    /**
     * Accepts 0 <= slot < total, e.g. 0..53 for a 6-row menu.
     */
    private void checkSlot(int slot, int total, String where) {
        if (slot < 0 || slot >= total)
            throw new IllegalArgumentException("Invalid slot in " + where + ": " + slot);
    }

    /**
     * Returns null when no product occupies that slot in that category.
     */
    public ShopOffer getProductAt(ShopCategory category, int slot) {
        return productsBySlot.getOrDefault(category, Map.of())
                .get(slot);
    }
    public int getDiscountPercent() {
        return discountPercent;
    }

    /**
     * Persists at once and refreshes the snapshot, so a later failed reload restores a config that
     * keeps this discount.
     */
    public void setDiscountPercent(int percent) {
        if (percent < 0 || percent > 100)
            throw new IllegalArgumentException("Invalid promotion");
        discountPercent = percent;
        plugin.getConfig().set("discount-percent", percent);
        plugin.saveConfig();
        savedSnapshot = plugin.getConfig().saveToString();
    }
    /**
     * With a discount the price is scaled, converted to cents and back through Money: 10.00 at 15%
     * gives 10 × 0.85 = 8.5. With no discount the stored price is returned without passing through
     * Money.
     */
    public double getDiscountedPrice(ShopOffer product) {

        if (discountPercent <= 0) {
            return product.getPrice();
        }

        return Money.decimal(Money.cents(product.getPrice() * (1 - discountPercent / 100D)));
    }
    /**
     * The "#.##" pattern drops trailing zeros (8.50 becomes "8.5", 10.00 becomes "10"), and its
     * decimal separator follows the JVM default locale. Only the discounted form, a struck-through
     * original followed by the new price, gets colour codes applied here.
     */
    public String formatPrice(ShopOffer product) {

        DecimalFormat decimalFormat =
                new DecimalFormat("#.##");

        double original = product.getPrice();

        if (discountPercent > 0) {

            double discounted =
                    getDiscountedPrice(product);

            return ColorUtil.colorize("&f&m" + decimalFormat.format(original)
                    + "&r "
                    + "&f" + decimalFormat.format(discounted)
                    + getCurrencySuffix());
        }

        return decimalFormat.format(original)
                + getCurrencySuffix();
    }
    /**
     * Texts are stored as configured, with colour codes and placeholders left for the caller and
     * formatAnnouncement.
     */
    private void loadAnnouncement() {

        announcementDivider =
                plugin.getConfig().getString(
                        "deposit-announcement.divider",
                        "&7"
                );

        announcementChat =
                plugin.getConfig().getString(
                        "deposit-announcement.chat-text",
                        "&#FFE300⭐ &7Gracz &f{player} "
                                + "&7zakupił &#18FF00doładowanie portfela"
                                + "&7 o wartości &#FF00D9&n{amount}{suffix}&7!"
                );

        announcementHeading =
                plugin.getConfig().getString(
                        "deposit-announcement.heading",
                        ""
                );

        announcementSubheading =
                plugin.getConfig().getString(
                        "deposit-announcement.subheading",
                        "&f{player} &7zakupił &#18FF00{amount}{suffix}&7 doładowania portfela!"
                );

        headingFadeIn =
                plugin.getConfig().getInt(
                        "deposit-announcement.heading-fade-in",
                        10
                );

        headingDuration =
                plugin.getConfig().getInt(
                        "deposit-announcement.heading-duration",
                        40
                );

        headingFadeOut =
                plugin.getConfig().getInt(
                        "deposit-announcement.heading-fade-out",
                        10
                );
    }
    public String getAnnouncementDivider() {
        return announcementDivider;
    }

    public String getAnnouncementChat() {
        return announcementChat;
    }

    public String getAnnouncementHeading() {
        return announcementHeading;
    }

    public String getAnnouncementSubheading() {
        return announcementSubheading;
    }

    public int getHeadingFadeIn() {
        return headingFadeIn;
    }

    public int getHeadingDuration() {
        return headingDuration;
    }

    public int getHeadingFadeOut() {
        return headingFadeOut;
    }

    /**
     * Replaces every occurrence of each placeholder. The amount always gets two decimals (5
     * becomes "5.00"), unlike formatPrice, and the suffix is read live from config.
     */
    public String formatAnnouncement(
            String text,
            String playerName,
            double amount
    ) {

        String formattedAmount =
                String.format("%.2f", amount);

        return text
                .replace("{player}", playerName)
                .replace("{amount}", formattedAmount)
                .replace("{suffix}", getCurrencySuffix());
    }

    /**
     * Heights here were already checked to be 1..6 by validateConfig on the reload path.
     */
    private void loadCategoryMenus() {

        keysCaption =
                plugin.getConfig().getString(
                        "category-menu-keys.caption",
                        "&8Klucze"
                );

        keysHeight =
                plugin.getConfig().getInt(
                        "category-menu-keys.height",
                        6
                );

        ranksCaption =
                plugin.getConfig().getString(
                        "category-menu-ranks.caption",
                        "&8Rangi"
                );

        ranksHeight =
                plugin.getConfig().getInt(
                        "category-menu-ranks.height",
                        6
                );

        bundlesCaption =
                plugin.getConfig().getString(
                        "category-menu-bundles.caption",
                        "&8Zestawy"
                );

        bundlesHeight =
                plugin.getConfig().getInt(
                        "category-menu-bundles.height",
                        6
                );
    }

    /**
     * A missing or empty product list only logs a warning and leaves the shop empty; it is not an
     * error.
     */
    private void loadProducts() {

        List<Map<?, ?>> configuredProducts =
                plugin.getConfig().getMapList("products");

        if (configuredProducts == null
                || configuredProducts.isEmpty()) {

            plugin.getLogger().warning(
                    "Product list is null or empty!"
            );

            return;
        }

        debug(
                "Loading "
                        + configuredProducts.size()
                        + " products from config..."
        );

        for (Map<?, ?> configuredProduct : configuredProducts) {

            @SuppressWarnings("unchecked")
            Map<String, Object> product =
                    (Map<String, Object>) configuredProduct;

            // id and label are cast directly because validateConfig has already required both to
            // be strings.
            String id =
                    (String) product.get("id");

            String label =
                    (String) product.get("label");

            // Validation has already required a number, so the 0.0 fallback is not reached after a
            // validated reload.
            double price =
                    product.get("price") instanceof Number n
                            ? n.doubleValue()
                            : 0.0;

            // -1 marks a product with no previous price.
            double previousPrice =
                    product.get("previous-price") instanceof Number n
                            ? n.doubleValue()
                            : -1;

            int walletSlot =
                    product.get("shop-slot") instanceof Number n
                            ? n.intValue()
                            : -1;

            // The unchecked cast doesn't inspect elements, so the loop below walks them as Object
            // and rejects any non-string command with the product id.
            @SuppressWarnings("unchecked")
            List<String> actions =
                    product.containsKey("actions")
                            ? (List<String>) product.get("actions")
                            : new ArrayList<>();
            for (Object command : actions) {
                if (!(command instanceof String))
                    throw new IllegalArgumentException("Invalid product command: " + id);
            }

            // Products without a group fall under RANGI; a name ShopCategory.parse returns null
            // for fails the reload.
            String categoryText =
                    product.containsKey("group")
                            ? (String) product.get("group")
                            : "RANGI";

            ShopCategory category =
                    ShopCategory.parse(categoryText);

            if (category == null) {
                throw new IllegalArgumentException("Invalid product category: " + categoryText);
            }

            // -1 marks a product that is not placed in that category's menu.
            int keysSlot =
                    product.get("shop-slot-keys") instanceof Number n
                            ? n.intValue()
                            : -1;

            int ranksSlot =
                    product.get("shop-slot-ranks") instanceof Number n
                            ? n.intValue()
                            : -1;

            int bundlesSlot =
                    product.get("shop-slot-bundles") instanceof Number n
                            ? n.intValue()
                            : -1;

            debug(
                    "Product: " + id
                            + " | Category: "
                            + category
                            + " | Slots - Klucze:"
                            + keysSlot
                            + " Rangi:"
                            + ranksSlot
                            + " Zestawy:"
                            + bundlesSlot
            );

            // Uses the map overload, so a product without an icon gets a plain STONE item.
            @SuppressWarnings("unchecked")
            ItemStack preview =
                    createItem(
                            (Map<String, Object>) product.get("icon")
                    );

            List<ItemStack> items =
                    new ArrayList<>();

            // Rewards are optional; when present, every entry must be a map or the reload fails.
            if (product.get("rewards") instanceof List<?> configuredItems) {
                for (Object configuredItem : configuredItems) {

                    if (!(configuredItem instanceof Map<?, ?> itemSection)) {
                        throw new IllegalArgumentException("Invalid product-items: " + id);
                    }

                    @SuppressWarnings("unchecked")
                    Map<String, Object> item =
                            (Map<String, Object>) itemSection;

                    items.add(
                            createItem(item)
                    );
                }
            }

            ShopOffer shopProduct =
                    new ShopOffer(
                            id,
                            label,
                            price,
                            previousPrice,
                            items,
                            actions,
                            walletSlot,
                            preview,
                            category,
                            keysSlot,
                            ranksSlot,
                            bundlesSlot
                    );

            products.add(shopProduct);

            productsById.put(
                    id.toLowerCase(Locale.ROOT),
                    shopProduct
            );

            // A product is indexed in every category whose slot (slotFor) is zero or more, not
            // only in its own group. Validation has already rejected duplicate slots per menu, so
            // no entry is overwritten.
            for (ShopCategory mappedCategory : ShopCategory.values()) {

                // A product is indexed in every category whose slot (slotFor) is zero or more, not
                // only in its own group. Validation has already rejected duplicate slots per menu,
                // so no entry is overwritten.
                if (shopProduct.slotFor(mappedCategory) >= 0) {

                    productsBySlot
                            .computeIfAbsent(
                                    mappedCategory,
                                    ignored -> new HashMap<>()
                            )
                            .put(
                                    shopProduct.slotFor(mappedCategory),
                                    shopProduct
                            );
                }
            }
        }

        debug(
                "Successfully loaded "
                        + products.size()
                        + " products!"
        );
    }

    /**
     * Builds product icons and reward items from raw maps. A missing section gives STONE, and the
     * type must be an exact Material constant name. Quantity is checked only when given and must
     * be 1..the material's max stack size. Only label and description are applied, with no glint,
     * model data or flags.
     */
    private ItemStack createItem(Map<String, Object> section) {

        if (section == null) {
            return new ItemStack(Material.STONE);
        }

        String materialName =
                section.containsKey("type")
                        ? (String) section.get("type")
                        : "STONE";

        Material material;
        try {
            material = Material.valueOf(materialName);
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException("Invalid material: " + materialName, exception);
        }

        ItemStack item =
                new ItemStack(material);

        if (section.get("quantity") instanceof Number quantity) {
            if (quantity.intValue() < 1 || quantity.intValue() > material.getMaxStackSize())
                throw new IllegalArgumentException("Invalid item amount");
            item.setAmount(quantity.intValue());
        }

        ItemMeta meta =
                item.getItemMeta();

        // Some materials have no ItemMeta, such as AIR; those are returned without label or lore.
        if (meta == null) {
            return item;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> appearance =
                (Map<String, Object>) section.get("appearance");

        if (appearance != null) {

            if (appearance.containsKey("label")) {
                meta.setDisplayName(
                        ColorUtil.colorize(
                                (String)
                                        appearance.get("label")
                        )
                );
            }

            if (appearance.containsKey("description")) {
                @SuppressWarnings("unchecked")
                List<String> lore =
                        (List<String>)
                                appearance.get("description");
                meta.setLore(ColorUtil.colorList(lore));
            }
        }

        item.setItemMeta(meta);

        return item;
    }

    /**
     * Slot keys were validated as numbers within the wallet size before this runs.
     */
    private void loadWallet() {

        ConfigurationSection section =
                plugin.getConfig()
                        .getConfigurationSection("wallet-menu.contents");

        if (section == null) {
            return;
        }

        for (String slotStr : section.getKeys(false)) {

            int slot =
                    Integer.parseInt(slotStr);

            ItemStack item =
                    createItem(
                            section.getConfigurationSection(slotStr)
                    );

            walletItems.put(slot, item);
        }
    }

    private void loadCategories() {

        ConfigurationSection section =
                plugin.getConfig()
                        .getConfigurationSection(
                                "category-layout.contents"
                        );

        if (section != null) {

            for (String slotStr : section.getKeys(false)) {

                int slot =
                        Integer.parseInt(slotStr);

                ConfigurationSection itemSection =
                        section.getConfigurationSection(slotStr);

                ItemStack item =
                        createItem(itemSection);

                categoryItems.put(slot, item);
            }
        }

        // With no category layout configured, category menus reuse clones of the wallet templates,
        // so later edits to one map never reach the other.
        if (categoryItems.isEmpty()) {

            for (Map.Entry<Integer, ItemStack> entry
                    : walletItems.entrySet()) {

                categoryItems.put(
                        entry.getKey(),
                        entry.getValue().clone()
                );
            }
        }
    }

    private void loadConfirm() {

        ConfigurationSection section =
                plugin.getConfig()
                        .getConfigurationSection(
                                "confirmation-menu.contents"
                        );

        if (section == null) {
            return;
        }

        for (String slotStr : section.getKeys(false)) {

            int slot =
                    Integer.parseInt(slotStr);

            ItemStack item =
                    createItem(
                            section.getConfigurationSection(slotStr)
                    );

            confirmItems.put(slot, item);
        }
    }

    /**
     * Builds menu and button items from config sections; a slot whose value isn't a section gives
     * AIR. Air types are rejected. Quantity must be 1..64, and above 1 it must also fit the
     * material's stack size: an ENDER_PEARL (max 16) fails with 20, while 1 always passes.
     */
    private ItemStack createItem(ConfigurationSection section) {

        if (section == null) {
            return new ItemStack(Material.AIR);
        }

        String materialName =
                section.getString("type", "STONE");
        Material material;
        try {
            material = Material.valueOf(materialName);
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException("Invalid material: " + materialName, exception);
        }

        ItemStack item =
                new ItemStack(material);
        int quantity = section.getInt("quantity", 1);
        if (material == Material.AIR || material == Material.CAVE_AIR || material == Material.VOID_AIR || quantity < 1 || quantity > 64 || quantity > 1 && quantity > material.getMaxStackSize())
            throw new IllegalArgumentException("Invalid menu item quantity/type");
        item.setAmount(quantity);

        ItemMeta meta =
                item.getItemMeta();

        if (meta == null) {
            return item;
        }

        // Glint is overridden only when the key is present; otherwise the material's default look
        // is kept.
        if (section.contains("glint")) {
            meta.setEnchantmentGlintOverride(
                    section.getBoolean("glint")
            );
        }

        if (section.contains("custom-model-data")) {
            meta.setCustomModelData(
                    section.getInt("custom-model-data")
            );
        }

        // Always written, so a missing key makes the item breakable.
        meta.setUnbreakable(
                section.getBoolean("unbreakable", false)
        );

        // ItemFlag.valueOf needs exact constant names and throws on anything else, which fails the
        // reload.
        for (String flagName
                : section.getStringList("flags")) {

            meta.addItemFlags(
                    ItemFlag.valueOf(flagName)
            );
        }

        ConfigurationSection appearance =
                section.getConfigurationSection(
                        "appearance"
                );

        if (appearance != null) {

            if (appearance.contains("label")) {
                meta.setDisplayName(
                        ColorUtil.colorize(
                                appearance.getString("label")
                        )
                );
            }

            if (appearance.contains("description")) {
                meta.setLore(
                        ColorUtil.colorList(
                                appearance.getStringList("description")
                        )
                );
            }
        }

        item.setItemMeta(meta);

        return item;
    }

    /**
     * Read live and defaults to true, so the button shows unless it is disabled explicitly.
     */
    public boolean isBackButtonEnabled() {

        return plugin.getConfig().getBoolean(
                "category-layout.back-button.enabled",
                true
        );
    }

    /**
     * A configured -1 or a missing key picks size-5, the middle of the bottom row: 49 for 54
     * slots.
     */
    public int getBackButtonSlot(int size) {

        int configuredSlot =
                plugin.getConfig().getInt(
                        "category-layout.back-button.slot",
                        -1
                );

        return configuredSlot == -1
                ? size - 5
                : configuredSlot;
    }

    /**
     * Builds a new item on every call. Without a back-button section a BARRIER with a default
     * label is used.
     */
    public ItemStack createBackButton() {

        ConfigurationSection section =
                plugin.getConfig().getConfigurationSection(
                        "category-layout.back-button"
                );

        if (section != null) {
            return createItem(section);
        }

        YamlConfiguration fallback =
                new YamlConfiguration();

        fallback.set(
                "type",
                "BARRIER"
        );
        fallback.set(
                "appearance.label",
                "&cPowrót"
        );

        return createItem(fallback);
    }

    /**
     * The list is an immutable copy, but the offers in it are the cached instances.
     */
    public List<ShopOffer> getProducts() {

        return List.copyOf(products);
    }

    /**
     * id must not be null, since it is lower-cased before the lookup.
     */
    public ShopOffer getProductById(String id) {

        return productsById.get(
                id.toLowerCase(Locale.ROOT)
        );
    }

    /**
     * Clones each template and wraps the result in an immutable map, so callers can change the
     * items they get without touching the cache. createItem never returns null, so Map.copyOf
     * never meets a null value.
     */
    private Map<Integer, ItemStack> copyItems(
            Map<Integer, ItemStack> source
    ) {
        Map<Integer, ItemStack> copy =
                new HashMap<>();

        source.forEach(
                (slot, item) -> copy.put(
                        slot,
                        item.clone()
                )
        );

        return Map.copyOf(copy);
    }

    public Map<Integer, ItemStack> getWalletItems() {

        return copyItems(walletItems);
    }

    public Map<Integer, ItemStack> getCategoryItems() {

        return copyItems(categoryItems);
    }

    public Map<Integer, ItemStack> getConfirmItems() {

        return copyItems(confirmItems);
    }

    /**
     * Read live on each call, so price text and announcements use the current suffix.
     */
    public String getCurrencySuffix() {
        return plugin.getConfig()
                .getString("currency-suffix", " vPLN");
    }
    /**
     * Colour codes are applied here, unlike the cached category captions returned by getCaption.
     */
    public String getWalletCaption() {

        return ColorUtil.colorize(
                plugin.getConfig().getString(
                        "wallet-menu.caption",
                        "&8Portfel"
                )
        );
    }

    /**
     * Read live; validateConfig checked it to 1..6 at the last reload.
     */
    public int getWalletHeight() {

        return plugin.getConfig().getInt(
                "wallet-menu.height",
                6
        );
    }

    public String getConfirmCaption() {

        return ColorUtil.colorize(
                plugin.getConfig().getString(
                        "confirmation-menu.caption",
                        "&8Potwierdź zakup"
                )
        );
    }

    public int getConfirmHeight() {

        return plugin.getConfig().getInt(
                "confirmation-menu.height",
                3
        );
    }

    /**
     * Defaults to 50, which fits only a 6-row wallet.
     */
    public int getBonusButtonSlot() {

        return plugin.getConfig().getInt(
                "bonus-button-slot",
                50
        );
    }

    /**
     * DurationUtil parses the text; validation requires a result above zero.
     */
    public long getBonusInterval() {

        return DurationUtil.parseDuration(
                plugin.getConfig().getString(
                        "bonus-interval",
                        "1d"
                )
        );
    }

    /**
     * Validation requires this minimum not to exceed getBonusMaximum.
     */
    public double getBonusMinimum() {

        return plugin.getConfig().getDouble(
                "bonus-minimum",
                0.01
        );
    }

    public double getBonusMaximum() {

        return plugin.getConfig().getDouble(
                "bonus-maximum",
                0.15
        );
    }

    /**
     * Returns an empty list when the key is missing.
     */
    public List<Integer> getConfirmSlots() {

        return plugin.getConfig()
                .getIntegerList(
                        "confirm-button-slots"
                );
    }

    public List<Integer> getCancelSlots() {

        return plugin.getConfig()
                .getIntegerList(
                        "cancel-button-slots"
                );
    }

    public boolean isDiagnostics() {
        return plugin.getConfig().getBoolean("diagnostics", false);
    }

    /**
     * Returns the cached caption without colour codes applied; constants without their own case
     * get a fixed default.
     */
    public String getCaption(ShopCategory category) {

        return switch (category) {

            case KLUCZE ->
                    keysCaption;

            case RANGI ->
                    ranksCaption;

            case ZESTAWY ->
                    bundlesCaption;

            default ->
                    "&8Kategoria";
        };
    }

    /**
     * Constants without their own case get 6 rows, the largest allowed height.
     */
    public int getHeight(ShopCategory category) {

        return switch (category) {

            case KLUCZE ->
                    keysHeight;

            case RANGI ->
                    ranksHeight;

            case ZESTAWY ->
                    bundlesHeight;

            default ->
                    6;
        };
    }
}
