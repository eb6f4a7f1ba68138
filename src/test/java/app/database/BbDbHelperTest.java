/*
 * Checks under Robolectric that a BbDbHelper opened on a fresh application creates its database at
 * version 8. The check also confirms that the database has a UserGroup table holding _id, group_id
 * and name.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BbDbHelperTest {
    @Test
    public void freshInstallBuildsTheVersion8Schema() {
        BbDbHelper helper = new BbDbHelper(RuntimeEnvironment.getApplication());
        // Asking for a writable database is what creates the schema, so the version is only
        // meaningful after this call.
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(8, db.getVersion());
        // The row is inserted with explicit _id and group_id values and then looked up by both, so
        // all three columns must exist.
        db.execSQL("INSERT INTO UserGroup (_id, group_id, name) VALUES (1, 2, 'a')");
        try (Cursor c = db.rawQuery("SELECT name FROM UserGroup WHERE _id = ? AND group_id = ?", new String[]{"1", "2"})) {
            c.moveToFirst();
            assertEquals("a", c.getString(0));
        }
    }
}
