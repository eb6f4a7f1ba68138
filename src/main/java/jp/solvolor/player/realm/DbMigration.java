/*
 * Copies favourite programs and on-air songs out of two content-provider tables into Realm, then
 * deletes the source rows. runMigration reads an int from private SharedPreferences, defaulting to
 * 1, and only 1 triggers the copy. migrateProgram and then migrateOnAir each query their table,
 * hand every row to RealmOperation, close the cursor and delete.
 */
package jp.solvolor.player.realm;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.player.table.OnAirClip;
import jp.solvolor.player.table.ProgramClip;

public final class DbMigration {
    private static final String PREFS_DB_VERSION = "db_version";
    private static final String KEY_DB_VERSION = "db_version";
    /**
     * マイグレーションを実行する
     */
    public static void runMigration(Application application) {
        final SharedPreferences prefs = application.getSharedPreferences(PREFS_DB_VERSION, Context.MODE_PRIVATE);
        // An unset key reads as 1, so a device with no stored value takes the copy path.
        final int migrationVersion = prefs.getInt(KEY_DB_VERSION, 1);

        switch (migrationVersion) {
            case 1:
                // 現行の情報をマイグレーションする
                migrateProgram(application);
                migrateOnAir(application);
            // Case 1 falls through to this empty default; any other stored value skips both
            // copies.
            default:
                break;
        }
    }

    private static void migrateProgram(Application application) {
        ContentResolver resolver = application.getContentResolver();
        Cursor cursor = resolver.query(ProgramClip.meta.content_uri, null, null, null, "_id desc");
        // A null cursor returns before the delete, leaving the provider rows in place.
        if (null == cursor) return;
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                SolvolorProgram.Item clip = ProgramClip.load(cursor, new ProgramClip.ColIdx());
                RealmOperation.insertOrUpdateOldMyFavoriteProgram(clip);
            }
        }
        // The delete runs only after every row has been passed to RealmOperation; null selection
        // arguments remove all rows in the table.
        cursor.close();
        // 移行したデータを削除する
        resolver.delete(ProgramClip.meta.content_uri, null, null);
    }

    private static void migrateOnAir(Application application) {
        ContentResolver resolver = application.getContentResolver();
        Cursor cursor = resolver.query(OnAirClip.meta.content_uri, null, null, null, "_id desc");
        if (null == cursor) return;
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                SolvolorFeed clip = OnAirClip.load(new OnAirClip.ColIdx(), cursor);
                RealmOperation.insertOrUpdateMyFavoriteOnAirSong(clip);
            }
        }
        cursor.close();
        // 移行したデータを削除する
        resolver.delete(OnAirClip.meta.content_uri, null, null);
    }
}
