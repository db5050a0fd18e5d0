// Stand-in for the Bukkit server API (written for this project): the materials that config.yml and
// the tests name, with their real stack sizes.
package org.bukkit;

public enum Material {
    AIR(0), CAVE_AIR(0), VOID_AIR(0), STONE(64), BARRIER(64), ARROW(64), PAPER(64), BOOK(64), CHEST(64),
    NAME_TAG(64), TRIPWIRE_HOOK(64), SUNFLOWER(64), GOLDEN_APPLE(64), LIME_WOOL(64), RED_WOOL(64),
    GRAY_STAINED_GLASS_PANE(64), ENDER_PEARL(16), DIAMOND_SWORD(1);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isAir() {
        return maxStackSize == 0;
    }
}
