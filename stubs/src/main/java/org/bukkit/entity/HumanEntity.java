// Stand-in for the Bukkit server API (written for this project).
package org.bukkit.entity;

public interface HumanEntity {
    String getName();
}
