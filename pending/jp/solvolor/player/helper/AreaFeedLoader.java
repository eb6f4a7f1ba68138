/*
 * Keeps the area look-and-feel current by polling the area feed on a background worker while the
 * activity is resumed. The constructor hooks a Solvolor event listener and a lifecycle listener.
 * onResume starts a new ParseWorker and onPause joins it. The worker repeats check_lookfeel, then
 * waits for the delay that call returns, while events 1 and 11 call notifyEx on the worker to get
 * an earlier pass. pre_set carries the last prepared look-feel from pass to pass, so an unchanged
 * feed is not prepared twice.
 */
package jp.solvolor.Player.helper;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibUtil.LifeCycleListener;
import jp.solvolor.LibBase.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorAreaFeed;
import jp.solvolor.LibClient.SolvolorLookFeel;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;
import jp.solvolor.Player.SolvolorMeta1;

public class AreaFeedLoader{
    static final LogCategory log = new LogCategory("AreaFeedLoader");

    // constructor引数
    final HelperEnvUISolvolor env;
    
    public AreaFeedLoader(HelperEnvUISolvolor _env) {
        env = _env;
        // Listeners are only registered here; no feed check runs until the first onResume creates
        // the worker.
        env.solvolor.addEventListener(solvolor_listener);
        env.lifecycle_manager.add(activity_listener);
    }
    
    private void reload(){
        // parse_worker is null until the first onResume, so events that arrive earlier are
        // ignored.
        if(parse_worker != null) parse_worker.notifyEx();
    }

    final SolvolorEventListener solvolor_listener = new SolvolorEventListener(){
        @Override public void onEvent(int event_id,int event_arg){
            switch(event_id){
            case 1:
            case 11: 
                reload();
                break;
            }
        }
    };
    
    final LifeCycleListener activity_listener = new LifeCycleListener(){
        @Override public void onResume() {
            // ワーカースレッド開始
            parse_worker = new ParseWorker();
            parse_worker.start();
        }
        @Override public void onPause() {
            // ワーカースレッド終了
            if(parse_worker!=null) parse_worker.joinLoop(log,"parse");
        }
    };

    private ParseWorker parse_worker;
    private class ParseWorker extends WorkerBase{
        final AtomicBoolean bCancelled = new AtomicBoolean(false);
        private volatile SolvolorLookFeel pre_set;
        final HTTPClient client = new HTTPClient(10000,10,"areafeed",bCancelled);

        /**
         * The flag is set before notifyEx, so a loop woken from waitEx sees it and exits; the
         * client shares the same flag and is also told to cancel.
         */
        @Override public void cancel() {
            bCancelled.set(true);
            client.cancel();
            notifyEx();
        }

        @Override public void run() {
            // 地域フィードを定期的に確認する
            while(!bCancelled.get()){
                long expire = check_lookfeel(client);
                waitEx( expire );
            }
        }
        
        /**
         * Returns the wait before the next check in ms. This is 333 while solvolor is null and one
         * day with no area ID. It is 2 minutes (120000) when the feed can't be read or is
         * unchanged. Otherwise it is the feed's own expire.
         */
        private long check_lookfeel(HTTPClient client){
            long expire = 2*60*1000;
            // 333 ms gives a quick retry until solvolor is available.
            if(env.solvolor==null) return 333;
            String area_id = env.solvolor.getAreaID();
            if(area_id==null) return 24 * 60 * 60 * 1000L;
            String url = SolvolorMeta1.getAreaFeedURL(area_id);
            log.d("check_lookfeel url=%s",url);

            // 地域フィードを読み込む
            SolvolorAreaFeed af = SolvolorAreaFeed.readFromCache(client,url);
            if(af==null){
                log.d("check_lookfeel cannot parse %s",url);
                return expire;
            }
            
            // The comparison is by reference, so a new object with the same contents is prepared
            // again.
            if(pre_set==af.lookfeel){
                // 同じインスタンスなら何もする必要がない
                log.d("check_lookfeel same as before");
                return expire;
            }

            // コンテンツの準備
            af.lookfeel.prepare(env.solvolor,client,env.context);
            
            // pre_set changes only after prepare returns, so a later pass that gets this same
            // instance returns the 2-minute default.
            pre_set = af.lookfeel;
            return af.expire;
        }
    }
}
