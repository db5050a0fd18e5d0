// Stand-in for the Bukkit server API (written for this project).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Holds only a raw slot; no click type, action or items.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;

    public InventoryClickEvent(HumanEntity who, InventoryView view, int rawSlot) {
        super(who, view);
        this.rawSlot = rawSlot;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }
}
