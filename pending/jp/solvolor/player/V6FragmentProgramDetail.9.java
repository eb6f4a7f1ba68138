package jp.solvolor.Player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nineoldandroids.view.ViewHelper;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorPreRoll;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.Player.helper.ShareInfo;
import jp.solvolor.Player.loader.LoadCallback;
import jp.solvolor.Player.loader.LoadRequest;
import jp.solvolor.Player.loader.LoadResult;
import jp.solvolor.Player.loader.ProgramListLoader;
import jp.solvolor.Player.table.TimefreeFailedRecord;

import org.json.JSONArray;
import org.json.JSONObject;

public class V6FragmentProgramDetail extends SolvolorFragmentBase
    implements View.OnClickListener ,TimeSeekBar.OnSeekBarChangeListener{

    static final AccelerateDecelerateInterpolator acc_dec_interpolator =
            new AccelerateDecelerateInterpolator();

    int flDetailContent_height;
    View flDetailContent;
    View llScrollInner;
    ListView lvEvents;
    SolvolorProgram.Item showing_program;

    boolean disclaimer_closed;
    Dialog disclaimer_dialog;
    boolean preroll_checked = false;

    private View mView;
    LocalStationTask local_station_task;

    long recovery_seek_time;
    LoadRequest last_program_request;

    TimeSeekBar seekbar;

    boolean is_blue;
    boolean is_live;
    boolean mIsCurrentStream;
    long mStreamTime;
    long program_start;
    boolean TS_playing_current_strict = false;

    class DetailContentAnimation extends Animation {
        final LinearLayout.LayoutParams lp;
        final boolean is_reverse;

        public DetailContentAnimation(boolean _is_reverse) {
            // The same params object is changed on every frame and set back on the view so the
            // layout pass picks up the new height.
            lp = (LinearLayout.LayoutParams)flDetailContent.getLayoutParams();
            is_reverse = _is_reverse;
            setDuration(333);
            setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                }
                @Override public void onAnimationRepeat(Animation animation) {
                }
                @Override public void onAnimationEnd(Animation animation) {
                    // Only the collapse hides the panels, after the height reaches 0, so they stay
                    // visible while shrinking. Each hide catches its own failure so the scroll
                    // reset still runs.
                    if(is_reverse) {
                        try {
                            panelProgramInfo.setVisibility(View.GONE);
                        } catch (Throwable ex) {
                        }
                        try {
                            lvEvents.setVisibility(View.GONE);
                        } catch (Throwable ex) {
                        }
                        resetEventsScrollPosition();
                    }

                }
            });
        }
        @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Height grows from 0 to flDetailContent_height, or shrinks to 0 when reversed. The
            // +.5f rounds to the nearest pixel, so 200 * 0.333 = 66.6 becomes 67.
            // flDetailContent_height must hold the full height before this runs.
            lp.height = (int)( .5f + flDetailContent_height * (is_reverse ? 1f - interpolatedTime : interpolatedTime));
            flDetailContent.setLayoutParams(lp);
            flDetailContent.requestLayout();
        }
    }

    class ScrollInnerAnimation extends Animation {
        final float scale_start = 1f;
        final float scale_end = .376f;
        final boolean is_reverse;

        public ScrollInnerAnimation(boolean _is_reverse) {
            is_reverse = _is_reverse;
            setDuration(333);
            // The pivot is at the top centre, so the view shrinks toward its top edge. Width is
            // read here, when the animation is created, so the view must already be laid out or
            // the pivot X is 0.
            ViewHelper.setPivotY(llScrollInner,0f);
            ViewHelper.setPivotX(llScrollInner,llScrollInner.getWidth()/2);

            if(is_reverse){
                setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {
                    }
                    @Override public void onAnimationRepeat(Animation animation) {
                    }
                    @Override public void onAnimationEnd(Animation animation) {
                        // Only the reverse run detaches the animation and relays out at its end;
                        // the forward run stays attached.
                        llScrollInner.clearAnimation();
                        llScrollInner.requestLayout();
                    }
                });
            }
        }
        @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
            // rotate_t rises from 0 to 1 over the first half and falls back to 0 over the second,
            // so the tilt peaks mid-animation and ends flat. For example, interpolatedTime 0.25
            // and 0.75 both give 0.5. The clamps keep the value in the 0 to 1 range the
            // interpolator expects.
            float rotate_t = 2f * (interpolatedTime < .5f ? interpolatedTime : 1f - interpolatedTime);
            if( rotate_t > 1f) rotate_t = 1f;
            if( rotate_t < 0f) rotate_t = 0f;
            rotate_t = acc_dec_interpolator.getInterpolation(rotate_t);
            // At the peak the collapse tilts 18 degrees and the expand tilts -8 degrees.
            float rotate = rotate_t * (is_reverse ? 18f : -8f);
            ViewHelper.setRotationX(llScrollInner,rotate);

            float scale_t = acc_dec_interpolator.getInterpolation(
                    is_reverse ? 1f - interpolatedTime : interpolatedTime);
            // Scale goes from 1 down to 0.376, or back up when reversed. For example, scale_t 0.5
            // gives 1 - 0.624 * 0.5 = 0.688.
            float scale = 1f + (scale_end - scale_start) * scale_t;
            ViewHelper.setScaleX(llScrollInner,scale);
            ViewHelper.setScaleY(llScrollInner,scale);
        }
    }



    String share_url;
    long target_time;
    SolvolorStation.List station_list;
    SolvolorStation station;
    SolvolorManager.AreaOrRegion aor;

    View panelProgramInfo;
    boolean is_future;

    //////////////////////////////////////////////////////////////
    // はたらく

    class LocalStationTask extends AsyncTask<Void, Void, JSONObject> {

        HTTPClient client;
        String url;
        boolean bForceSeek;

        /**
         * Inside the anonymous CancelChecker, a bare isCancelled() would call itself. This bridge
         * reaches AsyncTask.isCancelled() instead.
         */
        boolean __isCancelled(){
            return isCancelled();
        }

        public LocalStationTask(boolean bForceSeek) {
            client = new HTTPClient(30000, 10, "local-station"
                    , new CancelChecker(){
                @Override public boolean isCancelled(){
                    return __isCancelled();
                }
            });
            this.bForceSeek = bForceSeek;

            // The share URL is acted on once. The two sentinel values mark it as handled, and then
            // no beacon is sent and url stays null.
            if(!TextUtils.isEmpty(share_url)
                    && !"share_url_processed1".equals(share_url)
                    && !"share_url_processed2".equals(share_url)
                    ){
                ShareInfo.sendShareOpenBeacon(env.getSolvolor(), station.id, SolvolorTime.formatTSTimeSpec(target_time));
                this.url = env.getMeta().getURL(51) + "/v2/api/local_station?"
                        + "station_id=" + station.id
                        + "&area_id=" + env.getSolvolor().getLocalArea().id
                        + "&t=" + SolvolorTime.formatTSTimeSpec(target_time)
                        + "&areafree=" + (env.getSolvolor().getLoginState().isAreaFree() ? "1" : "0")
                ;
            }else{
                this.url = null;
            }
        }

        @Override protected JSONObject doInBackground(Void... params) {
            try{
                // With no url the result is null, so onPostExecute keeps the current station and
                // goes straight to the program load.
                if(url == null) return null;
                byte[] data = client.getHTTP(url);
                if(data == null){
                    log.d("local_station: %s %s",client.last_error,url);
                }else{
                    JSONArray ary = ( new JSONObject(TextUtil.decodeUTF8(data)) ).optJSONArray("local_station");
                    if(ary == null || ary.length() <= 0){
                        log.d("local_station: missing list.");
                    }else{
                        // Only the first entry of local_station is used.
                        JSONObject target = ary.optJSONObject(0);
                        if(target != null) return target;
                        log.d("local_station: missing list[0]");
                    }
                }
            }catch(Throwable ex){
                // Any network or JSON failure ends as null, the same as an empty answer.
                ex.printStackTrace();
            }
            return null;
        }

        @Override protected void onCancelled() {
            // Cancellation takes the same path, so local_station_task is cleared and the program
            // still loads while the view exists.
            onPostExecute(null);
        }

        @Override protected void onPostExecute(JSONObject target) {
            // Cleared before the has_view check, so a later task can start even if this result is
            // dropped.
            local_station_task = null;
            if(!has_view) return;
            if( !"share_url_processed1".equals(share_url)
                    && !"share_url_processed2".equals(share_url)
                    && !TextUtils.isEmpty(share_url)
                    ){
                // Marks the share URL as consumed so a later task neither resends the beacon nor
                // repeats the lookup.
                share_url = "share_url_processed1";
            }

            if(target != null){
                String station_id = TextUtil.optString(target,"station_id");
                String area_id = TextUtil.optString(target,"area_id");
                log.d("local_station: change to %s %s ",area_id,station_id);

                aor  = env.getSolvolor().strictAreaOrRegion(
                        area_id,station_id, 1 );

                // A null aor means the returned area and station pair cannot be used, so the user
                // is told and sent to the timefree top instead.
                if(aor == null){
                    Dialog d = new AlertDialog.Builder(env.act)
                            .setMessage("放送局の指定が無効です")
                            .setCancelable(true)
                            .setNegativeButton(R.string.close,null)
                            .create();
                    env.show_dialog(d);
                    env.act.openTimefreeTop(null, null, 0L, 9, 8);
                    return;
                }

                // The station list is switched to the resolved area before the station is picked
                // by id. If the id is not found, no program is loaded.
                station_list = aor.station_list;
                if(!chooseStationFromId( station_id )){
                    env.show_toast(false,"放送局の指定が無効です");
                    return;
                }
            }
            // Uses station.id and target_time as possibly changed above. last_program_request is
            // non-null while the load is pending.
            last_program_request = env.act.program_list_loader.addRequest(station.id, target_time, new LoadCallback() {
                @Override public void onError(int error) {
                    last_program_request = null;
                    if(has_view) showProgramError("番組情報の読み込みに失敗");
                }
                @Override public void onDataLoaded(LoadResult result) {
                    last_program_request = null;
                    if(!has_view) return;
                    SolvolorProgram.Station data = ProgramListLoader.castResult(result);
                    if(data == null){
                        showProgramError("番組情報の読み込みに失敗");
                    }else{
                        SolvolorProgram.Item item = null;
                        for(SolvolorProgram.Item i : data){
                            // Ranges are half-open, so a target_time equal to time_end belongs to
                            // the next program. An empty list ends in the no-data error.
                            if( i.time_start <= target_time
                                    && target_time < i.time_end){
                                item = i;
                                break;
                            }
                        }
                        if(item == null){
                            showProgramError("番組表データがありません");
                        }else{
                            // "Future" is judged against the pseudo play time, not the wall clock.
                            is_future = item.time_start > env.getPlayStatus().getPseudoTime();
                            // Live is always blue; otherwise only a future program is.
                            if(is_live){
                                is_blue = true;
                            }else{
                                is_blue = is_future;
                            }
                            setUIColor(mView);
                            showProgram(item);

                            recovery_seek_time = 0;
                            TS_updateStatusUI(false);
                            log.d("flickToTimeShift: bForceSeek=%s,target_time=%s,TS_playing_current_strict=%s"
                                    ,bForceSeek,SolvolorTime.formatTSTimeSpec(target_time),TS_playing_current_strict);
                            // During strict current playback the player seeks only when forced.
                            // Otherwise only the seekbar moves, by offset from the program start:
                            // program_start 1000 and target_time 1600 put it at 600.
                            if(TS_playing_current_strict){
                                if(bForceSeek){
                                    log.d("force seek! t=%s",target_time);
                                    TS_seekTo(target_time,mStreamTime,true,false);
                                    env.getPlayStatus().setStreamTime(target_time);
                                }
                            }else{
                                seekbar.setProgress(target_time - program_start);
                                long program_offset = target_time - program_start;
                                if(mIsCurrentStream){
                                    env.getPlayStatus().setStreamTime(target_time);
                                }
                            }
                            TS_updateStatusUI(false);
                            showPlayStatus();
                            restartFeedLoader();
                            if(isResumed()) proc_update_limiter.run();
                            // The listener is attached after the seekbar position above has been
                            // set.
                            seekbar.setOnSeekBarChangeListener(V6FragmentProgramDetail.this);


                            if(showing_program.failed_record){
                                // The failed-record notice is not cancelable, so OK is the only
                                // way out. OK stores the time range and station, so contains()
                                // suppresses the notice for that program afterwards.
                                final ContentResolver cr = env.act.getContentResolver();
                                if(cr != null && !TimefreeFailedRecord.contains( cr
                                        ,showing_program.time_start,showing_program.time_end, station.id )){
                                    env.show_dialog(new AlertDialog.Builder(env.act)
                                                    .setCancelable(false)
                                                    .setMessage(R.string.failed_record)
                                                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                                        @Override public void onClick(DialogInterface dialog, int which) {
                                                            TimefreeFailedRecord.save(cr,
                                                                    showing_program.time_start,showing_program.time_end, station.id );
                                                        }
                                                    }).create()
                                    );

                                }
                            }


                            // タイムフリーディスクレーマーを表示
                            if(!env.act.busy_openAreaCheck && !is_future
                                    && !env.getSolvolor().pref().getBoolean("suppress_timefree_disclaimer",false)
                                    && !disclaimer_closed
                                    && (disclaimer_dialog == null || !disclaimer_dialog.isShowing() )
                                    ){
                                // Shown only for past programs, when the preference does not
                                // suppress it, it was not closed in this fragment and no copy is
                                // already showing. onDismiss only clears the reference;
                                // disclaimer_closed keeps it from coming back.
                                disclaimer_dialog  = UnpaidWarning.showTimefreeDisclaimer(
                                        env.act, new UnpaidWarning.TimefreeDisclaimerCallback() {
                                            @Override public void onOK() {
                                                disclaimer_closed = true;
                                            }
                                            @Override public void onCloseButton() {
                                                disclaimer_closed = true;
                                            }
                                            @Override public void onDismiss() {
                                                disclaimer_dialog = null;
                                            }
                                        });
                            }
                            // preroll_checked limits the preroll to once per fragment instance,
                            // and never for future programs.
                            if( ! preroll_checked && ! is_future){
                                preroll_checked = true;
                                // preroll_next_shown is written one hour ahead before fetching,
                                // and 24 hours ahead (86400000 ms) once an item is shown.
                                long now = System.currentTimeMillis();
                                long preroll_next_shown = 0;
                                if(now >= preroll_next_shown ){
                                    // 次は1時間後から
                                    env.getSolvolor().pref().edit().putLong("preroll_next_shown",System.currentTimeMillis()+3600000L).commit();

                                    // おしらせジャケットの表示をキャンセルする
                                    env.handler.removeCallbacks(proc_jacket_show);

                                    // The pending jacket callback was removed just above so it
                                    // does not show alongside the preroll.
                                    final String url = env.getMeta().getURL(51) + "/movie-list.xml";
                                    final String url_speed_test = env.getMeta().getURL(51) + "/rg/bandwidth-test.gz";
                                    final ProgressDialog progress = new ProgressDialog(env.act);
                                    final AsyncTask<Void,Void,SolvolorPreRoll> task = new AsyncTask<Void, Void, SolvolorPreRoll>() {

                                        boolean _isCancelled(){
                                            return isCancelled();
                                        }
                                        final CancelChecker bCancelled = new CancelChecker(){
                                            @Override public boolean isCancelled(){
                                                return _isCancelled();
                                            }
                                        };
                                        final HTTPClient client = new HTTPClient(30000,10,"preroll",bCancelled);

                                        @Override protected SolvolorPreRoll doInBackground(Void... params) {
                                            try{
                                                byte[] data = client.getHTTP(url);
                                                if(data == null || data.length == 0){
                                                    log.e("updateJacket(2): missing data: %s" ,url);
                                                    return null;
                                                }

                                                SolvolorPreRoll.List list = SolvolorPreRoll.parse(data,log);

                                                if(list != null && list.size() > 0){
                                                    // The pick is random, from a float in [0, 1).
                                                    SolvolorPreRoll item = list.chooseItem( env.getRandom().nextFloat() );
                                                    if(item != null){
                                                        // 速度を測定
                                                        long ts = System.currentTimeMillis();
                                                        // Rate is bytes * 8 / seconds: 250000 bytes in 2000
                                                        // ms gives 1000000 bps. An elapsed time of 0 is
                                                        // treated as 1 ms so the division never hits zero,
                                                        // and a failed download records 0.
                                                        data = client.getHTTP(url_speed_test);
                                                        long te= System.currentTimeMillis();
                                                        if(data == null || data.length == 0){
                                                            log.e("!! speed test failed. %s",client.last_error );
                                                            item.bps_current = 0;
                                                        }else{
                                                            float seconds = (te>ts? te-ts : 1) / 1000f;
                                                            item.bps_current = (int)( .5f + data.length * 8 / seconds );
                                                            log.d("speed test: %s bytes * 8 / %.2f seconds = %s bps.",data.length,seconds,item.bps_current);
                                                        }
                                                        return item;
                                                    }
                                                }
                                            }catch(Throwable ex){
                                                ex.printStackTrace();
                                            }
                                            return null;
                                        }

                                        @Override protected void onCancelled() {
                                            // A cancelled fetch only closes the spinner; no
                                            // preroll dialog appears.
                                            progress.dismiss();
                                        }

                                        @Override protected void onPostExecute(SolvolorPreRoll item) {
                                            progress.dismiss();
                                            if(item != null){
                                                // 次はいつ以降？
                                                env.getSolvolor().pref().edit().putLong("preroll_next_shown"
                                                        ,System.currentTimeMillis() + (24 * 3600000L)
                                                        ).commit();

                                                env.show_dialog( DlgPreRoll.create(env.act
                                                        , item
                                                        , station == null ? "nazo" : station.id));
                                            }
                                        }
                                    };
                                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progress.setMessage("読み込み中です…");
                                    progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override public void onCancel(DialogInterface dialog) {
                                            // Cancelling the spinner cancels the task, and the
                                            // HTTP client notices through bCancelled.
                                            task.cancel(true);
                                        }
                                    });
                                    // The spinner is shown before the task starts so both
                                    // completion paths have a dialog to dismiss.
                                    env.show_dialog(progress);
                                    task.execute();
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    //////////////////////////////////////////////////////////////
    // プレイレストリクション

    public static class PlayRestriction{
        public int type;
        public String msg;
        public PlayRestriction(int type, String msg) {
            this.type = type;
            this.msg = msg;
        }
    }




}
