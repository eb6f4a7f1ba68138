package jp.solvolor.player;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.databinding.V6FragDetailProgramBinding;
import jp.solvolor.player.genre.Genre;
import jp.solvolor.player.loader.LoadCallback;
import jp.solvolor.player.loader.LoadRequest;
import jp.solvolor.player.loader.LoadResult;
import jp.solvolor.player.loader.ProgramListLoader;
import jp.solvolor.player.model.goods.ArtistGoods;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.util.ProgramUtils;
import jp.solvolor.player.views.SolvolorContentFragmentBase;

/**
 * Detail screen for one program. showProgram fills the header from a SolvolorProgram.Item, loads the
 * surrounding schedule, and may start live playback itself.
 */
public class V6FragmentHomeDetailProgram extends SolvolorContentFragmentBase implements View.OnClickListener, SolvolorNewsContract.SolvolorNewsView, TimeSeekBar.OnSeekBarChangeListener {
    public boolean disclaimer_closed;
    private ActCustomSchema activity;
    private long mLastClickTime = 0;
    private boolean clickPlayLive;
    private boolean is_future;
    private boolean is_blue;
    private boolean is_live;
    private SolvolorStation station;
    private SolvolorStation.List station_list;
    V6MinimizePlayer player = V6MinimizePlayer.getInstance();
    private V6FragDetailProgramBinding binding;
    private TextView tvHeaderTitle;

    private SolvolorProgram.Station dataItem;
    private boolean forcePlay;
    private long target_time;
    private boolean isPlayingTF;

    LoadRequest last_program_request;
    PopupWindow performer_popup;
    String performer_popup_text;
    String title_text_last;

    long program_start;
    long program_end;
    long program_duration;

    SolvolorProgram.Item showing_program;

    /**
     * Area playback restriction as a type code and message. A null restriction from
     * getAreaErrorMessage means playback is allowed.
     */
    public static class PlayRestriction {
        public PlayRestriction(int type, String msg) {
            this.type = type;
            this.msg = msg;
        }

        public int type;
        public String msg;
    }

    private boolean isAddedToMyList = false;
    private final SolvolorFeed.List topics_list = new SolvolorFeed.List();
    private ArrayList<String> artistHasTicket = new ArrayList<>();
    private ArrayList<ArtistGoods> artistGoodsList = new ArrayList<>();

    List<SolvolorStation> st_ListTemp = new ArrayList<>();

    boolean canPlay = false;

    boolean isPlayingCurrentStation = false;

    final SolvolorFeed.List song_list = new SolvolorFeed.List();

    /**
     * Rendering order matters: live, future and timefree flags are read before they are finally
     * settled further down. The early return at the one-second debounce skips everything after it.
     */
    synchronized void showProgram(final SolvolorProgram.Item item) {

        long now = env.getSolvolor().getPlayStatus().getPseudoTime();
        binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
        st_ListTemp.addAll(station_list);
        getStationId();
        binding.programDetailHeader.buttonTopic.setOnClickListener((View v) -> {
            ActCustomSchema activity = (ActCustomSchema) getActivity();
            if (activity == null) return; // disposed
            Fragment fragment;
            fragment = activity.getFragmentController().rootFragment();

            String section_code;
            // Section code priority: live first, then future, then date-limited, and otherwise
            // timefree.
            if (is_live) {
                section_code = "E-1-1";
            } else if (is_future) {
                section_code = "E-3-1";
            } else if (ProgramUtils.isDateLimit(program_start)) {
                section_code = "E-4-1";
            } else {
                section_code = "E-2-1";
            }

            ((BaseFragment) fragment).addFragment(V6FragmentProgramTopic.newInstance(topics_list, section_code));
            KarteManager.getInstance().sendViewEvent("program_station_info",
                    "\u756a\u7d44\u8a73\u7d30\uff08\u653e\u9001\u5c40\u304b\u3089\u306e\u304a\u77e5\u3089\u305b\uff09");
        });

        binding.programDetailHeader.programTextContainer.setOnClickListener((View v) -> {
            // 番組説明
            FragmentManager fm = env.act.getSupportFragmentManager();

            // Guards against stacking a second info dialog when the container is tapped again.
            if (fm.findFragmentByTag("DialogProgramInfo") != null)
                return;//念のため

            // With no info, url, performer or description there is nothing to show, so no dialog
            // opens.
            if (item.info.isEmpty() && item.url.isEmpty() && item.pfm.isEmpty() && item.desc.isEmpty()) {
                return;
            }

            String install_id = env.getSolvolor().getMeta().getInstallID();
            String program_line_url = "";
            // The link is expanded only when an install ID exists and the link carries the uid
            // macro. Otherwise the dialog receives an empty URL.
            if (!install_id.isEmpty() && item.url_link != null && item.url_link.contains("x11=_(solvolor-uid)")) {
                program_line_url = env.getSolvolor().renderURLMacro(item.url_link);
            }

            DialogProgramInfo info = DialogProgramInfo.newInstance(item, is_blue, program_line_url);
            info.setSolvolorManager(env.getSolvolor());
            info.show(fm, "DialogProgramInfo");
        });

        // song_list.get(0) in the listener below needs at least one song, and the containers are
        // hidden here when the list is empty.
        if(song_list.isEmpty()) {
            binding.programDetailHeader.programSongTitle.setVisibility(View.GONE);
            binding.programDetailHeader.programSongContainer.setVisibility(View.GONE);
        }
        binding.programDetailHeader.programSongButtonContainer.setOnClickListener((View v) -> {
            showOnAirSongMenu(song_list.get(0));
        });

        binding.programDetailHeader.programSongListButtonContainer.setOnClickListener((View v) -> {
            ((BaseFragment) getParentFragment()).addFragment(V6FragmentOASong.create(song_list, artistHasTicket, artistGoodsList, station, item,is_live));
        });

        if(isPlayingCurrentStation){
            binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
        }


            showing_program = item;
            program_start = item.time_start;
            program_end = item.time_end;
            // Clamped between 1 and Integer.MAX_VALUE, so an item whose end is at or before its
            // start still gets a duration of 1 rather than zero or a negative value.
            program_duration = clipLong(1, Integer.MAX_VALUE, item.time_end - item.time_start);


            if (getAreaErrorMessage(false) == null) {
                // Auto-play runs only when there is no area restriction, and in three cases. One
                // is a pending live click while this station is not already playing. Another is
                // the item airing now without timefree playback or canPlay set. The third is a
                // forced play.
                if ((clickPlayLive && !Live_isPlayingCurrentStation())|| (!is_live && item.time_start <= now && item.time_end > now && !isPlayingTF && !canPlay) || forcePlay ) {
                    // Two auto-play attempts within one second are ignored. The return leaves
                    // showProgram entirely, so the rest of the header is not rendered on that
                    // call.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    KarteManager.getInstance().sendCustomEvent("play_program",showing_program.title,showing_program.station_id,new Date(showing_program.time_start),new Date(showing_program.time_start)
                            ,new Date(showing_program.time_end),"live",getAreaOrRegionId()!=null?getAreaOrRegionId():"");
                    // Flags are set before btnPlay_click so that playback and later styling see
                    // this item as live.
                    is_live = true;
                    is_blue = true;
                    btnPlay_click();
                    forcePlay = false;
                }
            }
            // The live-click request is one-shot. It is cleared so the next showProgram call does
            // not replay it.
            clickPlayLive = false;

            SolvolorTime.TimeRangeString stTime = SolvolorTime.formatTimeRange(item.time_start, item.time_end, 0);
            // Future items get a second line with the scheduled label and the blue styling.
            if (is_future) {
                binding.programDetailHeader.tvTime.setText(String.format("%s %s-%s \n%s",
                        stTime.date, stTime.timeStart, stTime.timeEnd, "配信予定"));
                binding.programDetailHeader.playLimitContainer.setVisibility(View.VISIBLE);
                binding.llScrollInner.setBackgroundColor(0xffe9f8fc);
                binding.programDetailHeader.tvTime.setTextColor(0xff00a7e9);
                binding.programDetailHeader.btnPlay.setImageResource(R.drawable.detail_playstart_blue);
                binding.programDetailHeader.textViewInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_left_arrow_2018, 0);
                binding.programDetailHeader.programSongTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_left_arrow_2018, 0);

            } else {
                binding.programDetailHeader.tvTime.setText(String.format("%s %s-%s",
                        stTime.date, stTime.timeStart, stTime.timeEnd));
            }

        renderProgramDesc(item);

        binding.programDetailHeader.btnShare.setVisibility(View.VISIBLE);
        binding.programDetailHeader.btnMyList.setVisibility(View.VISIBLE);

        // この番組の日付を参照しつつ番組情報を取得する

        activity.program_list_loader.addRequest(
                station.id,
                (is_live)
                        ? clipLong(item.time_start, item.time_end -   1, program_start + V6MinimizePlayer.getInstance().getSeekPosition())//ライブ再生中はズレた日時を取得
                        : target_time, new LoadCallback() {
                    @Override
                    public void onError(int errorCode) {
                        // Cleared on both outcomes so a finished request is never treated as
                        // pending.
                        last_program_request = null;
                        if (!has_view) return;
                        showProgramError("番組情報の読み込みに失敗");
                    }

                    @Override
                    public void onDataLoaded(LoadResult result) {
                        last_program_request = null;
                        dataItem = ProgramListLoader.castResult(result);
                        binding.linearNext.removeAllViews();
                        if (dataItem == null || dataItem.program_date == null) {
                            showProgramError("番組情報の読み込みに失敗");
                            return;
                        }

                        Calendar calendar = timefreePeriodCalendar();
                        // A schedule date equal to the oldest timefree day means the item is at
                        // the edge of the window, so the distribution-ended notice is shown.
                        if (dataItem.program_date.equals(SolvolorTime.formatDateYear(calendar))) {
                            Log.d(",,",String.valueOf(calendar));
                            Log.d("TIMESTART",item.ft);
                            Log.d("Now",String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
                            binding.programDetailHeader.playLimitContainer.setVisibility(View.VISIBLE);
                            binding.programDetailHeader.textTimefreeVailable.setVisibility(View.VISIBLE);
                            binding.programDetailHeader.textTimefreeVailable.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                            binding.programDetailHeader.textTimefreeVailable.setText("配信が終了しました");
                        }

                        LinearLayout.LayoutParams lArg = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        if (activity == null || env == null) return;

                        // 番組のカラム
                        View viewProgram;

                        viewProgram = new View(activity);
                        viewProgram.setLayoutParams(lArg);
                        viewProgram.setBackgroundColor(Color.LTGRAY);

                        binding.linearNext.removeAllViews();



                        if (showing_program != null) {
                            if (is_live) {
                                String station_id_ = showing_program.station_id;
                                getListNextProgram(station_id_);
                                getSolvolorNews(station_id_);
                                binding.linearRecommend.setVisibility(View.GONE);
                                getStationId();
                            }

                        }

                        if ((!is_live) && (!is_future)) {
                            if(showing_program !=null) {
                                // Recommendations are fetched only for past items whose end has
                                // already passed.
                                if (now >= showing_program.time_end) {
                                    getRecommendProgram(station.id, showing_program.ft);
                                }

                            }
                        }
                    }
                });


        if (is_live) {
            binding.linearDetailRecommend.setVisibility(View.GONE);
            binding.textViewRecommend.setVisibility(View.GONE);
            binding.textViewNext.setText("次に配信予定の番組");
            binding.linearDetailNextProgram.setBackgroundColor(getResources().getColor(R.color.screen_background));
            binding.linearRecommend.setBackgroundColor(getResources().getColor(R.color.screen_background));
        } else if (is_future) {
            binding.linearDetailNextProgram.setVisibility(View.GONE);
            binding.linearDetailRecommend.setVisibility(View.GONE);
            binding.linearBanner.setVisibility(View.GONE);
            binding.ivRightArrow.setVisibility(View.GONE);
            binding.ivLeftArrow.setVisibility(View.GONE);
        } else {
            binding.linearDetailNextProgram.setVisibility(View.GONE);
            binding.textViewNext.setVisibility(View.GONE);
            binding.textViewRecommend.setText("この番組を聴いた人はこんな番組も聴いています");
            binding.linearDetailNextProgram.setBackgroundColor(0xfffae5e5);
            binding.linearRecommend.setBackgroundColor(0xfffae5e5);
            binding.linearBanner.setVisibility(View.GONE);
        }

        // Saved items use the live or timefree icon and colour depending on is_blue. Unsaved items
        // use the grey off state.
        if (RealmOperation.getFavoriteProgram(item) != null) {
            isAddedToMyList = true;
            binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(is_blue ? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf, 0, 0, 0);
            binding.programDetailHeader.btnMyList.setTextColor(is_blue ? 0xff00a7e9 : 0xffe73c64);
        } else {
            binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mylist_off, 0, 0, 0);
            binding.programDetailHeader.btnMyList.setTextColor(0xff707070);
        }

        //Header Title
        final String title = item.title;
        Log.e("Title : ", item.desc);
        tvHeaderTitle.setText(title);
        if (!title.equals(title_text_last)) {
            title_text_last = title;
        }

        //普段ジャンル表示
        showGenreView(item.programGenre);

        binding.programDetailHeader.tvProgramTitle.setText(item.title);
        // Single-line titles are pulled up by 7dp. Multi-line titles reset to no margin, so a
        // title that later wraps is not clipped.
        binding.programDetailHeader.tvProgramTitle.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.programDetailHeader.tvProgramTitle.getLayoutParams();
            if (binding.programDetailHeader.tvProgramTitle.getLineCount() == 1) {
                layoutParams.topMargin = env.dp2px_int(-7f);
            } else {
                layoutParams.topMargin = 0;
            }

            binding.programDetailHeader.tvProgramTitle.setLayoutParams(layoutParams);
        });
        // A null or blank performer clears the cast text and closes any open performer popup.
        String performer_name = (item.pfm == null) ? null : item.pfm.trim();
        if (TextUtils.isEmpty(performer_name)) {
            binding.programDetailHeader.textViewCast.setText("");
            closePerformerPopup();

        } else {
            // A popup showing a different performer is closed. One with the same text stays open.
            if (performer_popup != null && !performer_popup_text.equals(performer_name)) {
                closePerformerPopup();
            }
            binding.programDetailHeader.textViewCast.setText(performer_name);

        }

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);

        Glide.with(env.context.getApplicationContext())
                .load(item.img)
                .into(binding.programDetailHeader.ivProgram);//item画像

        // An item airing now is styled live and blue unless timefree playback is active. This
        // overrides flags set earlier in this call.
        if (item.time_start <= now && now < item.time_end && !isPlayingTF) {
            disclaimer_closed = true;
            binding.llScrollInner.setBackgroundColor(0xffe9f8fc);
            binding.programDetailHeader.tvTime.setTextColor(0xff00a7e9);
            binding.programDetailHeader.btnPlay.setImageResource(R.drawable.detail_playstart_blue);
            binding.programDetailHeader.textViewInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_left_arrow_2018, 0);
            is_live = true;
            is_blue = true;
        }

        clickPlayLive = false;

        // Runs after the airing check so that timefree playback always wins for is_live. The blue
        // styling applied just above is left in place.
        if (isPlayingTF) {
            is_live = false;
        }

        updateAreaErrorMessage();
        updatePlayButton();
        renderProgramDetail(item);

        if (item.tagList != null && item.tagList.getItems().size() >  0) {
            showTag(item);
        } else {
            hideTag();
        }

        // Title and time range are stored in the arguments so a recreated fragment can restore
        // them.
        if ( getArguments() != null) {
            getArguments().putString("STATE_TITLE", item.title);
            getArguments().putLong("STATE_PROGRAM_START", item.time_start);
            getArguments().putLong("STATE_PROGRAM_END", item.time_end);
        }


    }

    //普段表示ジャンル
    private void showGenreView(SolvolorProgram.ProgramGenre programGenre) {
        if (programGenre == null) return;

        // Copies are always created. Their names stay null when a genre is absent, which the width
        // check below relies on.
        Genre programGenreCopy = new Genre();
        Genre personalityGenreCopy = new Genre();


        SolvolorProgram.Genre programGenre_ = programGenre.getProgram();
        final TextView tvGenreProgram = binding.programDetailHeader.tvGenreProgram;
        if (programGenre_ != null) {
            programGenreCopy.id = programGenre_.id;
            programGenreCopy.name = programGenre_.name;
            tvGenreProgram.setVisibility(View.VISIBLE);
            tvGenreProgram.setText(programGenreCopy.name);
            tvGenreProgram.setOnClickListener((View v) -> onClickGenreView(programGenreCopy));
        } else {
            tvGenreProgram.setVisibility(View.GONE);
        }

        SolvolorProgram.Genre personalityGenre = programGenre.getPersonality();
        final TextView tvGenrePersonality = binding.programDetailHeader.tvGenrePersonality;
        if (personalityGenre != null) {

            personalityGenreCopy.id = personalityGenre.id;
            personalityGenreCopy.name = personalityGenre.name;

            tvGenrePersonality.setVisibility(View.VISIBLE);
            tvGenrePersonality.setText(personalityGenreCopy.name);
            tvGenrePersonality.setOnClickListener((View v) -> onClickGenreView(personalityGenreCopy));
        } else {
            tvGenrePersonality.setVisibility(View.GONE);
        }

        // The container is hidden only when both genre labels are hidden.
        if (tvGenreProgram.getVisibility() == View.GONE && tvGenrePersonality.getVisibility() == View.GONE) {
            binding.programDetailHeader.viewGenreContainer.setVisibility(View.GONE);
        } else {
            binding.programDetailHeader.viewGenreContainer.setVisibility(View.VISIBLE);
        }


        // The longer program genre is kept at its content width while the personality label takes
        // the remaining space. In every other case, including a missing name, the program label
        // takes the space.
        if (programGenreCopy.name != null && personalityGenreCopy.name != null && programGenreCopy.name.length() > personalityGenreCopy.name.length()) {
            LinearLayout.LayoutParams programLP = (LinearLayout.LayoutParams) tvGenreProgram.getLayoutParams();
            programLP.weight = 0f;

            LinearLayout.LayoutParams personalityLP = (LinearLayout.LayoutParams) tvGenrePersonality.getLayoutParams();
            personalityLP.weight = 1f;


        } else {
            LinearLayout.LayoutParams programLP = (LinearLayout.LayoutParams) tvGenreProgram.getLayoutParams();
            programLP.weight = 1f;

            LinearLayout.LayoutParams personalityLP = (LinearLayout.LayoutParams) tvGenrePersonality.getLayoutParams();
            personalityLP.weight = 0f;

        }
    }

    // タッチ時：ジャンル
    private void onClickGenreView(Genre genre) {
        HashMap<String, String> param = new HashMap<>();
        param.put("area_id", Uri.encode(env.getSolvolor().getAreaAuthResult().getLocalArea().id));
        param.put("key", "");
        param.put("genre_id", genre.id);
        param.put("action_id", "0");
        // Area-free logins search every region rather than only the local area.
        if (env.getSolvolor().getLoginState().isAreaFree()) {
            param.put("region_id", "all");
        }
        Fragment fragment = env.act.getFragmentController().rootFragment();
        ((BaseFragment) fragment).addFragment(V6FragmentSearchResult.newInstance(param, V6FragmentLookUpResult.SearchType.SEARCH_GENRE, genre));

        // Genre ids starting with "P" are reported as program genres. All others are reported as
        // personality genres.
        boolean isProgramSearch = genre.id.startsWith("P");
        // Uses the wall clock, not the pseudo time. An ended program reports E-2-0 even if
        // is_future is still set.
        boolean isTimeFree = System.currentTimeMillis() > program_end;
        String section_code = "E-1-0";
        if (isTimeFree) {
            section_code = "E-2-0";
        } else if (is_future) {
            section_code = "E-3-0";
        }
        String eventName = "program_search_" + (isProgramSearch ? "program" : "personality") + "_genre";
        HashMap<String, Object> additionalValues = new HashMap<>();
        additionalValues.put("genre", genre.name);
        TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), eventName, section_code, "C-2-0", additionalValues);

    }


    /**
     * タイムフリー再生期間の開始日時を取得する
     */
    private Calendar timefreePeriodCalendar() {
        // 現在日時(JST)
        Calendar calendar = Calendar.getInstance(SolvolorTime.tz_tokyo);
        // Start of the timefree window: now in Tokyo time, minus 8 days.
        calendar.add(Calendar.DATE, -8);

        // Hours 0 to 4 are counted as the previous day. For example, 02:00 on the 10th becomes
        // 02:00 on the 2nd, then 21:00 on the 1st, so the window date is the 1st.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 0 && calendar.get(Calendar.HOUR_OF_DAY) <= 4) {
            calendar.add(Calendar.HOUR_OF_DAY, -5);
        }

        return calendar;
    }

    /**
     * Result depends on station, showing_program and is_live as last set by showProgram.
     */
    public PlayRestriction getAreaErrorMessage(boolean isForPlayback) {
        return getAreaErrorMessage(env.context, env.getSolvolor(), station, showing_program, isForPlayback, is_live);
    }
}
