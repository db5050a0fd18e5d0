/*
 * Checks storage settings and builds the Storage backend for the chosen type.
 */
package pl.FENBEZO.sTORMWALLET.storage;

import java.io.File;

public final class StorageFactory {
    private StorageFactory() {}
    public static Storage create(File baseDir, StorageType type, String uri, String prefix) {
        // The prefix must be 1 to 40 characters, a letter followed by letters, digits or
        // underscores, and it is checked even for FLAT; MONGO uses it as the database name.
        if (prefix == null || !prefix.matches("[a-zA-Z][a-zA-Z0-9_]{0,39}")) throw new IllegalArgumentException("Invalid storage prefix");
        // Also guarantees uri is non-null for the startsWith checks below.
        if (type != StorageType.FLAT && (uri == null || uri.isBlank())) throw new IllegalArgumentException("storage-config.uri is required for " + type);
        if (type == StorageType.MYSQL && !uri.startsWith("jdbc:mysql:")) throw new IllegalArgumentException("MYSQL requires jdbc:mysql URI");
        if (type == StorageType.H2 && !uri.startsWith("jdbc:h2:")) throw new IllegalArgumentException("H2 requires jdbc:h2 URI");
        return switch (type) {
            case FLAT -> new FlatStorage(baseDir);
            case MYSQL, H2 -> new SQLStorage(uri, prefix);
            case MONGO -> new MongoStorage(uri, prefix);
        };
    }
}
