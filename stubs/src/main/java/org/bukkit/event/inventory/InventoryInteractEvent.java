// Stand-in for the Bukkit server API (written for this project): a click or drag in an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends Event {
    private final HumanEntity who;
    private final InventoryView view;
    private boolean cancelled;

    protected InventoryInteractEvent(HumanEntity who, InventoryView view) {
        this.who = who;
        this.view = view;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public InventoryView getView() {
        return view;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
