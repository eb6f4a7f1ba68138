/*
 * Fetches the full program listing for a station's broadcast day and finds the program whose time
 * range covers a given item's start. The constructor derives the broadcast date from the item's
 * start and shows a progress dialog. run then calls loadDetailData, which keeps results in a
 * process-wide cache keyed by URL. Results go back through env.handler: on success the callback
 * gets the matched program. On every failure the user sees a toast and the callback gets the
 * original item back. cancel sets a flag that suppresses the callback, but the dialog is still
 * dismissed.
 */
package jp.solvolor.Player.loader;

import android.app.ProgressDialog;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;
import jp.solvolor.Player.model.Program;

/**
 * 番組詳細を動的に取得する
 */
public class ProgramListDetailLoader extends WorkerBase {
    static final LogCategory log = new LogCategory("ProgramListDetailLoader");

    /////////////////////////////
    public static class Cache2 {
        public static final int OK = 2;
        public static final int ERROR = 1;

        int status = ERROR;
        long expire = 0;
        HashMap<String, ProgramListLoader.Station> stations;
    }

    /**
     * Keyed by request URL and shared across instances and worker threads. Only successful fetches
     * are stored here.
     */
    private static final ConcurrentHashMap<String, Cache2> cache_detail = new ConcurrentHashMap<String, Cache2>();


    /**
     * Joins station id and start time with a hyphen; for example, station "S1" with ft "F" gives
     * "S1-F".
     */
    public static String getProgramDigest(SolvolorProgram.Item item){
        return  String.format("%s-%s", item.station_id, item.ft);
    }

    /////////////////////////////
    public static interface Callback {
        public void onProgramDetailLoaded(SolvolorProgram.Item item);
    }

    final ProgressDialog progress;
    final AtomicBoolean bCancelled;
    final HTTPClient client;
    final String datespec;
    final Callback callback;
    final SolvolorProgram.Item src_item;
    final String station_id;
    final HelperEnvUISolvolor env;



    /////////////////////////////

    public ProgramListDetailLoader(HelperEnvUISolvolor env, String station_id, SolvolorProgram.Item src_item, Callback callback) {
        this.bCancelled = new AtomicBoolean(false);
        // The cancel flag is handed to the client as well, so the client and cancel() share the
        // same state.
        this.client = new HTTPClient(30000, 10, "program_detail", bCancelled);
        this.env = env;
        this.src_item = src_item;
        this.station_id = station_id;
        this.callback = callback;

        // ft must start with ten digits (year, month, day, hour). Otherwise the constructor throws
        // before any dialog is shown.
        Matcher ma = reProgramTime.matcher(src_item.ft);
        if (!ma.find()) {
            throw new RuntimeException(String.format("incorrect program time: %s", src_item.ft));
        }

        int h = Integer.parseInt(ma.group(4), 10);
        // Hours 00 to 04 count as the previous broadcast day. For example, hour 02 on the first
        // day of a month gives the last day of the previous month.
        if (h >= 5) {
            //そのまま
            datespec = src_item.ft.substring(0, 8);
        } else {
            //1日前
            int y = Integer.parseInt(ma.group(1), 10);
            // Calendar months are zero-based, hence minus one here and plus one when reading back.
            int m = Integer.parseInt(ma.group(2), 10) - 1;
            int d = Integer.parseInt(ma.group(3), 10);
            // Date arithmetic runs in the Tokyo zone. Only the date fields are read afterwards, so
            // the time of day left in the calendar has no effect.
            Calendar c = new GregorianCalendar(tz_tokyo);
            c.set(y, m, d);
            c.add(Calendar.DATE, -1);
            y = c.get(Calendar.YEAR);
            m = c.get(Calendar.MONTH) + 1;
            d = c.get(Calendar.DATE);
            datespec = String.format("%04d%02d%02d", y, m, d);
        }

        // Shown here and dismissed by whichever of the two posts in run fires.
        progress = new ProgressDialog(env.context);
        progress.setIndeterminate(true);
        progress.setMessage("番組情報詳細の取得中");
        progress.show();

    }

    @Override
    public void cancel() {
        // Stops later callbacks and also tells the HTTP client to cancel.
        this.bCancelled.set(true);
        client.cancel();
    }

    ///////////////////////

    @Override
    public void run() {
        Cache2 cache = loadDetailData(env, client, datespec, station_id);
        if (cache == null) {
            log.e("cannot get data.");
            // error
            ;

        } else {
            // use cache
            if (cache.status != Cache2.OK) {
                log.e("cache status not ok. (%s)", cache.status);
                // error
                ;
            } else {
                // get data
                ProgramListLoader.Station station_data = cache.stations.get(station_id);
                if(station_data != null ) {
                    Program target = null;
                    // Picks the first program with ft <= src.ft < to. The times are compared as
                    // strings, which follows time order as long as both use the same fixed-width
                    // digit format. For example, ft "…1000" and to "…1100" match a source start of
                    // "…1030".
                    for (Program item : station_data.programs) {
                        if (item.ft.compareTo(src_item.ft) <= 0
                            && item.to.compareTo(src_item.ft) > 0) {
                            target = item;
                            break;
                        }
                    }
                    if(target != null) {
                        // OK
                        final Program _target = target;
                        // UI work is posted to the handler because run executes on a worker
                        // thread.
                        env.handler.post(new Runnable(){
                            @Override
                            public void run() {
                                progress.dismiss();
                                if(!bCancelled.get()) {
                                    callback.onProgramDetailLoaded(_target);
                                }
                            }
                        });
                        // Returning here keeps the error post below from also firing.
                        return ;
                    }
                } else {
                    log.e("missing station %s in data", station_id);
                }
            }
        }
        // Reached for a null result, an error status, a missing station, or no covering program.
        // The caller still gets its own item back unless it cancelled.
        env.handler.post(new Runnable(){
            @Override
            public void run() {
                progress.dismiss();
                if(!bCancelled.get()) {
                    env.show_toast(true, "番組情報詳細の取得エラー");
                    callback.onProgramDetailLoaded(src_item);
                }
            }
        });
    }

    /////////////////////
    public static Cache2 loadDetailData(HelperEnvUISolvolor env, HTTPClient client, String datespec, String station_id) {
        // Null input yields null, which run treats as a failure.
        if (datespec == null || station_id == null) {
            log.d("missing datespec or station_id ");
            return null;
        }

        long now = System.currentTimeMillis();

        String url = env.getMeta().getURL(123, station_id, datespec);
        log.d("url=%s", url);

        Cache2 cache = cache_detail.get(url);
        // A cached entry is reused only when it is OK and has more than 30 seconds left before
        // expiry.
        if (cache != null && cache.status == Cache2.OK && now + 30000 < cache.expire) {
            log.d("use cache..");
            return cache;
        }

        // create new cache
        cache = new Cache2();

        try {
            byte[] data = client.getHTTP(url);
            if (data == null) {
                log.e("load failed: url=%s", url);
            } else {
                ProgramListLoader.Result result = ProgramListParser.parse(new ByteArrayInputStream(data), "UTF-8");
                if (result == null || result.station_list.size() == 0) {
                    log.e("parse failed: url=%s", url);
                } else {
                    int ttl = result.ttl;
                    log.e("load complete. ttl=%s seconds", ttl);
                    // The cache lifetime has a floor of 300 seconds: a ttl of 60 is cached for 300
                    // seconds, while a ttl of 600 is kept as is.
                    if (ttl < 300) {
                        ttl = 300;
                    }
                    cache.expire = System.currentTimeMillis() + ttl * 1000;
                    cache.status = Cache2.OK;
                    cache.stations = new HashMap<String, ProgramListLoader.Station>();
                    for (ProgramListLoader.Station station : result.station_list) {
                        cache.stations.put(station.id, station);
                    }
                    // Storing only here means error results are never cached, and a success
                    // overwrites any older entry for the same URL.
                    cache_detail.put(url, cache);

                    return cache;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            ;
        }
        //error
        cache.status = Cache2.ERROR;
        // The error result gets a 3-second expiry but is not stored, so the next call fetches
        // again.
        cache.expire = System.currentTimeMillis() + 3000;
        return cache;
    }

    ///////////////////
    final static TimeZone tz_tokyo = TimeZone.getTimeZone("Asia/Tokyo");
    /**
     * Groups 1 to 4 are year, month, day and hour; nothing after the hour is checked.
     */
    final static Pattern reProgramTime = Pattern.compile("^(\\d{4})(\\d{2})(\\d{2})(\\d{2})");



}
