/*
 * Backends StorageFactory can build; MYSQL and H2 share one implementation.
 */
package pl.FENBEZO.sTORMWALLET.storage;

public enum StorageType {
    FLAT, MYSQL, MONGO, H2
}
