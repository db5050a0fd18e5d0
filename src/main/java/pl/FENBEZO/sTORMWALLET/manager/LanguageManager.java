/*
 * Loads the language YAML named by the "language" config key from the plugin's lang folder,
 * migrates it, and answers message lookups from it. reload (run by the constructor and by refresh)
 * copies the bundled file when the user file is absent, moves an old back-button label into
 * config.yml, saves any message migration, and attaches the bundled file as defaults. Every lookup
 * reads the shared messages field, resolves keys under "messages.", colorizes them and replaces
 * {name} placeholders. sendFormattedMessage sends a plain string as chat, or a section as chat,
 * title/subtitle and actionbar parts.
 */
package pl.FENBEZO.sTORMWALLET.manager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import pl.FENBEZO.sTORMWALLET.WalletPlugin;
import pl.FENBEZO.sTORMWALLET.config.ConfigMigrator;
import pl.FENBEZO.sTORMWALLET.config.MessageMigrator;
import pl.FENBEZO.sTORMWALLET.util.ColorUtil;

/**
 * LanguageManager wczytuje pliki jezykowe i pozwala na pelna konfiguracje wiadomosci typu chat, title,
 * subtitle i actionbar.
 */
public class LanguageManager {
    private final WalletPlugin plugin;
    /**
     * Replaced as a whole on each reload, so lookups made afterwards see the new language and its
     * defaults.
     */
    private FileConfiguration messages;
    private String languageCode;

    public LanguageManager(WalletPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // Locale.ROOT keeps upper-casing independent of the server locale, so "pol" always maps to
        // POL.yml. A missing key falls back to POL.
        languageCode = plugin.getConfig().getString("language", "POL").toUpperCase(Locale.ROOT);
        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }

        File selectedFile = new File(langFolder, languageCode + ".yml");
        if (!selectedFile.exists()) {
            // If no bundled resource exists for this code, nothing is written, and the load below
            // gives an empty configuration instead of failing.
            copyDefaultLanguageFile(languageCode);
        }

        messages = YamlConfiguration.loadConfiguration(selectedFile);
        // An old back-button label is taken from the first of three legacy keys that holds a
        // value.
        String legacyBackLabel = messages.getString("messages.gui_back");
        if (legacyBackLabel == null) {
            legacyBackLabel = messages.getString("notifications.navigation.return-button");
        }
        if (legacyBackLabel == null) {
            legacyBackLabel = messages.getString("messages.menu.back");
        }
        // contains(path, true) ignores defaults, so the label is copied only when config.yml
        // itself lacks one. Once saved, later reloads skip this branch.
        if (legacyBackLabel != null
                && !plugin.getConfig().contains("category-layout.back-button.appearance.label", true)) {
            ConfigMigrator.backupFile(new File(plugin.getDataFolder(), "config.yml"));
            // A back-button section created here keeps the BARRIER that ShopManager falls back to.
            if (!plugin.getConfig().contains("category-layout.back-button", true)) {
                plugin.getConfig().set("category-layout.back-button.type", "BARRIER");
            }
            plugin.getConfig().set("category-layout.back-button.appearance.label", legacyBackLabel);
            plugin.saveConfig();
        }
        // The language file is backed up and rewritten only when the migrator reports a change. A
        // failed save aborts reload after messages is already assigned, before defaults are
        // attached.
        if (MessageMigrator.migrateMessages(messages)) {
            ConfigMigrator.backupFile(selectedFile);
            try {
                messages.save(selectedFile);
            } catch (IOException ex) {
                throw new IllegalStateException("Language migration save failed", ex);
            }
        }

        // Defaults attach after the migration save. Any key missing from the user file then
        // resolves to the bundled text.
        try (InputStream defaultStream = plugin.getResource("lang/" + languageCode + ".yml")) {
            if (defaultStream != null) {
                messages.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaultStream,
                        StandardCharsets.UTF_8)));
            }
        } catch (IOException ex) {
            plugin.getLogger().warning(ex.getMessage());
        }

        plugin.getLogger().info("Załadowano język: " + languageCode + " z pliku: " + selectedFile.getAbsolutePath());
    }

    /**
     * The caller checks that the file is absent, so normally nothing is deleted. Files.copy
     * without REPLACE_EXISTING throws if the target exists, which is why any existing file is
     * removed first. Copy errors are logged, not thrown, so reload still loads whatever file is
     * present.
     */
    private void copyDefaultLanguageFile(String lang) {
        File langFolder = new File(plugin.getDataFolder(), "lang");
        File langFile = new File(langFolder, lang + ".yml");

        try (InputStream source = plugin.getResource("lang/" + lang + ".yml")) {
            if (source != null) {
                if (langFile.exists()) {
                    langFile.delete();
                }
                Files.copy(source, langFile.toPath());
                plugin.getLogger().info("Skopiowano domyślny plik językowy: " + lang + ".yml");
            } else {
                plugin.getLogger().warning("Nie znaleziono domyślnego pliku językowego: " + lang + ".yml w resources");
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Błąd podczas kopiowania pliku językowego: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void refresh() {
        reload();
    }

    /**
     * Returns null when the key is missing or is a section (a multi-part message). Callers need
     * sendFormattedMessage to deliver sections.
     */
    public String getMessage(String key) {
        if (messages.isString("messages." + key)) {
            return ColorUtil.colorize(messages.getString("messages." + key));
        }
        return null; // Brak wiadomosci tekstowej pod tym kluczem
    }

    /**
     * Placeholders are replaced after colorizing, so colour codes inside values stay literal.
     * Example: "Masz {amount}" with amount=5 gives "Masz 5". A null placeholder map or value
     * throws NullPointerException.
     */
    public String formatMessage(String key, Map<String, String> placeholders) {
        String message = getMessage(key);
        if (message == null) {
            return null; // Zwracamy null, a metoda wywolujaca powinna obsluzyc to w odpowiedni sposob
        }

        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            message = message.replace("{" + entry.getKey() + "}", entry.getValue());
        }

        return message;
    }

    public void sendMessage(CommandSender sender, String key) {
        // An empty map leaves any {name} tokens in the text unchanged.
        sendFormattedMessage(sender, key, new HashMap<>());
    }


    /**
     * A string is sent to chat. A section may send chat, title and actionbar parts in that order.
     * A missing path sends nothing and only logs when diagnostics are on. Empty text is never
     * sent.
     */
    public void sendFormattedMessage(CommandSender sender, String key, Map<String, String> placeholders) {
        // Sprawdzenie czy to wiadomosc string czy multi-komponenty
        String path = "messages." + key;

        if (plugin.getConfigManager().isDiagnostics()) {
            plugin.getLogger().info("Próba wysłania wiadomości: " + path);
            plugin.getLogger().info("Czy jest String? " + messages.isString(path));
            plugin.getLogger().info("Czy jest ConfigurationSection? " + messages.isConfigurationSection(path));
        }

        if (messages.isString(path)) {
            // Standardowa wiadomosc tekstowa
            String message = formatMessage(key, placeholders);
            if (message != null && !message.isEmpty()) {
                sender.sendMessage(message);
            }
        } else if (messages.isConfigurationSection(path)) {
            // Wiadomosc z komponentami
            ConfigurationSection section = messages.getConfigurationSection(path);
            if (section == null) {
                if (plugin.getConfigManager().isDiagnostics()) {
                    plugin.getLogger().warning("ConfigurationSection jest null dla: " + path);
                }
                return;
            }

            if (plugin.getConfigManager().isDiagnostics()) {
                plugin.getLogger().info("Znaleziono sekcję: " + path);
                plugin.getLogger().info("Klucze w sekcji: " + section.getKeys(false));
            }

            // Wysylanie wiadomosci na chat
            if (section.contains("chat")) {
                // Each part gets its own copy of the placeholder loop. A non-string value falls
                // back to "", which suppresses the chat line.
                String chatMessage = ColorUtil.colorize(section.getString("chat", ""));
                for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                    chatMessage = chatMessage.replace("{" + entry.getKey() + "}", entry.getValue());
                }
                if (!chatMessage.isEmpty()) {
                    sender.sendMessage(chatMessage);
                }
            }

            // Wysylanie tytulu i podtytulu
            if (section.contains("title") || section.contains("subtitle")) {
                // Both start empty, so a section with only a subtitle still shows a title packet
                // with a blank title.
                String title = "";
                String subtitle = "";

                if (section.contains("title")) {
                    title = ColorUtil.colorize(section.getString("title", ""));
                    for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                        title = title.replace("{" + entry.getKey() + "}", entry.getValue());
                    }
                }

                if (section.contains("subtitle")) {
                    subtitle = ColorUtil.colorize(section.getString("subtitle", ""));
                    for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                        subtitle = subtitle.replace("{" + entry.getKey() + "}", entry.getValue());
                    }
                }

                // Title timings are in ticks. The defaults 10, 70 and 20 mean 0.5 s, 3.5 s and 1 s
                // at 20 ticks per second.
                int fadeIn = section.getInt("fade-in", 10);
                int stay = section.getInt("stay", 70);
                int fadeOut = section.getInt("fade-out", 20);

                // A console sender gets no title, though a chat part of the same section was still
                // sent.
                if (sender instanceof Player player) {
                    player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
                }
            }

            // Wysylanie na paska akcji
            if (section.contains("actionbar")) {
                String actionbar = ColorUtil.colorize(section.getString("actionbar", ""));
                for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                    actionbar = actionbar.replace("{" + entry.getKey() + "}", entry.getValue());
                }
                // fromLegacyText turns the legacy colour codes left by colorize into components,
                // because the action bar takes components.
                if (!actionbar.isEmpty() && sender instanceof Player player) {
                    player.spigot().sendMessage(
                            ChatMessageType.ACTION_BAR,
                            TextComponent.fromLegacyText(actionbar)
                    );
                }
            }
        } else {
            if (plugin.getConfigManager().isDiagnostics()) {
                plugin.getLogger().warning("Nie znaleziono wiadomości dla ścieżki: " + path);
            }
        }
    }
}
