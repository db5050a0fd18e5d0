/*
 * Renames keys throughout a Bukkit YAML configuration using a legacy-to-current name table, and
 * can take a one-time file backup before such a rewrite. migrateKeys turns the whole tree into
 * nested insertion-ordered maps and renames keys recursively, including maps inside lists. When
 * two keys land on one name, their values are merged. The tree is rewritten only if its content or
 * top-level order changed.
 */
package pl.FENBEZO.sTORMWALLET.config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class ConfigMigrator {

  private ConfigMigrator() {
  }

  public static void backupFile(File file) {
    if (!file.isFile()) {
      return;
    }
    Path backup = file.toPath().resolveSibling(file.getName() + ".pre-key-renaming.bak");
    // An existing backup is never replaced, so the copy from the first run keeps the pre-migration
    // content.
    if (Files.exists(backup)) {
      return;
    }
    try {
      Files.copy(file.toPath(), backup);
    } catch (IOException exception) {
      throw new IllegalStateException("Cannot back up configuration: " + file, exception);
    }
  }

  public static boolean migrateKeys(FileConfiguration config, Map<String, String> renames) {
    Map<String, Object> original = readSection(config);
    Map<String, Object> migrated = renameKeys(original, renames);
    // This is a reference comparison, so only the ConfigKeys.configKeyRenames instance triggers
    // this step. The step also discards leaderboard-size, the renamed tops-amount.
    if (renames == ConfigKeys.configKeyRenames) {
      // Language goes first, defaulting to POL
      migrated.remove("leaderboard-size");
      Object language = migrated.remove("language");
      Map<String, Object> ordered = new LinkedHashMap<>();
      ordered.put("language", language == null ? "POL" : language);
      ordered.putAll(migrated);
      migrated = ordered;
    }
    // LinkedHashMap.equals ignores order, so the key-list check is what catches a top-level
    // reorder such as moving language first.
    if (original.equals(migrated)
        && new ArrayList<>(original.keySet()).equals(new ArrayList<>(migrated.keySet()))) {
      return false;
    }
    // Every top-level key is cleared first, so keys that were renamed away don't linger and the
    // rewrite follows the migrated order.
    for (String key : new ArrayList<>(config.getKeys(false))) {
      config.set(key, null);
    }
    writeSection(config, migrated);
    return true;
  }

  private static void writeSection(ConfigurationSection section, Map<String, Object> values) {
    values.forEach((key, value) -> {
      if (value instanceof Map<?, ?> nested) {
        Map<String, Object> nestedValues = new LinkedHashMap<>();
        nested.forEach((nestedKey, nestedValue) ->
            nestedValues.put(String.valueOf(nestedKey), nestedValue));
        writeSection(section.createSection(key), nestedValues);
      } else {
        section.set(key, value);
      }
    });
  }

  private static Map<String, Object> readSection(ConfigurationSection section) {
    Map<String, Object> values = new LinkedHashMap<>();
    section.getValues(false).forEach((key, value) -> values.put(key,
        value instanceof ConfigurationSection child ? readSection(child) : value));
    return values;
  }

  public static Map<String, Object> renameKeys(Map<?, ?> source, Map<String, String> renames) {
    Map<String, Object> renamed = new LinkedHashMap<>();
    source.forEach((key, rawValue) -> {
      String oldKey = String.valueOf(key);
      String newKey = renames.getOrDefault(oldKey, oldKey);
      Object value = renameValue(rawValue, renames);
      // On a collision, a key that already uses the current name beats a renamed legacy key in
      // either order: {display-name: A, label: B} and {label: B, display-name: A} both yield label
      // B. Between two legacy keys the earlier one wins. Two maps are merged recursively instead
      // of replaced.
      if (renamed.containsKey(newKey)) {
        if (oldKey.equals(newKey)) {
          value = mergeValues(renamed.get(newKey), value);
        } else {
          value = mergeValues(value, renamed.get(newKey));
        }
      }
      renamed.put(newKey, value);
    });
    return renamed;
  }

  private static Object renameValue(Object value, Map<String, String> renames) {
    if (value instanceof ConfigurationSection section) {
      return renameKeys(readSection(section), renames);
    }
    if (value instanceof Map<?, ?> map) {
      return renameKeys(map, renames);
    }
    if (value instanceof List<?> list) {
      // Maps inside lists are renamed as well; the rebuilt list is unmodifiable.
      return list.stream().map(item -> renameValue(item, renames)).toList();
    }
    return value;
  }

  private static Object mergeValues(Object base, Object override) {
    // Base keys keep their order and the override wins each conflict recursively. Any pairing
    // other than two maps returns the override as is.
    if (base instanceof Map<?, ?> baseMap && override instanceof Map<?, ?> overrideMap) {
      Map<String, Object> merged = new LinkedHashMap<>();
      baseMap.forEach((key, value) -> merged.put(String.valueOf(key), value));
      overrideMap.forEach((key, value) -> merged.merge(String.valueOf(key), value,
          ConfigMigrator::mergeValues));
      return merged;
    }
    return override;
  }
}
