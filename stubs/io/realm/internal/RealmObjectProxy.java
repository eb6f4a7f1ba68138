/* Stand-in for Realm Java (io.realm): Realm's native core loads on no desktop JVM, so this is a plain
 * in-memory store with the members the app calls. Not the real library. */
package io.realm.internal;

/** What a managed proxy implements; this stand-in makes no proxies, so no object is one. */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
