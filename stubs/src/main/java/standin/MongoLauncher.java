// Stand-in for a MongoDB server (written for this project): de.bwaldvogel's mongo-java-server with
// its in-memory backend, listening on 127.0.0.1 at the port given on the command line.
package standin;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.ServerVersion;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public final class MongoLauncher {
    private MongoLauncher() {
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args[0]);
        MongoServer server = start(port);
        // Unlike MongoDB, all data is lost when this process ends.
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port + " (data kept in memory)");
        Thread.currentThread().join();
    }

    /**
     * Reports itself as MongoDB 5.0, since current Java drivers refuse older servers.
     */
    public static MongoServer start(int port) {
        MongoServer server = new MongoServer(new MemoryBackend().version(ServerVersion.MONGO_5_0));
        server.bind("127.0.0.1", port);
        return server;
    }
}
