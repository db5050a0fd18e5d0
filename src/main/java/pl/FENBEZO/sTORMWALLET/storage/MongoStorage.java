/*
 * Keeps wallets as documents in a MongoDB collection named players, running every driver call on
 * one dedicated thread. init must complete first: it connects, pings, enforces a unique uuid
 * index, backfills integer cent fields on documents lacking either one, then adds descending
 * ranking indexes. Reads prefer the cent fields and fall back to the decimal ones, and writes
 * store both forms.
 */
package pl.FENBEZO.sTORMWALLET.storage;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.Sorts;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bson.Document;

import pl.FENBEZO.sTORMWALLET.model.Money;
import pl.FENBEZO.sTORMWALLET.model.WalletPlayer;

public class MongoStorage implements Storage {
    /**
     * One thread runs tasks in submission order and is the only thread that touches client and
     * players after init assigns them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "stormwallet-storage"));
    private final String uri;
    private final String databaseName;
    private MongoClient client;
    private MongoCollection<Document> players;

    public MongoStorage(String uri, String databaseName) {
        this.uri = uri;
        this.databaseName = databaseName;
    }

    private WalletPlayer fromDocument(Document document) {
        // older documents only carry the decimal fields
        long money = document.get("money_cents") instanceof Number n ? n.longValue() : Money.cents(((Number) document.get("money")).doubleValue());
        long spent = document.get("money_spent_cents") instanceof Number n ? n.longValue() : Money.cents(((Number) document.get("money_spent")).doubleValue());
        return WalletPlayer.fromMinorUnits(UUID.fromString(document.getString("uuid")), document.getString("name"), money, spent, ((Number) document.get("last_reward_time")).longValue());
    }

    @Override
    public CompletableFuture<Void> init() {
        return CompletableFuture.runAsync(() -> {
            client = MongoClients.create(uri);
            MongoDatabase database = client.getDatabase(databaseName);
            // The ping forces a round trip, so an unreachable server fails init instead of the
            // first query.
            database.runCommand(new Document("ping", 1));
            players = database.getCollection("players");
            // A unique uuid index lets the uuid filters in savePlayer and updatePlayerName match
            // at most one document.
            players.createIndex(new Document("uuid", 1), new IndexOptions().unique(true));
            // Matches documents missing either cent field; fromDocument derives the missing one
            // from its decimal field, and the one already present is written back unchanged.
            for (Document document : players.find(Filters.or(Filters.exists("money_cents", false), Filters.exists("money_spent_cents", false)))) {
                WalletPlayer wallet = fromDocument(document);
                // Targets the document by _id and sets only the cent fields, leaving the decimal
                // fields as they were.
                players.updateOne(Filters.eq("_id", document.get("_id")), new Document("$set", new Document("money_cents", wallet.getMoneyCents()).append("money_spent_cents", wallet.getMoneySpentCents())));
            }
            // Descending indexes serve the sorts in getTopMoney and getTopMoneySpent.
            players.createIndex(new Document("money_cents", -1));
            players.createIndex(new Document("money_spent_cents", -1));
        }, executor);
    }

    @Override
    public CompletableFuture<Void> close() {
        // Queued behind pending work; client is null if init never ran, and the executor shuts
        // down even when closing fails.
        return CompletableFuture.runAsync(() -> { if (client != null) client.close(); }, executor)
                .whenComplete((ignored, error) -> executor.shutdown());
    }

    @Override
    public CompletableFuture<WalletPlayer> loadPlayer(UUID uuid) {
        return CompletableFuture.supplyAsync(() -> {
            Document doc = players.find(Filters.eq("uuid", uuid.toString())).first();
            // A missing document yields a new wallet named Unknown that is not stored.
            return doc != null ? fromDocument(doc) : new WalletPlayer(uuid, "Unknown");
        }, executor);
    }

    @Override
    public CompletableFuture<Void> savePlayer(WalletPlayer wallet) {
        WalletPlayer value = wallet.copy();
        return CompletableFuture.runAsync(() -> {
            Document doc = new Document("uuid", value.getUuid().toString())
                    .append("name", value.getName())
                    .append("money", value.getMoney())
                    .append("money_spent", value.getMoneySpent())
                    .append("money_cents", value.getMoneyCents())
                    .append("money_spent_cents", value.getMoneySpentCents())
                    .append("last_reward_time", value.getLastRewardTime());
            // The upsert replaces the whole matching document, keeping its _id, or inserts this
            // one when no uuid matches.
            players.replaceOne(Filters.eq("uuid", value.getUuid().toString()), doc, new ReplaceOptions().upsert(true));
        }, executor);
    }

    @Override
    public CompletableFuture<List<WalletPlayer>> getTopMoney(int limit) {
        return CompletableFuture.supplyAsync(() -> {
            List<WalletPlayer> result = new ArrayList<>();
            // The driver treats limit(0) as no limit, so a zero limit returns every wallet.
            players.find().sort(Sorts.descending("money_cents")).limit(limit).forEach(doc -> result.add(fromDocument(doc)));
            return result;
        }, executor);
    }

    @Override
    public CompletableFuture<List<WalletPlayer>> getTopMoneySpent(int limit) {
        return CompletableFuture.supplyAsync(() -> {
            List<WalletPlayer> result = new ArrayList<>();
            players.find().sort(Sorts.descending("money_spent_cents")).limit(limit).forEach(doc -> result.add(fromDocument(doc)));
            return result;
        }, executor);
    }

    @Override
    public CompletableFuture<Void> updatePlayerName(UUID uuid, String name) {
        return CompletableFuture.runAsync(() -> {
            // There is no upsert, so an unknown uuid leaves the collection unchanged.
            players.updateOne(Filters.eq("uuid", uuid.toString()), new Document("$set", new Document("name", name)));
        }, executor);
    }
}
