/* Stand-in for Realm Java (io.realm): Realm's native core loads on no desktop JVM, so this is a plain
 * in-memory store with the members the app calls. Not the real library. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
