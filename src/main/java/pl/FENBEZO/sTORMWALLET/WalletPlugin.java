/*
 * Bukkit entry point that builds the wallet's components in a fixed order when the plugin is
 * enabled and shuts them down when it is disabled. onEnable loads the shop configuration and
 * messages, opens storage, then wraps it in one WalletManager shared by the reward and purchase
 * services, starts a repeating ranking refresh, builds both GUIs, and only then registers
 * commands, listeners and placeholders. Commands and listeners receive the plugin itself and reach
 * these parts through its getters, so each getter returns null until onEnable has passed the
 * matching step.
 */
package pl.FENBEZO.sTORMWALLET;

import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import pl.FENBEZO.sTORMWALLET.command.OdbierzNagrodeCommand;
import pl.FENBEZO.sTORMWALLET.command.PortfelCommand;
import pl.FENBEZO.sTORMWALLET.command.WalletAdminCommand;
import pl.FENBEZO.sTORMWALLET.command.WalletAdminTabCompleter;
import pl.FENBEZO.sTORMWALLET.gui.CategoryGUI;
import pl.FENBEZO.sTORMWALLET.gui.WalletGUI;
import pl.FENBEZO.sTORMWALLET.listener.InventoryListener;
import pl.FENBEZO.sTORMWALLET.listener.PlayerListener;
import pl.FENBEZO.sTORMWALLET.manager.LanguageManager;
import pl.FENBEZO.sTORMWALLET.manager.ShopManager;
import pl.FENBEZO.sTORMWALLET.manager.WalletManager;
import pl.FENBEZO.sTORMWALLET.placeholder.StormportfelExpansion;
import pl.FENBEZO.sTORMWALLET.service.PurchaseService;
import pl.FENBEZO.sTORMWALLET.service.RewardService;
import pl.FENBEZO.sTORMWALLET.storage.Storage;
import pl.FENBEZO.sTORMWALLET.storage.StorageFactory;
import pl.FENBEZO.sTORMWALLET.storage.StorageType;

public final class WalletPlugin extends JavaPlugin {
    private RewardService rewardService;
    private PurchaseService purchaseService;
    private ShopManager configManager;
    private Storage storage;
    private WalletManager walletManager;
    private WalletGUI walletGUI;
    private CategoryGUI categoryGUI;
    private LanguageManager messageManager;

    @Override
    public void onEnable() {
        try {
            configManager = new ShopManager(this);
        } catch (final RuntimeException exception) {
            getLogger().log(Level.SEVERE, "Invalid wallet configuration", exception);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        messageManager = new LanguageManager(this);

        // initStorage has already logged the cause, so this branch only disables the plugin.
        if (!initStorage()) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        walletManager = new WalletManager(storage);
        rewardService = new RewardService(walletManager);
        purchaseService = new PurchaseService(walletManager);
        // The task first runs after 1 tick and then every 600 ticks; it only starts the
        // asynchronous refresh, and a failed refresh is logged as a warning and turned into a null
        // result.
        Bukkit.getScheduler().runTaskTimer(this,
                () -> walletManager.refreshTops(10).exceptionally(error -> {
                    getLogger().warning("Ranking: " + error.getMessage());
                    return null;
                }), 1L, 600L);
        walletGUI = new WalletGUI(this);
        categoryGUI = new CategoryGUI(this);

        // Registration comes last so no command or listener can run against a component that has
        // not been built yet.
        registerCommands();
        registerListeners();
        registerPlaceholders();
    }

    private void registerPlaceholders() {
        Plugin placeholderApi = Bukkit.getPluginManager().getPlugin("PlaceholderAPI");

        // PlaceholderAPI is optional: when it is absent or disabled, only an info line is logged
        // and startup continues.
        if (placeholderApi == null || !placeholderApi.isEnabled()) {

            getLogger().info("PlaceholderAPI nie znaleziono - placeholdery %stormportfel_*% są wyłączone.");

            return;
        }

        if (new StormportfelExpansion(this).register()) {
            getLogger().info("Zarejestrowano placeholdery PlaceholderAPI (identyfikator: stormportfel).");
        } else {
            getLogger().warning("Nie udało się zarejestrować expansion PlaceholderAPI.");
        }
    }

    @Override
    public void onDisable() {
        // Cancelling the plugin's tasks first stops the ranking timer and any queued callbacks
        // from running while storage is being closed.
        Bukkit.getScheduler().cancelTasks(this);
        try {
            // Undelivered purchases are refunded and awaited before closing, and the finally block
            // closes storage even when the refund throws. If startup failed before WalletManager
            // was created, storage is closed directly, and it is null when the configuration step
            // failed. Each join blocks until its step finishes, and any failure from either step
            // is caught and logged by the outer handler.
            try {
                if (purchaseService != null) {
                    purchaseService.refundUndelivered().join();
                }
            } finally {
                if (walletManager != null) {
                    walletManager.close().join();
                } else if (storage != null) {
                    storage.close().join();
                }
            }
        } catch (final Exception exception) {
            getLogger().log(Level.SEVERE, "Nie udało się zamknąć bazy", exception);
        }
    }

    public RewardService getRewardService() {
        return rewardService;
    }

    public PurchaseService getPurchaseService() {
        return purchaseService;
    }

    private boolean initStorage() {
        try {
            // The backend name is upper-cased with Locale.ROOT, so "flat" matches FLAT. An unknown
            // name makes valueOf throw, which is caught below and makes the method return false.
            final StorageType backend = StorageType.valueOf(getConfig()
                    .getString("database.backend", "FLAT").toUpperCase(Locale.ROOT));
            final String namespace = getConfig().getString("database.namespace", "stormportfel");
            final String connectionString = getConfig().getString("database.connection-string", "");
            storage = StorageFactory.create(getDataFolder(), backend, connectionString, namespace);
            // join waits until storage is ready, so onEnable never continues with a
            // half-initialised backend.
            storage.init().join();
            return true;
        } catch (final Exception exception) {
            getLogger().log(Level.SEVERE, "Storage initialization failed", exception);
            return false;
        }
    }

    private void registerCommands() {
        // Each of these command names must be declared in the plugin descriptor, because
        // getCommand returns null for names that are not declared.
        getCommand("portfel").setExecutor(new PortfelCommand(this));
        getCommand("odbierznagrode").setExecutor(new OdbierzNagrodeCommand(this));
        getCommand("stormwallet").setExecutor(new WalletAdminCommand(this));
        getCommand("stormwallet").setTabCompleter(new WalletAdminTabCompleter());
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new InventoryListener(this), this);
    }

    public ShopManager getConfigManager() {
        return configManager;
    }

    public WalletManager getWalletManager() {
        return walletManager;
    }

    public WalletGUI getWalletGUI() {
        return walletGUI;
    }

    public CategoryGUI getCategoryGUI() {
        return categoryGUI;
    }

    public LanguageManager getMessageManager() {
        return messageManager;
    }
}
