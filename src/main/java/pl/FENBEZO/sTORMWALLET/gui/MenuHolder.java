/*
 * Marks an inventory as one of the plugin's menus and carries its state: which menu it is, the
 * category or single offer it was opened for, the offers placed per slot, and a flag that blocks
 * repeat confirm clicks while a purchase runs.
 */
package pl.FENBEZO.sTORMWALLET.gui;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import pl.FENBEZO.sTORMWALLET.model.ShopCategory;
import pl.FENBEZO.sTORMWALLET.model.ShopOffer;

public final class MenuHolder implements InventoryHolder {
    private final MenuType menuType;
    private final ShopCategory category;
    private final ShopOffer product;
    /**
     * Filled by ItemRenderer.placeProduct; productAt returns null for slots that hold no offer.
     */
    private final Map<Integer, ShopOffer> productsBySlot = new HashMap<>();
    private Inventory inventory;
    /**
     * Set when a purchase starts and cleared only when the purchase fails or the items would not
     * fit; InventoryListener ignores clicks while it is set.
     */
    private boolean processing;

    public MenuHolder(MenuType menuType, ShopCategory category, ShopOffer product) {
        this.menuType = menuType;
        this.category = category;
        this.product = product;
    }

    public MenuType type() {
        return menuType;
    }

    public ShopCategory category() {
        return category;
    }

    public ShopOffer product() {
        return product;
    }

    public void product(int slot, ShopOffer product) {
        productsBySlot.put(slot, product);
    }

    public ShopOffer productAt(int slot) {
        return productsBySlot.get(slot);
    }

    public boolean processing() {
        return processing;
    }

    public void processing(boolean processing) {
        this.processing = processing;
    }

    public void inventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public enum MenuType {WALLET, CATEGORY, PURCHASE}
}
