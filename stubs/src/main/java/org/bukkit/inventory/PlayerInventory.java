// Stand-in for the Bukkit server API (written for this project): the 36 storage slots of a player.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.entity.Player;

/**
 * Only 36 storage slots exist here; a server's player inventory also has armor and off-hand slots,
 * 41 in all.
 */
public final class PlayerInventory extends Inventory {
    public PlayerInventory(Player owner) {
        super(null, 36, owner.getName());
    }

    /**
     * Tops up similar stacks first, then fills empty slots; returns, by argument index, what did
     * not fit.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            int remaining = item.getAmount();
            for (int slot = 0; slot < getSize() && remaining > 0; slot++) {
                ItemStack content = getItem(slot);
                if (content != null && content.isSimilar(item)) {
                    int accepted = Math.min(remaining, Math.max(0, content.getMaxStackSize() - content.getAmount()));
                    content.setAmount(content.getAmount() + accepted);
                    remaining -= accepted;
                }
            }
            for (int slot = 0; slot < getSize() && remaining > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack stack = item.clone();
                    stack.setAmount(Math.min(remaining, item.getMaxStackSize()));
                    setItem(slot, stack);
                    remaining -= stack.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack leftover = item.clone();
                leftover.setAmount(remaining);
                leftovers.put(index, leftover);
            }
        }
        return leftovers;
    }

    public ItemStack[] getStorageContents() {
        ItemStack[] contents = new ItemStack[getSize()];
        for (int slot = 0; slot < contents.length; slot++) {
            contents[slot] = getItem(slot);
        }
        return contents;
    }
}
