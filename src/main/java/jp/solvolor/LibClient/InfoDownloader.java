/*
 * Keeps a few server documents current by fetching each on its own schedule on a background worker
 * thread. requestUpdate builds an item's URL, sets when it expires and marks it requested. The
 * worker repeatedly picks the item with the earliest expire, fetches it with If-Modified-Since
 * taken from a per-URL text cache, stores the text and sets the next expire. getInfo reports the
 * item as missing, loading, error or its text, and the static lock guards all item state. The
 * constructor schedules DL_APP_INFO, onAreaAuthComplete schedules the other two items, and
 * fetching happens only between onUIActivated and onUIDeactivated.
 */
package jp.solvolor.LibClient;

import android.content.Context;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibUtil.WorkerBase;

public class InfoDownloader {

    static final LogCategory log = new LogCategory("InfoDownloader");

    final Context context;
    final Handler handler;
    final Callback callback;
    final SolvolorMeta app_meta;

    public interface Callback {
        void onDataUpdate(int type);

        int getDelay();
    }

    /**
     * Registers the three items and schedules DL_APP_INFO 1000 ms from now; no worker exists yet,
     * so the fetch happens once onUIActivated starts one.
     */
    public InfoDownloader(Context context, Handler handler, SolvolorMeta app_meta, Callback caller) {
        this.context = context;
        this.handler = handler;
        callback = caller;

        this.app_meta = app_meta;

        // DL_INFORMATION keeps expire at Long.MAX_VALUE, so it is never fetched until
        // onAreaAuthComplete schedules it.
        add_infoitem(false, SolvolorEventListener.DL_APP_INFO, SolvolorMeta.URL_APP_INFO);
        add_infoitem(false, SolvolorEventListener.DL_INFORMATION, SolvolorMeta.URL_INFORMATION);
        add_infoitem(false, SolvolorEventListener.DL_PROGRAM_NOW, SolvolorMeta.URL_PROGRAM_AREA_NOW);
        requestUpdate(SolvolorEventListener.DL_APP_INFO, 1000);
    }

    /**
     * Both area-dependent URLs take the local area id as their parameter; the program list expires
     * at once and the information 800 ms later.
     */
    public void onAreaAuthComplete(AreaAuthResult aa) {
        requestUpdate(SolvolorEventListener.DL_INFORMATION, 800, aa.getLocalArea().id);
        requestUpdate(SolvolorEventListener.DL_PROGRAM_NOW, 0, aa.getLocalArea().id);
    }

    /**
     * Start worker.
     */
    public void onUIActivated() {
        // Each call creates and starts a new InfoWorker; any item whose expire has already passed
        // is fetched right away.
        worker = new InfoWorker();
        worker.start();
    }

    /**
     * Stop worker.
     */
    public void onUIDeactivated() {
        // The worker is handed to joinASync and the field is cleared; items keep their state and
        // schedules for the next onUIActivated.
        final InfoWorker w = worker;
        if (w != null) {
            w.joinASync(log, "info_dl");
            worker = null;
        }
    }

    public void dispose() {
        onUIDeactivated();
    }

    public void add_infoitem(boolean bAuth, int type, int url_id) {
        data_list.add(new InfoItem(bAuth, type, url_id));
    }

    static final boolean debug = true;

    final ArrayList<InfoItem> data_list = new ArrayList<>();
    /**
     * Static, so every InfoDownloader instance shares it; it guards the items, data_cache and the
     * requested and working fields.
     */
    static final Date lock = new Date();

    InfoItem findItem(int type) {
        for (InfoItem i : data_list) {
            if (i.type == type) {
                return i;
            }
        }
        return null;
    }

    public static final String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz"; // RFC1123
    /**
     * SimpleDateFormat is not thread-safe, so the worker formats under a lock on this shared
     * instance.
     */
    static final SimpleDateFormat format_RFC1123 = new SimpleDateFormat(PATTERN_RFC1123, Locale.US);
    static {
        format_RFC1123.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    /**
     * Holds the last 200 body for a URL and the local time its request started, used to build
     * If-Modified-Since and to serve 304 replies.
     */
    static class Cache {
        String text;
        Date time;
    }
    final HashMap<String, Cache> data_cache = new HashMap<>();

    /**
     * @param after_mills delay to expire current data
     */
    public boolean requestUpdate(int type, long after_mills, String... app_params) {
        // app_idを全て置換
        Object[] params = new Object[app_params.length];
        // Each argument equal to "{app_id}" becomes the app id; all other arguments pass unchanged
        // into getURL.
        int index = 0;
        for (String s : app_params) {
            if ("{app_id}".equals(s)) {
                s = app_meta.getAppID();
            }

            params[index++] = s;
        }

        final LogCategory l = log;
        InfoItem i;
        synchronized (lock) {
            i = findItem(type);
            if (i == null) {
                return false;
            }

            // キャッシュのURLを更新
            i.url = app_meta.getURL(i.url_id, params);
            // Clearing data and raising requested make getInfo report LOADING until a fetch that
            // started after this point completes.
            i.expire = System.currentTimeMillis() + after_mills;
            i.data = null;
            log.i("invalidate %s %s",
                    SolvolorEventListener.getEventName(i.type),
                    i.url);

            // Removing the cached text means the next fetch sends no If-Modified-Since and
            // receives a full body, so the callback fires even if the content has not changed.
            data_cache.remove(i.url);
            // The worker compares this counter before and after a fetch; if it changed in between,
            // the result is discarded.
            i.requested++;
        }
        final InfoWorker w = worker;
        if (w != null) {
            // If the item's working flag is set, the worker is handed to joinASync and a fresh one
            // is started instead of waiting out the old fetch; otherwise notifyEx wakes it to
            // re-read the schedule.
            if (i.working) {
                w.joinASync(l, "info_dl");
                worker = new InfoWorker();
                worker.start();
            } else {
                w.notifyEx();
            }
        }
        return true;
    }

    /**
     * return string only if it is current.
     */
    public InfoDataStatus getInfo(int type) {
        // An item that was never requested has requested 0 and null data, so it reads as ERROR,
        // just as one does when its last fetch failed.
        synchronized (lock) {
            InfoItem i = findItem(type);
            if (i == null) {
                return InfoDataStatus.MISSING;
            }

            final int requested = i.requested;
            if (requested > 0) {
                return InfoDataStatus.LOADING;
            }

            if (i.data == null) {
                return InfoDataStatus.ERROR;
            }
            return new InfoDataStatus(null, i.data);
        }
    }

    InfoWorker worker = null;

    class InfoWorker extends WorkerBase implements CancelChecker {
        volatile boolean bCancelled;
        HTTPClient client = new HTTPClient(10000, 10, "InfoDownloader", this);

        @Override
        public boolean isCancelled() {
            return bCancelled;
        }

        @Override
        public void cancel() {
            bCancelled = true;
            client.cancel();
            notifyEx();
        }

        @Override
        public void run() {
            // Each pass picks the item with the smallest expire minus now, so a delay of zero or
            // less means the item is due.
            while (!bCancelled) {
                final InfoItem i;
                final int i_requested;
                final long delay_min;
                synchronized (lock) {
                    final long now = System.currentTimeMillis();
                    {
                        // 期限が最も近いアイテムを選ぶ
                        InfoItem item = null;
                        long item_delay = 0;
                        long min_delay = Long.MAX_VALUE;
                        for (InfoItem candidate : data_list) {
                            final long delay = candidate.expire - now;
                            if (item == null || delay < min_delay) {
                                item = candidate;
                                min_delay = delay;
                            }
                        }
                        i = item;
                        i_requested = item != null ? i.requested : 0;
                        item_delay = min_delay;
                        delay_min = item_delay;
                        if (item != null) {
                            i.working = true;
                        }
                    }
                }
                // Sleeps at most 30000 ms, so a changed schedule is seen within 30 seconds even
                // without a notify; with an empty list the delay is Long.MAX_VALUE and the wait is
                // 30000 ms.
                if (delay_min > 0) {
                    waitEx(Math.min(delay_min, 30000));
                    continue;
                }

                try {
                    boolean update = false;

                    // Captured before sending; on a 200 it becomes the cache time sent in the next
                    // If-Modified-Since.
                    Date since_mod = new Date();
                    String req_url;
                    String res_data = null;
                    Cache cache;
                    synchronized (lock) {
                        req_url = i.url;
                        cache = data_cache.get(req_url);
                    }
                    if (cache == null) {
                        cache = new Cache();
                    }
                    ArrayList<String> extra_header = new ArrayList<>();
                    if (cache.text != null) {
                        extra_header.add("If-Modified-Since");
                        synchronized (format_RFC1123) {
                            extra_header.add(format_RFC1123.format(cache.time));
                        }
                    }
                    // allow_error lets error responses still set rcode, which the branches below
                    // read; an rcode below 100 is treated as a network error.
                    client.allow_error = true;
                    client.extra_header = extra_header.toArray(new String[extra_header.size()]);
                    byte[] res = client.getHTTP(req_url);
                    if (res != null) {
                        res_data = TextUtil.decodeUTF8(res);
                    }
                    // A 200 whose body equals the cached text is handled like a 304: the data is
                    // kept and no callback fires.
                    if (client.rcode == 200) {
                        if (res_data != null && cache.text != null) {
                            if (res_data.equals(cache.text)) {
                                client.rcode = 304; // force cache
                            }
                        }
                    }
                    synchronized (lock) {
                        final long now = System.currentTimeMillis();
                        i.working = false;
                        // requestUpdate ran while this fetch was in progress, so the result
                        // belongs to an older request and is dropped; requested stays above 0, so
                        // the item is fetched again.
                        if (i.requested != i_requested) {
                            log.d("drop data because it was invalidated while loading.");
                            continue;
                        }
                        i.requested = 0;
                        if (res_data != null && client.rcode == 200) {
                            cache.text = res_data;
                            cache.time = since_mod;
                            data_cache.put(i.url, cache);
                            i.data = res_data;
                        } else if (client.rcode == 304) {
                            res_data = cache.text;
                            i.data = res_data;
                        } else if (client.rcode >= 400 && client.rcode < 500) {
                            log.d("%s permanent error %d.",
                                    SolvolorEventListener.getEventName(i.type),
                                    client.rcode);
                            i.expire = now + 10 * 86400000L; // 10日後にリトライ
                            continue;
                        } else {
                            if (client.rcode >= 100) {
                                client.dump_res_header(log);
                            } else {
                                log.d("network error. %s",
                                        SolvolorEventListener.getEventName(i.type));
                            }
                            // an error body is no data: the item keeps what it had
                            res_data = null;
                        }
                        // A 304 also counts as an update here and gets the success schedule, while
                        // only a 200 fires the callback below.
                        update = (res_data != null);
                        switch (i.type) {
                            case SolvolorEventListener.DL_APP_INFO:
                                // DL_APP_INFO success is never refetched without requestUpdate.
                                // DL_INFORMATION success waits 31557600000 ms (365.25 days), and
                                // failure 120000 ms (2 minutes). Other types keep an expire already past and are
                                // fetched again at once.
                                i.expire = update ? Long.MAX_VALUE : now + 10000; // 失敗時は10秒後に再チェック
                                break;
                            case SolvolorEventListener.DL_INFORMATION:
                                i.expire = now + (update ? 31557600000L : 120000);
                                break;
                            case SolvolorEventListener.DL_PROGRAM_NOW:
                                // the programs on air: again after the ttl (seconds) the list names
                                java.util.regex.Matcher m = reTTL.matcher(update ? res_data : "");
                                // A body containing <ttl>60</ttl> is fetched again after 60000 ms;
                                // a failed fetch, or a body with no ttl tag, waits 120000 ms.
                                i.expire = now + (m.find() ? Long.parseLong(m.group(1)) * 1000 : 120000);
                                break;
                        }
                        // The callback runs on the worker thread while the lock is held, so a
                        // getInfo call from inside it re-enters the lock on the same thread, which
                        // Java allows.
                        if (res_data != null && client.rcode != 304) {
                            callback.onDataUpdate(i.type);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }


    static final java.util.regex.Pattern reTTL = java.util.regex.Pattern.compile("<ttl>(\\d+)</ttl>");

    static class InfoItem {
        String url;
        int type;
        int url_id;
        boolean bAuth;
        /**
         * While expire is Long.MAX_VALUE its delay is always positive, so the worker waits rather
         * than fetching until requestUpdate sets a real time.
         */
        long expire = Long.MAX_VALUE;//初期値はmax
        String data;
        /**
         * Counts requestUpdate calls since the last completed fetch; any value above zero makes
         * getInfo return LOADING.
         */
        int requested = 0;
        boolean working = false;

        InfoItem(boolean bAuth, int type, int url_id) {
            this.bAuth = bAuth;
            this.type = type;
            this.url_id = url_id;
        }
    }
}
