/*
 * Turns template items from configuration into per-player display items, by cloning them and
 * substituting placeholders in their name and lore, and places them into menu inventories. Menus
 * call fillInventory for decoration and placeProduct for offers; placeProduct also records each
 * placed offer in the MenuHolder so that clicks can be mapped back to it.
 */
package pl.FENBEZO.sTORMWALLET.gui;

import java.text.DecimalFormat;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.FENBEZO.sTORMWALLET.manager.ShopManager;
import pl.FENBEZO.sTORMWALLET.model.ShopOffer;
import pl.FENBEZO.sTORMWALLET.model.WalletPlayer;

public final class ItemRenderer {
    private final ShopManager configManager;

    public ItemRenderer(ShopManager configManager) {
        this.configManager = configManager;
    }

    public ItemStack renderItem(ItemStack item, WalletPlayer viewer, ShopOffer selectedProduct) {
        // Cloning keeps the shared template from configuration unchanged across viewers.
        ItemStack result = item.clone();
        ItemMeta meta = result.getItemMeta();
        if (meta == null) {
            return result;
        }
        if (meta.hasDisplayName()) {
            meta.setDisplayName(replacePlaceholders(meta.getDisplayName(), viewer, selectedProduct));
        }
        if (meta.hasLore()) {
            meta.setLore(meta.getLore().stream()
                    .map(line -> replacePlaceholders(line, viewer, selectedProduct))
                    .toList());
        }
        result.setItemMeta(meta);
        return result;
    }

    private String replacePlaceholders(String text, WalletPlayer viewer, ShopOffer selectedProduct) {
        // Wallet placeholders are replaced only when there is a viewer, and offer placeholders
        // only when there is a selected product; otherwise the braces stay in the text as written.
        if (viewer != null) {
            text = text.replace("{money}", formatAmount(viewer.getMoney()) + configManager.getCurrencySuffix())
                    .replace("{money-spent}", formatAmount(viewer.getMoneySpent()) + configManager.getCurrencySuffix());
        }
        if (selectedProduct != null) {
            text = text.replace("{name}", selectedProduct.getDisplayName())
                    .replace("{cost}", configManager.formatPrice(selectedProduct))
                    .replace("{old_cost}", selectedProduct.hasPreviousPrice()
                            ? formatAmount(selectedProduct.getPreviousPrice()) + configManager.getCurrencySuffix()
                            : "");
        }
        return text;
    }

    private String formatAmount(double amount) {
        // Shows at most two decimals and drops trailing zeros: 12.5 gives 12.5, 3.0 gives 3 and
        // 1.239 gives 1.24.
        return new DecimalFormat("#.##").format(amount);
    }

    public void fillInventory(Inventory inventory, Map<Integer, ItemStack> configuredItems, WalletPlayer viewer, ShopOffer selectedProduct) {
        configuredItems.forEach((slot, itemStack) -> {
            // Slots outside the inventory are skipped, for example slot 27 in a 27-slot menu.
            if (slot >= 0 && slot < inventory.getSize()) {
                inventory.setItem(slot, renderItem(itemStack, viewer, selectedProduct));
            }
        });
    }

    public void placeProduct(Inventory inventory, MenuHolder holder, int slot, ShopOffer product, WalletPlayer viewer) {
        // Only an empty slot is taken, so decoration or an earlier offer on the same slot wins,
        // and the later offer is neither shown nor recorded.
        if (slot >= 0 && slot < inventory.getSize() && inventory.getItem(slot) == null) {
            inventory.setItem(slot, renderItem(product.getIcon(), viewer, product));
            holder.product(slot, product);
        }
    }
}
