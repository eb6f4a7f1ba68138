/*
 * Loads one station's program list for one date. get builds the URL from the station id and date
 * spec, returns an unexpired cached success, and otherwise downloads and parses the XML, keeping
 * only the requested station. Every outcome, errors included, is stored under the URL, but error
 * entries are never reused.
 */
package jp.solvolor.player.loader;

import java.io.File;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.player.common.SolvolorMeta1;

public class ProgramListLoader extends LoaderBase {
	private static final boolean DEBUG = true;

	final SolvolorManager solvolor;
	private static final long CACHE_EXPIRE = 5 * 60 * 1000;

	public ProgramListLoader(HelperEnv env, SolvolorManager solvolor) {
		super(env);
		this.solvolor = solvolor;
	}

	public LoadRequest addRequest(String station_id, long date, LoadCallback callback) {
		Params p = new Params();
		p.station_id = station_id;
		p.date_spec = SolvolorTime.formatDateSpec(date);

		return addRequest(p, callback);
	}

	private static class Params {
		String station_id, date_spec;
	}

	/**
	 * Runs on the worker thread. An error entry is refetched at once, and a data entry is reused
	 * only while younger than CACHE_EXPIRE counted from last_load, so reuse never extends its
	 * life.
	 */
	@Override
	protected LoadResult get(HTTPClient client, LoadRequest request) {
		Params p = (Params)request.params;

		String url = solvolor.getMeta().getURL(123, p.station_id, p.date_spec);

		long time_now = System.currentTimeMillis();
		LoadResult res = cache_map.get(url);
		if(res != null) {
			if(res.data == null) {
				if(DEBUG)
					log.d("ignore error cache. error=%s", res.error);
			}
			else if(time_now - res.last_load < CACHE_EXPIRE) {
				if(DEBUG)
					log.d("reuse cached program data. url=%s", url);
				return res;
			}
			else {
				if(DEBUG)
					log.d("cache is expired. loading new data...");
			}
		}

		res = new LoadResult(p);
		try {
			if(DEBUG)
				log.d("get program data. url=%s", url);

			client.no_cache = false;
			File f = client.getFile(SolvolorMeta1.getCacheDir(env.context, "program-list"), new String[]{url}, null);
			if(f == null) {
				res.error = client.last_error;
			}
			else {
				SolvolorProgram.StationList map = SolvolorProgram.parseRoot(TextUtil.xml_document(f), log);
				if(map == null) {
					res.error = "station list parse error";
				}
				else {
					SolvolorProgram.Station station = map.get(p.station_id);

					if(station == null)
						res.error = "missing station in xml";
					else
						res.data = station;
				}
			}
		}
		catch(Throwable tr) {
			tr.printStackTrace();

			res.error = formatError(tr);
		}
		finally {
			// Stores res even after an exception, replacing any stale or error entry for this URL.
			cache_map.put(url, res);
		}

		return res;
	}

	/**
	 * Returns null for a null result, an error result, or data of another type.
	 */
	public static SolvolorProgram.Station castResult(LoadResult res_obj) {
		if(res_obj != null && res_obj.data instanceof SolvolorProgram.Station)
			return (SolvolorProgram.Station)res_obj.data;
		return null;
	}

	/**
	 * Allows 600 cached URLs before LoaderBase evicts the least recently used one.
	 */
	@Override
	protected int getCacheMax() {
		return 10 * 60;
	}

}
