/*
 * Stores log records as encrypted blobs in two database tables, one for stored logs and one for
 * logs pending send, and reads or deletes them on background AsyncTasks. writeLog formats the
 * record, encodes it as UTF-8, encrypts it and inserts it into both tables, then trims each table
 * to a caller-given maximum by deleting the oldest rows. readLogIds and deleteLogs start at most
 * one background task at a time, tracked by mState, and report through a callback when the task
 * completes or is cancelled. Database work in writing, reading, deleting and counting is
 * serialized on the shared static mLock.
 */
package com.android.alog;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads, writes and deletes the encrypted logs kept in the alog database.
 */
public class LogIOManager {
	/**
	 * Static monitor shared by every instance and both task types, so writeLog, the background
	 * tasks and getStoreLogsNum never touch the database at the same time; Java monitors are
	 * reentrant, which lets writeLog call getStoreLogsNum while already holding it.
	 */
	public static final Object mLock = new Object();
	/**
	 * Created lazily by getInstance; because that method is static synchronized, concurrent first
	 * calls get the same instance.
	 */
	public static LogIOManager mLogIOManager = null;
	/**
	 * Holds STATE_NO_TASK, STATE_READING or STATE_DELETING; a read or delete may start only from
	 * STATE_NO_TASK, and each task's onPostExecute or onCancelled sets it back to STATE_NO_TASK.
	 */
	public int mState = STATE_NO_TASK;

	/**
	 * Task and callback of the current delete; each callback is set to null after it is invoked
	 * once.
	 */
	public DeleteTask mDelTask;
	public AlogLib.ListCallback mDelCallback;
	public ReadTask mReadTask;
	public AlogLib.ResultCallback mReadCallback;

	public LogIOManager() {
		DebugLog.logInfo(TAG,"LogIOManager constructor");
	}

	/**
	 * Get instance log io manager.
	 *
	 * @return the log io manager
	 */
	public static synchronized LogIOManager getInstance() {
		DebugLog.logInfo(TAG,"getLogIOManager");
		if (mLogIOManager == null) {
			mLogIOManager = new LogIOManager();
		}
		return mLogIOManager;
	}

	/**
	 * Cancel tasks.
	 */
	public synchronized void cancelTasks() {
		DebugLog.logInfo(TAG,"start - cancel");
		// A task is cancelled only when mState says it is the running one; after cancel(true) the
		// AsyncTask calls onCancelled instead of onPostExecute, which reports -3 to the callback.
		if (mReadTask != null && mState == STATE_READING) {
			DebugLog.logInfo(TAG,"cancel read");
			mReadTask.cancel(true);
		}
		if (mDelTask != null && mState == STATE_DELETING) {
			DebugLog.logInfo(TAG,"cancel delete");
			mDelTask.cancel(true);
		}
		DebugLog.logInfo(TAG,"end - cancel");
	}

	private static final String TAG = "LogIOManager";

	private static final int STATE_NO_TASK = 0;
	private static final int STATE_READING = 1;
	private static final int STATE_DELETING = 2;

	/**
	 * Builds the id from the current time in milliseconds, formatted by DeviceInfoUtil; writeLog
	 * uses the same id for the row in both tables.
	 */
	public final String createLogId()
	{
		DebugLog.logInfo(TAG,"start - createLogID");
		String logID;
		Calendar calendar = Calendar.getInstance();
		long currentTime = calendar.getTimeInMillis();
		logID = DeviceInfoUtil.getCompactDateTimeMillis(currentTime);
		DebugLog.logInfo(TAG,"end - createLogID logID:" + logID);
		return logID;
	}

	/**
	 * Write log boolean.
	 *
	 * @param context the context
	 * @param type the type
	 * @param data the data
	 * @param storageNum the storage num which max store size 
	 * @param sendStorageNum the storage num which max store send size 
	 * @return the boolean
	 */
	public synchronized boolean writeLog(Context context, int type, LogData data, int storageNum, int sendStorageNum) {
		DebugLog.logInfo(TAG,"start - write thread name = " + Thread.currentThread().getName());
		boolean result = false;

		// Null input is rejected before mLock is taken.
		if (context == null || data == null) {
			return false;
		}

		synchronized (mLock) {
			String formatData = LogIoFormatter.formatLogData(type, data);
			byte[] inByteArray;

			DebugLog.logInfo(TAG,"write formatLogData: [" + formatData + "]");

			// A null or empty formatted string means there is nothing to store, so the write
			// returns false without touching the database.
			if (null == formatData ||
					formatData.equals("")) {
				return false;
			}

			try {
				inByteArray = formatData.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				DebugLog.logInfo(TAG, "write UnsupportedEncodingException getBytes(UTF-8)");
				return false;
			}
			// encrypt returns null if it cannot build the key, and that ends the write with false.
			byte[] encData = encrypt(inByteArray);
			if (null == encData) {
				DebugLog.logInfo(TAG,"write encrypt err");
				return false;
			}

			String logID = createLogId();

			// Only the stored-logs insert decides the result; trimming and the send-table copy
			// happen only when it succeeds.
			result = DataAlogDBManager.setAlog(context, logID, encData, "alogtable");

			if(result) {
	            int currentStorage = getStoreLogsNum(context, "alogtable");
	            DebugLog.logInfo(TAG,"write maxStoreNum:" + storageNum );
	            DebugLog.logInfo(TAG,"write storeNum:" + currentStorage );
	            // Deletes the oldest rows one at a time down to storageNum; for example, with
	            // storageNum 100 and 103 rows after the insert, the loop runs 3 times. A
	            // storageNum of 0 removes every row, including the one just written.
	            if(storageNum < currentStorage) {
	                for(int index = 0; index < currentStorage - storageNum; index++) {
	                    DataAlogDBManager.deleteMostOldAlog(context, "alogtable");
	                }
	            }

				// The return value of the send-table insert is not checked, so result reflects
				// only the first table; the send table is then trimmed to sendStorageNum in the
				// same way.
				DataAlogDBManager.setAlog(context, logID, encData, "alogsendtable");
	            currentStorage = getStoreLogsNum(context, "alogsendtable");
	            DebugLog.logInfo(TAG,"write maxStoreSendNum:" + sendStorageNum);
	            DebugLog.logInfo(TAG,"write storeSendNum:" + currentStorage);
	            if(sendStorageNum < currentStorage) {
	                for(int index = 0; index < currentStorage - sendStorageNum; index++) {
	                    DataAlogDBManager.deleteMostOldAlog(context, "alogsendtable");
	                }
	            }
	        }
		}
		DebugLog.logInfo(TAG,"end - write :"+result);
		return result;
	}

	/**
	 * Starts reading the stored logs in the background.
	 *
	 * @param context the context
	 * @param callback the callback
	 * @param listLogId the log ids to read
	 * @param table the table
	 * @return 0 when started, -1 without callback, -2 when another task is running or the start failed
	 */
	public synchronized int readLogIds(Context context, AlogLib.ResultCallback callback,
			List<String> listLogId, String table) {
		DebugLog.logInfo(TAG,"start - read logIDList");

		// A null callback is refused with -1 before the state check, so it never marks a task as
		// running.
		if (callback == null) {
			return -1;
		}

		if (mState != STATE_NO_TASK) {
			return -2;
		}

		// State and callback are set before execute because the task's completion handlers read
		// both.
		mState = STATE_READING;
		mReadCallback = callback;

		mReadTask = new ReadTask(listLogId, table);
		try {
			// execute throws IllegalStateException if this task object has already run; the method
			// then returns -2.
			mReadTask.execute(context);
		} catch (IllegalStateException ex) {
			DebugLog.logException(TAG, ex);
			return -2;
		}

		DebugLog.logInfo(TAG,"end - read logIDList");
		return 0;
	}

	/**
	 * Starts deleting logs in the background.
	 *
	 * @param context the context
	 * @param callback the callback
	 * @param deleteObj the delete obj
	 * @param table bit 1: log table, bit 2: send table
	 * @return 0 when started, -1 without callback, -2 when another task is running or the start failed
	 */
	public int deleteLogs(Context context, AlogLib.ListCallback callback, List<String> deleteObj, int table) {
		DebugLog.logInfo(TAG,"start - delete");

		if (callback == null) {
			return -1;
		}
		if (mState != STATE_NO_TASK) {
			return -2;
		}

		mState = STATE_DELETING;
		mDelCallback = callback;
		
		// The table value is a bit mask: 1 deletes from the stored-logs table, 2 from the send
		// table and 3 from both; a null list means every id currently in the chosen table.
		mDelTask = new DeleteTask(deleteObj, table);
		try {
			mDelTask.execute(context);
		} catch (IllegalStateException ex) {
			DebugLog.logException(TAG, ex);
			return -2;
		}
		DebugLog.logInfo(TAG,"end - delete");
		return 0;
	}

	/**
	 * Derives the key by running MessageDigest over fixed input, then hands the key and the fixed
	 * IV to AesCipherUtil; null input, or a failure to get the digest or encode its input, returns
	 * null.
	 */
	public final byte[] encrypt(byte[] encData) {
		DebugLog.logInfo(TAG,"start - getEnc");
		final byte[] IV = {};
		final String ENC_TYPE = "";
		
		if (encData == null) {
			DebugLog.logInfo(TAG,"getEnc param error end");
			return null;
		}

		byte[] digest = null;
		MessageDigest sha256Digest;
		try {
			sha256Digest = MessageDigest.getInstance(ENC_TYPE);
		} catch (NoSuchAlgorithmException e) {
			DebugLog.logDebug(TAG,"NoSuchAlgorithmException");
			return null;
		}
		try {
			sha256Digest.update("".getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			DebugLog.logErrorWithThrowable(TAG, "UnsupportedEncodingException", e);
			return null;
		}
		digest = sha256Digest.digest();
		
		byte[] encrypted = AesCipherUtil.encrypt(encData, digest, IV);

		DebugLog.logInfo(TAG,"end - getEnc");
		return encrypted;
	}

	/**
	 * Mirrors encrypt step for step, so both sides derive the same key and IV; if the two
	 * differed, no stored record would decrypt, and queryLogs deletes records that fail to
	 * decrypt.
	 */
	public final byte[] decrypt(byte[] encData) {
		DebugLog.logInfo(TAG,"start - getDec");
		final byte[] IV = {};
		final String ENC_TYPE = "";
		
		if (encData == null) {
			DebugLog.logInfo(TAG,"getDec param error end");
			return null;
		}

		byte[] digest = null;
		MessageDigest sha256Digest;
		try {
			sha256Digest = MessageDigest.getInstance(ENC_TYPE);
		} catch (NoSuchAlgorithmException e) {
			DebugLog.logDebug(TAG,"NoSuchAlgorithmException");
			return null;
		}
		try {
			sha256Digest.update("".getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			DebugLog.logErrorWithThrowable(TAG,"UnsupportedEncodingException", e);
			return null;
		}
		digest = sha256Digest.digest();
		
		byte[] decrypted = AesCipherUtil.decrypt(encData, digest, IV);
		
		DebugLog.logInfo(TAG,"end - getDec");
		return decrypted;
	}

	/**
	 * Reads the rows with the given ids from one table; doInBackground fills readLogList on the
	 * worker thread, and onPostExecute wraps it for the callback.
	 */
	public class ReadTask extends AsyncTask<Context, Void, Integer> {
		public List<String> arg;
		public List<StringPair> readLogList;
		public Context con;
		public String tableName;

		public ReadTask(List<String> obj, String tableName) {
			arg = obj;
			this.tableName = tableName;
		}

		@Override
		public Integer doInBackground(Context... context) {
			DebugLog.logInfo("ReadAsyncTask","doInBackground");
			int result;
			con = context[0];
			synchronized (mLock) {
				readLogList = queryLogs(con);
				// Cancellation is checked after the query, so a cancelled task returns 1 without
				// looking at the list.
				if (isCancelled()) {
					DebugLog.logInfo("ReadAsyncTask","doInBackground isCancelled end");
					result = 1;
					return result;
				}
				if (readLogList == null) {
					result = 2;
				} else {
					result = 0;
				}
			}
			return result;
		}

		@Override
		public void onPostExecute(Integer retParam) {
			DebugLog.logInfo("ReadAsyncTask","onPostExecute" + retParam);
			int result = 0;

			// Any non-zero background result, such as 2 for a failed query, becomes -99 for the
			// caller with no LogReader.
			mState = STATE_NO_TASK;
			if (retParam != 0) {
				result = -99;
			}

			if (mReadCallback != null) {
				LogReader reader = null;
				if (result == 0) {
					reader = new LogReader(readLogList);
				}
				mReadCallback.onResult(result, reader);
				mReadCallback = null;
			}
		}

		@Override
		public void onCancelled() {
			DebugLog.logInfo("ReadAsyncTask","onCancelled");
			// Cancellation always reports -3 with no reader.
			mState = STATE_NO_TASK;

			if (mReadCallback != null) {
				mReadCallback.onResult(-3, null);
				mReadCallback = null;
			}
		}

		/**
		 * Walks the cursor rows, with column 0 as the id and column 1 as the encrypted blob,
		 * decrypts each as UTF-8 text and returns id and text pairs; it returns null for a null
		 * context, a failed open, a missing cursor or a cancellation.
		 */
		public final List<StringPair> queryLogs(Context context) {
			DebugLog.logInfo("ReadAsyncTask","start - readALogDB");

			if (context == null) {
				DebugLog.logInfo("ReadAsyncTask","readALogDB param error");
				return null;
			}

			if(DataAlogDBManager.openAlogDataBase(context, true) == false) {
				DebugLog.logInfo("ReadAsyncTask","getAlogCursor openAlogIDDataBase error");
				return null;
			}

			Cursor c = DataAlogDBManager.getAlogCursor(context, arg, tableName);
			if (c == null) {
				DebugLog.logInfo("ReadAsyncTask","getAlogCursor cur null");
				return null;
			}

			if (isCancelled()) {
				c.close();
				return null;
			}

			List<StringPair> retList = new ArrayList<StringPair>();
			try{
				int count = c.getCount();
				// The loop is bounded both by count and by moveToNext, and every branch moves the
				// cursor before it continues, so no row is read twice.
				if (c.moveToFirst()) {
					for (int i = 0; i < count; i++) {
						if (isCancelled()) {
							c.close();
							return null;
						}
						String logID = c.getString(0);
						byte[] encData = c.getBlob(1);

						DebugLog.logInfo("ReadAsyncTask","readLogs alogID:" + logID );
						byte [] data = decrypt(encData);
						// A row that does not decrypt, or decrypts to nothing, is removed by id
						// from both tables and skipped, so a later read does not return it again.
						if(null == data
								|| data.length <= 0) {
							DebugLog.logInfo("ReadAsyncTask","readLogFiles decryption err i:" + i);

							DataAlogDBManager.deleteAlogID(context, logID, "alogtable");
							DataAlogDBManager.deleteAlogID(context, logID, "alogsendtable");

							if(!c.moveToNext()) {
								break;
							}
							continue;
						}

						String fileString;
						try{
							fileString = new String(data,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							DebugLog.logInfo("ReadAsyncTask","readLogFiles UnsupportedEncodingException i:" + i);
							DebugLog.logException("ReadAsyncTask",e);
							DataAlogDBManager.deleteAlogID(context, logID, "alogtable");
							DataAlogDBManager.deleteAlogID(context, logID, "alogsendtable");
							if(!c.moveToNext()) {
								break;
							}
							continue;
						}
						// Rows whose text is empty are skipped but stay in the database.
						if(fileString.length() > 0) {
							retList.add(new StringPair(logID, fileString));
						}

						if(!c.moveToNext()) {
							break;
						}
					}
				}
			} catch (CursorIndexOutOfBoundsException e){
				// An out-of-bounds cursor access ends the loop early, and the rows collected so
				// far are still returned.
				DebugLog.logException("ReadAsyncTask",e);
			} finally {
				c.close();
			}

			DataAlogDBManager.closeAlogDataBase();

			DebugLog.logInfo("ReadAsyncTask","end - readLogs");

			return retList;
		}
	}

	/**
	 * Deletes the given ids from the tables selected by deleteTables and reports through
	 * mDelCallback which ids were removed.
	 */
	public class DeleteTask extends AsyncTask<Context, Void, Integer> {
		public int deleteTables;
		public List<String> arg;
		public List<String> resultLogs;
		
		public DeleteTask(List<String> obj, int table) {
			arg = obj;
			deleteTables = table;
		}
		
		@Override
		public Integer doInBackground(Context... context) {
			DebugLog.logInfo("DeleteAsyncTask","doInBackground");
			Context con = context[0];
			int result = 0;
			// Keeps the caller's list because arg is replaced with the full stored-logs id list
			// when it is null and bit 1 is set; the send table then uses the caller's list, or its
			// own full list when none was given.
			List<String> requested = arg;
			synchronized (mLock){
				// bit 1: log table
                if ((deleteTables & 1) == 1) {
					if(arg == null){
						arg = DataAlogDBManager.getAlogIDList(con, "alogtable");
					}

					// On failure the result is 2 and resultLogs is null; on success the result is
					// 0 and resultLogs holds the deleted ids.
					if( false == DataAlogDBManager.deleteAlog(con, arg, "alogtable") ){
						result = 2;
						resultLogs = null;
						DebugLog.logInfo("DeleteAsyncTask","doInBackground delete error read table");
					}else{
						result = 0;
						resultLogs = arg;
						DebugLog.logInfo("DeleteAsyncTask","doInBackground delete success read table");
					}
				}

				// bit 2: send table
				if ((deleteTables & 2) == 2) {
				    List<String> sendIDs = (requested != null) ? requested : DataAlogDBManager.getAlogIDList(con, "alogsendtable");
					if( false == DataAlogDBManager.deleteAlog(con, sendIDs, "alogsendtable") ){
						result = 2;
						resultLogs = null;
						DebugLog.logInfo("DeleteAsyncTask","doInBackground delete error send table");
					}else{
						// When both bits are set, the send-table step overwrites result and
						// resultLogs from the log-table step; resultLogs is arg, so with only bit
						// 2 and a null request it stays null.
						result = 0;
						resultLogs = arg;
						DebugLog.logInfo("DeleteAsyncTask","doInBackground delete success send table");
					}
				}

				// Cancellation is checked only after all deletions, so a cancelled task has
				// already removed the rows, and onCancelled reports -3 with the resultLogs set
				// above.
				if (isCancelled()) {
					result = 1;
					DebugLog.logInfo("DeleteAsyncTask", "doInBackground isCancelled");
				}
			}
			return result;
		}

		@Override
		public void onPostExecute(Integer retParam) {
			DebugLog.logInfo("DeleteAsyncTask","onPostExecute" + retParam);
			int result = 0;

			mState = STATE_NO_TASK;
			// Any non-zero background result becomes -99; resultLogs is passed through unchanged
			// and is null after a failed table.
			if (retParam != 0) {
				result = -99;
			}
			if (mDelCallback != null) {
				mDelCallback.onResult(result, resultLogs);
				mDelCallback = null;
			}
		}

		@Override
		public void onCancelled() {
			DebugLog.logInfo("DeleteAsyncTask","onCancelled");
			mState = STATE_NO_TASK;
			if (mDelCallback != null) {
				mDelCallback.onResult(-3, resultLogs);
				mDelCallback = null;
			}
		}
	}

	/**
	 * Gets store logs num.
	 *
	 * @param context the context
	 * @param table the table
	 * @return the store logs num
	 */
	public int getStoreLogsNum(Context context, String table) {
		int retNum = 0;

		DebugLog.logInfo(TAG, "getStoreLogsNum thread name = " + Thread.currentThread().getName());
		// Counts under mLock so a count does not overlap a running read, write or delete.
		synchronized (mLock) {
			retNum = DataAlogDBManager.getAlogIDListNum(context, table);
		}
		DebugLog.logInfo(TAG, "getStoreLogsNum num:" + retNum );
		return retNum;
	}
}
