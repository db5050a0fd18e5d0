/*
 * Builds and opens a per-category shop menu once the viewer's wallet data has loaded
 * asynchronously. The menu is layered in a fixed order: the category decoration goes in first,
 * then navigation buttons copied from the wallet layout, then the optional back button, and last
 * the product icons, which only go into slots still empty. A MenuHolder created with the inventory
 * carries the category and the slot-to-offer map that InventoryListener reads on clicks.
 */
package pl.FENBEZO.sTORMWALLET.gui;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import pl.FENBEZO.sTORMWALLET.WalletPlugin;
import pl.FENBEZO.sTORMWALLET.manager.ShopManager;
import pl.FENBEZO.sTORMWALLET.manager.WalletManager;
import pl.FENBEZO.sTORMWALLET.model.ShopCategory;
import pl.FENBEZO.sTORMWALLET.model.ShopOffer;
import pl.FENBEZO.sTORMWALLET.util.ColorUtil;

public class CategoryGUI {
    private final WalletPlugin plugin;
    private final ShopManager configManager;
    private final WalletManager walletManager;
    private final ItemRenderer itemRenderer;

    public CategoryGUI(WalletPlugin plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.walletManager = plugin.getWalletManager();
        this.itemRenderer = new ItemRenderer(configManager);
    }

    public void openCategory(Player player, ShopCategory category) {
        // The load may finish off the main thread, so all Bukkit work is moved back onto the
        // server thread with runTask. The scheduler refuses tasks from a disabled plugin, so
        // isEnabled is checked first.
        walletManager.getPlayer(player.getUniqueId()).whenComplete((viewer, throwable) -> {
            if (!plugin.isEnabled()) {
                return;
            }
            Bukkit.getScheduler().runTask(plugin, () -> {
                // The player may have left while the wallet loaded; nothing is opened for them
                // then.
                if (!player.isOnline()) {
                    return;
                }
                if (throwable != null) {
                    RewardClaimer.reportFailure(plugin, player, throwable);
                    return;
                }
                if (configManager.isDiagnostics()) {
                    plugin.getLogger().info("Opening " + category + " for " + player.getName());
                }
                MenuHolder holder = new MenuHolder(MenuHolder.MenuType.CATEGORY, category, null);
                // Height is counted in rows, so a height of 3 gives 27 slots.
                Inventory inventory = Bukkit.createInventory(
                        holder,
                        configManager.getHeight(category) * 9,
                        ColorUtil.colorize(configManager.getCaption(category))
                );
                // The holder must exist before createInventory is called, so the inventory is
                // attached to it afterwards; getInventory returns null until then.
                holder.inventory(inventory);
                itemRenderer.fillInventory(inventory, configManager.getCategoryItems(), viewer, null);
                // Category navigation buttons are taken from the wallet menu layout
                Map<Integer, ItemStack> navigation = configManager.getWalletItems();
                // Each category's button keeps its wallet menu slot; missing layout entries leave
                // that slot as filled before.
                for (ShopCategory buttonCategory : ShopCategory.values()) {
                    ItemStack button = navigation.get(buttonCategory.getButtonSlot());
                    if (button != null) {
                        inventory.setItem(buttonCategory.getButtonSlot(), itemRenderer.renderItem(button, viewer, null));
                    }
                }
                if (configManager.isBackButtonEnabled()) {
                    ItemStack back = itemRenderer.renderItem(configManager.createBackButton(), viewer, null);
                    inventory.setItem(configManager.getBackButtonSlot(inventory.getSize()), back);
                }
                // An offer is not shown and gets no holder entry if its slot for this category is
                // outside the inventory or was already filled above.
                for (ShopOffer product : configManager.getProducts()) {
                    itemRenderer.placeProduct(inventory, holder, product.slotFor(category), product, viewer);
                }
                player.openInventory(inventory);
            });
        });
    }

    /**
     * Answers from configuration through ShopManager, independent of any open menu's holder.
     */
    public ShopOffer getProduct(ShopCategory category, int slot) {
        return configManager.getProductAt(category, slot);
    }
}
