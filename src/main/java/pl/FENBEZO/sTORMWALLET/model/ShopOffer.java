package pl.FENBEZO.sTORMWALLET.model;

import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * A shop entry. The item and icon stacks are cloned going in and going out, so callers can't
 * change the stored stacks.
 */
public class ShopOffer {
    private final ShopItemData entry;
    private final List<ItemStack> items;
    private final List<String> lore;
    private final int slot;
    private final ItemStack icon;
    private final ShopCategory category;
    private final int keyCount;
    private final int rankCount;
    private final int bundleCount;

    public ShopOffer(String key, String displayName, double price, double sellPrice, List<ItemStack> items, List<String> lore, int slot, ItemStack icon, ShopCategory category, int keyCount, int rankCount, int bundleCount) {
        // a sell price of -1 marks an offer that cannot be sold
        this.entry = new ShopItemData(key, displayName, Money.cents(price), sellPrice > 0D ? Money.cents(sellPrice) : -1L, lore);
        this.items = items.stream().map(ItemStack::clone).toList();
        this.lore = List.copyOf(lore);
        this.slot = slot;
        this.icon = icon.clone();
        this.category = category;
        this.keyCount = keyCount;
        this.rankCount = rankCount;
        this.bundleCount = bundleCount;
    }

    public String getKey() { return entry.getKey(); }
    public String getDisplayName() { return entry.getDisplayName(); }
    public double getPrice() { return Money.decimal(entry.getPriceCents()); }
    /**
     * Returns -1 for offers that can't be sold, and otherwise the price converted back from cents.
     */
    public double getSellPrice() { return entry.getSellCents() < 0L ? -1D : Money.decimal(entry.getSellCents()); }
    /**
     * A stored sell price of zero can't arise, because only positive input becomes cents, so this
     * matches getSellPrice being non-negative.
     */
    public boolean hasSellPrice() { return entry.getSellCents() > 0L; }
    public List<ItemStack> getItems() { return items.stream().map(ItemStack::clone).toList(); }
    public List<String> getLore() { return lore; }
    public int getSlot() { return slot; }
    public ItemStack getIcon() { return icon.clone(); }
    public ShopCategory getCategory() { return category; }
    public int getKeyCount() { return keyCount; }
    public int getRankCount() { return rankCount; }
    public int getBundleCount() { return bundleCount; }

    public int countFor(ShopCategory category) {
        return switch (category) {
            case KLUCZE -> keyCount;
            case RANGI -> rankCount;
            case ZESTAWY -> bundleCount;
            // Unreachable for the current constants; returns -1 only if a new category is added
            // without a case here.
            default -> -1;
        };
    }
}
