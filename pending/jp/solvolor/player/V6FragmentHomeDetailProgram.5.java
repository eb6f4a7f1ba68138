package jp.solvolor.player;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorPreRoll;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.databinding.V6FragDetailProgramBinding;
import jp.solvolor.player.expansion.ExLinkMovementMethod;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.model.event.UpdateOnAirSongEvent;
import jp.solvolor.player.model.goods.ArtistGoods;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.util.MyListUtils;
import jp.solvolor.player.util.ProgramUtils;
import jp.solvolor.player.views.SolvolorContentFragmentBase;

public class V6FragmentHomeDetailProgram extends SolvolorContentFragmentBase implements View.OnClickListener, SolvolorNewsContract.SolvolorNewsView, TimeSeekBar.OnSeekBarChangeListener {
    Handler handler = new Handler();
    private ActCustomSchema activity;
    private V6FragDetailProgramBinding binding;

    private CurrentProgramInfo live_program_map;

    private int mode;
    private boolean is_blue;
    private boolean is_live;

    private String share_url;
    private SolvolorStation station;
    private SolvolorStation.List station_list;
    private SolvolorManager.AreaOrRegion aor;
    private int station_index;
    private boolean is_future;
    private boolean preroll_checked = false;

    private ArrayList<String> artistHasTicket = new ArrayList<>();
    private ArrayList<ArtistGoods> artistGoodsList = new ArrayList<>();

    /**
     * Record of the last out-of-area event sent, used to avoid sending it again for the same
     * program.
     */
    private boolean isSendedOutOfAreaTD = false;
    private String sendedOutOfAreaTDStationID = "";
    private long sendedOutOfAreaTDStartTime = 0;

    public static class PlayRestriction {
        public String msg;
        public int type; // 1:area free not permitted 2:too old 3:timefree not available 4:area free unsupported
        public PlayRestriction(int type, String msg) {
            this.type = type;
            this.msg = msg;
        }
    }

    /**
     * Decides why a program cannot be played here, or returns null when it can. Checks run in a
     * fixed order and the first hit wins, so age and station timefree support are reported before
     * any area check. Type 1 is the only one whose message carries a link, because the formatted
     * URL is inserted into the string.
     */
    public static PlayRestriction getAreaErrorMessage(Context context, SolvolorManager solvolor, SolvolorStation station, SolvolorProgram.Item pitem, boolean is_timefree, boolean is_live) {
        // ライブのみの場合はタイムフリーの制限を確認しない
        boolean live_only = is_live && !is_timefree;
        if (!live_only && ProgramUtils.isDateLimit(pitem.time_start)) {
            return new PlayRestriction(2, context.getString(R.string.timefree_program_too_old));
        }
        if (!live_only && !station.timefree) {
            return new PlayRestriction(3, context.getString(R.string.timefree_station_unsupported));
        }
        // A station is "in area" when it appears in the local area's station list. Anything else
        // goes through the area-free branch.
        if (solvolor.getStationList(solvolor.getLocalArea().id).findStation(station.id) != null) {
            if (!live_only && pitem.ts_in_ng.equals("2")) {
                return new PlayRestriction(3, context.getString(R.string.timefree_program_ng_in_area));
            }
        } else {
            if (!station.areafree) {
                return new PlayRestriction(4, context.getString(R.string.areafree_station_unsupported));
            }
            // Outside the area, a program whose ts_out_ng and ts_in_ng are both "2" reports the
            // in-area message. The caller compares that exact text to hide the play button.
            if (!live_only && pitem.ts_out_ng.equals("2")) {
                if (pitem.ts_in_ng.equals("2")) {
                    return new PlayRestriction(3, context.getString(R.string.timefree_program_ng_in_area));
                }
                return new PlayRestriction(3, context.getString(R.string.timefree_program_ng_out_area));
            }
            // The login check comes after the station and program checks, so a logged-in area-free
            // user still sees the type 3 and 4 messages.
            if (!solvolor.getLoginState().isAreaFree()) {
                return new PlayRestriction(1, context.getString(R.string.areafree_permission, solvolor.getMeta().getURL(50)));
            }
        }
        return null;
    }

    private void updateAreaErrorMessage() {
        V6FragmentHomeDetailProgram.PlayRestriction err = (station != null) ? getAreaErrorMessage(false) : null;
        // A future program with no restriction has nothing to play, so the button and text are
        // hidden. Otherwise play is shown and the text is hidden, and an error below shows it
        // again.
        if (is_future && err == null) {
            binding.programDetailHeader.playLimitContainer.setVisibility(View.GONE);
            binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
            binding.programDetailHeader.textTimefreeVailable.setText("");
        } else {
            binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
            binding.programDetailHeader.textTimefreeVailable.setVisibility(View.GONE);
        }
        isError = err != null;
        if (err != null) {
            // The in-area NG case is recognised by comparing the message text with the string
            // resource, not by type. It hides play even though its type is 3.
            if (err.msg.equals(env.context.getString(R.string.timefree_program_ng_in_area))){
                binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                Log.e("AreaError", "a");
            }
            binding.programDetailHeader.playLimitContainer.setVisibility(View.VISIBLE);
            binding.programDetailHeader.textTimefreeVailable.setVisibility(View.VISIBLE);
            binding.programDetailHeader.textTimefreeVailable.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (err.type == 1) {
                HashMap<String, Object> sendMap = new HashMap<>();
                sendMap.put("program_title", showing_program.title);
                sendMap.put("station_id", showing_program.station_id);
                sendMap.put("program_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(showing_program.time_start))));
                sendMap.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(showing_program.time_start)));
                sendMap.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(showing_program.time_end)));
                sendMap.put("starting_point", getStartingPoint().code);
                sendMap.put("current_area_id", env.getSolvolor().getLocalArea().id);
                // Stops the out-of-area event being sent twice for the same station and start
                // time. A repeat inside the window clears the record without sending, so the next
                // call sends again. Either way the record is cleared after 10 seconds.
                if (isSendedOutOfAreaTD &&
                        sendedOutOfAreaTDStationID.equals(showing_program.station_id) &&
                        sendedOutOfAreaTDStartTime == showing_program.time_start) {
                    isSendedOutOfAreaTD = false;
                    sendedOutOfAreaTDStationID = "";
                    sendedOutOfAreaTDStartTime = 0;
                } else {
                    isSendedOutOfAreaTD = true;
                    sendedOutOfAreaTDStationID = showing_program.station_id;
                    sendedOutOfAreaTDStartTime = showing_program.time_start;
                    new Handler().postDelayed(() -> {
                        isSendedOutOfAreaTD = false;
                        sendedOutOfAreaTDStationID = "";
                        sendedOutOfAreaTDStartTime = 0;
                    }, 10000);
                    // Gets its own copy of sendMap. The link callback below keeps the original
                    // map, which stays unchanged here.
                    TreasureDataManager.getInstance().sendClickEvent(
                            env.act.solvolor,
                            "program_details_out_of_area",
                            "E-2-0",
                            "",
                            new HashMap<String, Object>(sendMap));
                    KarteManager.getInstance().sendCustomEvent("program_details_out_of_area",
                            showing_program.title,
                            station.id,
                            new Date(showing_program.time_start),
                            new Date(showing_program.time_start),
                            new Date(showing_program.time_end),
                            "timefree",
                            env.getSolvolor().getLocalArea().id
                    );
                }
                // The type 1 message holds HTML with a link, so it is parsed rather than set as
                // plain text. The movement method makes the link clickable and logs the tap.
                binding.programDetailHeader.textTimefreeVailable.setText(Html.fromHtml(err.msg));
                binding.programDetailHeader.textTimefreeVailable.setMovementMethod(
                        ExLinkMovementMethod.newInstance(() -> {
                            TreasureDataManager.getInstance().sendClickEvent(
                                    env.act.solvolor,
                                    "out_of_area_direct_web",
                                    "E-2-0",
                                    "",
                                    sendMap);
                            KarteManager.getInstance().sendCustomEvent("out_of_area_direct_web",
                                    showing_program.title,
                                    station.id,
                                    new Date(showing_program.time_start),
                                    new Date(showing_program.time_start),
                                    new Date(showing_program.time_end),
                                    "timefree",
                                    env.getSolvolor().getLocalArea().id
                            );
                        }));
            } else {
                binding.programDetailHeader.textTimefreeVailable.setText(err.msg);
            }
            if (err.msg.equals(env.context.getString(R.string.timefree_program_ng_in_area))) {
                String screenId = KarteManager.formatEventTitleProgram(showing_program.title,showing_program.station_id,showing_program.time_start);
                KarteManager.getInstance().sendViewEvent("program_details_not_timefree", screenId);
            }
        }
        if (err != null) {
            int type = err.type;
        }
    }

    /**
     * Every path except a found program ends in the "no program info" message.
     */
    private void Live_showProgram() {
        if (this.station == null) {
            log.d("Live_showProgram: station is null");
        } else if (this.live_program_map == null) {
            log.d("Live_showProgram: live_program_info is null");
        } else {
            SolvolorProgram.Item item = this.live_program_map.get(this.station.id);
            if (item != null) {
                Log.d("imageVIewView","OMG2");
                showProgram(item);
                return;
            }
            log.d("Live_showProgram: missing program for station.");
        }
        showProgramError("番組情報がありません");
    }

    SolvolorProgram.Item showing_program;
    private boolean isError;

    // station listからstationを選ぶ
    void setStation(SolvolorStation newStation, int stationIndex) {
        // Resets the stopper and auto-stop before the station changes.
        env.getSolvolor().setStopper(0);
        stopAutoStopMode("setStation");
        station = newStation;
        station_index = stationIndex;

        Bitmap station_logo = null;
        if (newStation == null) {
            binding.programDetailHeader.ivStation.setImageDrawable(null);
        } else {
            if (activity != null) {
                if (activity.station_logo_1 != null) {
                    station_logo = activity.station_logo_1.get(station.id);
                }
            }

            if (station_logo == null) {
                binding.programDetailHeader.ivStation.setImageDrawable(null);
            } else {
                binding.programDetailHeader.ivStation.setImageBitmap(station_logo);
                // The content description is only updated when a cached logo exists for the
                // station id.
                binding.programDetailHeader.ivStationContainer.setContentDescription(station.ruby);
            }
        }

        // Non-live mode shows a loading placeholder until program data arrives. Live mode reads
        // the program from the live map immediately.
        if (station == null) {
            showProgramError("放送局の指定が無効です");
        } else if (!is_live) {
            // 番組情報の読み込み
            showProgramError("番組情報の読み込み中");
        } else {
            Live_showProgram();
            showPlayStatus();
            restartFeedLoader();
        }
    }

    // stationをflickで変える
    void flick_station(int direction) {
        // Flicking does nothing with fewer than two stations. Stepping past either end lands on
        // the opposite end: with 5 stations, index 0 and direction -1 gives 4, and index 4 and +1
        // gives 0.
        resetPrerollChecked();
        if (this.station_list != null) {
            int station_count = this.station_list.size();
            if (station_count >= 2) {
                int station_index = this.station_index + direction;
                if (station_index < 0) {
                    station_index = station_count - 1;
                }
                if (station_index >= station_count) {
                    station_index = 0;
                }
                // The feed loader is reset before setStation, which restarts it for live stations.
                resetFeedLoader();
                setStation(this.station_list.get(station_index), station_index);
            }
        }
    }

    // stationをIDで選ぶ
    boolean chooseStationFromId(String station_id) {
        // station_list must already be set. The first station with a matching id wins. With no
        // match, setStation(null, 0) shows the invalid-station message.
        int station_count = this.station_list.size();
        for (int i = 0; i < station_count; i++) {
            SolvolorStation station = this.station_list.get(i);
            if (station.id.equals(station_id)) {
                setStation(station, i);
                return true;
            }
        }
        log.d("chooseStationFromId: station not found in station list..");
        setStation(null, 0);
        return false;
    }

    public void flickToLive(int mode, String station_id, String area_or_region, boolean sener_log) {
        this.live_program_map = V6MinimizePlayer.getInstance().getLiveProgramMap();
        // When the preroll is already checked, a pending jacket is kept. When it is not, the
        // jacket state is cleared.
        if (!this.preroll_checked) {
            resetPrerollChecked();
        }
        log.d("flickToLive: mode=%s,station=%s,area_or_region=%s", Integer.valueOf(mode), station_id, area_or_region);
        resetTimefreeLimiter();
        SolvolorManager solvolor = env.getSolvolor();

        // A null result leaves the fragment's previous station, list and mode untouched.
        this.aor = solvolor.strictAreaOrRegion(area_or_region, station_id, 0);
        if (this.aor == null) {
            return;
        }
        log.d("flickToLive: resolved area_or_region=%s", this.aor.getAreaOrRegionId());
        station_list = new SolvolorStation.List();
        boolean is_login_areafree = solvolor.getLoginState().isAreaFree();
        SolvolorStation.List local_area_active_stations = solvolor.getStationList(solvolor.getLocalArea().id);
        for (SolvolorStation rs : this.aor.station_list) {
            boolean filter_pass = false;
            // Compares the local area with the requested area_or_region as passed in, not the
            // resolved one.
            if (solvolor.getLocalArea().id.equals(area_or_region) && local_area_active_stations.findStation(rs.id) != null) {
                // ローカルエリアを選局した場合はエリア内放送局が通過
                filter_pass = true;
            }
            if (rs.areafree && is_login_areafree) {
                // ログインしていればエリアフリー放送局が通過
                filter_pass = true;
            }

            // The requested station is always kept, so chooseStationFromId can find it as long as
            // the resolved area or region lists it.
            if (rs.id.equals(station_id)) {
                // 指定されたステーションは必ず通過
                filter_pass = true;
            }
            if (filter_pass) {
                station_list.add(rs);
            }
        }

        this.mode = mode;
        this.is_future = false;
        this.is_live = true;
        this.is_blue = true;
        share_url = null;

        setUIColor();
        binding.programDetailHeader.btnPlay.setContentDescription("ライブ再生");

        chooseStationFromId(station_id);
    }

    /**
     * Clears the pending jacket and its timer. It is also used as a reset on station flicks.
     */
    void resetPrerollChecked() {
        preroll_checked = false;
        env.handler.removeCallbacks(proc_jacket_show);
        next_jacket_item = null;
        jacket_next_show = 0;
    }

    /**
     * jacket_next_show is 0 while idle. Otherwise it holds the earliest time to show, set to now +
     * 1000 ms when loading starts. A call with enable_jacket true while a load is pending does
     * nothing. If the XML arrives after 300 ms, the jacket is posted with a 700 ms delay. If it
     * arrives later, it is posted at once.
     */
    void updateJacket(boolean enable_jacket) {
        if(enable_jacket && jacket_next_show == 0){
            log.d("jacket: start xml loading..");
            env.handler.removeCallbacks(proc_jacket_show);
            next_jacket_item = null;
            jacket_next_show = System.currentTimeMillis()+1000;

            String jacket_list_url = env.getMeta().getURL(51) + "/jacket-list.xml";

            new AsyncTask<Void,Void,SolvolorPreRoll>(){
                final CancelChecker bCancelled = new CancelChecker(){
                    public boolean isCancelled() {
                        return _isCancelled();
                    }
                };
                final HTTPClient client = new HTTPClient(30000, 10,"jacket",bCancelled);
                boolean _isCancelled(){
                    return isCancelled();
                }

                @Override protected SolvolorPreRoll doInBackground(Void... voids) {
                    try{
                        byte[] data = client.getHTTP(jacket_list_url);
                        if(data == null || data.length == 0 ){
                            log.e("updateJacket: missing data: %s", jacket_list_url);
                            return null;
                        }
                        SolvolorPreRoll.List items = SolvolorPreRoll.parse(data,log);
                        if(items != null && items.size()>0 ){
                            // Picks one item using a random float, so repeated loads can show
                            // different jackets.
                            return items.chooseItem(env.getRandom().nextFloat());
                        }
                    }catch(Throwable ex){
                        ex.printStackTrace();
                    }
                    return null;
                }
                @Override protected void onPostExecute(SolvolorPreRoll item) {
                    // Results that arrive after the fragment stops being resumed are dropped, so
                    // nothing is posted to a view that is gone.
                    if( ! isResumed()){
                        log.d("jacket: onPostExecute: fragment not resumed.");
                        return;
                    }
                    if(item == null){
                        log.d("jacket: onPostExecute: missing SolvolorPreRoll item");
                        return;
                    }
                    // Zero here means updateJacket(false) or resetPrerollChecked ran during the
                    // load, so the stale result is ignored.
                    if(jacket_next_show <= 0) {
                        log.d("jacket: onPostExecute: jacket_next_show is zero.");
                        return;
                    }
                    log.d("jacket: onPostExecute: set trigger..");
                    next_jacket_item = item;
                    long now = System.currentTimeMillis();
                    long delay_ms = jacket_next_show-now;
                    if(delay_ms<0) delay_ms =0;
                    env.handler.postDelayed(proc_jacket_show, delay_ms);
                }
            }.execute();
        }else if(!enable_jacket){
            log.d("jacket: onPostExecute: clear trigger.");
            env.handler.removeCallbacks(proc_jacket_show);

            jacket_next_show =0;
            next_jacket_item = null;
        }
    }
    SolvolorPreRoll next_jacket_item;
    long jacket_next_show = 0;

    private void showOnAirSongMenu(SolvolorFeed feed) {
        // sendMap is shared by every dialog listener below. Each click overwrites button_type
        // before sending.
        String dateString = TreasureDataManager.convertStringWithCustomFormat("yyyy-MM-dd hh:mm:ss", feed.stamp);
        HashMap<String, Object> sendMap = new HashMap<>();
        sendMap.put("music_name", feed.title);
        sendMap.put("artist_name", feed.artist);
        sendMap.put("on_air_date", TreasureDataManager.convertTimeStringToDateString(dateString + "00"));
        sendMap.put("music_start_time", dateString);
        sendMap.remove("button_type");

        TreasureDataManager.getInstance().sendClickEvent(
                env.act.solvolor,
                "program_details_on_air",
                getCurrentTDScreenId(),
                getCurrentTDScreenId(),
                sendMap);

        FragmentManager m = env.act.getSupportFragmentManager();

        // artistがチケットを販売しているかどうか確認する
        boolean artistTicket = artistHasTicket.indexOf(feed.artist) != -1;

        ArtistGoods currentArtistGoods = null;
        boolean liveHasGoods = false;
        if (artistGoodsList != null) {
            for (ArtistGoods artistGoods : artistGoodsList) {
                // Goods are matched by start time equal to the feed stamp, and the first match
                // wins.
                if (artistGoods.getStartTime().equals(feed.stamp)) {
                    liveHasGoods = true;
                    currentArtistGoods = artistGoods;
                    break;
                }
            }
        }
        // The Amazon and Recochoku buttons are enabled only for non-empty links, so those fields
        // must not be null.
        V6FragmentDialogOnAirSong dialogOnAirSong = V6FragmentDialogOnAirSong.newInstance(getContext().getString(R.string.on_air_add_to_my_list), true, !feed.amazon.equals(""), !feed.recochoku.equals(""), artistTicket, liveHasGoods);
        KarteManager.getInstance().sendViewEvent("dialog_music_info", KarteManager.formatEventTitleMusic(feed.title, feed.artist));
        dialogOnAirSong.setCancelable(false);
        final boolean finalLiveHasGoods = liveHasGoods;
        final ArtistGoods finalCurrentArtistGoods = currentArtistGoods;
        dialogOnAirSong.setOnUpdateMyListListener(() -> {
            // Inserts and reports only when the song is not yet a favourite. The toast and login
            // prompt appear either way.
            if (RealmOperation.getFavoriteOnAirSong(feed.itemid) == null) {
                sendMap.put("button_type", 10);
                TreasureDataManager.getInstance().sendClickEvent(
                        env.act.solvolor,
                        "purchase_dialog",
                        getCurrentTDScreenId(),
                        getCurrentTDScreenId(),
                        sendMap);
                RealmOperation.insertOrUpdateMyFavoriteOnAirSong(feed);
                MyListUtils.getInstance().postServerMyListNoa(env, feed);
                RxBus.publish(new UpdateOnAirSongEvent());
            }
            Toast toast = Toast.makeText(getContext(), "マイリストに追加しました", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            MyListUtils.getInstance().showPromptLoginDialog(env, getCurrentTDScreenId(), feed.title, feed.artist);
        });
        dialogOnAirSong.setOnPurchaseAmazonLister(() -> {
            if (!feed.amazon.equals("")) {
                sendMap.put("button_type", 1);
                TreasureDataManager.getInstance().sendClickEvent(
                        env.act.solvolor,
                        "purchase_dialog",
                        getCurrentTDScreenId(),
                        "",
                        sendMap);
                env.act.open_browser(feed.amazon);
            } else {
                Toast toast = Toast.makeText(getContext(), "Amazonに楽曲がありません", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });

        dialogOnAirSong.setOnPurchaseRecochokuLister(() -> {
            if (!feed.recochoku.equals("")) {
                sendMap.put("button_type", 3);
                TreasureDataManager.getInstance().sendClickEvent(
                        env.act.solvolor,
                        "purchase_dialog",
                        getCurrentTDScreenId(),
                        "",
                        sendMap);
                env.act.open_browser(feed.recochoku);
            } else {
                Toast toast = Toast.makeText(getContext(), "レコチョクに楽曲がありません", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });

        dialogOnAirSong.setOnPurchaseTicketListenr(() -> {
            // page is always 1. live is 1 for live playback and 2 otherwise. The station id is
            // inserted unencoded, and the name, title and artist are URL-encoded.
            String url = env.getSolvolor().getMeta().getURL(50) + "/mobile/ticket/?page=%s&live=%s&station_id=%s&station_name=%s&program_title=%s&artist=%s";
            int broadcast_live = 2;
            if (is_live) {
                broadcast_live = 1;
            }
            String stationId = station.id;
            String stationName = urlEncode(station.name);
            String programTitle = urlEncode(showing_program.title);
            String artistName = urlEncode(feed.artist);
            String link = String.format(url, 1, broadcast_live, stationId, stationName, programTitle, artistName);
            env.act.open_browser(link);
        });

        dialogOnAirSong.setOnPurchaseGoodsListener(() -> {
            if (finalLiveHasGoods && finalCurrentArtistGoods != null) {
                sendMap.put("button_type", 4);
                TreasureDataManager.getInstance().sendClickEvent(
                        env.act.solvolor,
                        "purchase_dialog",
                        getCurrentTDScreenId(),
                        "",
                        sendMap);
                env.act.open_browser(finalCurrentArtistGoods.getMerch().getUrl());
            }
        });

        dialogOnAirSong.setCancelListener(() -> {
            sendMap.put("button_type", 99);
            TreasureDataManager.getInstance().sendClickEvent(
                    env.act.solvolor,
                    "purchase_dialog",
                    getCurrentTDScreenId(),
                    getCurrentTDScreenId(),
                    sendMap);
        });
        // The tag check keeps a second tap from stacking another dialog while one is showing.
        if (m.findFragmentByTag("V6FragmentDialogOnAirSong") == null) {
            dialogOnAirSong.show(m, "V6FragmentDialogOnAirSong");
        }
    }

    /**
     * Returns null only if UTF-8 is unsupported, which the Java platform does not allow. Spaces
     * become '+' as in form encoding.
     */
    private String urlEncode(String txt) {
        String result = null;
        try {
            result = URLEncoder.encode(txt, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
