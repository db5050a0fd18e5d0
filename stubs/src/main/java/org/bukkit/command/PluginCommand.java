// Stand-in for the Bukkit server API (written for this project): a command declared in a plugin's
// plugin.yml, run by its executor and completed by its tab completer.
package org.bukkit.command;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    /**
     * As on a server, an executor's exception is logged instead of reaching the caller, and a
     * false result shows the usage.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit's PluginCommand throws a CommandException for a disabled plugin instead of
        // sending this message.
        if (!owner.isEnabled() || executor == null) {
            sender.sendMessage("Cannot execute command '" + label + "': " + owner.getName() + " is disabled");
            return false;
        }
        try {
            if (!executor.onCommand(sender, this, label, args)) {
                sender.sendMessage("/" + getName());
            }
        } catch (RuntimeException exception) {
            owner.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", exception);
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (!owner.isEnabled() || tabCompleter == null) {
            return List.of();
        }
        List<String> completions = tabCompleter.onTabComplete(sender, this, alias, args);
        return completions == null ? List.of() : completions;
    }
}
