/* Stand-in for Realm Java (io.realm): Realm's native core loads on no desktop JVM, so this is a plain
 * in-memory store with the members the app calls. Not the real library. */
package io.realm;

/**
 * Base of the stored classes. A managed object is the stored row itself; an unmanaged one is any
 * instance the app builds, until it is copied in.
 */
public abstract class RealmObject implements RealmModel {
    transient RealmStore realm$store;
    transient boolean realm$deleted;

    public final boolean isManaged() {
        return realm$store != null;
    }

    public final boolean isValid() {
        return realm$store == null || !realm$deleted;
    }

    public final boolean isLoaded() {
        return true;
    }

    public final boolean load() {
        return true;
    }

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realm$deleted) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm$store.checkInTransaction();
        realm$store.delete(this);
    }

    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        addListener(listener, (RealmObjectChangeListener<RealmObject>) (RealmObjectChangeListener<?>) listener, null);
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        addListener(listener, null, (RealmChangeListener<RealmObject>) (RealmChangeListener<?>) listener);
    }

    private void addListener(Object key, RealmObjectChangeListener<RealmObject> objectListener, RealmChangeListener<RealmObject> plain) {
        if (key == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (realm$store == null) {
            throw new IllegalArgumentException("Cannot add change listener to an unmanaged RealmObject.");
        }
        RealmObject self = this;
        Runnable deliver = () -> {
            ObjectChangeSet changes = new ObjectChangeSet() {
                @Override
                public boolean isDeleted() {
                    return self.realm$deleted;
                }

                @Override
                public String[] getChangedFields() {
                    return new String[0];
                }

                @Override
                public boolean isFieldChanged(String fieldName) {
                    return false;
                }
            };
            if (objectListener != null) {
                objectListener.onChange(self, changes);
            } else {
                plain.onChange(self);
            }
        };
        RealmStore.Notifier notifier = new RealmStore.Notifier(this, key, deliver);
        realm$store.addNotifier(notifier);
        if (realm$async) {
            // The result of an async query is delivered once it has "loaded".
            realm$async = false;
            notifier.handler.post(() -> {
                if (realm$store.notifiers.contains(notifier)) {
                    deliver.run();
                }
            });
        }
    }

    /** Set on the object findFirstAsync returns, until its first listener is told it has loaded. */
    transient boolean realm$async;

    public final void removeChangeListener(Object listener) {
        if (realm$store != null) {
            realm$store.removeNotifiers(this, listener);
        }
    }

    public final void removeAllChangeListeners() {
        if (realm$store != null) {
            realm$store.removeNotifiers(this, null);
        }
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return object instanceof RealmObject && ((RealmObject) object).isManaged();
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        return object != null && (!(object instanceof RealmObject) || ((RealmObject) object).isValid());
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        if (!(object instanceof RealmObject)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        ((RealmObject) object).deleteFromRealm();
    }
}
