// Stand-in for the Bukkit server API (written for this project): the open menu above the player's
// own inventory.
package org.bukkit.inventory;

public record InventoryView(Inventory top, PlayerInventory bottom) {
    public Inventory getTopInventory() {
        return top;
    }

    /**
     * Raw slots count through the top inventory first and then the player's own, as a client
     * numbers them.
     */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) {
            return null;
        }
        return rawSlot < top.getSize() ? top : rawSlot < top.getSize() + bottom.getSize() ? bottom : null;
    }
}
