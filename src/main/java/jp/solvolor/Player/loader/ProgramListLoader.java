package jp.solvolor.Player.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.model.Program;

/**
 * Loads the area's program list of the current broadcast day (the old main screen's schedule and
 * its on-air program); null when the load fails, and the caller retries.
 */
public class ProgramListLoader extends AsyncTaskLoader<ProgramListLoader.Result> {
	static final LogCategory log = new LogCategory("ProgramListLoader");

	public static class Station {
		public String id;
		public String name;
		public ArrayList<Program> programs = new ArrayList<Program>();
	}

	public static class Result {
		/** seconds until the list should be loaded again */
		public int ttl;
		public long srvtime;
		public ArrayList<Station> station_list = new ArrayList<Station>();

		public Station findStation(String station_id) {
			for (Station station : station_list) {
				if (station.id != null && station.id.equals(station_id)) return station;
			}
			return null;
		}

		/** The stations that can be heard in area_id: area-free ones, or the user's own. */
		public Result filterNonAreaFree(HelperEnvUISolvolor env, String area_id) {
			Result r = new Result();
			r.ttl = ttl;
			r.srvtime = srvtime;
			for (Station station : station_list) {
				if (env.solvolor.findStationInArea(area_id, station.id) != null) r.station_list.add(station);
			}
			return r;
		}
	}

	final HelperEnvUISolvolor env;
	final String area_id;

	public ProgramListLoader(Context context, HelperEnvUISolvolor env, String area_id) {
		super(context);
		this.env = env;
		this.area_id = area_id;
	}

	@Override protected void onStartLoading() {
		forceLoad();
	}

	@Override public Result loadInBackground() {
		try {
			String date = SolvolorTime.formatDateSpec(env.solvolor.getPlayStatus().getPseudoTime());
			String url = env.getMeta().getURL(121, area_id, date);
			HTTPClient client = new HTTPClient(30000, 10, "program_list", new AtomicBoolean(false));
			String token = env.solvolor.getAreaAuthResult().getAuthToken();
			if (token != null) client.extra_header = new String[]{"X-Solvolor-AuthToken", token};
			byte[] data = client.getHTTP(url);
			if (data == null) {
				log.e("load failed: url=%s", url);
				return null;
			}
			return ProgramListParser.parse(new ByteArrayInputStream(data), "UTF-8");
		} catch (Throwable ex) {
			log.e("load failed: %s", ex);
			return null;
		}
	}
}
