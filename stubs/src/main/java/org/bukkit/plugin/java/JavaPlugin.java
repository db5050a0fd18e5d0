// Stand-in for the Bukkit server API (written for this project): the base of a plugin's main
// class, with its data folder, config.yml, bundled resources, logger and declared commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private URLClassLoader jarLoader;
    private Logger logger;
    private FileConfiguration config;
    private volatile boolean enabled;

    /**
     * Called by the server right after it creates the plugin, before anything else. A plugin
     * built into the server has no jar, so its loader is null.
     */
    public final void initialize(Server server, PluginDescriptionFile description, File dataFolder,
                                 URLClassLoader jarLoader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.jarLoader = jarLoader;
        // Unlike Bukkit's plugin logger, which puts the plugin name in front of each message, this
        // is a plain logger named after the plugin.
        this.logger = Logger.getLogger(description.getName());
        description.getCommands().forEach(name -> commands.put(name.toLowerCase(), new PluginCommand(name, this)));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * The flag changes before onEnable or onDisable runs, so a plugin reads itself as disabled
     * while it shuts down.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    public final Server getServer() {
        return server;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    /**
     * Null for a command that plugin.yml does not declare.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /**
     * Read from the plugin's own jar only, never from the server's class path; null when absent.
     */
    public InputStream getResource(String name) {
        URL url = jarLoader == null ? null : jarLoader.findResource(name);
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            // A cached jar connection would keep serving the jar that an earlier run loaded.
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException exception) {
            return null;
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Reads config.yml from the data folder, with the jar's config.yml as its defaults.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        try (InputStream defaults = getResource("config.yml")) {
            if (defaults != null) {
                config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
            }
        } catch (IOException exception) {
            logger.log(Level.WARNING, "Cannot read the bundled config.yml", exception);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Could not save config.yml", exception);
        }
    }

    /**
     * Copies the jar's config.yml only when the data folder has none, so edits are kept.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream source = getResource("config.yml")) {
            if (source != null) {
                Files.createDirectories(dataFolder.toPath());
                // Unlike Bukkit, which throws IllegalArgumentException when the jar has no
                // config.yml, this stub then does nothing.
                Files.copy(source, file.toPath());
            }
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Could not save config.yml", exception);
        }
    }
}
