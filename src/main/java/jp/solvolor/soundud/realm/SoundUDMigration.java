/*
 * Realm migration passed to the store configuration; migrate makes no schema changes between
 * versions.
 */
package jp.solvolor.soundud.realm;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * 受信コンテンツ格納用RealmDBマイグレーション
 */
public class SoundUDMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        //移行処理なし
    }
}
