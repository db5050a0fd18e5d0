// Part of a stand-in for the Bukkit configuration API, written for this project.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.ConfigurationSection;

/** A root section that can be turned to and from text, with optional defaults for lookups. */
public abstract class FileConfiguration extends ConfigurationSection {
    private ConfigurationSection defaults;

    /** One-argument lookups fall back to this tree; it is never saved or listed. */
    public void setDefaults(ConfigurationSection defaults) {
        // Null is accepted here; Bukkit's setDefaults rejects it.
        this.defaults = defaults;
    }

    @Override
    protected ConfigurationSection defaultsRoot() {
        return defaults;
    }

    public abstract String saveToString();

    /** Replaces the whole content; throws IllegalArgumentException for text it cannot load. */
    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        Path parent = file.getAbsoluteFile().toPath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
