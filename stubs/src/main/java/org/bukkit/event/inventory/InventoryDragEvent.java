// Stand-in for the Bukkit server API (written for this project).
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

/**
 * Holds only raw slots; no new items, cursor or drag type.
 */
public class InventoryDragEvent extends InventoryInteractEvent {
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(HumanEntity who, InventoryView view, Set<Integer> rawSlots) {
        super(who, view);
        this.rawSlots = Set.copyOf(rawSlots);
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
