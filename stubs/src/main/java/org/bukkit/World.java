// Stand-in for the Bukkit server API (written for this project): a world holds no blocks here, it
// only reports the items dropped into it.
package org.bukkit;

import java.util.function.BiConsumer;

import org.bukkit.inventory.ItemStack;

public final class World {
    private final String name;
    private final BiConsumer<Location, ItemStack> drops;

    public World(String name, BiConsumer<Location, ItemStack> drops) {
        this.name = name;
        this.drops = drops;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns nothing, whereas Bukkit returns the dropped Item.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        drops.accept(location, item.clone());
    }
}
