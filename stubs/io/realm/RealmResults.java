/* Stand-in for Realm Java (io.realm): Realm's native core loads on no desktop JVM, so this is a plain
 * in-memory store with the members the app calls. Not the real library. */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

/**
 * The rows a query matches. Live, as in Realm: each read runs the query again over the current
 * rows; iterating works on the rows of the moment it starts.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final RealmStore store;
    private final Supplier<List<E>> query;

    RealmResults(RealmStore store, Supplier<List<E>> query) {
        this.store = store;
        this.query = query;
    }

    List<E> snapshot() {
        return query.get();
    }

    @Override
    public E get(int location) {
        return snapshot().get(location);
    }

    @Override
    public int size() {
        return snapshot().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(snapshot()).iterator();
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean load() {
        return true;
    }

    /**
     * Always true here, even after the Realm is closed; Realm's own isValid gives false once the
     * Realm it belongs to is closed.
     */
    public boolean isValid() {
        return true;
    }

    public boolean isManaged() {
        return true;
    }

    public E first() {
        List<E> rows = snapshot();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    public E first(E defaultValue) {
        List<E> rows = snapshot();
        return rows.isEmpty() ? defaultValue : rows.get(0);
    }

    public E last() {
        List<E> rows = snapshot();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(rows.size() - 1);
    }

    public E last(E defaultValue) {
        List<E> rows = snapshot();
        return rows.isEmpty() ? defaultValue : rows.get(rows.size() - 1);
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() {
        List<E> rows = snapshot();
        // With no rows the query gets a null class, whereas Realm's results always know their
        // class, even when they are empty.
        Class<E> cls = rows.isEmpty() ? null : (Class<E>) rows.get(0).getClass();
        return new RealmQuery<>(null, cls, this::snapshot);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        return where().sort(fieldNames, sortOrders).findAll();
    }

    public boolean deleteAllFromRealm() {
        store.checkInTransaction();
        List<E> rows = snapshot();
        for (E e : rows) {
            store.delete((RealmObject) e);
        }
        return !rows.isEmpty();
    }

    public boolean deleteFirstFromRealm() {
        store.checkInTransaction();
        List<E> rows = snapshot();
        if (rows.isEmpty()) {
            return false;
        }
        store.delete((RealmObject) rows.get(0));
        return true;
    }

    public boolean deleteLastFromRealm() {
        store.checkInTransaction();
        List<E> rows = snapshot();
        if (rows.isEmpty()) {
            return false;
        }
        store.delete((RealmObject) rows.get(rows.size() - 1));
        return true;
    }

    public void deleteFromRealm(int location) {
        store.checkInTransaction();
        store.delete((RealmObject) snapshot().get(location));
    }

    public Number max(String fieldName) {
        return RealmQuery.aggregate(snapshot(), fieldName, true);
    }

    public Number min(String fieldName) {
        return RealmQuery.aggregate(snapshot(), fieldName, false);
    }

    public Number sum(String fieldName) {
        return RealmQuery.sum(snapshot(), fieldName);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        store.addNotifier(new RealmStore.Notifier(this, listener, () -> listener.onChange(this)));
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.removeNotifiers(this, listener);
    }

    public void removeAllChangeListeners() {
        store.removeNotifiers(this, null);
    }
}
