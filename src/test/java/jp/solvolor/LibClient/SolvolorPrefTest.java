/*
 * Writes settings into the old "Player" file, and in the second test also into the current one,
 * whose name differs only by a lower-case "p". It then runs
 * SolvolorPref.migrateConfigurationFileSPIfNeed and reads the outcome through
 * SolvolorPref.getConfig. The first test expects the whole old file to be taken over and deleted,
 * with the finished flag set. The second test expects only the location reason flag to be merged
 * into a current file that already has an install id.
 */
package jp.solvolor.LibClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.solvolor.LibUtil.ConfigurationFileSP;

/** The one-time move of the settings from the old "Player" file into the current one. */
@RunWith(RobolectricTestRunner.class)
public class SolvolorPrefTest {
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Opens a settings file by its full path in the application's private files directory, the
	 * same directory the migration reads from and writes to.
	 */
	ConfigurationFileSP file(String name) throws Exception {
		return ConfigurationFileSP.getInstance(app.getFileStreamPath(name).getPath(), false);
	}

	/**
	 * The current file is empty here, so the old file is taken whole, including a key that is not
	 * among SolvolorPref's constants.
	 */
	@Test public void takesOverTheOldFileWhenTheNewOneHasNoInstallId() throws Exception {
		file("solvolor_pref.jp.solvolor.Player").edit()
				.putString(SolvolorPref.KEY_INSTALL_ID, "old-id")
				.putString("unlisted_key", "kept")
				.commit();

		SolvolorPref.migrateConfigurationFileSPIfNeed(app);

		ConfigurationFileSP cur = SolvolorPref.getConfig(app);
		assertEquals("old-id", cur.getString(SolvolorPref.KEY_INSTALL_ID, null));
		assertEquals("kept", cur.getString("unlisted_key", null));
		assertTrue(cur.getBoolean(SolvolorPref.KEY_MIGRATION_FINISHED, false));
		assertFalse(app.getFileStreamPath("solvolor_pref.jp.solvolor.Player").exists());
	}

	@Test public void mergesTheOldLocationReasonFlagIntoTheNewFile() throws Exception {
		file("solvolor_pref.jp.solvolor.Player").edit()
				.putString(SolvolorPref.KEY_INSTALL_ID, "old-id")
				.putBoolean(SolvolorPref.KEY_IS_SHOW_LOCATION_PERMISSION_REASON, true)
				.commit();
		// The current file already holds an install id, so it is kept; only the location reason
		// flag is expected to come over from the old file.
		file("solvolor_pref.jp.solvolor.player").edit().putString(SolvolorPref.KEY_INSTALL_ID, "new-id").commit();

		SolvolorPref.migrateConfigurationFileSPIfNeed(app);

		assertTrue(SolvolorPref.getConfig(app).getBoolean(SolvolorPref.KEY_IS_SHOW_LOCATION_PERMISSION_REASON, false));
	}
}
