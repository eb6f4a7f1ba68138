/* Stand-in for Realm Java (io.realm): Realm's native core loads on no desktop JVM, so this is a plain
 * in-memory store with the members the app calls. Not the real library. */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

/**
 * One Realm "file": the rows of each class (the managed objects themselves), the schema version and
 * the dynamic schema. Stores live for the process, keyed by the configuration's path.
 */
final class RealmStore {
    /**
     * Rows are kept only in memory for the life of the process, keyed by path, whereas Realm
     * writes them to a file on disk that outlasts the process.
     */
    static final Map<String, RealmStore> STORES = new HashMap<>();

    final String path;
    long version;
    final RealmSchema schema = new RealmSchema(this);
    final Map<Class<?>, List<RealmObject>> tables = new ConcurrentHashMap<>(); // a reader on another thread may add a class while a write snapshots them
    int openCount;
    /** Listeners: each is run (on the Looper it was added on) after every commit. */
    final List<Notifier> notifiers = new ArrayList<>();

    private Snapshot snapshot;

    RealmStore(String path, long version) {
        this.path = path;
        this.version = version;
    }

    // ---- reflection over model classes ----

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    static List<Field> persistedFields(Class<?> cls) {
        List<Field> cached = FIELDS.get(cls);
        if (cached != null) {
            return cached;
        }
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        FIELDS.put(cls, fields);
        return fields;
    }

    static Field field(Class<?> cls, String name) {
        for (Field f : persistedFields(cls)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' not found in class '" + className(cls) + "'.");
    }

    static Field primaryKey(Class<?> cls) {
        for (Field f : persistedFields(cls)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static String className(Class<?> cls) {
        RealmClass rc = cls.getAnnotation(RealmClass.class);
        if (rc != null && !rc.name().isEmpty()) {
            return rc.name();
        }
        if (rc != null && !rc.value().isEmpty()) {
            return rc.value();
        }
        return cls.getSimpleName();
    }

    static Object get(Object obj, Field f) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object obj, Field f, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Value at a dotted path ("program.startTimeLabel"), null when a link on the way is null. */
    static Object valueAt(Object obj, String path) {
        Object cur = obj;
        for (String part : path.split("\\.")) {
            if (cur == null) {
                return null;
            }
            cur = get(cur, field(cur.getClass(), part));
        }
        return cur;
    }

    static <E> E newInstance(Class<E> cls) {
        try {
            Constructor<E> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + cls.getName() + " needs a public no-argument constructor", e);
        }
    }

    // ---- rows ----

    List<RealmObject> table(Class<?> cls) {
        return tables.computeIfAbsent(cls, c -> new ArrayList<>());
    }

    RealmObject findByPrimaryKey(Class<?> cls, Field pk, Object key) {
        for (RealmObject o : table(cls)) {
            if (sameValue(get(o, pk), key)) {
                return o;
            }
        }
        return null;
    }

    static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return java.util.Arrays.equals((byte[]) a, (byte[]) b);
        }
        return Objects.equals(a, b);
    }

    void manage(RealmObject obj) {
        obj.realm$store = this;
        obj.realm$deleted = false;
        table(obj.getClass()).add(obj);
        for (Field f : persistedFields(obj.getClass())) {
            Object v = get(obj, f);
            if (v == null && RealmList.class.isAssignableFrom(f.getType())) {
                v = new RealmList<>();
                set(obj, f, v);
            }
            if (v instanceof RealmList) {
                ((RealmList<?>) v).store = this;
            }
        }
    }

    /** A new managed row with the given primary key (or none). */
    <E> E createObject(Class<E> cls, Object primaryKeyValue, boolean hasKey) {
        Field pk = primaryKey(cls);
        if (pk != null && !hasKey) {
            throw new RealmException("'" + className(cls) + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        if (pk == null && hasKey) {
            throw new RealmException("'" + className(cls) + "' has no primary key defined");
        }
        if (pk != null && findByPrimaryKey(cls, pk, primaryKeyValue) != null) {
            throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + primaryKeyValue + " .");
        }
        E obj = newInstance(cls);
        if (pk != null) {
            set(obj, pk, convertKey(pk.getType(), primaryKeyValue));
        }
        manage((RealmObject) obj);
        return obj;
    }

    private static Object convertKey(Class<?> type, Object value) {
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == short.class || type == Short.class) return n.shortValue();
            if (type == byte.class || type == Byte.class) return n.byteValue();
        }
        if (value instanceof String && (type == long.class || type == Long.class)) {
            return Long.parseLong((String) value);
        }
        if (value instanceof String && (type == int.class || type == Integer.class)) {
            return Integer.parseInt((String) value);
        }
        return value;
    }

    /**
     * Copies an unmanaged object graph into the store and returns the managed row. With update,
     * a row with the same primary key is overwritten; without it, an existing key is an error.
     */
    @SuppressWarnings("unchecked")
    <E> E copyIn(E obj, boolean update, Map<Object, Object> seen) {
        if (obj == null) {
            return null;
        }
        if (!(obj instanceof RealmObject)) {
            return obj;
        }
        RealmObject src = (RealmObject) obj;
        if (src.realm$store == this && !src.realm$deleted) {
            return obj;
        }
        Object done = seen.get(obj);
        if (done != null) {
            return (E) done;
        }
        Class<?> cls = obj.getClass();
        Field pk = primaryKey(cls);
        RealmObject target = null;
        if (pk != null) {
            target = findByPrimaryKey(cls, pk, get(obj, pk));
            if (target != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + get(obj, pk) + " .");
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = (RealmObject) newInstance(cls);
        }
        seen.put(obj, target);
        for (Field f : persistedFields(cls)) {
            Object v = get(obj, f);
            if (v instanceof RealmList) {
                RealmList<Object> copy = new RealmList<>();
                for (Object item : (RealmList<Object>) v) {
                    copy.backing.add(copyIn(item, update, seen));
                }
                copy.store = this;
                v = copy;
            } else if (v instanceof RealmObject) {
                v = copyIn(v, update, seen);
            } else if (v instanceof byte[]) {
                v = ((byte[]) v).clone();
            } else if (v == null && RealmList.class.isAssignableFrom(f.getType())) {
                // a managed list field is never null: a null list is stored empty
                RealmList<Object> empty = new RealmList<>();
                empty.store = this;
                v = empty;
            }
            set(target, f, v);
        }
        if (isNew) {
            manage(target);
        }
        return (E) target;
    }

    /** An unmanaged deep copy of a managed object graph, down to the given depth. */
    @SuppressWarnings("unchecked")
    static <E> E copyOut(E obj, int depth, Map<Object, Object> seen) {
        if (!(obj instanceof RealmObject)) {
            return obj;
        }
        Object done = seen.get(obj);
        if (done != null) {
            return (E) done;
        }
        RealmObject copy = (RealmObject) newInstance(obj.getClass());
        seen.put(obj, copy);
        for (Field f : persistedFields(obj.getClass())) {
            Object v = get(obj, f);
            if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                if (depth > 0) {
                    for (Object item : (RealmList<Object>) v) {
                        list.backing.add(copyOut(item, depth - 1, seen));
                    }
                }
                v = list;
            } else if (v instanceof RealmObject) {
                v = depth > 0 ? copyOut(v, depth - 1, seen) : null;
            } else if (v instanceof byte[]) {
                v = ((byte[]) v).clone();
            }
            set(copy, f, v);
        }
        return (E) copy;
    }

    /** Removes a row; lists that hold it drop it and links to it become null, as in Realm. */
    void delete(RealmObject obj) {
        if (obj.realm$store != this || obj.realm$deleted) {
            return;
        }
        List<RealmObject> rows = table(obj.getClass());
        for (Iterator<RealmObject> it = rows.iterator(); it.hasNext(); ) {
            if (it.next() == obj) {
                it.remove();
                break;
            }
        }
        obj.realm$deleted = true;
        for (List<RealmObject> t : tables.values()) {
            for (RealmObject row : t) {
                for (Field f : persistedFields(row.getClass())) {
                    Object v = get(row, f);
                    if (v == obj) {
                        set(row, f, null);
                    } else if (v instanceof RealmList) {
                        ((RealmList<?>) v).backing.removeIf(x -> x == obj);
                    }
                }
            }
        }
    }

    void deleteAll(Class<?> cls) {
        for (RealmObject o : new ArrayList<>(table(cls))) {
            delete(o);
        }
    }

    // ---- transactions ----

    boolean inTransaction() {
        return snapshot != null && writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!inTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** As in Realm, one write transaction at a time: another thread's begin waits for it to end. */
    private final java.util.concurrent.locks.ReentrantLock writeLock = new java.util.concurrent.locks.ReentrantLock();

    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + path);
        }
        writeLock.lock();
        snapshot = new Snapshot();
    }

    void commit() {
        if (!inTransaction()) {
            throw new IllegalStateException("Changes cannot be committed without a write transaction.");
        }
        snapshot = null;
        writeLock.unlock();
        // Every listener is posted after every commit, whether or not its rows changed, whereas
        // Realm calls a results listener only when those results themselves changed.
        for (Notifier n : new ArrayList<>(notifiers)) {
            n.handler.post(() -> {
                if (notifiers.contains(n)) {
                    n.action.run();
                }
            });
        }
    }

    void cancel() {
        if (!inTransaction()) {
            throw new IllegalStateException("Changes cannot be canceled without a write transaction.");
        }
        snapshot.restore();
        snapshot = null;
        writeLock.unlock();
    }

    /** All rows, their field values and list contents at the start of a transaction, for cancel. */
    private final class Snapshot {
        final Map<Class<?>, List<RealmObject>> tableCopies = new LinkedHashMap<>();
        final Map<RealmObject, Object[]> values = new IdentityHashMap<>();
        final Map<RealmList<?>, List<Object>> lists = new IdentityHashMap<>();

        Snapshot() {
            for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
                tableCopies.put(e.getKey(), new ArrayList<>(e.getValue()));
                for (RealmObject row : e.getValue()) {
                    List<Field> fs = persistedFields(row.getClass());
                    Object[] vs = new Object[fs.size()];
                    for (int i = 0; i < vs.length; i++) {
                        vs[i] = get(row, fs.get(i));
                        if (vs[i] instanceof RealmList) {
                            lists.put((RealmList<?>) vs[i], new ArrayList<>(((RealmList<?>) vs[i]).backing));
                        }
                    }
                    values.put(row, vs);
                }
            }
        }

        @SuppressWarnings("unchecked")
        void restore() {
            for (List<RealmObject> t : tables.values()) {
                for (RealmObject row : t) {
                    if (!values.containsKey(row)) {
                        row.realm$deleted = true;
                    }
                }
            }
            tables.clear();
            tables.putAll(tableCopies);
            for (Map.Entry<RealmObject, Object[]> e : values.entrySet()) {
                List<Field> fs = persistedFields(e.getKey().getClass());
                for (int i = 0; i < fs.size(); i++) {
                    set(e.getKey(), fs.get(i), e.getValue()[i]);
                }
                e.getKey().realm$deleted = false;
            }
            for (Map.Entry<RealmList<?>, List<Object>> e : lists.entrySet()) {
                RealmList<Object> l = (RealmList<Object>) e.getKey();
                l.backing.clear();
                l.backing.addAll(e.getValue());
            }
        }
    }

    // ---- notifications ----

    /** A change listener bound to the Looper of the thread that added it. */
    static final class Notifier {
        final Object owner;
        final Object listener;
        final Runnable action;
        final Handler handler;

        Notifier(Object owner, Object listener, Runnable action) {
            this.owner = owner;
            this.listener = listener;
            this.action = action;
            Looper looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
            }
            this.handler = new Handler(looper);
        }
    }

    void addNotifier(Notifier n) {
        notifiers.add(n);
    }

    void removeNotifiers(Object owner, Object listener) {
        notifiers.removeIf(n -> n.owner == owner && (listener == null || n.listener == listener));
    }
}
