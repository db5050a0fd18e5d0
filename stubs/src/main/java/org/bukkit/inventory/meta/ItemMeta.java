// Stand-in for the Bukkit server API (written for this project): the name, lore and flags of an
// item.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.inventory.ItemFlag;

/**
 * A concrete class here, unlike the Bukkit interface; it keeps only name, lore, flags, glint
 * override, custom model data and unbreakable, has no enchantments, attributes or persistent data,
 * and gives getters only for name and lore.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Boolean glint;
    private Integer customModelData;
    private boolean unbreakable;

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public void addItemFlags(ItemFlag... added) {
        flags.addAll(List.of(added));
    }

    public void setEnchantmentGlintOverride(Boolean glint) {
        this.glint = glint;
    }

    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError(exception);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && Objects.equals(displayName, meta.displayName)
                && Objects.equals(lore, meta.lore) && flags.equals(meta.flags) && Objects.equals(glint, meta.glint)
                && Objects.equals(customModelData, meta.customModelData) && unbreakable == meta.unbreakable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, flags, glint, customModelData, unbreakable);
    }

    /**
     * Prints only what is set, e.g. ` "§aName" [line 1 | line 2] {HIDE_ENCHANTS, glint}`.
     */
    @Override
    public String toString() {
        List<String> extras = new ArrayList<>();
        flags.forEach(flag -> extras.add(flag.name()));
        if (glint != null) extras.add("glint=" + glint);
        if (customModelData != null) extras.add("model=" + customModelData);
        if (unbreakable) extras.add("unbreakable");
        return (displayName == null ? "" : " \"" + displayName + "\"")
                + (hasLore() ? " [" + String.join(" | ", lore) + "]" : "")
                + (extras.isEmpty() ? "" : " {" + String.join(", ", extras) + "}");
    }
}
