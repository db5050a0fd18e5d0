package pl.FENBEZO.sTORMWALLET.storage;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.FENBEZO.sTORMWALLET.model.WalletPlayer;

/**
 * MySQL/MariaDB and H2 backend. The SQL sticks to what both accept, so no upsert syntax and no
 * CREATE INDEX IF NOT EXISTS, neither of which MySQL and H2 share.
 */
public class SQLStorage implements Storage {
    /**
     * All JDBC access goes through this single thread, which is what lets one Connection be
     * shared.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "stormwallet-storage"));
    private final String uri;
    private final String table;
    /**
     * Written by init on the storage thread and only read there afterwards; it stays null until
     * init has reached getConnection.
     */
    private Connection connection;

    /**
     * StorageFactory has already checked the prefix against [a-zA-Z][a-zA-Z0-9_]{0,39}, so the
     * table name built from it is safe to concatenate into SQL; values always go in as parameters.
     */
    public SQLStorage(String uri, String prefix) {
        this.uri = uri;
        // A prefix of "sw" gives the table "sw_players".
        this.table = prefix + "_players";
    }

    // looks the index up first, since CREATE INDEX IF NOT EXISTS is not MySQL syntax
    private void createIndex(String name, String column) throws SQLException {
        DatabaseMetaData meta = connection.getMetaData();
        // H2 stores unquoted names in upper case, so the metadata lookup must use that case.
        String stored = meta.storesUpperCaseIdentifiers() ? table.toUpperCase(Locale.ROOT)
                : meta.storesLowerCaseIdentifiers() ? table.toLowerCase(Locale.ROOT) : table;
        // With unique=false every index of the table is listed, not only unique ones. The name is
        // compared ignoring case because the stored case of index names can differ from the case
        // given in CREATE INDEX.
        try (ResultSet rs = meta.getIndexInfo(connection.getCatalog(), connection.getSchema(), stored, false, false)) {
            while (rs.next()) if (name.equalsIgnoreCase(rs.getString("INDEX_NAME"))) return;
        }
        try (Statement st = connection.createStatement()) {
            // DESC matches the ORDER BY ... DESC in top, so the rankings can be read straight from
            // the index.
            st.execute("CREATE INDEX " + name + " ON " + table + " (" + column + " DESC)");
        }
    }

    private WalletPlayer readPlayer(ResultSet rs) throws SQLException {
        // Reads only the cent columns; the decimal columns are kept up to date for compatibility.
        return WalletPlayer.fromMinorUnits(UUID.fromString(rs.getString("uuid")), rs.getString("name"), rs.getLong("money_cents"), rs.getLong("money_spent_cents"), rs.getLong("last_reward_time"));
    }

    /**
     * The UPDATE and INSERT take their parameters in the same order, uuid last, so one method
     * fills both and returns the row count.
     */
    private int write(String sql, WalletPlayer value) throws SQLException {
        // The parameter order here is the column order of both the UPDATE and the INSERT in
        // savePlayer; changing one means changing all three.
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, value.getName());
            ps.setDouble(2, value.getMoney());
            ps.setDouble(3, value.getMoneySpent());
            ps.setLong(4, value.getLastRewardTime());
            ps.setLong(5, value.getMoneyCents());
            ps.setLong(6, value.getMoneySpentCents());
            ps.setString(7, value.getUuid().toString());
            return ps.executeUpdate();
        }
    }

    /**
     * Runs on the storage thread. The SQLException is wrapped in a CompletionException, which the
     * future passes through without wrapping it again, so callers see the SQLException as its
     * cause. An empty table gives an empty list.
     */
    private List<WalletPlayer> top(String column, int limit) {
        List<WalletPlayer> list = new ArrayList<>();
        // The column is one of the two fixed cent column names, never outside input.
        try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + table + " ORDER BY " + column + " DESC LIMIT ?")) {
            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) list.add(readPlayer(rs));
            }
        } catch (SQLException e) {
            throw new CompletionException(e);
        }
        return list;
    }

    @Override
    public CompletableFuture<Void> init() {
        // Queued on the same single thread as every other call, so calls submitted after init run
        // after it even if nobody joins this future.
        return CompletableFuture.runAsync(() -> {
            try {
                // Loads the driver class from the plugin's class loader so DriverManager can
                // resolve the URL; the scheme was checked by StorageFactory.
                Class.forName(uri.startsWith("jdbc:h2:") ? "org.h2.Driver" : "com.mysql.cj.jdbc.Driver");
                // The connection is assigned before the DDL runs, so a failed table or index step
                // leaves a connection that close can still shut.
                connection = DriverManager.getConnection(uri);
                try (Statement st = connection.createStatement()) {
                    // uuid is VARCHAR because MySQL cannot use a TEXT column as a primary key.
                    st.execute("CREATE TABLE IF NOT EXISTS " + table + " (" +
                            "uuid VARCHAR(36) NOT NULL PRIMARY KEY, " +
                            "name VARCHAR(64) NOT NULL, " +
                            "money DOUBLE NOT NULL DEFAULT 0, " +
                            "money_spent DOUBLE NOT NULL DEFAULT 0, " +
                            "last_reward_time BIGINT NOT NULL DEFAULT 0, " +
                            "money_cents BIGINT NOT NULL DEFAULT 0, " +
                            "money_spent_cents BIGINT NOT NULL DEFAULT 0" +
                            ")");
                }
                // Index names are per schema in H2, so they carry the table name to stay unique.
                createIndex(table + "_money_idx", "money_cents");
                createIndex(table + "_spent_idx", "money_spent_cents");
            } catch (Exception e) {
                // A missing driver, a refused connection and a failed DDL all end here, as one
                // RuntimeException carrying the cause.
                throw new RuntimeException("Failed to initialize SQL database", e);
            }
        }, executor);
    }

    @Override
    public CompletableFuture<Void> close() {
        // Queued behind all earlier work. The executor is shut down whether closing succeeds or
        // fails, and any call made after that is rejected by the executor.
        return CompletableFuture.runAsync(() -> {
            try {
                // connection is still null if init never got as far as connecting.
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
            // uuid is stored as the 36-character string form of the UUID.
            try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + table + " WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) return readPlayer(rs);
                }
                // Unknown players get a fresh wallet without a row being inserted.
                return new WalletPlayer(uuid, "Unknown");
            } catch (SQLException e) {
                throw new CompletionException(e);
            }
        }, executor);
    }

    @Override
    public CompletableFuture<Void> savePlayer(WalletPlayer wallet) {
        // Snapshot taken before queuing so the write reflects the wallet at call time.
        WalletPlayer value = wallet.copy();
        // Only the copy reaches the storage thread, so later changes to the live wallet do not
        // leak into this write.
        return CompletableFuture.runAsync(() -> {
            try {
                // Both decimal and cent columns are written so readers of either form stay
                // correct.
                String update = "UPDATE " + table + " SET name = ?, money = ?, money_spent = ?, last_reward_time = ?, money_cents = ?, money_spent_cents = ? WHERE uuid = ?";
                // A count of 0 means there is no row for the uuid yet. Because the executor runs
                // one task at a time, no other save from this storage can insert that row between
                // the UPDATE and the INSERT.
                if (write(update, value) == 0) {
                    write("INSERT INTO " + table + " (name, money, money_spent, last_reward_time, money_cents, money_spent_cents, uuid) VALUES (?, ?, ?, ?, ?, ?, ?)", value);
                }
            } catch (SQLException e) {
                throw new CompletionException(e);
            }
        }, executor);
    }

    @Override
    public CompletableFuture<List<WalletPlayer>> getTopMoney(int limit) {
        // Ranked by the cent column, not the decimal one.
        return CompletableFuture.supplyAsync(() -> top("money_cents", limit), executor);
    }

    @Override
    public CompletableFuture<List<WalletPlayer>> getTopMoneySpent(int limit) {
        return CompletableFuture.supplyAsync(() -> top("money_spent_cents", limit), executor);
    }

    @Override
    public CompletableFuture<Void> updatePlayerName(UUID uuid, String name) {
        // The returned future completes normally even when no row was changed.
        return CompletableFuture.runAsync(() -> {
            // Updates nothing if the player has no row yet.
            try (PreparedStatement ps = connection.prepareStatement("UPDATE " + table + " SET name = ? WHERE uuid = ?")) {
                ps.setString(1, name);
                ps.setString(2, uuid.toString());
                ps.executeUpdate();
            } catch (SQLException e) {
                throw new CompletionException(e);
            }
        }, executor);
    }
}
