/*
 * Hosts the main screen's directional menu of five tabs and switches tab content through the
 * activity's FragmentController. On view creation it also restores the last-played station into
 * the shared V6MinimizePlayer. onViewCreated binds views, shows the first tab, attaches the mini
 * player and syncs notification read state. It then checks area, time-free age and listening
 * limits before loading the saved station and program into the player. Tab taps send a click event
 * with the previous and new page ids, then call displayFragment. currentTab is the one record of
 * the shown tab, and isTabTopFragment and the page-id helpers read it.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManagerSupportUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorInformation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.player.model.LastChannelDTO;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.util.MyListUtils;
import jp.solvolor.player.view.BlurHelper;
import jp.solvolor.player.view.MainDirectionalMenu;
import jp.solvolor.player.views.SolvolorContentFragmentBase;
import jp.solvolor.singleton.StationsByArea;

import static jp.solvolor.player.view.MainDirectionalMenu.MenuItem.HOME;
import static jp.solvolor.player.view.MainDirectionalMenu.MenuItem.LOOK_UP;
import static jp.solvolor.player.view.MainDirectionalMenu.MenuItem.MY_FAVORITE;
import static jp.solvolor.player.view.MainDirectionalMenu.MenuItem.MY_PAGE;
import static jp.solvolor.player.view.MainDirectionalMenu.MenuItem.PROGRAM_GUIDE;

/**
 * The host activity must be an ActCustomSchema, since displayFragment and both page-id helpers
 * cast getActivity() to it.
 */
public class V6MainMenuDirectionalFragment extends SolvolorFragmentBase {

    @BindView(R.id.main_menu)
    public MainDirectionalMenu mainDirectionalMenu;

    @BindView(R.id.fl_fragment_container)
    public FrameLayout container;
    /**
     * Tab last requested through displayFragment or setCurrentTab; null on a fresh instance until
     * the first displayFragment call, which then defaults to HOME.
     */
    private MainDirectionalMenu.MenuItem currentTab;

    private Boolean isFirstBoot = true;

    public static V6MainMenuDirectionalFragment newInstance() {
        return new V6MainMenuDirectionalFragment();
    }

    public static V6MainMenuDirectionalFragment newInstance(int selectedTab) {
        return new V6MainMenuDirectionalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // SOFT_INPUT_ADJUST_PAN is set on the whole activity window, so the window pans rather
        // than resizes when the keyboard opens on any screen shown inside it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return inflater.inflate(R.layout.v6_frag_main_directional, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before setUp, because setUpDirectionalMenu uses mainDirectionalMenu
        // right away.
        ButterKnife.bind(this, view);
        setUp();

        // The blur helper covers the activity's fragment_container and is handed to the mini
        // player in Attach; onDestroy below calls Detach on the same singleton.
        BlurHelper blurHelper =
                new BlurHelper(
                        env.act, (ViewGroup) env.act.findViewById(R.id.fragment_container)
                );
        V6MinimizePlayer.getInstance().Attach(getContext(), view, env, blurHelper);

        // メインメニューフラグメントメンバー変数セット
        ActCustomSchema.mainMenuDirectionalFragment = this;
        // Other classes reach this fragment through these two static fields; onDestroy here does
        // not reset them.
        V6MinimizePlayer.mainMenuDirectionalFragment = this;

        // 前回お知らせ取得、未読を既読扱いに処理
        V6MinimizePlayer player = V6MinimizePlayer.getInstance();
        // When the information XML is null the whole read-state sync is skipped, but the
        // last-channel restore below still runs.
        String xml = env.getSolvolor().getInfoXML(303).getData();
        int listen = 1;
        if(xml != null){
            jp.solvolor.LibBase.SolvolorInformation.List infoList = SolvolorInformation.parseXML(xml);
            Boolean isSupportNotificationBadge = false;
            try {
                ConfigurationFileSP file = SolvolorPref.getConfig(env.context);
                // The flag starts false; the first launch stores true before the list is
                // processed, so the mark-all-read branch runs once. If getConfig throws, the flag
                // stays false and that launch takes the mark-all-read branch again.
                isSupportNotificationBadge = file.getBoolean("KEY_SUPPORT_NOTIFICATION_BADGE", false);
                if (!isSupportNotificationBadge) {
                    file.edit().putBoolean("KEY_SUPPORT_NOTIFICATION_BADGE", true).commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // When parsing gives null the flag has already been saved, so later launches go
            // straight to updateUnreadInformationNum.
            if (infoList != null) {
                if (!isSupportNotificationBadge) { // 既読・未読フラグ未保存の場合、全お知らせを既読に処理
                    RealmOperation.deleteReadInformationId();
                    RealmOperation.forceReadAllInformation(infoList);
                } else { // お知らせの既読・未読フラグの保存処理
                    RealmOperation.updateUnreadInformationNum(infoList);
                }
            }
        }

        // 最後に再生した放送局を復元
        LastChannelDTO lastChannelDTO = RealmOperation.getLastChannelRealmDTO();
        final SolvolorArea area = env.getSolvolor().getLocalArea();
        // Restoring needs a local area plus a saved station and program. Each return below only
        // ends onViewCreated after the mini player is attached, and the player keeps its previous
        // state.
        if(area != null && lastChannelDTO != null && lastChannelDTO.solvolorStation != null && lastChannelDTO.solvolorProgram != null){

            // 現在のエリアに放送局が無く、エリアフリーでもなければ終了
            if(env.getSolvolor().getStationList(area.id).findStation(lastChannelDTO.solvolorStation.id) == null && !env.getSolvolor().getLoginState().isAreaFree()) {
                return;
            }
            // タイムフリーの聴取期限チェック
            if(!lastChannelDTO.isLive){
                // 0:00〜4:59の間は判定日数を1日延ばす
                Date now = new Date();
                // zero and four keep today's date from now and replace only hour, minute and
                // second; milliseconds are carried over from now.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                Date zero = calendar.getTime(); // 0:00
                calendar.set(Calendar.HOUR_OF_DAY, 4);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                Date four = calendar.getTime(); // 4:59
                // days counts whole 24-hour periods since the program start, rounded down: a start
                // 8 days 23 hours ago gives 8.
                long days =(now.getTime() - lastChannelDTO.solvolorProgram.time_start)/(1000L*60*60*24);
                Log.e("LastChannel", "放送開始時間" + days + "日前");
                // Between 0:00 and 4:59 one more day is allowed. With days = 8, a restore at 2:00
                // continues while one at 10:00 returns.
                if(now.after(zero) && now.before(four)){
                    if(days >= 9) return;
                }else{
                    if(days >= 8) return;
                }

                TimeFreeLimiterDB.Entry entry = App1.ui_backend.timefree_limiter_db.getEntry(lastChannelDTO.solvolorStation.id, lastChannelDTO.solvolorProgram.time_start, lastChannelDTO.solvolorProgram.time_end);
                // time is the available time-free duration read from the area auth config; it is
                // added to the entry's listen_start below.
                int time = App1.ui_backend.app_meta.getAvailableTime(App1.ui_backend.area_auth.result.getConfig().get1("available_time_of_timefree"));
                if(entry != null) {
                    long time_limit_start = System.currentTimeMillis();
                    // The usable end is the earlier of listen_start + time and now +
                    // remaining_time. E.g. listen_start 1,000, time 9,000 and remaining_time 2,000
                    // at now 5,000 give min(10,000, 7,000) = 7,000, which is after now, so
                    // restoring continues.
                    long timefree_end = entry.listen_start + time;
                    long remaining_end = entry.remaining_time + time_limit_start;
                    // A non-positive first end stops the restore before it is compared with
                    // remaining_end or with now.
                    if(timefree_end <= 0L) return;
                    log.d("getTimeFreeLimitEnd %s %s %s %s %s",
                            SolvolorTime.formatTSTimeSpec(lastChannelDTO.solvolorProgram.time_start),
                            SolvolorTime.formatTSTimeSpec(lastChannelDTO.solvolorProgram.time_end),
                            lastChannelDTO.solvolorStation.id,
                            remaining_end,
                            timefree_end
                    );
                    timefree_end = Math.min(timefree_end, remaining_end);

                    if(timefree_end <= time_limit_start) return;

                    // Available
                }else{
                    log.d("getTimeFreeLimitEnd: missing entry.");
                    return;
                }
            }

            // A null result stops the restore before any player setter runs, so no partial station
            // or program is written into the player.
            SolvolorManager.AreaOrRegion aor = env.getSolvolor().strictAreaOrRegion(StationsByArea.getInstance().getCurrentLocationId(), lastChannelDTO.solvolorStation.id, listen);
            if(aor == null)  return;

            // Live restores set the blue flag and mode 1; time-free restores clear the flag and
            // set mode 3.
            player.setLive(lastChannelDTO.isLive);
            player.setBlue(lastChannelDTO.isLive);
            player.setFuture(false);
            player.setAddMyList(false);
            player.setMode(lastChannelDTO.isLive ? 1 : 3);
            player.setAorID(aor.getAreaOrRegionId());
            player.setStation(lastChannelDTO.solvolorStation);
            player.setProgram(lastChannelDTO.solvolorProgram);

            // Starting from Long.MAX_VALUE makes the min below simply yield the program end.
            long tf_end = Long.MAX_VALUE;
            long ps = lastChannelDTO.solvolorProgram.time_start;

            TimeFreeLimiterDB.Entry bookmark = App1.ui_backend.timefree_limiter_db.getBookmarkEntry(lastChannelDTO.solvolorStation.id, lastChannelDTO.solvolorProgram.time_start, lastChannelDTO.solvolorProgram.time_end);
            if(bookmark != null){
                // Keeps the saved seek time inside the program's start and end. Without a
                // bookmark, ps stays at the program start.
                ps = clipLong(lastChannelDTO.solvolorProgram.time_start, lastChannelDTO.solvolorProgram.time_end, bookmark.seek_position);
            }
            // tf_end becomes the program length clamped to 1..Integer.MAX_VALUE: start 1,000 and
            // end 4,600 give 3,600, and an end equal to the start gives 1.
            tf_end = Math.min(tf_end, lastChannelDTO.solvolorProgram.time_end);
            tf_end = tf_end - lastChannelDTO.solvolorProgram.time_start;
            tf_end = Math.max(1, Math.min(tf_end, Integer.MAX_VALUE));

            // Seek values are offsets from the program start. Live uses the time elapsed until
            // now, with the full program length as max. Time-free uses the clipped bookmark: a
            // bookmark at 5,000 in a 1,000 to 4,600 program gives 3,600.
            player.setSeekPosition(lastChannelDTO.isLive ? System.currentTimeMillis() - lastChannelDTO.solvolorProgram.time_start : ps - lastChannelDTO.solvolorProgram.time_start);
            player.setSeekMax(lastChannelDTO.isLive ? lastChannelDTO.solvolorProgram.time_end - lastChannelDTO.solvolorProgram.time_start : tf_end);

            player.setProgramStart(lastChannelDTO.solvolorProgram.time_start);
            player.setProgramEnd(lastChannelDTO.solvolorProgram.time_end);
            player.setAor(aor);
            player.setShareURL(null);

            // This id comes from the program record, while setStation above took the saved station
            // object.
            player.setStationID(lastChannelDTO.solvolorProgram.station_id);

            player.setPLayRecommend(null);

            // minimizePlayer変数更新
            player.NotifyDataChanged();
            // NotifyDataChanged runs after every setter, so the player is refreshed with the
            // complete restored state before it is shown and its play button is prepared.
            player.showPlayer();
            player.initLastChannelPlayButton();
        }
    }



    @Override
    public void onDestroy() {
        // Pairs with Attach in onViewCreated, but runs in onDestroy rather than onDestroyView.
        V6MinimizePlayer.getInstance().Detach();
        super.onDestroy();
    }

    /**
     * Clears every highlight, then highlights and shows the given tab; a value matching none of
     * the five cases leaves nothing highlighted and shows nothing.
     */
    public void setSelectedTab(MainDirectionalMenu.MenuItem selectedTab) {
        mainDirectionalMenu.unselectAllView();
        switch (selectedTab) {
            case HOME:
                mainDirectionalMenu.setSelectedView(HOME);
                displayFragment(HOME);
                break;
            case PROGRAM_GUIDE:
                mainDirectionalMenu.setSelectedView(PROGRAM_GUIDE);
                displayFragment(PROGRAM_GUIDE);
                break;
            case LOOK_UP:
                mainDirectionalMenu.setSelectedView(LOOK_UP);
                displayFragment(LOOK_UP);
                break;
            case MY_FAVORITE:
                mainDirectionalMenu.setSelectedView(MY_FAVORITE);
                displayFragment(MY_FAVORITE);
                break;
            case MY_PAGE:
                mainDirectionalMenu.setSelectedView(MY_PAGE);
                displayFragment(MY_PAGE);
                break;
            default:
                break;
        }
    }

    /**
     * Records and highlights the tab without displaying content, so a later displayFragment for
     * the same tab takes the same-tab path. mainDirectionalMenu must already be bound.
     */
    public void setCurrentTab(MainDirectionalMenu.MenuItem currentTab) {
        this.currentTab = currentTab;
        mainDirectionalMenu.unselectAllView();
        mainDirectionalMenu.setSelectedView(currentTab);
    }

    private void setUp() {
        // On a fresh instance currentTab is null, so displayFragment falls back to HOME;
        // setUpDirectionalMenu then highlights HOME whatever currentTab holds.
        displayFragment(currentTab);
        setUpDirectionalMenu();
    }

    private void setUpDirectionalMenu() {
        // デフォルト選択はHOME
        mainDirectionalMenu.setSelectedView(HOME);

        // Every tab listener runs in this order: build extras with the area id or an empty string,
        // read the previous page id while currentTab still names the old tab, look up the target
        // tab's page id, send the click event, then display. Calling displayFragment first would
        // change currentTab and report the new tab as the previous page.
        mainDirectionalMenu.setOnHomeClickListener(() -> {

            HashMap<String, Object> extras = new HashMap<String, Object>();
            SolvolorArea area = env.getSolvolor().getLocalArea();
            if(area != null){
                extras.put("current_area_id", area.id);
            }else{
                extras.put("current_area_id", "");
            }
            String previousPageId = getCurrentTubTDPageId();
            String newTubPageId = getShowingTDPageIdByMenuItem(HOME);
            TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(),
                    "home",
                    previousPageId, newTubPageId, extras); //ホームボタンをタップ

            displayFragment(HOME);
        });

        mainDirectionalMenu.setOnProgramGuideClickListener(() -> {
            HashMap<String, Object> extras = new HashMap<String, Object>();
            SolvolorArea area = env.getSolvolor().getLocalArea();
            if(area != null){
                extras.put("current_area_id", area.id);
            }else{
                extras.put("current_area_id", "");
            }
            String previousPageId = getCurrentTubTDPageId();
            String newTubPageId = getShowingTDPageIdByMenuItem(PROGRAM_GUIDE);
            TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(),
                    "program",
                    previousPageId, newTubPageId, extras); //番組表ボタンをタップ

            displayFragment(PROGRAM_GUIDE);
        });

        mainDirectionalMenu.setOnLookUpClickListener(() -> {
            HashMap<String, Object> extras = new HashMap<String, Object>();
            SolvolorArea area = env.getSolvolor().getLocalArea();
            if(area != null){
                extras.put("current_area_id", area.id);
            }else{
                extras.put("current_area_id", "");
            }
            String previousPageId = getCurrentTubTDPageId();
            String newTubPageId = getShowingTDPageIdByMenuItem(LOOK_UP);
            TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(),
                    "search",
                    previousPageId, newTubPageId, extras); //検索ボタンをタップ

            displayFragment(LOOK_UP);
        });

        mainDirectionalMenu.setOnMyFavoriteClickListener(() -> {
            HashMap<String, Object> extras = new HashMap<String, Object>();
            SolvolorArea area = env.getSolvolor().getLocalArea();
            if(area != null){
                extras.put("current_area_id", area.id);
            }else{
                extras.put("current_area_id", "");
            }
            String previousPageId = getCurrentTubTDPageId();
            String newTubPageId = getShowingTDPageIdByMenuItem(MY_FAVORITE);
            TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(),
                    "mylist",
                    previousPageId, newTubPageId, extras); //マイリストボタンをタップ

            // displayFragment has already switched currentTab here, so the login prompt receives
            // the favorites tab's page id, not the page left.
            displayFragment(MY_FAVORITE);

            // ログイン促進ダイアログ表示
            MyListUtils.getInstance().showPromptLoginDialog(env, getCurrentTubTDPageId(),null,null);
        });

        mainDirectionalMenu.setOnMyPageClickListener(() -> {
            HashMap<String, Object> extras = new HashMap<String, Object>();
            SolvolorArea area = env.getSolvolor().getLocalArea();
            if(area != null){
                extras.put("current_area_id", area.id);
            }else{
                extras.put("current_area_id", "");
            }
            String previousPageId = getCurrentTubTDPageId();
            String newTubPageId = getShowingTDPageIdByMenuItem(MY_PAGE);
            TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(),
                    "mypage",
                    previousPageId, newTubPageId, extras); //マイページボタンをタップ

            displayFragment(MY_PAGE);
        });
    }

    private void displayFragment(MainDirectionalMenu.MenuItem menuItem) {
        FragmentActivity activity = getActivity();
        // When detached from its activity nothing is replaced and currentTab keeps its old value.
        if (activity == null) {
            return;
        }

        // A null request becomes HOME only while currentTab is still null.
        if (currentTab == null && menuItem == null) {
            menuItem = MainDirectionalMenu.MenuItem.HOME;
        }

        final FragmentController fragmentController =
                ((ActCustomSchema) activity).getFragmentController();

        // Tapping the tab already shown replaces content, with true as second argument, only when
        // a deeper screen is on top, bringing back the tab's top screen; if the top screen is
        // already showing nothing changes. A different tab is replaced every time.
        if (currentTab == menuItem) {
            if (!isTabTopFragment(fragmentController.currentFragment())) {
                fragmentController.replaceButtonNavigationFragment(menuItem, true);
            }
        } else {
            fragmentController.replaceButtonNavigationFragment(menuItem);
        }

        currentTab = menuItem;
    }

    /**
     * 指定されたFragmentが現在のタブの最上位のFragmentか判定する
     *
     * @param fragment 判定対象のFragment
     * @return Boolean
     */
    private boolean isTabTopFragment(Fragment fragment) {
        // currentTab is non-null here, because displayFragment calls this only when currentTab
        // equals a request that was already defaulted away from null.
        switch (currentTab) {
            case HOME:
                return fragment instanceof V6FragmentHome;
            case PROGRAM_GUIDE:
                return fragment instanceof V6FragmentProgramGuide;
            case LOOK_UP:
                return fragment instanceof V6FragmentSearchForm;
            case MY_FAVORITE:
                return fragment instanceof V6FragmentMyFavorite;
            case MY_PAGE:
                return fragment instanceof FragmentMyPage;
            default:
                return false;
        }
    }

    public MainDirectionalMenu.MenuItem getCurrentTab() {
        return currentTab;
    }

    @Override
    protected boolean onBackPressed() {
        return true;
    }

    /**
     * 指定されたMenuItemで表示中の画面のTDページIDを返す
     * @return TDページID
     */
    private String getShowingTDPageIdByMenuItem(MainDirectionalMenu.MenuItem menuItem) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return "";
        }
        Fragment f = ((ActCustomSchema)activity).getFragmentController().getShowingFragmentByMenuItem(menuItem);
        // When the controller has no fragment for the tab yet, a fixed top-level id per tab is
        // returned, e.g. HOME gives "A-1-0" and MY_PAGE gives "J-1-0".
        if (f == null) {
            switch (menuItem) {
                case HOME:
                    return "A-1-0";
                case PROGRAM_GUIDE:
                    return "B-1-0";
                case LOOK_UP:
                    return "C-1-0";
                case MY_FAVORITE:
                    return "D-1-0";
                case MY_PAGE:
                    return "J-1-0";
            }
        }

        // For the current tab, the id comes from the first active fragment of the tab's top type.
        // Each case checks only the top type of its own tab.
        if (currentTab.equals(menuItem)) {
            List<Fragment> fragmentList =
                    FragmentManagerSupportUtils.getActiveFragments(f.getFragmentManager());

            for (Fragment fragment : fragmentList) {
                switch (menuItem) {
                    case HOME:
                        if (fragment instanceof V6FragmentHome) {
                            return ((V6FragmentHome) fragment).getCurrentTDScreenId();
                        }
                        break;
                    case PROGRAM_GUIDE:
                        if (fragment instanceof V6FragmentProgramGuide) {
                            return ((V6FragmentProgramGuide) fragment).getCurrentTDScreenId();
                        }
                        break;
                    case LOOK_UP:
                        if (fragment instanceof V6FragmentSearchForm) {
                            return ((V6FragmentSearchForm) fragment).getCurrentTDScreenId();
                        }
                        break;
                    case MY_FAVORITE:
                        if (fragment instanceof V6FragmentMyFavorite) {
                            return ((V6FragmentMyFavorite) fragment).getCurrentTDScreenId();
                        }
                        break;
                    case MY_PAGE:
                        if (fragment instanceof FragmentMyPage) {
                            return ((FragmentMyPage) fragment).getCurrentTDScreenId();
                        }
                        break;
                }
            }
        }

        // Other tabs, or the current tab with no active fragment of its top type, fall back to f's
        // own screen id, or an empty string when f is not a SolvolorContentFragmentBase.
        if (f instanceof SolvolorContentFragmentBase) {
            return ((SolvolorContentFragmentBase) f).getCurrentTDScreenId();
        }

        return "";
    }

    private String getCurrentTubTDPageId() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return "";
        }

        // Depends on currentTab, so the listeners call this before displayFragment to get the page
        // being left.
        Fragment f =
                ((ActCustomSchema) activity).getFragmentController().getShowingFragmentByMenuItem(currentTab);
        if (f instanceof SolvolorContentFragmentBase) {
            return ((SolvolorContentFragmentBase) f).getCurrentTDScreenId();
        }

        return "";
    }

    /**
     * Clamps value into min..max, the same as V6Styler.clipLong: clipLong(1000, 4600, 5000) is
     * 4600 and clipLong(1000, 4600, 500) is 1000. With min greater than max, a value below min
     * returns min.
     */
    public static long clipLong(long min, long max, long value) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }
}
