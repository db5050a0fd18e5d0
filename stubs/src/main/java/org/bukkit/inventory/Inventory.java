// Stand-in for the Bukkit server API (written for this project): a menu or container with real
// slots.
package org.bukkit.inventory;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, String title) {
        // Any size 1..54 passes here, while Bukkit.createInventory wants a multiple of 9.
        if (size < 1 || size > 54) {
            throw new IllegalArgumentException("Inventory size must be 1..54: " + size);
        }
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    /**
     * Air and null both leave the slot empty, as getItem then reports.
     */
    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() ? null : item;
    }

    /**
     * One line a non-empty slot, each on a new line, as the server prints menus and inventories.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] != null) {
                text.append(System.lineSeparator()).append("  [").append(slot).append("] ").append(slots[slot]);
            }
        }
        return text.toString();
    }
}
