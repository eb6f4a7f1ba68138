// Stand-in for the guide SDK's missing Realm migration (schema 2): the in-memory Realm stand-in starts
// every database at the current schema, so there is nothing to migrate.
package jp.co.dalratix.omotenashiguidelib;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class RealmMigration2 implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
