/*
 * Holds the string keys under which the app stores its settings in a ConfigurationFileSP file
 * named solvolor_pref.jp.solvolor.player in app-private storage. It also moves settings over from
 * an older file whose name differs only by a capital P. getConfig opens the current file.
 * migrateConfigurationFileSPIfNeed is a one-shot step: it returns at once when
 * KEY_MIGRATION_FINISHED is true in the new file. Otherwise it either renames the old file into
 * place or merges a fixed set of keys one by one, then records the flag through
 * saveMigrationFinishedFlag.
 */
package jp.solvolor.LibClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import jp.solvolor.LibUtil.ConfigurationFileSP;

/**
 * 設定値を格納するキーを網羅するクラス。
 * 設定ファイルの取得と、旧ファイル名からのマイグレーションを提供する。
 */
public class SolvolorPref {
    /////////////////////////////////////
    // Player If 本体内SP管理のプリファレンスキー ここから
    public static final String KEY_INSTALL_ID = "install_id";
	/**
	 * Merged during migration like the other flags that default to false: true in either file ends
	 * up true in the new one.
	 */
	public static final String KEY_HAS_TOWN_INFO_DATA = "key_download_town_info_data";

    //////////////////////////////
    // SolvolorListener 本体内SP管理のプリファレンスキー ここから
    public static final String KEY_LAST_OFFTIMER_SECONDS = "last_offtimer_seconds";
    /**
     * During migration a true value in the old file is carried over only when the new file does
     * not already hold true.
     */
    public static final String KEY_LAST_OFFTIMER_REPEAT = "last_offtimer_repeat";
    /**
     * During migration -1 counts as unset, so an old login type is copied only when the new file
     * reads -1.
     */
    public static final String KEY_LOGIN_LOGIN_TYPE = "login_login_type"; // int
    public static final String KEY_LOGIN_MAIL_ADDRESS = "login_email_address";
    /**
     * A long value; migration treats -1 as unset and copies the old timestamp only when the new
     * file reads -1.
     */
    public static final String KEY_LOGIN_SESSION_LAST_UPDATE = "login_session_last_update";
    public static final String KEY_LOGIN_ACCOUNT_DATA = "login_account_data"; // serialized
    public static final String KEY_LAST_LOGIN_ACCOUNT_USER_KEY = "last_login_account_user_key";
    public static final String KEY_LAST_LOGIN_MAIL_ADDRESS = "last_login_mail_address";
    public static final String KEY_IS_EXPIRED_GENRE_BADGE = "is_expired_genre_badge";
    public static final String KEY_IS_SHOW_TOPIC_BADGE = "is_show_topic_badge";
    public static final String KEY_IS_SHOW_LOCATION_PERMISSION_REASON = "is_show_location_permission_reason";
    /**
     * Migration reads this with a default of true, and a false in either file makes the merged
     * value false.
     */
    public static final String KEY_TD_EVENT_ENABLE = "td_event_disable";
	/**
	 * Migration adds the old and new counts together rather than picking one of them.
	 */
	public static final String KEY_MY_LIST_ADD_COUNT = "KEY_MY_LIST_ADD_COUNT";
	/**
	 * Summed across both files during migration, the same as KEY_MY_LIST_ADD_COUNT.
	 */
	public static final String KEY_SEARCH_COUNT = "KEY_SEARCH_COUNT";
	public static final String KEY_GENRE_REGIST_COUNT = "KEY_GENRE_REGIST_COUNT";
    public static final String KEY_LAST_SET_STATIONS = "last_set_stations";
    /** 最後に現在地を設定した時の情報 */
    public static final String KEY_LAST_SET_CURRENT_LOCATION_ID = "last_set_current_location_id";
    public static final String KEY_SUPPORT_NOTIFICATION_BADGE = "KEY_SUPPORT_NOTIFICATION_BADGE";
	public static final String KEY_MYLIST_SORT_TYPE = "KEY_MYLIST_SORT_TYPE";
	public static final String KEY_SUPPORT_MYLIST_SORT = "KEY_SUPPORT_MYLIST_SORT";
	public static final String KEY_NONMEMBER_MYLIST_NEEDS_UPLOAD = "KEY_NONMEMBER_MYLIST_NEEDS_UPLOAD";

    /** Header / Player 間で受け渡す気象情報をサムネイル設定にするかどうか */
    public static final String KEY_HEADER_THUMB_MODE = "header_thumb_mode";
    /** Header / Player 間で受け渡すライブ放送局id */
    public static final String KEY_HEADER_LAST_LIVE_STATION_ID = "header_last_live_station_id";
    /** Header / Player 間で受け渡すライブ放送エリア */
    public static final String KEY_HEADER_LAST_LIVE_AREA_ID = "header_last_live_area_id";
    /** Header / Player 間で受け渡すタイムシフト放送局id */
    public static final String KEY_HEADER_LAST_TIMESHIFT_STATION_ID = "header_last_timeshift_station_id";
    /** 最後にタイムシフトで聞いていた時間 */
    public static final String KEY_HEADER_LAST_TIMESHIFT_TIME_SEEK = "header_last_timeshift_time_seek";
    public static final String KEY_REVIEW_CURRENT_COUNT = "KEY_REVIEW_CURRENT_COUNT";
    public static final String KEY_REVIEW_FIRST_BOOT_DATE = "KEY_REVIEW_FIRST_BOOT_DATE";
    public static final String KEY_REVIEW_LAST_UPDATE_DATE = "KEY_REVIEW_LAST_UPDATE_DATE";
    public static final String KEY_REVIEW_DISPLAYED_FLAG = "KEY_REVIEW_DISPLAYED_FLAG";
    public static final String KEY_REVIEW_EXPIRED_FLAG = "KEY_REVIEW_EXPIRED_FLAG";

    /**
     * Reads as true when absent; migration copies only an old false over a new true.
     */
    public static final String KEY_TOWN_DATA_RECEIVE_SOUND = "key_town_data_receive_sound";
	public static final String KEY_TOWN_DATA_ONLY_EMERGENCY = "key_town_data_only_emergency";

	public static final String KEY_TERM_UPDATE_DATE = "KEY_TERM_UPDATE_DATE";
	
	public static final String KEY_CURRENT_VERSION_NAME = "KEY_CURRENT_VERSION_NAME";
    // SolvolorListener 本体内SP管理のプリファレンスキー ここまで
    //////////////////////////////

    //////////////////////////////
    // Tailor 本体内SP管理のプリファレンスキー ここから
    /** タイムシフト、最後に保存した放送局 */
    public static final String KEY_LAST_TIMEFREE_STATION_ID = "last_timefree_station_id";
    /** タイムシフト番組表、最後に保存した放送局 */
    public static final String KEY_TIMEFREE_LAST_STATION = "timefree_last_station_id";
    public static final String KEY_LAST_STATION_ID = "last_station_id";
    public static final String KEY_LAST_STATION_AREA = "last_station_area";
	public static final String KEY_TIMETABLE_LAST_STATION = "timetable_last_station_id";
    public static final String KEY_CAMPAIGN_IMAGE_DISPLAYED_DATE = "campaign_image_displayed_date";
    public static final String KEY_CAMPAIGN_IMAGE_LAST_INDEX_SIMUL = "campaign_image_last_index_simul";
    public static final String KEY_CAMPAIGN_IMAGE_LAST_INDEX_TIMEFREE = "campaign_image_last_index_timefree";
    public static final String KEY_PROGRAM_GUIDE_LAST_RANDOM_STATION = "program_guide_last_random_station";
    public static final String KEY_REGISTRATION_COMPLETE_SHOWN = "registration_complete_shown";
    public static final String KEY_AREAFREE_DISCLAIMER_SHOWN = "areafree_disclaimer_shown";
    public static final String KEY_PREROLL_NEXT_SHOWN = "preroll_next_shown";
    // AudienceOne 用
    public static final String KEY_AUDIENCEONE_LAST_BROWSER_VERSION = "audienceone_last_browser_version";

    public static final String KEY_LIVE_TOP_BANNER_HIDDEN = "live_top_banner_hidden";
    public static final String KEY_PROGRAM_DETAIL_BANNER_HIDDEN = "program_detail_banner_hidden";

    /** エリアフリーの注意書きを表示しない */
    public static final String KEY_SUPPRESS_AREAFREE_DISCLAIMER = "suppress_login_ok_warning";
    /** タイムフリーの注意書きを表示しない */
    public static final String KEY_SUPPRESS_TIMEFREE_DISCLAIMER = "suppress_timefree_disclaimer";
    /** ログインを促すダイアログを表示しない */
    public static final String KEY_SUPPRESS_PROMPT_LOGIN_DIALOG = "suppress_prompt_login_dialog";

    /**
     * Migration treats 60 as the default seconds value, for this key and the live and timefree
     * variants below.
     */
    public static final String KEY_LAST_PLAYLIST_SECONDS = "last_playlist_seconds";
    public static final String KEY_LAST_LIVE_PLAYLIST_SECONDS = "last_live_playlist_seconds";
    public static final String KEY_LAST_TIMEFREE_PLAYLIST_SECONDS = "last_timefree_playlist_seconds";
    /** 旧ファイルからのマイグレーションが完了したかどうか */
	public static final String KEY_MIGRATION_FINISHED = "KEY_MIGRATION_FINISHED";
	/**
	 * The migration loop matches this exact string with equals and leaves a key equal to it out of
	 * the merge.
	 */
	public static final String KEY_SUPPRESS_UNPAID_PREFIX = "suppress_unpaid:";
	public static final String KEY_RECEIVE_TOWN_INFO = "key_receive_town_info";
    /**
     * A false-defaulting flag that migration merges so that true from either file wins.
     */
    public static final String KEY_SHOW_DIALOG_ENABLE_RECEIVE_TOWN_INFO = "key_show_dialog_enable_receive_town_info";
    // Tailor 本体内SP管理のプリファレンスキー ここまで
    //////////////////////////////


    // ////////////////////////////
    // Player If 領域利用 ここから
    /** ライブ放送局、現在選択中 */
    public static final String KEY_LAST_SPEC_PROGRAM_TITLE = "last_spec_program_title";
    public static final String KEY_LAST_SPEC_PROGRAM_START = "last_spec_program_start";
    public static final String KEY_LAST_SPEC_PROGRAM_END = "last_spec_program_end";
    public static final String KEY_LAST_SPEC_SEEK_TIME = "last_spec_seek_time";

    /** タイムシフト放送局、現在選択中 */
    public static final String KEY_LAST_TIMEFREE_STATION_AREA = "last_timefree_station_area";
    /** タイムシフト放送局、現在選択中 */
    public static final String KEY_LAST_TIMEFREE_SPEC_TITLE = "last_timefree_spec_program_title";
    public static final String KEY_LAST_TIMEFREE_SPEC_PROGRAM_START = "last_timefree_spec_program_start";
    public static final String KEY_LAST_TIMEFREE_SPEC_PROGRAM_END = "last_timefree_spec_program_end";
    public static final String KEY_LAST_TIMEFREE_SPEC_SEEK_TIME = "last_timefree_spec_seek_time";

    /** 最後に設定した再生時間 */
    public static final String KEY_LAST_STREAM_TIME = "last_stream_time";
    /** 最後に再生時間を設定した時間 */
    public static final String KEY_LAST_STREAM_TIME_UPDATE = "last_stream_time_update";
    /** 最後に設定した再生時間 */
    public static final String KEY_LAST_TIMEFREE_STREAM_TIME = "last_timefree_stream_time";
    /** 最後に再生時間を設定した時間 */
    public static final String KEY_LAST_TIMEFREE_STREAM_TIME_UPDATE = "last_timefree_stream_time_update";
    
    /** 最後に再生していたライブ放送エリア */
    public static final String KEY_LAST_LIVE_STATION_AREA = "last_live_station_area";
    /** 最後に再生していたライブ放送局id */
    public static final String KEY_LAST_LIVE_STATION_ID = "last_live_station_id";
    /** 最後に再生していた番組タイトル */
    public static final String KEY_LAST_LIVE_SPEC_PROGRAM_TITLE = "last_live_spec_program_title";
    /** 最後に再生していた開始時間 */
    public static final String KEY_LAST_LIVE_SPEC_PROGRAM_START = "last_live_spec_program_start";
    /** 最後に再生していた終了時間 */
    public static final String KEY_LAST_LIVE_SPEC_PROGRAM_END = "last_live_spec_program_end";
    /** 最後に再生していた再生時間 */
    public static final String KEY_LAST_LIVE_STREAM_TIME = "last_live_stream_time";
    /** 最後に再生時間を設定した時間 */
    public static final String KEY_LAST_LIVE_STREAM_TIME_UPDATE = "last_live_stream_time_update";

    // Player If 領域利用ここまで
    // ////////////////////////////
	
	static public ConfigurationFileSP getConfig(Context context) throws IOException {
		// Always opens the lowercase file name, which is the migration target; IOException from
		// opening the file is passed to the caller.
		return ConfigurationFileSP.getInstance(context.getFileStreamPath("solvolor_pref.jp.solvolor.player").getPath(), false);
	}
	
	/**
	 * Never throws: an IOException is only printed, and because the finished flag is written last
	 * in the try block, a failed run is tried again on the next call.
	 */
	static public void migrateConfigurationFileSPIfNeed(Context context) {
		try {
			// Both files are opened before the flag check, so a failure to open either one ends
			// the call through the catch block.
			ConfigurationFileSP config_new = ConfigurationFileSP.getInstance( context.getFileStreamPath("solvolor_pref.jp.solvolor.player").getPath(), false );
			ConfigurationFileSP config_old = ConfigurationFileSP.getInstance( context.getFileStreamPath("solvolor_pref.jp.solvolor.Player").getPath(), false );
			boolean isMigrationFinished = config_new.getBoolean(KEY_MIGRATION_FINISHED, false);
			// Once the flag is set, later calls cost only this read, and neither file is touched
			// again.
			if ( isMigrationFinished ) return;

			File oldFile = context.getFileStreamPath("solvolor_pref.jp.solvolor.Player");
			File newFile = context.getFileStreamPath("solvolor_pref.jp.solvolor.player");
			
			// The install id decides the path: no old id means nothing to migrate, and no new id
			// means the new file holds nothing worth keeping.
			String installid_old = config_old.getString(KEY_INSTALL_ID, null);
	    	String installid_new = config_new.getString(KEY_INSTALL_ID, null);
	    	if(installid_old == null) {
	    		// With no install id in the old file, the flag is saved so that the old file is
	    		// never examined again.
	    		saveMigrationFinishedFlag(context);
	            // 旧ファイルに InstallID がなければマイグレーション不要
	    		return;
	    	}

	    	if ( installid_new == null ) {
	            // 新ファイルに InstallID がなければ旧ファイルをそのまま新ファイル名にする
	    		oldFile.renameTo(newFile);
	    		saveMigrationFinishedFlag(context);
	    		return;
	    	}
	    	
	    	// Writes are collected in one editor and committed together after the loop, so the
	    	// loop reads config_new values as they were before the merge.
	    	SharedPreferences.Editor editor = config_new.edit();
			// Only keys present in the old file are visited, and a key with no matching branch
			// below is not carried into the new file.
			for ( String key : config_old.getAll().keySet() ) {
				// The install id is the one key where the old value beats a value already in the
				// new file.
				if ( KEY_INSTALL_ID.equals( key ) )  {
					// InstallID は旧側の値が空でなければ旧側で上書きする
					String installid_norm = config_old.getString(key, "");
					if (!TextUtils.isEmpty(installid_norm)) // 先ほどのnullチェックと違い、空文字列を避ける
						editor.putString(key, installid_norm);
				}
				else if ( KEY_LAST_PLAYLIST_SECONDS.equals( key ) 
						|| KEY_LAST_LIVE_PLAYLIST_SECONDS.equals( key )
						|| KEY_LAST_TIMEFREE_PLAYLIST_SECONDS.equals( key )) {
					// The rule for the playlist seconds keys is "fill if new is default": new 60
					// and old 90 puts 90, while new 120 keeps 120 whatever the old value is.
					int value_old = config_old.getInt(key, 60);
					if ( config_new.getInt(key, 60) == 60 && value_old != 60)
						editor.putInt(key, value_old);
				}
				else if ( KEY_LAST_OFFTIMER_SECONDS.equals( key ) ) {	
					int value_old = config_old.getInt(key, 0);
					// The negated condition means new == 0 and old != 0. For example, new 0 and
					// old 1800 copies 1800, but new 600 keeps 600.
					if ( ! (config_new.getInt(key, 0) != 0 || value_old == 0) )
						editor.putInt(key, value_old);
				}
				else if ( KEY_LAST_OFFTIMER_REPEAT.equals( key ) ) {
					boolean value_old = config_old.getBoolean(key, false);
					// The condition reduces to new false and old true, so writing the literal true
					// is the same as copying the old value.
					if ( ! (config_new.getBoolean(key, false) || value_old == false) )
						editor.putBoolean(key, true);
					}
				else if ( KEY_LOGIN_LOGIN_TYPE.equals( key ) ) {	
					int value_old = config_old.getInt(key, -1);
					// The condition reduces to new == -1 and old != -1; for example, new -1 and
					// old 2 stores 2.
					if ( ! (config_new.getInt(key, -1) != -1 || value_old == -1) )
						editor.putInt(key, value_old);
				}
				else if ( KEY_LOGIN_MAIL_ADDRESS.equals( key ) ) {
					String value_old = config_old.getString(key, "");	
					// An empty or missing address in the new file is filled from the old file only
					// when the old address is non-empty.
					if ( TextUtils.isEmpty(config_new.getString(key, "")) && !TextUtils.isEmpty(value_old) ) 
						editor.putString(key, value_old);
				}
				else if ( KEY_LOGIN_SESSION_LAST_UPDATE.equals( key ) ) {	
					long value_old = config_old.getLong(key, -1);
					// For example, new -1 and old 1700000000000 stores the old value, but any new
					// value other than -1 is kept.
					if ( config_new.getLong(key, -1) == -1 && value_old != -1 )
						editor.putLong(key, value_old);
				}
				else if ( KEY_LOGIN_ACCOUNT_DATA.equals( key ) ) {
					String valurToTrimeq_old = config_old.getString(key, "");
					// The serialized account data is copied as an opaque string, under the same
					// empty-fill rule used for the address keys.
					if ( TextUtils.isEmpty(config_new.getString(key, "")) && !TextUtils.isEmpty(valurToTrimeq_old) ) 
						editor.putString(key, valurToTrimeq_old);
				}
				else if ( KEY_SUPPRESS_UNPAID_PREFIX.equals( key ) ) {
					// 引き継がない
				}
				else if ( KEY_LAST_LOGIN_MAIL_ADDRESS.equals( key ) ) {
					String value_old = config_old.getString(key, "");	
					// The same empty-fill rule as KEY_LOGIN_MAIL_ADDRESS: a non-empty value in the
					// new file is never overwritten.
					if ( TextUtils.isEmpty(config_new.getString(key, "")) && !TextUtils.isEmpty(value_old) ) 
						editor.putString(key, value_old);
				}
				else if ( KEY_SUPPRESS_TIMEFREE_DISCLAIMER.equals( key ) ) {
					boolean value_old = config_old.getBoolean(key, false);
					// True wins: the suppression flag ends up true if it was true in either file.
					if ( ! (config_new.getBoolean(key, false) || value_old == false) )
						editor.putBoolean(key, true);
				}
				else if ( KEY_SUPPRESS_AREAFREE_DISCLAIMER.equals( key ) ) {
					boolean value_old = config_old.getBoolean(key, false);
					// True wins here as well, by the same rule as the timefree disclaimer.
					if ( ! (config_new.getBoolean(key, false) || value_old == false) )
						editor.putBoolean(key, true);
				}
	 			else if ( KEY_IS_SHOW_LOCATION_PERMISSION_REASON.equals( key ) ) {
	 				boolean value_old = config_old.getBoolean(key, false);
	 				// True wins, by the same rule as the other false-defaulting flags.
	 				if ( ! (config_new.getBoolean(key, false) || value_old == false) )
	 					editor.putBoolean(key, true);
	 			}
	 			else if ( KEY_TD_EVENT_ENABLE.equals( key ) ) {
	 				
	 				boolean value_old = config_old.getBoolean(key, true);
	 				boolean value_new = config_new.getBoolean(key, true);
	 				// The reverse of the other flags: both sides default to true, so old false or
	 				// new false stores false; for example, old false and new true gives false.
	 				if ( ! value_old || ! value_new ) editor.putBoolean(key, false);
	 			}
	 			else if ( KEY_SHOW_DIALOG_ENABLE_RECEIVE_TOWN_INFO.equals( key ) ) {
	 				boolean value_old = config_old.getBoolean(key, false);
	 				// True wins, by the same rule as the other false-defaulting flags.
	 				if ( ! (config_new.getBoolean(key, false) || value_old == false) )
	 					editor.putBoolean(key, true);
	 			}
	 			else if ( KEY_RECEIVE_TOWN_INFO.equals( key ) ) {
	 				boolean value_old = config_old.getBoolean(key, false);
	 				// True wins, so town info reception stays on if either file had it on.
	 				if ( ! (config_new.getBoolean(key, false) || value_old == false) )
	 					editor.putBoolean(key, true);
	 			}
	 			else if ( KEY_HAS_TOWN_INFO_DATA.equals( key ) ) {	
	 				boolean value_old = config_old.getBoolean(key, false);
	 				// True wins, by the same rule as the other false-defaulting flags.
	 				if ( ! (config_new.getBoolean(key, false) || value_old == false) )
	 					editor.putBoolean(key, true);
	 			}
	 			else if ( KEY_TOWN_DATA_RECEIVE_SOUND.equals( key ) ) {
	 				boolean defaultValue = true;
	 				
	 				boolean value_old = config_old.getBoolean(key, defaultValue);
	 				// Both reads share the default, so a missing key counts as true on either
	 				// side.
	 				boolean value_new = config_new.getBoolean(key, defaultValue);
	 				
	 				// 旧側だけがデフォルトから変わっていれば引き継ぐ
	 				if ( value_new == defaultValue && value_old != defaultValue )
	 					editor.putBoolean(key, !defaultValue);
	 			}
	 			
	 			else if ( KEY_TOWN_DATA_ONLY_EMERGENCY.equals( key ) ) {
	 				boolean value_old = config_old.getBoolean(key, false);
	 				// True wins, by the same rule as the other false-defaulting flags.
	 				if ( ! (config_new.getBoolean(key, false) || value_old == false) )
	 					editor.putBoolean(key, true);
	 			}
	 			/* KEY_MY_LIST_ADD_COUNT/KEY_SEARCH_COUNT: 新旧の値を加算する */
	 			else if ( KEY_MY_LIST_ADD_COUNT.equals( key ) ) {
	 				// Missing counts read as 0; for example, old 3 and new 5 store 8.
	 				int add = config_old.getInt(key, 0) + config_new.getInt(key, 0); 
	 				editor.putInt(key, add);
	 			}
	 			else if ( KEY_SEARCH_COUNT.equals( key ) ) {
	 				int add = config_old.getInt(key, 0) + config_new.getInt(key, 0); 
	 				// Summed the same way; a key present only in the old file is simply copied
	 				// because the new side reads 0.
	 				editor.putInt(key, add);
	 			}
			}
			
			// All merged values are written before the flag is set, so an exception thrown earlier
			// leaves the flag unset and the merge runs again later.
			editor.commit();
			saveMigrationFinishedFlag(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only KEY_MIGRATION_FINISHED into the lowercase file, and is called on each path that
	 * completes a migration.
	 */
	private static void saveMigrationFinishedFlag(Context context) {
		try {
			// Opens the file by path again rather than taking an instance from the caller, so the
			// rename path writes to whatever file now sits at the new name.
			ConfigurationFileSP.getInstance(
					context.getFileStreamPath("solvolor_pref.jp.solvolor.player").getPath(),
					false).edit().putBoolean(KEY_MIGRATION_FINISHED, true).commit();
		} catch (IOException e) {
			// Errors here are printed and not passed on, so the caller returns normally and the
			// next launch runs the migration check again.
			e.printStackTrace();
		}
	}
}
