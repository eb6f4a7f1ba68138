/*
 * Runs a background worker that wakes once per subclass interval, persists the slot time to a
 * private file, and sends a playback beacon. The beacon template comes from the last play spec,
 * and its placeholders are filled with stream time, program name and time-shift flag. The result
 * is parsed to JSON and handed to the subclass's send_beacon. One HTTPClient is shared by the
 * program lookup and the beacon post, and one cancel flag stops the loop, the client and the
 * response reader. Call start before stop.
 */
package jp.solvolor.LibService;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.HTTPClientReceiver;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibUtil.WorkerBase;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BeaconSender {
	static final boolean DEBUG = true;

	public interface Callback {
		SolvolorPlaySpec getLastPlaySpec();

		SolvolorMeta getMetaInfo();

		boolean isPlaying();

		long getStreamTime();

		String getInstallID();
	}

	final static LogCategory log = new LogCategory("RkAOS");
	static final String FILE_COOL_TIME = "AudienceOneSender_cool_time";
	final Context context;
	final Handler handler;
	final SolvolorMeta app_meta;
	final File cache_dir;
	final Callback callback;
	BeaconWorker worker;
	ProgramTracker program_tracker;

	public BeaconSender(Context context, Handler handler, SolvolorMeta app_meta, ProgramTracker program_tracker, Callback callback) {
		this.context = context;
		this.handler = handler;
		this.app_meta = app_meta;
		this.callback = callback;
		this.program_tracker = program_tracker;

		// Emptying the cache folder on each construction removes files left from earlier runs; if
		// listFiles yields null, the catch swallows the failure.
		cache_dir = new File(context.getFileStreamPath("_cache"), "aos_program_list");
		cache_dir.mkdirs();
		try {
			for (File f : cache_dir.listFiles()) {
				if (f.isFile()) f.delete();
			}
		} catch (Throwable e) {
		}
	}

	public void start() {
		worker = new BeaconWorker();
		worker.start();
	}

	public void stop() {
		BeaconWorker worker = this.worker;
		if (worker != null) worker.joinASync(log, "aos");
	}

	abstract boolean send_beacon(HTTPClient client, HTTPClientReceiver receiver, JSONObject jsonBeacon);

	abstract long getInterval();

	class BeaconWorker extends WorkerBase {
		AtomicBoolean bCancelled = new AtomicBoolean(false);
		HTTPClient client = new HTTPClient(30000, 1, "aos-beacon", new CancelChecker() {
			@Override
			public boolean isCancelled() {
				return bCancelled.get();
			}
		});
		HTTPClientReceiver receiver = new HTTPClientReceiver() {
			byte dummy[] = new byte[1];

			// Reads nothing into memory: it skips up to length bytes and returns the shared
			// one-byte array as a success marker. A zero or negative length, or nothing skipped,
			// returns null.
			@Override
			public byte[] onHTTPClientStream(CancelChecker canceller, InputStream input, int length) {
				// discard the response body; report success only if something was read
				int skipped = 0;
				try {
					while (skipped < length && !bCancelled.get()) {
						long skip = input.skip(length - skipped);
						if (skip < 0) break;
						skipped += (int) skip;
					}
					if (skipped == 0) return null;
					return dummy;
				} catch (Throwable e) {
				}

				return null;
			}
		};

		/**
		 * Sets the flag checked by the loop, the HTTP canceller and the receiver, then wakes the
		 * worker from waitEx and interrupts any blocking call.
		 */
		@Override
		public void cancel() {
			bCancelled.set(true);
			notifyEx();
			interrupt();
		}

		@Override
		public void run() {
			log.d("thread start");

			waitEx(1000);

			// Aligns last_check to the newest slot before now. With a 300000 ms interval, a saved
			// 1000000 and now 1700000, it becomes 1600000, so the next send is 200000 ms away. If
			// now is exactly 1600000, it becomes 1300000 and the send is due at once. A missing or
			// zero file value gives now minus one interval, which makes the first send due
			// immediately.
			long last_check = loadTime(FILE_COOL_TIME);
			long now = System.currentTimeMillis();
			if (last_check <= 0) {
				last_check = now - getInterval();
			} else if (last_check <= now) {
				if (last_check < now) {
					last_check += ((now - last_check) / getInterval()) * getInterval();
					if (last_check >= now) last_check -= getInterval();
				}
			} else {
				//未来の時刻になっている。ありえない。
				last_check = now - getInterval();
			}

			while (!bCancelled.get()) {
				now = System.currentTimeMillis();

				long remain = last_check + getInterval() - now;
				log.d("remain=%s,last_check=%s", remain, last_check);
				if (remain > 0) {
					waitEx(remain);
					continue;
				}

				// The slot is advanced and saved before sending, so a skipped or failed send is
				// not retried until the next slot.
				last_check += getInterval();
				saveTime(FILE_COOL_TIME, last_check);

				send_beacon();
			}

			log.d("thread end");
		}

		/**
		 * Stores the time as decimal digits followed by "<>"; loadTime takes the first run of
		 * digits back.
		 */
		void saveTime(String fname, long time) {
			try {
				byte[] data = TextUtil.encodeUTF8(Long.toString(time) + "<>");
				if (data != null && data.length > 0) {
					FileOutputStream fos = context.openFileOutput(fname, Context.MODE_PRIVATE);
					try {
						fos.write(data, 0, data.length);
					} finally {
						fos.close();
					}
				}
			} catch (Throwable e) {
				if (DEBUG) e.printStackTrace();
			}
		}

		/**
		 * Returns 0 when the file is absent, empty or holds no digits. It reads at most 64 bytes,
		 * which is ample for a long.
		 */
		long loadTime(String fname) {
			long time = 0;
			try {
				FileInputStream fis = context.openFileInput(fname);
				try {
					byte[] data = new byte[64];
					int len = fis.read(data, 0, data.length);
					if (len > 0) {
						String sdata = new String(data, 0, len, "UTF-8");
						Matcher m = reNumber.matcher(sdata);
						if (m.find()) {
							time = Long.valueOf(m.group(1), 10);
						}
					}
				} finally {
					fis.close();
				}
			} catch (FileNotFoundException e) {
			} catch (Throwable e) {
				if (DEBUG) e.printStackTrace();
			}

			return time;
		}

		/**
		 * No beacon is built unless playback is active and the last spec carries a non-empty
		 * template.
		 */
		boolean send_beacon() {
			if (!callback.isPlaying()) {
				log.d("not playing");
				return false;
			}

			SolvolorPlaySpec spec = callback.getLastPlaySpec();
			if (spec == null) {
				log.d("missing spec");
				return false;
			}
			String aos_param = spec.audience_one_param;
			if (TextUtils.isEmpty(aos_param)) {
				log.d("missing spec");
				return false;
			}

			long strtime = callback.getStreamTime();
			String pg_name = program_tracker.getProgramName(client, spec.station.id, strtime);
			if (DEBUG) log.d("番組名:%s", pg_name);

			// Stream time is rounded to the nearest second, for example 1499 ms gives 1 and 1500
			// ms gives 2. The program and tf placeholders are replaced together with their quotes,
			// giving a quoted JSON string and a bare boolean.
			String json = aos_param.replace("%%time%%", String.format("%d", (strtime + 500) / 1000));
			json = json.replace("\"%%program%%\"", JSONObject.quote(pg_name == null ? "?" : pg_name));
			json = json.replace("\"%%tf%%\"", spec.isTimeShift() ? "true" : "false");

			JSONObject jsonBeacon;
			try {
				jsonBeacon = new JSONObject(json);
			} catch (JSONException e) {
				if (DEBUG) e.printStackTrace();
				return false;
			}

			// On success, the post fields the subclass set on the shared client are cleared, so
			// the program lookup's next request does not inherit them.
			boolean result = BeaconSender.this.send_beacon(client, receiver, jsonBeacon);
			if(result){
				client.extra_header = null;
				client.post_content_type = null;
				client.post_content = null;
			}
			return result;
		}
	}

	/**
	 * Copies chosen beacon fields into a flat object with a nested extras object. Missing strings
	 * become empty and a missing time becomes 0. A JSONException returns null, which makes the
	 * subclass skip the post.
	 */
	protected String makeAudienceOneParam(JSONObject jsonBeacon) {
		try {
			JSONObject jsonPostData = new JSONObject();

			jsonPostData.put("oid", jsonBeacon.optString("oid"));
			jsonPostData.put("time", jsonBeacon.optInt("time"));
			jsonPostData.put("idfa", jsonBeacon.optString("idfa"));
			jsonPostData.put("td_ip", "td_ip");
			jsonPostData.put("timezone", "Asia/Tokyo");
			jsonPostData.put("os", "Android");
			jsonPostData.put("os_version", android.os.Build.VERSION.RELEASE);
			jsonPostData.put("device_model", jsonBeacon.optString("device"));
			jsonPostData.put("app_name", "solvolor");
			jsonPostData.put("app_version", jsonBeacon.optString("app_version"));

			JSONObject jsonExtras = new JSONObject();
			jsonPostData.put("extras", jsonExtras);
			jsonExtras.put("station", jsonBeacon.optString("station"));
			jsonExtras.put("program", jsonBeacon.optString("program"));
			jsonExtras.put("area_id", jsonBeacon.optString("area_id"));
			jsonExtras.put("member", jsonBeacon.optString("member"));
			jsonExtras.put("uid", jsonBeacon.optString("uid"));
			jsonExtras.put("member_key_hash", jsonBeacon.optString("member_key_hash"));
			jsonExtras.put("service_name", "solvolor_app");
			jsonExtras.put("tf", jsonBeacon.optString("tf"));

			log.d("AudienceOne POST_DATA:%s", jsonPostData.toString());

			return jsonPostData.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	static final Pattern reNumber = Pattern.compile("(\\d+)");
}
