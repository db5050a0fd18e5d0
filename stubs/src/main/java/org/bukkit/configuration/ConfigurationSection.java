// Part of a stand-in for the Bukkit configuration API, written for this project.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A node of a configuration tree: ordered keys holding values or nested sections. */
public class ConfigurationSection {
    // LinkedHashMap so keys keep the order they were written or loaded in.
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection parent;
    // Dotted path from the root; needed to find the matching spot in the root's defaults.
    private final String path;

    public ConfigurationSection() {
        this(null, "");
    }

    private ConfigurationSection(ConfigurationSection parent, String path) {
        this.parent = parent;
        this.path = path;
    }

    /** Only the root's answer is used; FileConfiguration overrides this to supply its defaults. */
    protected ConfigurationSection defaultsRoot() {
        return null;
    }

    /**
     * Keys of the defaults are never listed here, unlike Bukkit, which adds them when copyDefaults
     * is on.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection child) {
                child.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        return keys;
    }

    public Map<String, Object> getValues(boolean deep) {
        if (!deep) {
            return new LinkedHashMap<>(map);
        }
        Map<String, Object> values = new LinkedHashMap<>();
        getKeys(true).forEach(key -> values.put(key, own(key)));
        return values;
    }

    public boolean contains(String path) {
        return lookup(path) != null;
    }

    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? own(path) : lookup(path)) != null;
    }

    public Object get(String path) {
        return lookup(path);
    }

    /**
     * A Map value becomes a nested section here, whereas Bukkit's set stores the Map as given.
     */
    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        String key = path.substring(dot + 1);
        if (value == null) {
            // Removing never creates the sections leading to the key.
            Object owner = dot < 0 ? this : own(path.substring(0, dot));
            if (owner instanceof ConfigurationSection section) {
                section.map.remove(key);
            }
        } else if (value instanceof Map<?, ?> values) {
            // Copied first: the map may be a view of the section about to be replaced.
            Map<?, ?> copy = new LinkedHashMap<>(values);
            ConfigurationSection child = createSection(path);
            copy.forEach((k, v) -> child.set(String.valueOf(k), v));
        } else if (value instanceof ConfigurationSection source) {
            // Sections are copied, never shared, so every node keeps one parent and one path.
            Map<String, Object> copy = new LinkedHashMap<>(source.map);
            ConfigurationSection child = createSection(path);
            copy.forEach(child::set);
        } else {
            (dot < 0 ? this : walk(path.substring(0, dot))).map.put(key, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        ConfigurationSection owner = dot < 0 ? this : walk(path.substring(0, dot));
        String key = path.substring(dot + 1);
        ConfigurationSection child =
                new ConfigurationSection(owner, owner.path.isEmpty() ? key : owner.path + "." + key);
        owner.map.put(key, child);
        return child;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return lookup(path) instanceof ConfigurationSection section ? section : null;
    }

    public boolean isConfigurationSection(String path) {
        return lookup(path) instanceof ConfigurationSection;
    }

    public boolean isString(String path) {
        return lookup(path) instanceof String;
    }

    public String getString(String path) {
        return asString(lookup(path), null);
    }

    public String getString(String path, String def) {
        return asString(own(path), def);
    }

    public int getInt(String path) {
        return lookup(path) instanceof Number number ? number.intValue() : 0;
    }

    public int getInt(String path, int def) {
        return own(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path) {
        return lookup(path) instanceof Number number ? number.doubleValue() : 0.0;
    }

    public double getDouble(String path, double def) {
        return own(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return lookup(path) instanceof Boolean bool && bool;
    }

    public boolean getBoolean(String path, boolean def) {
        return own(path) instanceof Boolean bool ? bool : def;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        for (Object item : list(path)) {
            if (isScalar(item)) {
                result.add(item.toString());
            }
        }
        return result;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        for (Object item : list(path)) {
            if (item instanceof Number number) {
                result.add(number.intValue());
            } else if (item instanceof String text) {
                try {
                    result.add(Integer.parseInt(text.trim()));
                } catch (NumberFormatException ignored) {
                    // Entries that are not numbers are skipped, like any other wrong type.
                }
            }
        }
        return result;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        for (Object item : list(path)) {
            if (item instanceof Map<?, ?> map) {
                result.add(map);
            }
        }
        return result;
    }

    /** The value stored in this tree only, ignoring defaults. */
    private Object own(String path) {
        if (path.isEmpty()) {
            return this;
        }
        Object value = this;
        // The separator is always '.', unlike Bukkit, where options().pathSeparator() can change
        // it.
        for (String part : path.split("\\.")) {
            if (!(value instanceof ConfigurationSection section)) {
                return null;
            }
            value = section.map.get(part);
        }
        return value;
    }

    /** The own value, else the root's defaults at the same full path. */
    private Object lookup(String path) {
        Object value = own(path);
        if (value != null) {
            return value;
        }
        ConfigurationSection root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        ConfigurationSection defaults = root.defaultsRoot();
        return defaults == null ? null : defaults.own(this.path.isEmpty() ? path : this.path + "." + path);
    }

    /** The section at path, creating (or replacing non-section values with) sections on the way. */
    private ConfigurationSection walk(String path) {
        ConfigurationSection section = this;
        for (String part : path.split("\\.")) {
            section = section.map.get(part) instanceof ConfigurationSection child
                    ? child : section.createSection(part);
        }
        return section;
    }

    private List<?> list(String path) {
        return lookup(path) instanceof List<?> list ? list : List.of();
    }

    private static boolean isScalar(Object value) {
        return value != null && !(value instanceof ConfigurationSection)
                && !(value instanceof Map) && !(value instanceof List);
    }

    private static String asString(Object value, String def) {
        return isScalar(value) ? value.toString() : def;
    }
}
