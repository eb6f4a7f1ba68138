package jp.solvolor.player;

import android.view.View;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.RadioWeb;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.databinding.V6FragDetailProgramBinding;
import jp.solvolor.player.views.SolvolorContentFragmentBase;

public class V6FragmentHomeDetailProgram extends SolvolorContentFragmentBase implements View.OnClickListener, SolvolorNewsContract.SolvolorNewsView, TimeSeekBar.OnSeekBarChangeListener  {

    private V6FragDetailProgramBinding binding;

    SolvolorProgram.Item showing_program;
    private boolean is_live;
    private boolean is_future;
    private SolvolorStation station;

    long program_end;
    final RadioWeb.List events_list = new RadioWeb.List();

	final SolvolorFeed.List timeline_list = new SolvolorFeed.List();
    final SolvolorFeed.List song_list = new SolvolorFeed.List();

    V6FeedLoader.FeedState feed_state;

    ///////////////////////////////////////////////////////////////////////////////////////////////

    class FeedTaskTimeline extends V6FeedLoader.FeedTask{
        public FeedTaskTimeline() {
            // 120000 ms is 2 minutes, for both success and failure.
            wait_after_ok = 120000L; // 時刻再チェックの間隔
            wait_after_ng = 120000L;
        }
        public V6FeedLoader.FeedTask clone(){
            FeedTaskTimeline ft2 = new FeedTaskTimeline();
            ft2.copyFrom(this);
            return ft2;
        }
        @Override
        public Object parse(File file) throws Throwable {
            return SolvolorFeed.parseRoot(TextUtil.xml_document(file), file.lastModified(), log);
        }

        @Override
        public void postBackground(V6FeedLoader.FeedState state, Object o) {
            feed_state = state;
            if(! timeline_list.isEmpty() ) {
            }
            // The list is replaced as a whole on each load, not merged.
            timeline_list.clear();
            timeline_list.addAll((SolvolorFeed.List) o);
            proc_timeline_time.run();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////

    class FeedTaskSong extends V6FeedLoader.FeedTask{

        // タイムゾーン定義
        private static final String TIME_ZONE = "Asia/Tokyo";

        // 日時フォーマット
        private static final String DATE_FORMAT = "yyyyMMddHHmmss";

        boolean is_history = false;
        public FeedTaskSong() {
            wait_after_ok = 120000L;  // 時刻再チェックの間隔
            wait_after_ng = 120000L;
        }
        public V6FeedLoader.FeedTask clone(){
            FeedTaskSong ft2 = new FeedTaskSong();
            ft2.copyFrom(this);
            // parse() rewrites wait_after_ok from is_history, so both are carried over explicitly
            // and the clone keeps the mode and interval already chosen.
            ft2.is_history = this.is_history;
            ft2.wait_after_ok = this.wait_after_ok;
            return ft2;
        }
        @Override
        public Object parse(File file) throws Throwable {

            if(is_history){
                // Effectively never rechecks a finished program's song list after a good load.
                // Long.MAX_VALUE >> 2 still leaves room to add a millisecond clock value without
                // overflowing a long.
                wait_after_ok = 2305843009213693951L;  // 時刻再チェックの間隔 0x1FFFFFFFFFFFFFFFL
            }else{
                wait_after_ok = 120000L; // 時刻再チェックの間隔
            }

            return SolvolorFeed.parseRoot(TextUtil.xml_document(file), file.lastModified(), log);
        }

        @Override
        public void postBackground(V6FeedLoader.FeedState state, Object o) {
            // Returns before touching binding or Glide when there is no context.
            if( env.context == null ) return;
            feed_state = state;
            song_list.clear();
            song_list.addAll((SolvolorFeed.List) o);

            if( ! song_list.isEmpty() ){
                // リストの0番目の曲を表示する
                SolvolorFeed src_song = song_list.get(0);
                binding.programDetailHeader.programSongTitle.setVisibility(View.VISIBLE);
                binding.programDetailHeader.programSongContainer.setVisibility(View.VISIBLE);
                binding.programDetailHeader.programSongTitle.setBackgroundColor(0xffffffff);
                binding.programDetailHeader.programSongTitle.setText(src_song.title);
                binding.programDetailHeader.programSongArtist.setText(src_song.artist);
                binding.programDetailHeader.programSongImage.setBackgroundColor(0xfffafafa);
                Glide.with( env.context.getApplicationContext())
                        .load( src_song.img)
                        .into( binding.programDetailHeader.programSongImage);
                // The link icon shows when at least one of the two shop links is non-empty.
                if(  src_song.amazon.equals("") && src_song.recochoku.equals("")){
                    binding.programDetailHeader.icProgramSong.setVisibility(View.GONE);
                }else{
                    binding.programDetailHeader.icProgramSong.setVisibility(View.VISIBLE);
                }

                // STEP1:SimpleDateFormatクラスのインスタンスを作成。
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                // Calendar型変数の宣言 反映範囲が異なる為 for文の外側で宣言
                Calendar begin =null ;
                Calendar end = null;

                // 曲リストの中で最も早い時刻と最も遅い時刻を求める
                try {

                    for (SolvolorFeed song : song_list) {

                        // 変数calに曲の時刻を代入。
                        Calendar cal = Calendar.getInstance();
                        // The instant comes from formatter, which reads the stamp in the device's
                        // default zone. setTimeZone only changes how fields read, not the instant
                        // compared below.
                        cal.setTime(formatter.parse(song.stamp));
                        cal.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));

                        // A new Calendar is made on each pass, so keeping references as begin and
                        // end is fine.
                        if( begin == null || cal.before(begin)) begin = cal;
                        if( end == null || cal.after(end)) end = cal;

                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Both stay null when the first stamp fails, and then no ticket or goods query is
                // made.
                if(begin!=null && end!=null) {
                    // 範囲の開始・終了時刻を文字列にして問い合わせる
                    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                    // DATE_FORMAT turns each end of the range into a 14-digit stamp for the two
                    // queries.
                    String startTimeStamp = dateFormat.format(begin.getTime());
                    String endTimeStamp = dateFormat.format(end.getTime());
                    getOASongTicketExists(startTimeStamp, endTimeStamp);
                    getOASongGoodsList(startTimeStamp, endTimeStamp);
                }
            }else{
                binding.programDetailHeader.programSongTitle.setVisibility(View.GONE);
                binding.programDetailHeader.programSongContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Returns false when nothing should be fetched: no program shown, or a future program.
         * Live, or a program still before program_end, reads the current-song feed. Past programs
         * query the whole program span.
         */
        public boolean updateURL(){
            if( is_live ){
                is_history = false;
            } else if(showing_program == null){
                return false;
            }else if( is_future ){
                // 未来の番組
                return false;
            }else if( System.currentTimeMillis() < program_end ){
                is_history = false;
            }else {
                is_history = true;
            }

            if(is_history){
                // 番組終了後、番組期間の曲を取りにいく
                url = String.format("%s/v2/api/noa?station_id=%s&ft=%s&to=%s"
                        , env.getMeta().getURL(51)
                        , station.id
                        , SolvolorTime.formatNoaTimeSpec(showing_program.time_start)
                        , SolvolorTime.formatNoaTimeSpec(showing_program.time_end)
                );
            }else{
                // 現在の曲を取りにいく
                url = String.format("%s/v3/feed/%s/noa/%s.xml"
                        , env.getMeta().getURL(51)
                        , env.getMeta().getAppID()
                        ,station.id
                );
            }

            return true;
        }
    }

    class FeedTaskExtra extends V6FeedLoader.FeedTask{
        public FeedTaskExtra() {
            // Rechecked every 5 seconds, whether the load succeeds or fails.
            wait_after_ok = 5000L; // 時刻再チェックの間隔
            wait_after_ng = 5000L;
        }
        public V6FeedLoader.FeedTask clone(){
            FeedTaskExtra ft2 = new FeedTaskExtra();
            ft2.copyFrom(this);
            return ft2;
        }
        @Override
        public Object parse(File file) throws Throwable {
            return SolvolorFeed.parseRoot(TextUtil.xml_document(file), file.lastModified(), log);
        }

        @Override
        public void postBackground(V6FeedLoader.FeedState state, Object o) {
            extra_update((SolvolorFeed.List) o);
            feed_state = state;
        }
    }

    class FeedTaskEvent extends V6FeedLoader.FeedTask{
        public FeedTaskEvent() {
            // 5 minutes after a good load, 2 minutes after a failed one.
            wait_after_ok = 300000L; // 時刻再チェックの間隔
            wait_after_ng = 120000L;
        }
        public V6FeedLoader.FeedTask clone(){
            FeedTaskEvent ft2 = new FeedTaskEvent();
            ft2.copyFrom(this);
            return ft2;
        }
        @Override
        public Object parse(File file) throws Throwable {
            return RadioWeb.parseList( file, log);
        }

        @Override
        public void postBackground(V6FeedLoader.FeedState state, Object o) {
            feed_state = state;
            if(! events_list.isEmpty() ) {
            }
            events_list.clear();
            events_list.addAll((RadioWeb.List) o);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    class FeedTaskCM extends V6FeedLoader.FeedTask{
        public FeedTaskCM() {
            // Rechecked every 11 seconds, whether the load succeeds or fails.
            wait_after_ok = 11000L;  // 時刻再チェックの間隔
            wait_after_ng = 11000L;
        }
        public V6FeedLoader.FeedTask clone(){
            FeedTaskCM ft2 = new FeedTaskCM();
            ft2.copyFrom(this);
            return ft2;
        }
        @Override
        public Object parse(File file) throws Throwable {
            return SolvolorFeed.parseRoot(TextUtil.xml_document(file), file.lastModified(), log);
        }

        @Override
        public void postBackground(V6FeedLoader.FeedState state, Object o) {
            banner_update( (SolvolorFeed.List) o );
            feed_state = state;
        }
    }
}
