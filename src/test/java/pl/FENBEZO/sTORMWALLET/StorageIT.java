/*
 * Runs the plugin on each storage backend (FLAT, MYSQL from an environment URL, H2 in a file,
 * MONGO on an in-process server) by editing three config keys. Balances must survive a restart and
 * the top-money placeholders must rank from storage. Older FLAT tables and Mongo documents that
 * hold only decimal amounts must gain cent values. A backend that cannot connect must disable the
 * plugin. Each test stops the servers it starts, and any Mongo server is shut down in a finally
 * block.
 */
package pl.FENBEZO.sTORMWALLET;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.bson.Document;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import standin.MongoLauncher;

/**
 * Each storage backend as the plugin uses it: balances kept across restarts, the ranking read
 * back from storage, the upgrades of older data, and a backend that cannot connect.
 */
class StorageIT {
    // The stand-in's offline-mode UUID of Alice.
    private static final String ALICE = java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes()).toString();
    /**
     * Top-1 and top-2 name and money placeholders in one papi line; with Bob at 20 and Alice at
     * 7.5 the reply is "[papi] Bob 20 vPLN Alice 7.5 vPLN".
     */
    private static final String TOP = "papi - %stormportfel_player-top-money-1% %stormportfel_money-top-money-1% "
            + "%stormportfel_player-top-money-2% %stormportfel_money-top-money-2%";

    @TempDir
    Path folder;

    /**
     * String.replace does nothing if a default line changes, so these exact texts must match the
     * bundled config.
     */
    private StandIn server(String backend, String namespace, String url) throws Exception {
        return new StandIn(folder).config(text -> text.replace("backend: FLAT", "backend: " + backend)
                .replace("namespace: stormportfel", "namespace: " + namespace)
                .replace("connection-string: ''", "connection-string: '" + url + "'"));
    }

    /**
     * Port 0 lets the system pick a free port; the socket is closed so the Mongo server can bind
     * that port itself.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"FLAT", "MYSQL", "H2", "MONGO"})
    void moneySurvivesRestartAndRanksPlayers(String backend) throws Exception {
        // A fresh namespace per run, so reruns against the same MariaDB start from an empty table.
        String namespace = "t" + System.currentTimeMillis();
        int port = freePort();
        // FLAT needs no connection string, so it keeps the empty one.
        String url = switch (backend) {
            case "MYSQL" -> System.getenv("STORMWALLET_MYSQL_URL");
            // The H2 file lives in the plugin folder inside the temp dir, so the restart below
            // reopens the same database.
            case "H2" -> "jdbc:h2:" + folder.resolve("plugins/StormWallet/wallet").toAbsolutePath();
            case "MONGO" -> "mongodb://127.0.0.1:" + port;
            default -> "";
        };
        // Only MYSQL can yield null here, and the test is skipped rather than failed when it does.
        Assumptions.assumeTrue(url != null, "STORMWALLET_MYSQL_URL is not set");
        MongoServer mongo = backend.equals("MONGO") ? MongoLauncher.start(port) : null;
        try {
            StandIn server = server(backend, namespace, url).start();
            server.send("join Alice", "join Bob", "stormwallet money add Alice 7.5");
            server.await("Dodano 7.50 vPLN do portfela gracza Alice");
            server.ask("stormwallet money add Bob 20", "Dodano 20.00 vPLN do portfela gracza Bob");
            // Stopping before the second server starts means the balances checked next can only
            // come from storage.
            server.stop();

            // Same folder without config edits, so this server reads the config.yml the first run
            // left, with the same backend and namespace.
            server = new StandIn(folder).start();
            server.send("join Alice");
            // 7.5 reads back as 7.50, so the amount was kept exactly.
            server.ask("stormwallet money check Alice", "Portfel gracza Alice: 7.50 vPLN, wydane: 0.00 vPLN");
            // The ranking is loaded by a timer shortly after enabling, so it is polled until then.
            String expected = "[papi] Bob 20 vPLN Alice 7.5 vPLN";
            assertEquals(expected, server.poll(TOP, "\\[papi\\]", expected));
            server.stop();
        } finally {
            if (mongo != null) {
                mongo.shutdownNow();
            }
        }
    }

    @Test
    void flatMigratesTableWithoutCentColumns() throws Exception {
        StandIn server = new StandIn(folder);
        // The empty file gives SQLite a location to open, so the old schema is created before the
        // plugin sees it.
        server.write("data.db", "");
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + server.data("data.db"));
             Statement st = db.createStatement()) {
            // The schema before the cent columns were added.
            st.execute("CREATE TABLE wallet_players (uuid TEXT PRIMARY KEY, name TEXT NOT NULL, "
                    + "money REAL NOT NULL DEFAULT 0.0, money_spent REAL NOT NULL DEFAULT 0.0, "
                    + "last_reward_time INTEGER NOT NULL DEFAULT 0)");
            // Decimal columns only, with no cent columns: 12.34 and 1.5 must read back as 12.34
            // and 1.50.
            st.execute("INSERT INTO wallet_players VALUES ('" + ALICE + "', 'Alice', 12.34, 1.5, 0)");
        }
        server.start();
        server.send("join Alice");
        server.ask("stormwallet money check Alice", "Portfel gracza Alice: 12.34 vPLN, wydane: 1.50 vPLN");
        server.stop();
    }

    @Test
    void mongoBackfillsCentFieldsOfDecimalOnlyDocuments() throws Exception {
        int port = freePort();
        String url = "mongodb://127.0.0.1:" + port;
        MongoServer mongo = MongoLauncher.start(port);
        try (MongoClient client = MongoClients.create(url)) {
            MongoCollection<Document> players = client.getDatabase("legacy").getCollection("players");
            // A document holding only decimal amounts, the layout before cent fields.
            players.insertOne(new Document("uuid", ALICE).append("name", "Alice").append("money", 12.34)
                    .append("money_spent", 1.5).append("last_reward_time", 0L));
            StandIn server = server("MONGO", "legacy", url).start();
            // The ranking sorts on the cent fields, so init must have written them.
            Document stored = players.find().first();
            // 12.34 becomes 1234 cents and 1.5 becomes 150, both stored as Long.
            assertEquals(1234L, stored.get("money_cents"));
            assertEquals(150L, stored.get("money_spent_cents"));
            server.send("join Alice");
            server.ask("stormwallet money check Alice", "Portfel gracza Alice: 12.34 vPLN, wydane: 1.50 vPLN");
            server.stop();
        } finally {
            mongo.shutdownNow();
        }
    }

    @Test
    void backendThatCannotConnectDisablesPlugin() throws Exception {
        // Nothing is expected to answer on port 1, so storage initialization fails during
        // enabling.
        StandIn server = server("MYSQL", "stormportfel", "jdbc:mysql://127.0.0.1:1/x").start();
        server.await("\\[SEVERE\\] \\[StormWallet\\] Storage initialization failed");
        server.await("Disabling StormWallet");
        // The dots match the quotes around the command name.
        server.ask("stormwallet money check Alice", "Cannot execute command .stormwallet.: StormWallet is disabled");
        server.stop();
    }
}
