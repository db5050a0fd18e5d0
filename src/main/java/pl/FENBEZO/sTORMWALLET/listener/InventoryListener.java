/*
 * Handles clicks and drags in the plugin's menus, recognised by a MenuHolder on the top inventory.
 * Each player click there is cancelled so items cannot be taken or moved, and the real handling
 * runs one tick later. In the confirmation menu, a cancel slot reopens the wallet, and a confirm
 * slot checks inventory space, charges the discounted price asynchronously, then runs the offer's
 * console commands and gives its items. In the other menus, a slot claims the reward, goes back,
 * opens a category or opens a confirmation. The holder's processing flag stops a second confirm
 * click from starting another purchase.
 */
package pl.FENBEZO.sTORMWALLET.listener;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;

import pl.FENBEZO.sTORMWALLET.WalletPlugin;
import pl.FENBEZO.sTORMWALLET.gui.MenuHolder;
import pl.FENBEZO.sTORMWALLET.gui.RewardClaimer;
import pl.FENBEZO.sTORMWALLET.model.ShopCategory;
import pl.FENBEZO.sTORMWALLET.model.ShopOffer;

public class InventoryListener implements Listener {
    private final WalletPlugin plugin;

    public InventoryListener(WalletPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Drags are cancelled as a whole whenever a plugin menu is on top, because one drag may
        // cover slots in both inventories.
        if (event.getView().getTopInventory().getHolder() instanceof MenuHolder) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        if (!(event.getView().getTopInventory().getHolder() instanceof MenuHolder holder)) {
            return;
        }
        // The click is cancelled before the further checks, so shift-clicks from the player's own
        // inventory cannot push items into the menu either.
        event.setCancelled(true);
        if (event.getClickedInventory() != event.getView().getTopInventory() || holder.processing()) {
            return;
        }
        // Because the clicked inventory is the top one, the raw slot equals the menu slot index.
        int slot = event.getRawSlot();
        // The handling waits for the next tick, and by then the player may have left or switched
        // menus, so the check below drops clicks whose menu is no longer open.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!player.isOnline() || player.getOpenInventory().getTopInventory() != holder.getInventory()) {
                return;
            }

            if (holder.type() == MenuHolder.MenuType.PURCHASE) {
                if (plugin.getConfigManager().getCancelSlots().contains(slot)) {
                    plugin.getWalletGUI().openWallet(player);
                } else if (plugin.getConfigManager().getConfirmSlots().contains(slot) && !holder.processing()) {
                    // The flag is set before any async work, so clicks that arrive while the
                    // payment runs are ignored both in onClick and here.
                    holder.processing(true);
                    ShopOffer product = holder.product();
                    List<ItemStack> deliveredItems = product.getItems();
                    // Space is checked before charging, so a full inventory costs nothing; offers
                    // without items skip the check.
                    if (!deliveredItems.isEmpty() && !hasSpaceFor(player, deliveredItems)) {
                        holder.processing(false);
                        plugin.getMessageManager().sendMessage(player, "purchase_inventory_full");
                        return;
                    }
                    plugin.getPurchaseService().purchase(
                            player.getUniqueId(),
                            plugin.getConfigManager().getDiscountedPrice(product)
                    ).whenComplete((transactionId, throwable) -> {
                        if (!plugin.isEnabled()) {
                            return;
                        }
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            // On failure the flag is cleared so the player can try again.
                            if (throwable != null) {
                                holder.processing(false);
                                if (player.isOnline()) {
                                    // An IllegalArgumentException at the root means insufficient funds
                                    Throwable cause = throwable;
                                    while (cause.getCause() != null) {
                                        cause = cause.getCause();
                                    }
                                    if (cause instanceof IllegalArgumentException) {
                                        plugin.getMessageManager().sendMessage(player, "purchase_no_money");
                                    } else {
                                        RewardClaimer.reportFailure(plugin, player, throwable);
                                    }
                                }
                                return;
                            }
                            if (!player.isOnline()) {
                                // The player paid but left before delivery, so the transaction is
                                // refunded; only a failed refund is logged.
                                plugin.getPurchaseService().refund(transactionId).exceptionally(error -> {
                                    plugin.getLogger().log(Level.SEVERE, "Purchase refund failed", error);
                                    return null;
                                });
                                return;
                            }
                            // Delivery is recorded before the commands run and the items are
                            // handed out.
                            plugin.getPurchaseService().delivered(transactionId);
                            for (String command : product.getActions()) {
                                Bukkit.dispatchCommand(
                                        Bukkit.getConsoleSender(),
                                        command.replace("{nick}", player.getName()).replace("{player}", player.getName())
                                );
                            }
                            for (ItemStack deliveredItem : deliveredItems) {
                                // addItem returns whatever did not fit, which is dropped at the
                                // player's feet, for example if the inventory filled up during the
                                // payment.
                                for (ItemStack leftover : player.getInventory().addItem(deliveredItem.clone()).values()) {
                                    player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                                }
                            }
                            if (player.isOnline()) {
                                plugin.getMessageManager().sendFormattedMessage(player, "purchase_success", Map.of(
                                        "product", product.getDisplayName()
                                ));
                                // The menu is closed only if the confirmation menu is still the
                                // one open, so a menu opened in the meantime is left alone.
                                if (player.getOpenInventory().getTopInventory() == holder.getInventory()) {
                                    player.closeInventory();
                                }
                            }
                        });
                    });
                }
                return;
            }

            // The checks run in order: the bonus button in the wallet, the back button in a
            // category, then slots 3-5 in either of those menus, then any offer recorded for the
            // slot.
            if (holder.type() == MenuHolder.MenuType.WALLET && slot == plugin.getConfigManager().getBonusButtonSlot()) {
                RewardClaimer.claimReward(plugin, player, true);
            } else if (holder.type() == MenuHolder.MenuType.CATEGORY
                    && plugin.getConfigManager().isBackButtonEnabled()
                    && slot == plugin.getConfigManager().getBackButtonSlot(holder.getInventory().getSize())) {
                plugin.getWalletGUI().openWallet(player);
            } else if (slot >= 3 && slot <= 5) {
                // Slots 3-5 hold the category buttons, in enum order
                plugin.getCategoryGUI().openCategory(player, ShopCategory.values()[slot - 3]);
            } else {
                ShopOffer product = holder.productAt(slot);
                if (product != null) {
                    plugin.getWalletGUI().openPurchase(player, product);
                }
            }
        });
    }

    // Simulates adding the items on a copy of the player's storage to check they all fit
    private boolean hasSpaceFor(Player player, List<ItemStack> items) {
        // Only storage slots are simulated. Each stack is cloned so that changing amounts below
        // leaves the player's real stacks untouched.
        ItemStack[] contents = player.getInventory().getStorageContents();
        for (int index = 0; index < contents.length; index++) {
            if (contents[index] != null) {
                contents[index] = contents[index].clone();
            }
        }
        for (ItemStack item : items) {
            int remaining = item.getAmount();
            for (ItemStack content : contents) {
                // Matching stacks are topped up first: with 10 of a 16-stack item already held and
                // 20 to add, 6 go there, leaving 14.
                if (content != null && content.isSimilar(item)) {
                    int space = Math.max(0, content.getMaxStackSize() - content.getAmount());
                    int accepted = Math.min(remaining, space);
                    content.setAmount(content.getAmount() + accepted);
                    remaining -= accepted;
                }
            }
            // Empty slots are then filled up to one full stack each, so the remaining 14 take one
            // empty slot; anything left over after every slot means the items do not fit.
            for (int index = 0; index < contents.length && remaining > 0; index++) {
                if (contents[index] == null || contents[index].getType().isAir()) {
                    contents[index] = item.clone();
                    int accepted = Math.min(remaining, item.getMaxStackSize());
                    contents[index].setAmount(accepted);
                    remaining -= accepted;
                }
            }
            if (remaining > 0) {
                return false;
            }
        }
        return true;
    }
}
