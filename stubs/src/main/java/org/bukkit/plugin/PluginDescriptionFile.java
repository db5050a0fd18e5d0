// Stand-in for the Bukkit server API (written for this project): what a plugin's plugin.yml
// declares.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors = new ArrayList<>();
    private final List<String> commands = new ArrayList<>();
    private final List<String> softDepend;

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.softDepend = List.of();
    }

    public PluginDescriptionFile(Reader pluginYml) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(pluginYml);
        name = yaml.getString("name");
        version = yaml.getString("version", "");
        main = yaml.getString("main");
        // Bukkit also requires a version, which here defaults to empty, and throws its checked
        // InvalidDescriptionException instead.
        if (name == null || main == null) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
        if (yaml.getString("author") != null) {
            authors.add(yaml.getString("author"));
        }
        authors.addAll(yaml.getStringList("authors"));
        ConfigurationSection declared = yaml.getConfigurationSection("commands");
        if (declared != null) {
            commands.addAll(declared.getKeys(false));
        }
        softDepend = yaml.getStringList("softdepend");
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return List.copyOf(authors);
    }

    /**
     * Only names are kept; Bukkit maps each command to its declared properties.
     */
    public List<String> getCommands() {
        return List.copyOf(commands);
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }
}
