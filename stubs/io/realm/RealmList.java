/* Stand-in for Realm Java (io.realm): Realm's native core loads on no desktop JVM, so this is a plain
 * in-memory store with the members the app calls. Not the real library. */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * A list field of a stored class. Once its owner is stored, objects added to it are copied into the
 * Realm (as Realm does), and its queries and sorts read the Realm's rows.
 */
public class RealmList<E> extends AbstractList<E> {
    final List<E> backing = new ArrayList<>();
    transient RealmStore store;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) {
            throw new IllegalArgumentException("The objects argument cannot be null");
        }
        backing.addAll(Arrays.asList(objects));
    }

    public boolean isManaged() {
        return store != null;
    }

    public boolean isValid() {
        // Gives a fixed true, unlike Realm, where a managed list stops being valid once its Realm
        // is closed or its owner is deleted.
        return true;
    }

    public boolean isLoaded() {
        return true;
    }

    private E managed(E element) {
        if (store != null && element instanceof RealmObject) {
            RealmObject o = (RealmObject) element;
            if (o.realm$store != store || o.realm$deleted) {
                store.checkInTransaction();
                return store.copyIn(element, RealmStore.primaryKey(element.getClass()) != null, new IdentityHashMap<>());
            }
        }
        return element;
    }

    @Override
    public E get(int index) {
        return backing.get(index);
    }

    @Override
    public int size() {
        return backing.size();
    }

    @Override
    public void add(int index, E element) {
        backing.add(index, managed(element));
    }

    @Override
    public E set(int index, E element) {
        return backing.set(index, managed(element));
    }

    @Override
    public E remove(int index) {
        // Removing or moving rows of a managed list checks for no write transaction here, unlike
        // Realm, which throws IllegalStateException outside one; add and set check only when an
        // element has to be copied in.
        return backing.remove(index);
    }

    public void move(int oldPos, int newPos) {
        E e = backing.remove(oldPos);
        backing.add(newPos, e);
    }

    public E first() {
        if (backing.isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return backing.get(0);
    }

    public E first(E defaultValue) {
        return backing.isEmpty() ? defaultValue : backing.get(0);
    }

    public E last() {
        if (backing.isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return backing.get(backing.size() - 1);
    }

    public E last(E defaultValue) {
        return backing.isEmpty() ? defaultValue : backing.get(backing.size() - 1);
    }

    private void checkManagedList() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() {
        checkManagedList();
        // On an empty list the query has no class, so field names are never checked, unlike Realm,
        // which rejects an unknown field name with IllegalArgumentException.
        Class<E> cls = backing.isEmpty() ? null : (Class<E>) backing.get(0).getClass();
        return new RealmQuery<>(null, cls, () -> new ArrayList<>(backing));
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
        checkManagedList();
        store.checkInTransaction();
        if (backing.isEmpty()) {
            return false;
        }
        for (E e : new ArrayList<>(backing)) {
            if (e instanceof RealmObject) {
                store.delete((RealmObject) e);
            }
        }
        backing.clear();
        return true;
    }

    public void deleteFromRealm(int location) {
        checkManagedList();
        store.checkInTransaction();
        E e = backing.get(location);
        if (e instanceof RealmObject) {
            store.delete((RealmObject) e);
        } else {
            backing.remove(location);
        }
    }

    public boolean deleteFirstFromRealm() {
        if (backing.isEmpty()) {
            return false;
        }
        deleteFromRealm(0);
        return true;
    }

    public boolean deleteLastFromRealm() {
        if (backing.isEmpty()) {
            return false;
        }
        deleteFromRealm(backing.size() - 1);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean changed = false;
        for (E e : c) {
            changed |= add(e);
        }
        return changed;
    }
}
