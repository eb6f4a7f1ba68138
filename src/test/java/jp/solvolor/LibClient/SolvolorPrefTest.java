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

/** Job 8: the one-time move of the settings from the old "Player" file into the current one. */
@RunWith(RobolectricTestRunner.class)
public class SolvolorPrefTest {
	final Application app = RuntimeEnvironment.getApplication();

	ConfigurationFileSP file(String name) throws Exception {
		return ConfigurationFileSP.getInstance(app.getFileStreamPath(name).getPath(), false);
	}

	@Test public void mergesTheOldFileOnceIntoTheNewOne() throws Exception {
		file("solvolor_pref.jp.solvolor.Player").edit()
				.putString(SolvolorPref.KEY_INSTALL_ID, "old-id")
				.putInt(SolvolorPref.KEY_LAST_PLAYLIST_SECONDS, 30)
				.putInt(SolvolorPref.KEY_LAST_OFFTIMER_SECONDS, 1800)
				.putString("unlisted_key", "dropped")
				.commit();
		file("solvolor_pref.jp.solvolor.player").edit()
				.putString(SolvolorPref.KEY_INSTALL_ID, "new-id")
				.commit();

		SolvolorPref.migrateConfigurationFileSPIfNeed(app);

		ConfigurationFileSP cur = SolvolorPref.getConfig(app);
		assertEquals("old-id", cur.getString(SolvolorPref.KEY_INSTALL_ID, null));
		assertEquals(30, cur.getInt(SolvolorPref.KEY_LAST_PLAYLIST_SECONDS, 60));
		assertEquals(1800, cur.getInt(SolvolorPref.KEY_LAST_OFFTIMER_SECONDS, 0));
		assertFalse(cur.contains("unlisted_key"));
		assertTrue(cur.getBoolean(SolvolorPref.KEY_MIGRATION_FINISHED, false));

		// a second call leaves the current file alone
		file("solvolor_pref.jp.solvolor.Player").edit().putString(SolvolorPref.KEY_INSTALL_ID, "later").commit();
		SolvolorPref.migrateConfigurationFileSPIfNeed(app);
		assertEquals("old-id", SolvolorPref.getConfig(app).getString(SolvolorPref.KEY_INSTALL_ID, null));
	}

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
}
