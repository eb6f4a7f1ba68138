/* Stand-in for Realm Java (io.realm): Realm's native core loads on no desktop JVM, so this is a plain
 * in-memory store with the members the app calls. Not the real library. */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import io.realm.exceptions.RealmMigrationNeededException;

/**
 * A thread's handle on one in-memory Realm. As in Realm, the same thread asking again for the same
 * configuration gets the same instance, counted, until each get is matched by close().
 */
public class Realm implements Closeable {
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);

    final RealmConfiguration configuration;
    final RealmStore store;
    private int refCount;
    private boolean closed;

    Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Realm itself sets the context and the default configuration only on its first init and
        // ignores later calls; this stub starts over whenever a different application context
        // comes in.
        if (applicationContext != app) {
            // one application per process: a new one (a new test's) has its own files directory
            applicationContext = app;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static synchronized void removeDefaultConfiguration() {
        defaultConfiguration = null;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration config;
        synchronized (Realm.class) {
            config = defaultConfiguration;
        }
        if (config == null) {
            if (applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            throw new IllegalStateException("Set default configuration by using `Realm.setDefaultConfiguration(RealmConfiguration)`.");
        }
        return getInstance(config);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Map<String, Realm> open = OPEN.get();
        Realm realm = open.get(configuration.getPath());
        if (realm == null) {
            RealmStore store = openStore(configuration);
            realm = new Realm(configuration, store);
            open.put(configuration.getPath(), realm);
        }
        realm.refCount++;
        return realm;
    }

    /** Finds or creates the store of a configuration, migrating it when its version is older. */
    static RealmStore openStore(RealmConfiguration config) {
        synchronized (RealmStore.STORES) {
            RealmStore store = RealmStore.STORES.get(config.getPath());
            if (store == null) {
                store = new RealmStore(config.getPath(), config.getSchemaVersion());
                store.schema.addClasses(config.classesOrNull());
                RealmStore.STORES.put(config.getPath(), store);
            } else if (store.version > config.getSchemaVersion()) {
                throw new IllegalArgumentException("Provided schema version " + config.getSchemaVersion()
                        + " is less than last set version " + store.version + ".");
            } else if (store.version < config.getSchemaVersion()) {
                // Realm with this flag also rebuilds the file when the schema differs at the same
                // version; this stub rebuilds only on an older version, so a differing schema
                // still throws below.
                if (config.shouldDeleteRealmIfMigrationNeeded()) {
                    store = new RealmStore(config.getPath(), config.getSchemaVersion());
                    store.schema.addClasses(config.classesOrNull());
                    RealmStore.STORES.put(config.getPath(), store);
                } else if (config.getMigration() == null) {
                    throw new RealmMigrationNeededException("Migration is required due to the following errors:\n- Version "
                            + store.version + " of the file is older than " + config.getSchemaVersion() + ".");
                } else {
                    DynamicRealm dynamic = new DynamicRealm(config, store);
                    // Realm runs the migration inside a write transaction; none is begun here, so
                    // the DynamicRealm the migration gets is in a transaction only if the
                    // migration begins one itself.
                    config.getMigration().migrate(dynamic, store.version, config.getSchemaVersion());
                    store.version = config.getSchemaVersion();
                }
            }
            List<String> errors = store.schema.differencesFrom(config.classesOrNull());
            if (!errors.isEmpty()) {
                throw new RealmMigrationNeededException("Migration is required due to the following errors:\n- "
                        + String.join("\n- ", errors));
            }
            store.openCount++;
            return store;
        }
    }

    /** Drops a Realm's store. Like deleting the file, it fails while an instance is open. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (RealmStore.STORES) {
            RealmStore store = RealmStore.STORES.get(configuration.getPath());
            if (store == null) {
                return false;
            }
            if (store.openCount > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: " + configuration.getPath());
            }
            RealmStore.STORES.remove(configuration.getPath());
            return true;
        }
    }

    /**
     * Realm also throws when an instance is used from a thread other than the one that opened it;
     * this stub checks only that the instance is not closed, here and in every method that calls
     * this.
     */
    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkWrite() {
        checkOpen();
        if (!store.inTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    void checkClass(Class<?> cls) {
        if (!configuration.hasClass(cls)) {
            throw new IllegalArgumentException(cls.getSimpleName() + " is not part of the schema for this Realm.");
        }
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public long getVersion() {
        return store.version;
    }

    public RealmSchema getSchema() {
        return store.schema;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isEmpty() {
        checkOpen();
        for (List<RealmObject> t : store.tables.values()) {
            if (!t.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean isInTransaction() {
        return !closed && store.inTransaction();
    }

    /**
     * Realm advances the instance to the latest data and may call its listeners; this stub only
     * checks that the instance is open.
     */
    public void refresh() {
        checkOpen();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (--refCount > 0) {
            return;
        }
        if (store.inTransaction()) {
            store.cancel();
        }
        closed = true;
        OPEN.get().remove(configuration.getPath());
        synchronized (RealmStore.STORES) {
            store.openCount--;
        }
    }

    public void beginTransaction() {
        checkOpen();
        store.begin();
    }

    public void commitTransaction() {
        checkOpen();
        store.commit();
    }

    public void cancelTransaction() {
        checkOpen();
        store.cancel();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        checkClass(clazz);
        return new RealmQuery<>(this, clazz, () -> new ArrayList<>(castRows(clazz)));
    }

    @SuppressWarnings("unchecked")
    private <E> List<E> castRows(Class<E> clazz) {
        return (List<E>) store.table(clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkWrite();
        checkClass(clazz);
        return store.createObject(clazz, null, false);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        checkClass(clazz);
        return store.createObject(clazz, primaryKeyValue, true);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkWrite();
        checkObject(object);
        return store.copyIn(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E e : objects) {
            out.add(copyToRealm(e));
        }
        return out;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWrite();
        checkObject(object);
        return store.copyIn(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E e : objects) {
            out.add(copyToRealmOrUpdate(e));
        }
        return out;
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel o : objects) {
            insert(o);
        }
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel o : new ArrayList<>(objects)) {
            insertOrUpdate(o);
        }
    }

    private void checkObject(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkClass(object.getClass());
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        return copyFromRealm(realmObject, Integer.MAX_VALUE);
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject, int maxDepth) {
        checkOpen();
        checkManaged(realmObject);
        return RealmStore.copyOut(realmObject, maxDepth, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        List<E> out = new ArrayList<>();
        Map<Object, Object> seen = new IdentityHashMap<>();
        for (E e : realmObjects) {
            checkManaged(e);
            out.add(RealmStore.copyOut(e, Integer.MAX_VALUE, seen));
        }
        return out;
    }

    private void checkManaged(Object o) {
        if (!(o instanceof RealmObject) || ((RealmObject) o).realm$store == null) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        if (((RealmObject) o).realm$deleted) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkWrite();
        checkClass(clazz);
        store.deleteAll(clazz);
    }

    public void deleteAll() {
        checkWrite();
        for (Class<?> cls : new ArrayList<>(store.tables.keySet())) {
            store.deleteAll(cls);
        }
    }

    /**
     * Realm rejects a null listener and a listener added on a thread without a Looper; this stub
     * adds either.
     */
    public void addChangeListener(RealmChangeListener<Realm> listener) {
        checkOpen();
        store.addNotifier(new RealmStore.Notifier(this, listener, () -> listener.onChange(this)));
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        store.removeNotifiers(this, listener);
    }

    public void removeAllChangeListeners() {
        store.removeNotifiers(this, null);
    }
}
