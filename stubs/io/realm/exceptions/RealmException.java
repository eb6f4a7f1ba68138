/* Stand-in for Realm Java (io.realm): Realm's native core loads on no desktop JVM, so this is a plain
 * in-memory store with the members the app calls. Not the real library. */
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String message) {
        super(message);
    }

    public RealmException(String message, Throwable cause) {
        super(message, cause);
    }
}
