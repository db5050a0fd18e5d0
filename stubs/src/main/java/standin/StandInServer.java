// Stand-in for a Minecraft server (written for this project): it loads plugins/*.jar through their
// plugin.yml, runs their scheduled tasks on its main thread at 20 ticks a second, and is driven by
// console lines that stand for players joining, typing commands and clicking menus. Everything a
// client would be shown is printed instead.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Simulates a Minecraft server for the plugins in root/plugins, driven by text lines that a
 * console thread queues through input. Each pass of run's main loop handles every queued line,
 * then advances the scheduler one tick, then sleeps until 50 ms past the previous tick's slot, so
 * the server runs at most 20 ticks a second and skips the sleep when it falls behind. handle turns
 * each line into a join, quit, command, tab completion, menu click or drag, or a placeholder
 * lookup, and prints what a client would see. On stop, the plugins are disabled in reverse order
 * of enabling and their jar loaders are closed.
 */
public final class StandInServer implements Server {
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);

    private final File root;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    // Every player seen since the start, by lower-case name; those who quit stay as offline players.
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<URLClassLoader> loaders = new ArrayList<>();
    private final World world = new World("world", this::dropped);
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println("[chat -> console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private volatile boolean running = true;
    private volatile boolean stopped;

    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
    }

    /**
     * Runs the server in the given folder (default: the current one) until `stop` or the end of
     * standard input.
     */
    public static void main(String[] args) {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "."), System.out);
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = lines.readLine()) != null; ) {
                    server.input(line);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            server.input("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        server.run();
        // Plugins may leave non-daemon threads behind, which must not keep a stopped server alive.
        System.exit(0);
    }

    /**
     * Queues one console line for the main thread; callable from any thread.
     */
    public void input(String line) {
        input.add(line);
    }

    public boolean isStopped() {
        return stopped;
    }

    public void run() {
        Bukkit.setServer(this);
        installLogHandler();
        out.println("[server] Starting the stand-in server in " + root.getAbsolutePath());
        File pluginsFolder = new File(root, "plugins");
        pluginsFolder.mkdirs();
        // PlaceholderAPI is built into this server and has no jar, so it is enabled before any
        // plugin from plugins/, unlike a real server, where it is a separate jar in that folder.
        PlaceholderAPIPlugin placeholderApi = new PlaceholderAPIPlugin();
        placeholderApi.initialize(this, new PluginDescriptionFile("PlaceholderAPI", "stand-in", PlaceholderAPIPlugin.class.getName()),
                new File(pluginsFolder, "PlaceholderAPI"), null);
        pluginManager.addPlugin(placeholderApi);
        pluginManager.enablePlugin(placeholderApi);
        loadPlugins(pluginsFolder).forEach(pluginManager::enablePlugin);
        out.println("[server] Done");
        long nextTick = System.nanoTime();
        while (running) {
            for (String line; running && (line = input.poll()) != null; ) {
                handle(line);
            }
            if (running) {
                scheduler.tick();
            }
            nextTick += TICK_NANOS;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException exception) {
                    running = false;
                }
            }
        }
        List<JavaPlugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(plugins);
        plugins.forEach(pluginManager::disablePlugin);
        for (URLClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (Exception ignored) {
                // The process is ending; an open jar does no harm.
            }
        }
        out.println("[server] Stopped");
        stopped = true;
    }

    /**
     * Loads every jar in name order, then orders them so that a plugin comes after the plugins it
     * soft-depends on.
     */
    private List<JavaPlugin> loadPlugins(File folder) {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        List<JavaPlugin> loaded = new ArrayList<>();
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                PluginDescriptionFile description;
                try (JarFile file = new JarFile(jar)) {
                    if (file.getEntry("plugin.yml") == null) {
                        throw new IllegalArgumentException("no plugin.yml");
                    }
                    description = new PluginDescriptionFile(new InputStreamReader(
                            file.getInputStream(file.getEntry("plugin.yml")), StandardCharsets.UTF_8));
                }
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
                loaders.add(loader);
                JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                        .getDeclaredConstructor().newInstance();
                plugin.initialize(this, description, new File(folder, description.getName()), loader);
                pluginManager.addPlugin(plugin);
                loaded.add(plugin);
            } catch (Exception | LinkageError exception) {
                Logger.getLogger("server").log(Level.SEVERE, "Could not load " + jar, exception);
            }
        }
        // Only softdepend affects the order here. A real server also reads depend and loadbefore,
        // and does not load a plugin whose hard dependency is missing. Each round picks the first
        // plugin, by name, whose soft dependencies have all been placed already. For example, if
        // Alpha soft-depends on Beta, Beta goes first. A name not among the loaded plugins never
        // blocks anything. If every remaining plugin waits on another, as in a cycle, the first by
        // name is taken anyway.
        loaded.sort(Comparator.comparing(JavaPlugin::getName));
        List<JavaPlugin> ordered = new ArrayList<>();
        while (!loaded.isEmpty()) {
            JavaPlugin next = loaded.stream().filter(plugin -> plugin.getDescription().getSoftDepend().stream()
                    .noneMatch(name -> loaded.stream().anyMatch(other -> other.getName().equalsIgnoreCase(name))))
                    .findFirst().orElse(loaded.get(0));
            loaded.remove(next);
            ordered.add(next);
        }
        return ordered;
    }

    private void handle(String line) {
        String[] words = line.split(" ", 3);
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> running = false;
                case "join" -> join(words[1]);
                case "quit" -> quit(online(words[1]));
                case "op" -> {
                    player(words[1]).setOp(true);
                    out.println("[server] Made " + words[1] + " a server operator");
                }
                case "as" -> dispatchCommand(online(words[1]), words[2]);
                case "tab" -> tabComplete(online(words[1]), words[2]);
                case "click" -> interact(new InventoryClickEvent(online(words[1]), online(words[1]).getOpenInventory(),
                        Integer.parseInt(words[2])));
                case "drag" -> interact(new InventoryDragEvent(online(words[1]), online(words[1]).getOpenInventory(),
                        Arrays.stream(words[2].split(" ")).map(Integer::valueOf).collect(Collectors.toSet())));
                case "papi" -> {
                    PlaceholderAPIPlugin api = (PlaceholderAPIPlugin) pluginManager.getPlugin("PlaceholderAPI");
                    out.println("[papi] " + api.setPlaceholders(words[1].equals("-") ? null : player(words[1]), words[2]));
                }
                case "inv" -> out.println("[inv -> " + words[1] + "]" + online(words[1]).getInventory());
                default -> dispatchCommand(console, line);
            }
        } catch (RuntimeException exception) {
            out.println("[server] Cannot run `" + line + "`: " + exception);
        }
    }

    private Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(name,
                // An offline-mode server derives the UUID from the name alone.
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)),
                // Each player stands on a spot of its own, so a drop shows at whose feet it fell.
                new Location(world, players.size(), 64, 0), out::println));
    }

    private Player online(String name) {
        Player player = getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void join(String name) {
        Player player = player(name);
        player.setOnline(true);
        out.println("[server] " + player.getName() + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        out.println("[server] " + player.getName() + " left the game");
    }

    private void interact(InventoryInteractEvent event) {
        pluginManager.callEvent(event);
        out.println("[" + (event instanceof InventoryClickEvent ? "click" : "drag") + " -> "
                + event.getWhoClicked().getName() + "] " + (event.isCancelled() ? "cancelled" : "not cancelled"));
    }

    private void tabComplete(Player player, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = findCommand(words[0]);
        List<String> completions = command == null ? List.of()
                : command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        out.println("[tab -> " + player.getName() + "] " + String.join(", ", completions));
    }

    private PluginCommand findCommand(String label) {
        return pluginManager.getPlugins().stream().map(plugin -> plugin.getCommand(label))
                .filter(command -> command != null).findFirst().orElse(null);
    }

    /**
     * Plugin commands first, then the one game command this server knows, `give`.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = findCommand(words[0]);
        if (command != null) {
            return command.execute(sender, words[0], args);
        }
        if (words[0].equalsIgnoreCase("give") && args.length >= 2) {
            give(sender, online(args[0]), Material.valueOf(args[1].toUpperCase(Locale.ROOT)),
                    args.length > 2 ? Integer.parseInt(args[2]) : 1);
            return true;
        }
        out.println("unknown command: " + commandLine);
        return false;
    }

    /**
     * As in the game, what does not fit into the inventory falls at the player's feet.
     */
    private void give(CommandSender sender, Player player, Material material, int amount) {
        if (!sender.hasPermission("minecraft.command.give")) {
            sender.sendMessage("You do not have permission to use this command");
            return;
        }
        for (ItemStack leftover : player.getInventory().addItem(new ItemStack(material, amount)).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        sender.sendMessage("Gave " + amount + " [" + material + "] to " + player.getName());
    }

    private void dropped(Location location, ItemStack item) {
        String at = players.values().stream().filter(player -> player.getLocation().equals(location))
                .map(Player::getName).findFirst().orElse(location.x() + "," + location.y() + "," + location.z());
        out.println("[drop -> " + at + "] " + item);
    }

    /**
     * Every log record, the plugins' and the libraries', is printed as `[LEVEL] [logger] text`.
     */
    private void installLogHandler() {
        Logger rootLogger = Logger.getLogger("");
        for (Handler handler : rootLogger.getHandlers()) {
            rootLogger.removeHandler(handler);
        }
        Formatter formatter = new SimpleFormatter();
        rootLogger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                StringBuilder text = new StringBuilder("[" + record.getLevel() + "] [" + record.getLoggerName() + "] "
                        + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    text.append(System.lineSeparator()).append(trace.toString().stripTrailing());
                }
                out.println(text);
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    @Override
    public Player getPlayerExact(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }
}
