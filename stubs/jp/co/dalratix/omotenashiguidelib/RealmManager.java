// Stand-in for the guide SDK's missing Realm holder (jp.co.dalratix.omotenashiguidelib.RealmManager):
// opens the SDK's Realm, runs write transactions, resets or replaces the database.
package jp.co.dalratix.omotenashiguidelib;

import java.io.File;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmManager {

    public interface Transaction<T, E extends Exception> {
        T execute(Realm realm) throws E;
    }

    public static class RealmResetException extends Exception {
        public RealmResetException(Throwable cause) {
            super(cause);
        }
    }

    private final RealmConfiguration configuration;

    public RealmManager(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public Realm getRealm() {
        return Realm.getInstance(configuration);
    }

    public <T, E extends Exception> T execute(Transaction<T, E> transaction) throws E {
        Realm realm = getRealm();
        try {
            realm.beginTransaction();
            T result = transaction.execute(realm);
            realm.commitTransaction();
            return result;
        } catch (RuntimeException e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            throw e;
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            throw e;
        } finally {
            realm.close();
        }
    }

    /** Drops the database. */
    public void reset() throws RealmResetException {
        try {
            Realm.deleteRealm(configuration);
        } catch (RuntimeException e) {
            throw new RealmResetException(e);
        }
    }

    /**
     * Replaces the database with a snapshot file. The in-memory Realm stand-in reads no Realm file:
     * the database is dropped and the snapshot's content is not loaded.
     */
    public void replace(File realmFile) throws RealmResetException {
        reset();
        Logger2.warn("snapshot not loaded: " + realmFile);
    }
}
