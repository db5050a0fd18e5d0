package pl.FENBEZO.sTORMWALLET;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * The stand-in server in a folder of the test's, with the packaged plugin jar in its plugins/
 * folder, driven by console lines. Everything it prints is kept, colour codes stripped, one entry
 * per print (a menu is one entry with a line per slot).
 */
final class StandIn {
    /**
     * Read from the plugin.jar system property; if it is unset, the class fails to initialise.
     */
    private static final Path JAR = Path.of(System.getProperty("plugin.jar"));

    final Path root;
    private final List<String> output = new ArrayList<>();
    private StandInServer server;
    private Thread main;
    private int cursor;

    StandIn(Path root) throws IOException {
        this.root = root;
        Files.createDirectories(root.resolve("plugins"));
        // REPLACE_EXISTING lets a restart use the same folder again.
        Files.copy(JAR, root.resolve("plugins/stormwallet.jar"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Writes the plugin's config.yml before the start: the bundled one, changed by the edit.
     */
    StandIn config(UnaryOperator<String> edit) throws IOException {
        try (InputStream bundled = StandIn.class.getResourceAsStream("/config.yml")) {
            write("config.yml", edit.apply(new String(bundled.readAllBytes(), StandardCharsets.UTF_8)));
        }
        return this;
    }

    void write(String file, String text) throws IOException {
        // This creates parent folders for paths such as "lang/POL.yml".
        Files.createDirectories(data(file).getParent());
        Files.writeString(data(file), text);
    }

    Path data(String file) {
        return root.resolve("plugins/StormWallet").resolve(file);
    }

    StandIn start() {
        // Only println is captured; print and write go to the null stream.
        server = new StandInServer(root.toFile(), new PrintStream(OutputStream.nullOutputStream(), true) {
            @Override
            public void println(String text) {
                synchronized (output) {
                    // Section codes are stripped in either case, including the x of RGB colours.
                    output.add(text.replaceAll("(?i)§[0-9a-fk-orx]", ""));
                    // Wakes any await blocked in output.wait.
                    output.notifyAll();
                }
            }

            @Override
            public void println(Object text) {
                println(String.valueOf(text));
            }
        });
        main = new Thread(server::run, "server");
        main.start();
        // What the plugin prints while enabling comes before Done, so later awaits start there.
        int enabling = cursor;
        await("\\[server\\] Done");
        cursor = enabling;
        return this;
    }

    WalletPlugin plugin() {
        return (WalletPlugin) server.getPluginManager().getPlugin("StormWallet");
    }

    void send(String... lines) {
        for (String line : lines) {
            server.input(line);
        }
    }

    /**
     * The first entry after the last one awaited that the pattern finds; fails with the whole
     * output after ten seconds.
     */
    String await(String regex) {
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        long deadline = System.currentTimeMillis() + 10_000;
        synchronized (output) {
            while (true) {
                // Entries before the cursor are never matched again.
                for (int index = cursor; index < output.size(); index++) {
                    if (pattern.matcher(output.get(index)).find()) {
                        // Unmatched entries between the old cursor and the match are skipped from
                        // now on as well.
                        cursor = index + 1;
                        return output.get(index);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    // fail throws; the return is only there for the compiler.
                    return fail("No output matching " + regex + " in:\n" + String.join("\n", output));
                }
                try {
                    // wait releases the lock so that println can add entries and notify.
                    output.wait(left);
                } catch (InterruptedException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        }
    }

    /**
     * Sends the line and returns the next entry the pattern finds.
     */
    String ask(String line, String regex) {
        send(line);
        return await(regex);
    }

    /**
     * Asks until the answer is the expected entry, for values that a timer fills in; gives the
     * last answer after five seconds.
     */
    String poll(String line, String regex, String expected) {
        String answer = "";
        // Each ask uses up one entry, and a single ask may itself wait up to ten seconds past the
        // five.
        for (long end = System.currentTimeMillis() + 5000; !answer.equals(expected) && System.currentTimeMillis() < end; ) {
            answer = ask(line, regex);
        }
        return answer;
    }

    /**
     * Everything printed since the last entry awaited.
     */
    String rest() {
        synchronized (output) {
            return String.join("\n", output.subList(cursor, output.size()));
        }
    }

    void stop() throws InterruptedException {
        send("stop");
        // The server gets up to 30 seconds to shut down; it is then judged by isStopped, not by
        // whether the thread ended.
        main.join(30_000);
        if (!server.isStopped()) {
            fail("The server did not stop:\n" + String.join("\n", output));
        }
    }
}
