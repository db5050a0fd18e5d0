/*
 * Keeps wallets in a local SQLite file through one JDBC connection, running every database call on
 * a single dedicated thread so the connection is only used from that thread. init must complete
 * first: it opens the connection, creates the table, migrates older tables to integer cent columns
 * and builds the ranking indexes. Balances are read from the cent columns and written in both
 * decimal and cent form, and SQL errors surface as failed futures.
 */
package pl.FENBEZO.sTORMWALLET.storage;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.FENBEZO.sTORMWALLET.model.WalletPlayer;

public class FlatStorage implements Storage {
    /**
     * One thread runs tasks in submission order, so a save queued before a load of the same wallet
     * is visible to that load.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "stormwallet-storage"));
    private final File file;
    /**
     * Assigned by init's task on the executor thread and read only by later tasks on that thread.
     */
    private Connection connection;

    public FlatStorage(File dataFolder) {
        this.file = new File(dataFolder, "data.db");
    }

    // adds the cent columns to older tables and fills them from the decimal columns
    private void migrateSchema() throws SQLException {
        // Column additions and backfills commit as one unit, so a failure rolls back to the prior
        // schema, and autocommit is restored in finally either way.
        connection.setAutoCommit(false);
        try {
            for (String column : List.of("money_cents", "money_spent_cents")) {
                boolean exists = false;
                try (var st = connection.createStatement();
                     var rs = st.executeQuery("PRAGMA table_info(wallet_players)")) {
                    while (rs.next()) if (column.equals(rs.getString("name"))) exists = true;
                }
                if (!exists) try (var st = connection.createStatement()) {
                    // The new column has no default, so existing rows get NULL there and are
                    // caught by the backfill below.
                    st.execute("ALTER TABLE wallet_players ADD COLUMN " + column + " BIGINT");
                }
            }
            try (var st = connection.createStatement()) {
                // Only NULL cells are filled, so reruns keep existing cents; e.g. money 12.34
                // times 100 is just under 1234 in floating point, and ROUND brings it to 1234.
                st.executeUpdate("UPDATE wallet_players SET money_cents = CAST(ROUND(money * 100) AS BIGINT) WHERE money_cents IS NULL");
                st.executeUpdate("UPDATE wallet_players SET money_spent_cents = CAST(ROUND(money_spent * 100) AS BIGINT) WHERE money_spent_cents IS NULL");
            }
            connection.commit();
        } catch (SQLException exception) {
            connection.rollback();
            throw exception;
        } finally {
            connection.setAutoCommit(true);
        }
    }

    private WalletPlayer readPlayer(ResultSet rs) throws SQLException {
        // Balances come only from the cent columns; the decimal columns are written by savePlayer
        // but not read back.
        return WalletPlayer.fromMinorUnits(UUID.fromString(rs.getString("uuid")), rs.getString("name"), rs.getLong("money_cents"), rs.getLong("money_spent_cents"), rs.getLong("last_reward_time"));
    }

    @Override
    public CompletableFuture<Void> init() {
        return CompletableFuture.runAsync(() -> {
            try {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // Loads the SQLite driver class so DriverManager can resolve the jdbc:sqlite URL.
                Class.forName("org.sqlite.JDBC");
                connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
                try (Statement st = connection.createStatement()) {
                    // Fresh files get only the decimal columns here, and migrateSchema then adds
                    // the cent columns, so new and older files end in the same shape.
                    st.execute("CREATE TABLE IF NOT EXISTS wallet_players (" +
                            "uuid TEXT PRIMARY KEY, " +
                            "name TEXT NOT NULL, " +
                            "money REAL NOT NULL DEFAULT 0.0, " +
                            "money_spent REAL NOT NULL DEFAULT 0.0, " +
                            "last_reward_time INTEGER NOT NULL DEFAULT 0" +
                            ")");
                    // Runs before the index statements because they name the cent columns.
                    migrateSchema();
                    st.execute("CREATE INDEX IF NOT EXISTS wallet_money_idx ON wallet_players(money_cents DESC)");
                    st.execute("CREATE INDEX IF NOT EXISTS wallet_spent_idx ON wallet_players(money_spent_cents DESC)");
                }
            } catch (Exception e) {
                throw new RuntimeException("Failed to initialize SQLite database", e);
            }
        }, executor);
    }

    @Override
    public CompletableFuture<Void> close() {
        // Queued behind pending tasks; the executor shuts down whether or not the close succeeded,
        // so nothing can be submitted afterwards.
        return CompletableFuture.runAsync(() -> {
            try {
                if (connection != null && !connection.isClosed()) {
                    connection.close();
                }
            } catch (SQLException e) {
                throw new CompletionException(e);
            }
        }, executor).whenComplete((ignored, error) -> executor.shutdown());
    }

    @Override
    public CompletableFuture<WalletPlayer> loadPlayer(UUID uuid) {
        return CompletableFuture.supplyAsync(() -> {
            try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM wallet_players WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) return readPlayer(rs);
                // An absent row yields a new wallet named Unknown, which is not saved here.
                return new WalletPlayer(uuid, "Unknown");
            } catch (SQLException e) {
                throw new CompletionException(e);
            }
        }, executor);
    }

    @Override
    public CompletableFuture<Void> savePlayer(WalletPlayer wallet) {
        WalletPlayer value = wallet.copy();
        return CompletableFuture.runAsync(() -> {
            // INSERT OR REPLACE on the uuid primary key overwrites the whole row, writing both the
            // decimal and the cent form of each balance.
            try (PreparedStatement ps = connection.prepareStatement(
                    "INSERT OR REPLACE INTO wallet_players (uuid, name, money, money_spent, last_reward_time, money_cents, money_spent_cents) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
                ps.setString(1, value.getUuid().toString());
                ps.setString(2, value.getName());
                ps.setDouble(3, value.getMoney());
                ps.setDouble(4, value.getMoneySpent());
                ps.setLong(5, value.getLastRewardTime());
                ps.setLong(6, value.getMoneyCents());
                ps.setLong(7, value.getMoneySpentCents());
                ps.executeUpdate();
            } catch (SQLException e) {
                throw new CompletionException(e);
            }
        }, executor);
    }

    @Override
    public CompletableFuture<List<WalletPlayer>> getTopMoney(int limit) {
        return CompletableFuture.supplyAsync(() -> {
            List<WalletPlayer> list = new ArrayList<>();
            // Sorted on the integer cent column, which wallet_money_idx orders the same way.
            try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM wallet_players ORDER BY money_cents DESC LIMIT ?")) {
                ps.setInt(1, limit);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(readPlayer(rs));
            } catch (SQLException e) {
                throw new CompletionException(e);
            }
            return list;
        }, executor);
    }

    @Override
    public CompletableFuture<List<WalletPlayer>> getTopMoneySpent(int limit) {
        return CompletableFuture.supplyAsync(() -> {
            List<WalletPlayer> list = new ArrayList<>();
            // Same as getTopMoney, but ranked by money_spent_cents.
            try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM wallet_players ORDER BY money_spent_cents DESC LIMIT ?")) {
                ps.setInt(1, limit);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(readPlayer(rs));
            } catch (SQLException e) {
                throw new CompletionException(e);
            }
            return list;
        }, executor);
    }

    @Override
    public CompletableFuture<Void> updatePlayerName(UUID uuid, String name) {
        return CompletableFuture.runAsync(() -> {
            // Touches only an existing row; an unknown uuid updates nothing and still completes
            // normally.
            try (PreparedStatement ps = connection.prepareStatement("UPDATE wallet_players SET name = ? WHERE uuid = ?")) {
                ps.setString(1, name);
                ps.setString(2, uuid.toString());
                ps.executeUpdate();
            } catch (SQLException e) {
                throw new CompletionException(e);
            }
        }, executor);
    }
}
