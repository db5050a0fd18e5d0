/*
 * Opens the main wallet menu and the purchase confirmation menu. The wallet menu waits for the
 * player's wallet data to load, then, on the server thread, lays out the configured items and
 * places each offer at its wallet slot. The confirmation menu is built at once from cached wallet
 * data and holds the chosen offer in its MenuHolder for InventoryListener to act on.
 */
package pl.FENBEZO.sTORMWALLET.gui;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

import pl.FENBEZO.sTORMWALLET.WalletPlugin;
import pl.FENBEZO.sTORMWALLET.manager.ShopManager;
import pl.FENBEZO.sTORMWALLET.manager.WalletManager;
import pl.FENBEZO.sTORMWALLET.model.ShopOffer;

public class WalletGUI {
    private final WalletPlugin plugin;
    private final ShopManager configManager;
    private final WalletManager walletManager;
    private final ItemRenderer itemRenderer;

    public WalletGUI(WalletPlugin plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.walletManager = plugin.getWalletManager();
        this.itemRenderer = new ItemRenderer(configManager);
    }

    public void openWallet(Player player) {
        // As in CategoryGUI, the callback may run off the main thread, so the menu is built in a
        // scheduled task after checking that the plugin is still enabled and the player is still
        // online.
        walletManager.getPlayer(player.getUniqueId()).whenComplete((viewer, throwable) -> {
            if (!plugin.isEnabled()) {
                return;
            }
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (!player.isOnline()) {
                    return;
                }
                if (throwable != null) {
                    RewardClaimer.reportFailure(plugin, player, throwable);
                    return;
                }
                MenuHolder holder = new MenuHolder(MenuHolder.MenuType.WALLET, null, null);
                Inventory inventory = Bukkit.createInventory(
                        holder,
                        configManager.getWalletHeight() * 9,
                        configManager.getWalletCaption()
                );
                holder.inventory(inventory);
                itemRenderer.fillInventory(inventory, configManager.getWalletItems(), viewer, null);
                for (ShopOffer product : configManager.getProducts()) {
                    // Decoration placed above keeps its slots; an offer whose slot is taken or out
                    // of range stays off this menu.
                    itemRenderer.placeProduct(inventory, holder, product.getSlot(), product, viewer);
                }
                player.openInventory(inventory);
            });
        });
    }

    public void openPurchase(Player player, ShopOffer product) {
        MenuHolder holder = new MenuHolder(MenuHolder.MenuType.PURCHASE, null, product);
        Inventory inventory = Bukkit.createInventory(
                holder,
                configManager.getConfirmHeight() * 9,
                configManager.getConfirmCaption()
        );
        holder.inventory(inventory);
        itemRenderer.fillInventory(
                inventory,
                configManager.getConfirmItems(),
                walletManager.getCachedPlayer(player.getUniqueId()),
                product
        );
        player.openInventory(inventory);
    }
}
