/*
 * Holds one shop entry. The id, name and prices are wrapped in ShopItemData as cents, next to item
 * stacks, an icon, a category and one slot per category. The constructor sends price through
 * Money.cents, so a negative or non-finite price throws there. Items and icon are cloned on the
 * way in and on every read, so ItemStack changes on either side don't reach the stored copies.
 */
package pl.FENBEZO.sTORMWALLET.model;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public class ShopOffer {
    private final ShopItemData entry;
    private final List<ItemStack> items;
    private final List<String> actions;
    private final int slot;
    private final ItemStack icon;
    private final ShopCategory category;
    private final int keysSlot;
    private final int ranksSlot;
    private final int bundlesSlot;

    public ShopOffer(String id, String displayName, double price, double previousPrice, List<ItemStack> items, List<String> actions, int slot, ItemStack icon, ShopCategory category, int keysSlot, int ranksSlot, int bundlesSlot) {
        // a previous price of -1 marks an offer without one
        this.entry = new ShopItemData(id, displayName, Money.cents(price), previousPrice > 0D ? Money.cents(previousPrice) : -1L, actions);
        this.items = items.stream().map(ItemStack::clone).toList();
        // Copied here independently of ShopItemData's own copy; getActions returns this list.
        this.actions = List.copyOf(actions);
        this.slot = slot;
        this.icon = icon.clone();
        this.category = category;
        this.keysSlot = keysSlot;
        this.ranksSlot = ranksSlot;
        this.bundlesSlot = bundlesSlot;
    }

    public String getId() { return entry.getId(); }
    public String getDisplayName() { return entry.getDisplayName(); }
    public double getPrice() { return Money.decimal(entry.getPriceCents()); }
    /**
     * Returns -1 for offers without a previous price, and otherwise the price converted back from
     * cents.
     */
    public double getPreviousPrice() { return entry.getPreviousPriceCents() < 0L ? -1D : Money.decimal(entry.getPreviousPriceCents()); }
    /**
     * A stored previous price of zero can't arise, because only positive input becomes cents, so
     * this matches getPreviousPrice being non-negative.
     */
    public boolean hasPreviousPrice() { return entry.getPreviousPriceCents() > 0L; }
    /**
     * Each call returns fresh clones, so changing the returned stacks doesn't alter the offer.
     */
    public List<ItemStack> getItems() { return items.stream().map(ItemStack::clone).toList(); }
    public List<String> getActions() { return actions; }
    public int getSlot() { return slot; }
    public ItemStack getIcon() { return icon.clone(); }
    public ShopCategory getCategory() { return category; }
    public int getKeysSlot() { return keysSlot; }
    public int getRanksSlot() { return ranksSlot; }
    public int getBundlesSlot() { return bundlesSlot; }

    /**
     * Returns the slot stored for the given category; a null category throws NullPointerException
     * from the switch.
     */
    public int slotFor(ShopCategory category) {
        return switch (category) {
            case KLUCZE -> keysSlot;
            case RANGI -> ranksSlot;
            case ZESTAWY -> bundlesSlot;
            default -> -1;
        };
    }
}
