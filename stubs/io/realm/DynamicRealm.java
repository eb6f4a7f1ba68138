/* Stand-in for Realm Java (io.realm): Realm's native core loads on no desktop JVM, so this is a plain
 * in-memory store with the members the app calls. Not the real library. */
package io.realm;

import java.io.Closeable;

/**
 * A Realm seen through its schema only: what a RealmMigration is handed, or what
 * getInstance gives for building a file of an older version.
 */
public class DynamicRealm implements Closeable {
    private final RealmConfiguration configuration;
    private final RealmStore store;
    private final boolean opened;
    private boolean closed;

    DynamicRealm(RealmConfiguration configuration, RealmStore store) {
        this(configuration, store, false);
    }

    private DynamicRealm(RealmConfiguration configuration, RealmStore store, boolean opened) {
        this.configuration = configuration;
        this.store = store;
        this.opened = opened;
    }

    /** Opens a Realm without checking its schema against the classes; a new one starts empty. */
    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        synchronized (RealmStore.STORES) {
            RealmStore store = RealmStore.STORES.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore(configuration.getPath(), configuration.getSchemaVersion());
                RealmStore.STORES.put(configuration.getPath(), store);
            }
            store.openCount++;
            return new DynamicRealm(configuration, store, true);
        }
    }

    public RealmSchema getSchema() {
        return store.schema;
    }

    public long getVersion() {
        return store.version;
    }

    public void setVersion(long version) {
        if (!store.inTransaction()) {
            throw new IllegalStateException("Cannot set schema version when not in a transaction.");
        }
        store.version = version;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void cancelTransaction() {
        store.cancel();
    }

    public boolean isInTransaction() {
        return store.inTransaction();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (opened) {
            synchronized (RealmStore.STORES) {
                store.openCount--;
            }
        }
    }
}
