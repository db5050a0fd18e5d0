// Part of a stand-in for the Bukkit configuration API, written for this project.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** A configuration stored as YAML text, parsed and written by SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {
    private static final Logger LOGGER = Logger.getLogger(YamlConfiguration.class.getName());

    public YamlConfiguration() {
    }

    /** A missing, unreadable or invalid file gives an empty configuration, as on a server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) {
            return config;
        }
        try {
            config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException exception) {
            LOGGER.log(Level.SEVERE, "Cannot load " + file, exception);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader in = reader) {
            StringWriter text = new StringWriter();
            in.transferTo(text);
            config.loadFromString(text.toString());
        } catch (IOException | RuntimeException exception) {
            LOGGER.log(Level.SEVERE, "Cannot load configuration from stream", exception);
        }
        return config;
    }

    @Override
    public String saveToString() {
        Object tree = plain(this);
        // SnakeYAML would write "{}" for an empty map; an empty file reads back the same.
        return ((Map<?, ?>) tree).isEmpty() ? "" : yaml().dump(tree);
    }

    @Override
    public void loadFromString(String contents) {
        Object data;
        try {
            // Comments in the text are dropped here, while Bukkit keeps them by default for a
            // later save.
            data = yaml().load(contents);
        } catch (YAMLException exception) {
            // Bukkit throws the checked InvalidConfigurationException here instead.
            throw new IllegalArgumentException("Invalid YAML: " + exception.getMessage(), exception);
        }
        if (data != null && !(data instanceof Map)) {
            throw new IllegalArgumentException("Top level of the YAML is not a map");
        }
        // Cleared only after parsing succeeded, so a bad text leaves the old content in place.
        for (String key : new ArrayList<>(getKeys(false))) {
            set(key, null);
        }
        if (data instanceof Map<?, ?> map) {
            // set turns nested maps into sections and non-string keys (like slot 3) into strings.
            map.forEach((key, value) -> set(String.valueOf(key), value));
        }
    }

    // A new instance each time: Yaml objects are not thread-safe.
    private static Yaml yaml() {
        LoaderOptions loader = new LoaderOptions();
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        dumper.setAllowUnicode(true);
        // Long messages stay on one line instead of being folded.
        dumper.setSplitLines(false);
        return new Yaml(new SafeConstructor(loader), new Representer(dumper), dumper, loader);
    }

    /** Sections become maps; containers are copied so shared objects never turn into YAML aliases. */
    private static Object plain(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> map = new LinkedHashMap<>();
            section.getValues(false).forEach((key, child) -> map.put(key, plain(child)));
            return map;
        }
        if (value instanceof Map<?, ?> source) {
            Map<Object, Object> map = new LinkedHashMap<>();
            source.forEach((key, child) -> map.put(key, plain(child)));
            return map;
        }
        if (value instanceof List<?> source) {
            List<Object> list = new ArrayList<>();
            source.forEach(item -> list.add(plain(item)));
            return list;
        }
        return value;
    }
}
