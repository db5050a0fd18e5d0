// Stand-in for the Bukkit server API (written for this project): a connected player, whose chat,
// titles, action bars and menus are printed instead of sent to a client.
package org.bukkit.entity;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * A concrete class here, unlike the Bukkit interface; online and operator state are plain flags
 * set by setOnline and setOp.
 */
public class Player implements HumanEntity, CommandSender, OfflinePlayer {
    private final String name;
    private final UUID uuid;
    private final Location location;
    private final Consumer<String> out;
    private final PlayerInventory inventory = new PlayerInventory(this);
    // With no menu open, a player looks at its own 2x2 crafting grid, as on a server.
    private final Inventory crafting = new Inventory(null, 5, "Crafting");
    private final Spigot spigot = new Spigot();
    private InventoryView openView;
    private boolean online;
    private boolean op;

    public Player(String name, UUID uuid, Location location, Consumer<String> out) {
        this.name = name;
        this.uuid = uuid;
        this.location = location;
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /**
     * An operator holds every permission and no one else holds any.
     */
    @Override
    public boolean hasPermission(String permission) {
        // Only the operator flag decides; on a server, permissions declared with a default of true
        // are also held by non-operators.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        out.accept("[chat -> " + name + "] " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        out.accept("[title -> " + name + "] " + title + " | " + subtitle + " (" + fadeIn + "/" + stay + "/" + fadeOut + ")");
    }

    public Spigot spigot() {
        return spigot;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(crafting, inventory);
    }

    public InventoryView openInventory(Inventory menu) {
        // No inventory open or close events are called here, unlike on a server.
        openView = new InventoryView(menu, inventory);
        out.accept("[menu -> " + name + "] \"" + menu.getTitle() + "\" size " + menu.getSize() + menu);
        return openView;
    }

    public void closeInventory() {
        if (openView != null) {
            openView = null;
            out.accept("[close -> " + name + "]");
        }
    }

    public final class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = Arrays.stream(components).map(BaseComponent::toLegacyText).collect(Collectors.joining());
            out.accept("[" + type.name().toLowerCase().replace("_", "") + " -> " + name + "] " + text);
        }
    }
}
