// Stand-in for the Bukkit server API (written for this project): a block position in a world.
package org.bukkit;

public record Location(World world, int x, int y, int z) {
    public World getWorld() {
        return world;
    }
}
