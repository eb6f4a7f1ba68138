/*
 * Builds the app's menu screen. onViewCreated connects every button in btn_id_list to onClick,
 * which opens other screens through env.act, writes preference values, or runs the login and
 * logout flow. The information button has a badge: startInformationCheck reads the information XML
 * in an AsyncTask, compares the newest item date with the last time the list was opened, then
 * shows and positions the badge on the UI thread. A looping pager keeps its real page index in the
 * saved state and in page_idx_tmp, so a rebuilt view returns to the same page.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.solvolor.LibBase.SolvolorInformation;
import jp.solvolor.LibClient.InfoDataStatus;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.player.pager.station.StationSelectPagerAdapter;

public class V6FragmentMenu extends SolvolorFragmentBase implements View.OnClickListener {


    /**
     * Ids of all clickable menu controls. onViewCreated and onDestroyView walk this same list to
     * attach and detach the listener, and ids missing from the layout are skipped. A new button
     * needs an entry here and a case in onClick.
     */
    final static int[] btn_id_list = new int[]{
            R.id.btnLiveTop,
            R.id.btnTimeShiftTop,
            R.id.btnAreaFreeTop,

            R.id.btnTimeTable,
            R.id.btnSearch,

            R.id.btnStation,
            R.id.btnEvents,
            R.id.btnMylist,
            R.id.btnInformation,

            R.id.btnEnjoySolvolor,

            R.id.btnBufferTime,

            R.id.btnOfftimer,

            R.id.btnHelp,
            R.id.btnOther,
            R.id.btnLogin,
            R.id.btnAreaAuthSetting,

            R.id.btnPreRollReset,
    };


    public static final int PAGE_ANIMATION_PUSH = 3;
    public static final int PAGE_ANIMATION_POP = 3;

    /**
     * Creates the fragment with an empty argument bundle. Android rebuilds fragments through the
     * no-argument constructor, so any state must come from arguments or saved state.
     */
    static public V6FragmentMenu create() {
        Bundle args = new Bundle();
        V6FragmentMenu fragment = new V6FragmentMenu();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean handleBackPressed() {

        // Raises the static back_from_menu flag on V6HeaderPlayer before the page is popped; the
        // boolean from page_pop is returned as the result.
        V6HeaderPlayer.back_from_menu = true;

        return env.act.page_pop(PAGE_ANIMATION_POP);

    }

    @Override
    public void onClick(View v) {
        log.d("onCLick %s", v.getId());
        switch (v.getId()) {
            case R.id.btnHelp:
                trackState("help");
                env.act.open_browser("http://faq.solvolor.jp/");
                break;

            case R.id.btnLogin:
                login_logout();
                break;

            case R.id.btnLiveTop:
                env.act.openLiveTop(null, 2, 2);
                break;

            case R.id.btnTimeShiftTop:
                // Opens the timefree top with no area or station and time 0, then asks for the
                // campaign dialog keyed to the timefree tab tap.
                env.act.openTimefreeTop(null, null, 0, 2, 2);

                env.act.showCampaignDialog(null, "image_when_timefree_tab_tap");
                break;
            case R.id.btnAreaFreeTop:
                env.act.openAreaFreeTop(null, null, 2, 2);
                break;

            case R.id.btnTimeTable:
                // Opens the timetable at the last live area and station saved in preferences (null
                // if never saved) and at the playback's pseudo time.
                env.act.openTimefreeTop(
                        env.getSolvolor().pref().getString("header_last_live_area_id", null),
                        env.getSolvolor().pref().getString("header_last_live_station_id", null),
                        env.getSolvolor().getPlayStatus().getPseudoTime(),
                        2,
                        2
                );
                break;
            case R.id.btnSearch:
                env.act.page_push(V6FragmentSearchForm.newInstance(true), PAGE_ANIMATION_PUSH);
                break;

            case R.id.btnStation:
                env.act.page_push(V6FragmentStationSelect.newInstance(V6FragmentStationSelect.MODE_NORMAL, null), 1);
                break;

            case R.id.btnEvents:
                env.act.page_push(V6FragmentEvents.create(), 1);
                break;

            case R.id.btnMylist:
                env.act.openMyListProgram();
                break;

            case R.id.btnInformation:

                // Runs only after a check has found a dated item. It stores that date as last
                // shown and clears last_xml, so the restarted check parses again instead of
                // returning the old badge state for unchanged XML. The check then compares against
                // the new date, which hides the badge.
                if ( latest_information_date > 0 ){
                    env.getSolvolor().pref().edit().putLong("last_information_shown", latest_information_date).commit();
                    last_xml=null;
                    startInformationCheck();
                }

                env.act.page_push(V6FragmentInformationList.create(), 1);
                break;

            case R.id.btnEnjoySolvolor:
                env.act.page_push(V6FragmentEnjoy.create(false), 1);
                break;

            case R.id.btnBufferTime:
                env.act.page_push(V6FragmentBufferTime.create(), 1);
                break;

            case R.id.btnOfftimer:
                env.act.page_push(V6FragmentOffTimer.create(), 1);
                break;

            case R.id.btnOther:
                env.act.page_push(V6FragmentOther.create(), 1);
                break;

            case R.id.btnAreaAuthSetting:

                trackState("area_config");
                // エリアの強制選択
                env.act.show_dialog(DlgAreaOption.create(env.act, new DlgAreaOption.Callback() {
                    @Override
                    public void onFinish(boolean bOK) {

                    }
                }));
                break;

            case R.id.btnPreRollReset:

                // Writes 0 to preroll_next_shown with a synchronous commit.
                env.getSolvolor().pref()
                        .edit().putLong("preroll_next_shown", 0).commit();
                break;

        }
    }


    View tlMenu;
    View btnInformation;
    ViewPager pager;
    AdPagerAdapter pager_adapter;

    /**
     * Bundle key for the real page index, which runs from 0 to page count minus one rather than
     * being the pager's virtual position.
     */
    static final String STATE_PAGE_IDX = "page_idx";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // -1 means the pager is not built yet or has no pages. In that case the index remembered
        // in onCreate or onDestroyView is saved instead, and that index can itself be -1.
        int idx = getShowingPageIndex();
        if (idx == -1) {
            idx = page_idx_tmp;
        }

        outState.putInt(STATE_PAGE_IDX, idx);

    }

    /**
     * Real page index carried between lifecycle steps. onCreate fills it from saved state and
     * onDestroyView from the pager; onSaveInstanceState and onViewCreated read it. -1 means no
     * index is known.
     */
    int page_idx_tmp = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt yields 0 when the key is missing.
            page_idx_tmp = savedInstanceState.getInt(STATE_PAGE_IDX);
        }
    }



    Button btnLogin;
    @Override
    public void onResume() {
        super.onResume();
        trackState("menu");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_menu, container, false);
    }

    ImageView ivInformationBadge;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);


        V6Styler.updateHeaderClose(env, view, true, "メニュー", PAGE_ANIMATION_PUSH);

        for (int id : btn_id_list) {
            View btn = view.findViewById(id);
            if (btn != null){
                btn.setOnClickListener(this);
            }
        }

        btnLogin = view.findViewById(R.id.btnLogin);

        ivInformationBadge = view.findViewById(R.id.ivInformationBadge);

        pager = view.findViewById(R.id.ad_pager);
        // The page margin is set to minus this value so that neighbouring pages overlap: the
        // screen width minus a 256.25dp page and 12dp. On a 1440 px screen at 4 px per dp this is
        // 1440 - 1025 - 48 = 367, giving a margin of -367 px.
        int negative_padding = getResources().getDisplayMetrics().widthPixels - env.dp2px_int(256.25f) - env.dp2px_int(12);
        tlMenu = view.findViewById(R.id.tlMenu);
        btnInformation = view.findViewById(R.id.btnInformation);

        pager.setPageMargin(-negative_padding);
        // Keeps three pages alive on each side, and turning off child clipping lets the
        // overlapping neighbours draw outside the pager's page bounds.
        pager.setOffscreenPageLimit(3);
        pager.setClipChildren(false);

        pager_adapter = new AdPagerAdapter(env);
        for(int i=0; i<4; i++){
            pager_adapter.addPage("page" + i, R.layout.v6_menu_ad_page, AdPage.class);
        }

        // page_count is a divisor in the start position and in getShowingPageIndex, so the four
        // pages added above keep it non-zero.
        final int page_count = pager_adapter.getCountReal();
        // Order of precedence is the saved bundle first, then page_idx_tmp, which onDestroyView
        // keeps when the view is rebuilt without saved state, then 0.
        int page_idx = page_idx_tmp;
        // savedInstanceStateのが優先
        if (savedInstanceState != null) {
            page_idx = savedInstanceState.getInt(STATE_PAGE_IDX);
        } else {
            // saveもtmpもないときは0
            if ( page_idx == -1)
                page_idx = 0;
        }


        pager.setAdapter(pager_adapter);
        // Starts near the middle of the virtual range, on a multiple of page_count, so swiping
        // either way lasts long and the modulo gives the real index. With 4 pages (4000 positions):
        // 4000 / 2 / 4 * 4 = 2000, plus the index, which % keeps inside 0..3.
        pager.setCurrentItem(pager_adapter.getCount() / 2 / page_count * page_count + page_idx % page_count);


        // 広告は無効にする
        pager.setVisibility(View.GONE);


        // Each new view starts a fresh check, and the badge stays hidden until that check
        // finishes.
        startInformationCheck();

        // ログインの文言
        btnLogin.setText(
                env.getSolvolor().getLoginState().isLogin() ? R.string.logout : R.string.login
        );

    }



    @Override
    public void onDestroyView() {
        // Clears each listener set in onViewCreated, so the discarded views stop referring to this
        // fragment.
        View view = getView();
        if (view != null){
            V6Styler.disposeHeaderClose(view);
            for (int id : btn_id_list){
                View btn = view.findViewById(id);
                if ( btn != null){
                    btn.setOnClickListener(null);
                }
            }
        }

        // 後で復帰するために、ページのインデックスを残しておきたい
        int idx = getShowingPageIndex();
        // Only a valid index overwrites page_idx_tmp, so an index remembered earlier survives when
        // there is no pager.
        if (idx != -1){
            page_idx_tmp = idx;
        }
        super.onDestroyView();
    }

    /**
     * Adds nothing to StationSelectPagerAdapter; it reuses that adapter's page registration and
     * its real and virtual counts.
     */
    static class AdPagerAdapter extends StationSelectPagerAdapter {
        public AdPagerAdapter(SolvolorFragmentEnv env) {
            super(env);
        }
    }

    /**
     * Page holder type registered for each pager page through addPage. The constructor casts
     * env.fragment to V6FragmentMenu, so it needs an env that belongs to this menu fragment.
     */
    public static class AdPage extends StationSelectPagerAdapter.PageViewHolder implements View.OnClickListener {



        final V6FragmentMenu fragment;
        final ImageButton ibAd;
        int page_idx;

        public AdPage(SolvolorFragmentEnv env, View root) {
            super(env);

            ibAd = root.findViewById(R.id.ibAd);

            fragment = (V6FragmentMenu)env.fragment;
            ibAd.setImageDrawable(new ColorDrawable(Color.RED));
            ibAd.setOnClickListener(this);


        }

        @Override
        protected void onPageCreate(int page_idx, View root) throws Throwable {
            // Records which real page this holder currently shows.
            this.page_idx = page_idx;
        }

        @Override
        protected void onPageDestroy(int page_idx, View root) throws Throwable {


            ibAd.setOnClickListener(null);
        }


        @Override
        public void onClick(View v) {
            env.act.open_browser("http://solvolor.jp/rg/premium/mobile/");
        }
    }


    /**
     * Maps the pager's virtual position to a real index, or returns -1 when there is no pager,
     * adapter or page. With 4 pages, virtual item 2003 gives 2003 % 4 = 3.
     */
    int getShowingPageIndex() {
        if (pager == null || pager_adapter == null) {
            return -1;
        }
        int page_count = pager_adapter.getCountReal();// ページの総数を得る
        if (page_count <= 0) {
            // ページなんてなかった
            return -1;
        }
        // ループしているので総数で割った余りを使う
        return pager.getCurrentItem() % page_count;
    }


    /**
     * お知らせの中で最も新しい日時
     */
    long latest_information_date;
    /**
     * Cache from the last finished check: the XML it handled and its badge decision, so unchanged
     * XML is not parsed again.
     */
    String last_xml;
    boolean last_badge_shown;
    /**
     * The most recently started check. Older tasks that finish later compare themselves with it
     * and drop their results.
     */
    AsyncTask<Void, Void, Boolean> information_task;



    /**
     * お知らせの最終確認日時をあらわす。
     * 設定されていないか一ヶ月より前の場合は、一ヶ月前の日時を利用
     */
    private long getLastInformationShown(){
        // Thirty days in milliseconds is 2,592,000,000, which is larger than the int maximum; the
        // 1000L literal makes the whole product a long.
        long before_30day = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30;
        long saved_date = env.getSolvolor().pref().getLong("last_information_shown", 0L);
        // A saved value of 0, meaning the list was never opened, is also below the threshold, so
        // items older than 30 days never raise the badge.
        if ( saved_date < before_30day) {
            return before_30day;
        }
        return saved_date;
    }


    void startInformationCheck(){

        // Hidden first so that a badge from an earlier check does not stay visible while this one
        // runs.
        ivInformationBadge.setVisibility(View.GONE);

        final long last_information_shown = getLastInformationShown();
        final InfoDataStatus status = env.getSolvolor().getInfoXML(303);
        // Fields are copied into finals so the background thread reads fixed values rather than
        // fields the UI thread may change meanwhile.
        final String prev_xml = last_xml;
        final boolean prev_badge_shown = last_badge_shown;


        information_task = new AsyncTask<Void, Void, Boolean>(){
            String result_xml;
            // -1 means no date was found. It stays -1 for missing data, unchanged XML or a failed
            // parse, so latest_information_date keeps its earlier value.
            long result_date = -1;

            @Override
            protected void onPostExecute(Boolean show_badge) {
                super.onPostExecute(show_badge);

                // A newer check has started since this one, so this result is stale and is
                // ignored.
                if (information_task != this) {
                    return;
                }
                // result_xml is null for missing or unchanged data, which leaves the cache as it
                // was. After a failed parse it holds the XML with a false decision, so the same
                // text is not parsed again.
                if (result_xml != null) {
                    last_xml = result_xml;
                    last_badge_shown = show_badge;
                }
                if (result_date >= 0) {
                    latest_information_date = result_date;
                }

                // バッジの表示・非表示
                ivInformationBadge.setVisibility(show_badge ? View.VISIBLE : View.GONE);

                // Places the badge 13dp right of the button's centre and 8dp below its top,
                // measured in tlMenu. For a button at (100, 40), 200 px wide, at 2 px per dp: left
                // 100 + 100 + 26 = 226, top 40 + 16 = 56. The cast requires the badge to sit in a
                // FrameLayout.
                if (show_badge) {
                    // 位置さえ決まってしまえば変化しないはずなので、
                    // バッジを表示するときだけ、位置を合わせる
                    int[] location = getRelativeLocation(btnInformation,tlMenu);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivInformationBadge.getLayoutParams();
                    lp.leftMargin = location[0] + btnInformation.getWidth()/2 + env.dp2px_int(13);
                    lp.topMargin = location[1] + env.dp2px_int(8);
                    ivInformationBadge.setLayoutParams(lp);
                }

            }



            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs on a worker thread, so this method and check_information must not touch any
                // view.
                return check_information();

            }

            /**
             *
             * @return バッジを表示すべきか
             */
            boolean check_information() {

                String xml = status.getData();
                if (xml == null) {
                    log.d("check_information: no data");
                    return false;
                }

                // For unchanged XML, returns the earlier decision without parsing.
                if ( xml.equals(prev_xml)){
                    log.d("check_information: not changed");
                    return prev_badge_shown;
                }


                SolvolorInformation.List list = SolvolorInformation.parseXML(xml);
                if (list == null) {
                    log.d("check_information: parse failed.");
                    result_xml = xml;
                    return false;
                }


                // Starts at 0, so dates of 0 or below never count. An empty list gives 0 and no
                // badge, and the information button then leaves the saved date untouched because
                // it requires a date above 0.
                long latest_date = 0;
                for (SolvolorInformation info : list) {
                    long date = info.getDataLong();


                    if (date > latest_date) {
                        latest_date = date;
                    }
                }

                result_date = latest_date;
                result_xml = xml;

                // The badge shows only when some item is dated after the clamped last-shown time.
                return last_information_shown < latest_date;


            }
        }.execute();

    }


    /**
     * Adds up getLeft and getTop while climbing parents until root. A button at left 10 inside a
     * row at left 20 whose parent is root gives 30. child must lie inside root; otherwise the
     * climb reaches a parent that is not a View and the cast fails.
     */
    static int[]  getRelativeLocation( View child, View root ){
        ViewParent parent = child.getParent();
        if ( parent == root ){
            return new int[]{child.getLeft(), child.getTop()};
        } else {
            int[] result = getRelativeLocation((View)parent, root);
            result[0] += child.getLeft();
            result[1] += child.getTop();
            return result;
        }
    }



    void login_logout(){
        // 状態読み取り
        final LoginState login_state = env.getSolvolor().getLoginState();

        // login_type 1 takes the logout path; any other value pushes the login form created with
        // 1.
        if (login_state.login_type == 1) {
            env.show_dialog(
                    new AlertDialog.Builder(env.act)
                            .setTitle(R.string.logout)
                            .setMessage("ログアウトしてアプリを再起動します。よろしいですか？")
                            .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The progress dialog is built before startLogout so every
                                    // callback can dismiss it. Back cancels it but a touch outside
                                    // does not, and cancelling is routed to the logout canceller.
                                    final ProgressDialog progress = new ProgressDialog(env.act);
                                    progress.setCancelable(true);
                                    progress.setCanceledOnTouchOutside(false);
                                    progress.setIndeterminate(true);
                                    progress.setMessage("ログアウト処理中");

                                    // The returned Canceller is used by the progress dialog's
                                    // cancel listener set below. Each callback dismisses the
                                    // progress before a toast or the final steps.
                                    final LoginState.Canceller canceller = login_state.startLogout(new LoginState.LogoutUICallback() {
                                        @Override
                                        public void onCancelled() {
                                            progress.dismiss();
                                            env.show_toast(true, "中断されました");
                                        }

                                        @Override
                                        public void onError
                                                (String error_message) {
                                            progress.dismiss();
                                            env.show_toast(true, error_message);
                                        }

                                        @Override
                                        public void onComplete() {
                                            progress.dismiss();
                                            env.act.trackLogout();

                                            // エリアフリー告知フラグを消す
                                            SharedPreferences.Editor editor = env.getSolvolor().pref().edit();
                                            // Removes both flags in a single commit before
                                            // switching to the anonymous login and restarting the
                                            // area check.
                                            editor.remove("areafree_disclaimer_shown").remove("suppress_login_ok_warning");
                                            editor.commit();

                                            env.getSolvolor().setLoginAnonymous();
                                            env.restartAreaCheck();
                                        }
                                    });

                                    progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            canceller.cancel();

                                        }
                                    });

                                    // Shown only after the cancel listener is attached, so a back
                                    // press at once still reaches the canceller.
                                    progress.show();
                                }
                            })
                            .setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create()

            );

        } else {
            env.act.page_push(V6FragmentLoginForm.create(1), 1);
        }
    }
}
