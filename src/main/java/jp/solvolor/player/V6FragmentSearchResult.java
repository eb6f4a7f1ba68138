/*
 * Shows program search results in two tabs, past and future, each page being a
 * V6FragmentLookUpResult held by a ViewPager. When the view is first created it sends one request
 * per tab (MODE_BOTH). The presenter's success callback then sets the header title, builds the
 * pager adapter, fills both pages and sets up the refine panel. Later load-more calls go through
 * startSearch with MODE_PAST or MODE_FUTURE and are routed to the matching page. The arguments
 * Bundle holds the fixed posting parameters and an editable copy that the date and region controls
 * rewrite and the search button turns into a new result fragment. Bus subscriptions run from
 * onResume to onPause, and presenter work is cleared in onDestroyView.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.realm.internal.android.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.contract.LookUpContract;
import jp.solvolor.player.V6FragmentLookUpResult.SearchType;
import jp.solvolor.player.adapter.LookUpResultFragmentPagerAdapter;
import jp.solvolor.player.genre.Genre;
import jp.solvolor.player.helper.TabLayoutHelper;
import jp.solvolor.player.model.event.SelectSearchResultEvent;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.view.NotificationBadgeView;
import jp.solvolor.player.view.SearchResultViewPager;
import jp.solvolor.player.views.SolvolorContentFragmentBase;
import jp.solvolor.presenter.LookUpResultPresenter;

public class V6FragmentSearchResult extends SolvolorContentFragmentBase implements LookUpContract.LookUpSearchResultView {
    /**
     * Key for the posting parameters read by getPostContent, setupUI and showTitle; the refine
     * controls never replace this entry, so paging keeps the original search.
     */
    private static final String ARG_QUERY_PARAMS = "query_params";
    private static final String ARG_SEARCH_GENRE = "search_genre";
    private static final String ARG_SEARCH_TYPE = "search_type";
    /**
     * Key for the editable copy: the date and region controls store a modified map here, and the
     * search button builds a refined fragment from it.
     */
    private static final String ARG_SEARCH_QUERY_PARAMS = "search_query_params";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Tab numbers are 1-based, and lists are read with TAB - 1, so TAB_PAST maps to list index 0
     * and pager page 0, and TAB_FUTURE maps to index 1 and page 1.
     */
    private static final int TAB_PAST = 1;
    private static final int TAB_FUTURE = 2;
    /**
     * Read by setSelectedTab and sendKarteViewEvent to choose the page and view event after the
     * first result.
     */
    private int showing_tab = TAB_PAST;

    public static final int MODE_PAST = 1; // PAGE_IDXをもつ過去検索をおこなう
    /**
     * MODE_PAST and MODE_FUTURE have the same values as TAB_PAST and TAB_FUTURE, which lets
     * startSearch pass a mode where getPostContent expects a tab.
     */
    public static final int MODE_FUTURE = 2;
    /**
     * The two-tab first search; only a result in this mode replaces searchLists and rebuilds the
     * pager.
     */
    public static final int MODE_BOTH = 3;

    /**
     * Sent as row_limit on every request.
     */
    public static final int PAGE_STEP = 50;

    @BindView(R.id.badge_view) public NotificationBadgeView badgeView;

    @Inject public LookUpResultPresenter presenter;
    @BindView(R.id.btnHeaderBack) public ImageView imvBack;
    @BindView(R.id.tvHeaderTitle) public TextView tvHeaderTitle;
    @BindView(R.id.sliding_tabs) public TabLayout tabLayout;
    @BindView(R.id.viewpager) public SearchResultViewPager viewPager;
    @BindView(R.id.filter_container) LinearLayout filterContainer;
    @BindView(R.id.refine_container) LinearLayout refineContainer;
    @BindView(R.id.btnDate) Button btnDate;
    @BindView(R.id.search_area_current) CheckBox cbCurrent;
    @BindView(R.id.search_area_all) CheckBox cbAll;
    @BindView(R.id.search_filter_open) Button btnFilterOpen;
    @BindView(R.id.search_filter_close) ImageButton btnFilterClose;
    @BindView(R.id.btnSearch) Button btnSearch;

    /**
     * Index 0 holds the past list and index 1 the future list; it stays null until the first
     * MODE_BOTH result and is kept across view recreation.
     */
    private List<SolvolorProgram.SearchList> searchLists;
    private ProgressDialog progress;
    /**
     * Refine date in epoch milliseconds; 0 means no date filter.
     */
    private long date;
    /**
     * Time the date picker was opened, used as the key both when opening the picker and when
     * reading its result, so the callback gets that picker's choice.
     */
    private long timePickerOpen;
    private CompositeDisposable compositeDisposable;
    private String sv;
    /**
     * Null until the first MODE_BOTH result; onViewCreated uses it to choose between a new search
     * and reattaching the earlier results.
     */
    private LookUpResultFragmentPagerAdapter lookUpResultFragmentPagerAdapter;

    private String karteTitle = "";

    /**
     * Creates a fragment whose arguments have no genre entry.
     */
    public static V6FragmentSearchResult newInstance(HashMap<String, String> params, SearchType searchType) {

        Bundle args = createArguments(params, searchType, null);
        V6FragmentSearchResult fragment = new V6FragmentSearchResult();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies id and name into the SolvolorProgram.Genre type that the arguments hold under
     * ARG_SEARCH_GENRE.
     */
    public static V6FragmentSearchResult newInstance(HashMap<String, String> params, SearchType searchType, Genre genre) {
        SolvolorProgram.Genre genreCopy = new SolvolorProgram.Genre();
        genreCopy.id = genre.id;
        genreCopy.name = genre.name;
        return newInstance(params, searchType, genreCopy);
    }

    /**
     * Shared by the public genre overload and the refine search button; the button may pass a null
     * genre, in which case createArguments leaves the genre key out.
     */
    private static V6FragmentSearchResult newInstance(HashMap<String, String> params, SearchType searchType, SolvolorProgram.Genre genre) {

        Bundle args = createArguments(params, searchType, genre);
        V6FragmentSearchResult fragment = new V6FragmentSearchResult();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The same map goes under both query keys; later edits always put a new HashMap under
     * ARG_SEARCH_QUERY_PARAMS, so the ARG_QUERY_PARAMS entry stays as created.
     */
    private static Bundle createArguments(HashMap<String, String> params, SearchType searchType, SolvolorProgram.Genre genre) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_QUERY_PARAMS, params);
        args.putSerializable(ARG_SEARCH_QUERY_PARAMS, params);
        args.putSerializable(ARG_SEARCH_TYPE, searchType);
        if (genre != null) {
            args.putSerializable(ARG_SEARCH_GENRE, genre);
        }
        return args;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection has to happen before presenter is used, and binding fills the @BindView fields
        // before the listeners below are attached.
        AndroidSupportInjection.inject(this);
        ButterKnife.bind(this, view);

        // A new container for each view; setupRxBus fills it on resume.
        compositeDisposable = new CompositeDisposable();

        imvBack.setOnClickListener(v -> {
            env.act.onBackPressed();
        });
        badgeView.setOnClickListener(v -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "bell_notice", getCurrentTDScreenId(), "G-7-0", new HashMap<>());
            env.act.addFragment(V6FragmentInformationList.create());
        });

        // The fragment can outlive its view, keeping the adapter, searchLists and sv; in that case
        // the earlier results are attached to the new views and both pages are asked to refresh,
        // instead of searching again.
        if (lookUpResultFragmentPagerAdapter == null) {
            startSearchAll();
        } else {
            tvHeaderTitle.setText(sv);
            viewPager.setAdapter(lookUpResultFragmentPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            notifyData();
        }

        tabLayout.setBackgroundColor(getResources().getColor(R.color.screen_background));

        // searchLists is still null while the first search is running; the success callback does
        // this setup once results arrive.
        if (searchLists != null) {
            setupTabItemLayout();
            // The new view's checkboxes and buttons need their listeners again after a view is
            // recreated.
            setupFilterView();
        }
        // お知らせボタンの未読数を表す
        updateUnreadInfoNum();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions are made again on every resume, which matches the clear in onPause.
        setupRxBus();

        {
            final HashMap<String, String> params = new HashMap<>((HashMap<String, String>) getArguments().getSerializable(ARG_SEARCH_QUERY_PARAMS));
            String area;
            if (!params.containsKey("region_id")) { // 地域
                String pref = params.get("area_id");
                if (pref == null || !pref.equals("all")) {
                    for (SolvolorArea area_ : SolvolorArea.area_list) {
                        if (area_.id.equals(pref)) {
                            area = area_.id + "," + area_.name;
                            break;
                        }
                    }
                }
            }
            if (params.containsKey("start_day")) { // 対象日
                String dateStr = TreasureDataManager.convertTimeToString2(JsonUtils.stringToDate(params.get("start_day")));
                dateStr = TreasureDataManager.convertTimeStringToDateString(dateStr);
            }
        }
    }

    @Override
    public void onPause() {
        // This drops the bus subscriptions. onResume subscribes again.
        compositeDisposable.clear();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Searches end with the view, so one running over a pause or stop still shows its result.
        presenter.clearDisposable();
        super.onDestroyView();
    }

    @Override
    public void showProgress() {
        // The dialog is built once per fragment and shown again for later searches; it cannot be
        // dismissed by back or by an outside touch.
        if (progress == null) {
            progress = new ProgressDialog(env.act);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.setIndeterminate(true);
            progress.setMessage("検索中");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        env.show_dialog(progress);
    }

    @Override
    public void hideProgress() {
        progress.dismiss();
    }

    @Override
    public void onError() {
        // The spinner is closed first; the alert cannot be cancelled, and its only button leaves
        // the screen through the activity's back handling.
        hideProgress();
        AlertDialog dlg = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle)
                .setMessage(R.string.search_error)
                .setCancelable(false)
                .setNegativeButton(R.string.ok, (dialog, which) -> {
                    env.act.onBackPressed();
                })
                .create();
        env.show_dialog(dlg);
    }

    @Override
    public void onGetSearchResultSuccess(List<SolvolorProgram.SearchList> searchLists, int mode) {
        // A load-more result holds only the one tab's page, so the field keeps both tabs' lists.
        if (mode == MODE_BOTH) {
            this.searchLists = searchLists;
        }
        // A load-more result holds one list at index 0, because startSearch posts a single
        // request.
        switch (mode) {
            case MODE_PAST: // 過去方向（下方向）Load More
                // Page 0 is the past tab, so a MODE_PAST page is appended to the past list.
                V6FragmentLookUpResult fragment = (V6FragmentLookUpResult) viewPager.getAdapter().instantiateItem(viewPager, 0);
                fragment.loadMoreComplete(searchLists.get(0));
                break;
            case MODE_FUTURE: // 未来方向（上方向）Load More
                // Page 1 is the future tab.
                V6FragmentLookUpResult future = (V6FragmentLookUpResult) viewPager.getAdapter().instantiateItem(viewPager, 1);
                future.loadMoreComplete(searchLists.get(0));
                break;
            case MODE_BOTH:
                // showTitle runs before setupUI and sendKarteViewEvent, so sv is set before the
                // page listener and the view event use it.
                showTitle(searchLists);
                setupUI(searchLists);
                setSelectedTab();
                sendKarteViewEvent();
                break;
        }
        // Runs for every mode and reads the field rather than the argument, so after a load-more
        // the tab state still follows the first result.
        setupTabItemLayout();
    }

    /* 選択中のタブと検索結果に応じたTD送信用の画面ID */
    @Override
    public String getCurrentTDScreenId() {
        // With past 3 rows and future 0, tab 0 gives C-2-0 and tab 1 gives C-3-0. When both lists
        // are empty, or no result has arrived yet, it gives C-4-0.
        if (searchLists != null && (searchLists.get(0).size() != 0 || searchLists.get(1).size() != 0)) {
            return tabLayout.getSelectedTabPosition() == 0 ? "C-2-0" : "C-3-0";
        }
        return "C-4-0";
    }

    private void setupRxBus() {
        // A row selection from a page opens the event's fragment on the parent's stack; the parent
        // has to be a BaseFragment for the cast to hold.
        Disposable d = RxBus.listen(SelectSearchResultEvent.class)
                .subscribe(getSearchResultSelectEvent -> {
                    BaseFragment baseFragment = (BaseFragment) this.getParentFragment();
                    baseFragment.addFragment(getSearchResultSelectEvent.getFragment());
                }, Throwable::printStackTrace);

        compositeDisposable.add(d);

        // A change in read state refreshes the bell badge count.
        Disposable disposable = RxBus.listen(UpdateReadInformationListEvent.class)
                .subscribe(updateReadInformationListEvent -> updateUnreadInfoNum(), Throwable::printStackTrace);

        compositeDisposable.add(disposable);
    }

    /**
     * 未読情報を更新する
     */
    private void updateUnreadInfoNum() {
        int badgeCount = RealmOperation.getUnreadInformationNum();
        badgeView.setCount(badgeCount);
    }

    /**
     * Posts one request for one tab. For example, startSearch(2, MODE_FUTURE) sends
     * filter=future_only, page_idx=2, row_limit=50, action_id=0 and an empty action_rank.
     */
    public void startSearch(int pageIdx, int mode) {
        List<HashMap<String, String>> postContent = new ArrayList<>();
        postContent.add(getPostContent(pageIdx, PAGE_STEP, mode));
        presenter.searchPrograms(postContent, mode);
    }

    private void startSearchAll() {
        List<HashMap<String, String>> postContent = new ArrayList<>();
        // The past request goes first and the future request second; the result handlers read list
        // index 0 as past and index 1 as future.
        postContent.add(getPostContent(0, PAGE_STEP, TAB_PAST));
        postContent.add(getPostContent(0, PAGE_STEP, TAB_FUTURE));
        presenter.searchPrograms(postContent, MODE_BOTH);
    }

    private void setupUI(List<SolvolorProgram.SearchList> searchLists) {
        // Genre searches give the adapter the genre name as title, and other search types give it
        // an empty string; a genre search needs a genre in the arguments.
        SearchType searchType = (SearchType) getArguments().getSerializable(ARG_SEARCH_TYPE);
        String title = "";
        if (searchType == SearchType.SEARCH_GENRE) {
            SolvolorProgram.Genre genre = (SolvolorProgram.Genre) getArguments().getSerializable(ARG_SEARCH_GENRE);
            title = genre.name;
        }

        // The adapter gets the total result_count of each tab from the first page of results.
        lookUpResultFragmentPagerAdapter = new LookUpResultFragmentPagerAdapter(getChildFragmentManager(),
                searchLists.get(0).result_count,
                searchLists.get(1).result_count,
                searchType,
                title);
        // The adapter gets its own copy of the posting parameters.
        HashMap<String, String> params = new HashMap<>((HashMap<String, String>) getArguments().getSerializable(ARG_QUERY_PARAMS));
        lookUpResultFragmentPagerAdapter.setParams(params);

        viewPager.setAdapter(lookUpResultFragmentPagerAdapter);

        // setupWithViewPager builds the tabs from the adapter set just above, so it has to come
        // after setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        // Each page gets its first list here: page 0 the past list and page 1 the future list.
        V6FragmentLookUpResult fragment = (V6FragmentLookUpResult) viewPager.getAdapter().instantiateItem(viewPager, 0);
        fragment.setupUI(searchLists.get(0));

        V6FragmentLookUpResult future = (V6FragmentLookUpResult) viewPager.getAdapter().instantiateItem(viewPager, 1);
        future.setupUI(searchLists.get(1));

        setupFilterView();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pageIdx) {
                // The listener captures this method's searchLists parameter. The event tag depends
                // on whether the newly selected tab has rows; for example, page 1 with an empty
                // future list sends search_result_none.
                if (pageIdx == 0 && searchLists.get(TAB_PAST - 1).size() != 0) { // 過去タブ選択
                    KarteManager.getInstance().sendViewEvent("search_result_now", sv);
                } else if (pageIdx == 1 && searchLists.get(TAB_FUTURE - 1).size() != 0) {
                    KarteManager.getInstance().sendViewEvent("search_result_feature", sv);
                } else {
                    KarteManager.getInstance().sendViewEvent("search_result_none", sv);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupTabItemLayout(){
        // When both tabs are empty, swiping is turned off and every tab view is disabled. The
        // TabLayout's first child is cast to the LinearLayout that holds one view per tab.
        // Otherwise the helper styles the tabs and adds a tab-change listener.
        if (searchLists.get(TAB_PAST - 1).size() == 0 && searchLists.get(TAB_FUTURE - 1).size() == 0) {
            viewPager.setSwipeEnable(false);
            LinearLayout tab = (LinearLayout) tabLayout.getChildAt(0);
            for (int index = 0; index < tab.getChildCount(); index++){
                View view = tab.getChildAt(index);
                view.setEnabled(false);
            }

            TabLayoutHelper.setupTabLayoutEnable(env.act, tabLayout);
            tabLayout.setEnabled(false);
        } else {
            TabLayoutHelper.setupTabLayout(env.act, tabLayout);
            TabLayoutHelper.setupTabChangeListener(env.context, tabLayout);
        }
    }

    /**
     * 日付など絞り込みビューの設定
     */
    private void setupFilterView() {
        Object searchType = getArguments().get(ARG_SEARCH_TYPE);
        if (searchType == V6FragmentLookUpResult.SearchType.MY_LIST || searchType == V6FragmentLookUpResult.SearchType.LISTENING_HISTORY) {
            // 以下の場合に表示しない
            // １．マイプログラムからの検索
            // ２．聴取履歴からの検索

            return;
        }
        // Every other search type shows the refine row.
        refineContainer.setVisibility(View.VISIBLE);

        final HashMap<String, String> params = new HashMap<>((HashMap<String, String>) getArguments().getSerializable(ARG_SEARCH_QUERY_PARAMS));
        String dateCaption;
        // Without start_day the button shows すべて and date is 0; otherwise date takes start_day's
        // time in milliseconds and the button shows a caption with the year.
        if (!params.containsKey("start_day")) {
            date = 0;
            dateCaption = "すべて";
            btnDate.setText(dateCaption);
        } else {
            Date d = JsonUtils.stringToDate(params.get("start_day"));
            this.date = d.getTime();
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            dateCaption = SolvolorTime.formatDateCaptionYear(c);
            btnDate.setText(dateCaption);
        }

        // ウィジェットのイベントリスナー登録
        btnDate.setOnClickListener(view -> {
            // 日付ピッカーを開く
            // コールバックが呼ばれたら、ボタンに選択結果を反映
            timePickerOpen = System.currentTimeMillis();
            // The picker opens at the current date and reports back through the callback, which
            // reads the result under the timePickerOpen key.
            env.act.addFragment(V6FragmentDatePicker.create(
                    env.act.getString(R.string.search_filter_date),
                    true,
                    date,
                    true,
                    timePickerOpen,
                    createOnSelectedItemCallBack(btnDate)
            ));
        });
        // When region_id is present the nationwide box starts checked, otherwise the local-area
        // box does. Both states are set before the listeners are attached, so this setup sends no
        // region event and leaves the arguments unchanged.
        if (params.containsKey("region_id")) { // 全国
            cbAll.setChecked(true);
            cbCurrent.setChecked(false);
        } else { // 地域
            cbAll.setChecked(false);
            cbCurrent.setChecked(true);
        }
        // Only checking a box acts; unchecking does nothing, and each box clears the other.
        cbAll.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                // Each edit copies the current editable parameters, changes the copy and stores it
                // back, so the ARG_QUERY_PARAMS map used for paging is left as it was.
                HashMap<String, String> params1 = new HashMap<>((HashMap<String, String>) getArguments().getSerializable(ARG_SEARCH_QUERY_PARAMS));
                params1.put("region_id", "all"); // all は全国を表す
                cbCurrent.setChecked(false);
                getArguments().putSerializable(ARG_SEARCH_QUERY_PARAMS, params1);
                sendTreasureDataRegionEvent("all");
            }
        });
        cbCurrent.setText(env.getSolvolor().getLocalArea().name);
        cbCurrent.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                // Removing region_id makes the search fall back to area_id, which is also what the
                // region event reports.
                HashMap<String, String> params12 = new HashMap<>((HashMap<String, String>) getArguments().getSerializable(ARG_SEARCH_QUERY_PARAMS));
                params12.remove("region_id");
                cbAll.setChecked(false);
                getArguments().putSerializable(ARG_SEARCH_QUERY_PARAMS, params12);
                sendTreasureDataRegionEvent(params12.get("area_id"));
            }
        });

        btnFilterClose.setOnClickListener(v -> {
            animationFilter(false);
        });

        btnFilterOpen.setOnClickListener(v -> {
            animationFilter(true);
        });

        // Hidden until the panel opens; animationFilter shows and hides it together with the
        // panel.
        btnSearch.setVisibility(View.GONE);
        btnSearch.setOnClickListener(v -> {
            // Search
            HashMap<String, String> queryParams = new HashMap<>((HashMap<String, String>) getArguments().getSerializable(ARG_SEARCH_QUERY_PARAMS));
            SearchType type = (SearchType) getArguments().getSerializable(ARG_SEARCH_TYPE);
            SolvolorProgram.Genre genre = (SolvolorProgram.Genre) getArguments().getSerializable(ARG_SEARCH_GENRE);
            BaseFragment baseFragment = (BaseFragment) this.getParentFragment();
            V6FragmentSearchResult refined = V6FragmentSearchResult.newInstance(queryParams, type, genre);
            baseFragment.addFragment(refined);

            try {
                // The count under KEY_SEARCH_COUNT goes up by one per refined search. An
                // IOException here is printed and the count is skipped, but the fragment has
                // already been added.
                ConfigurationFileSP sp = SolvolorPref.getConfig(env.context);
                int searchCount = sp.getInt("KEY_SEARCH_COUNT", 0);
                sp.edit().putInt("KEY_SEARCH_COUNT", ++searchCount).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 地方選択をしたときのトレジャーデータ送信
     *
     * @param region_id 地域ID、全国の場合は all
     */
    private void sendTreasureDataRegionEvent(String region_id) {
        HashMap<String, Object> arguments = new HashMap<>();
        String pref = "";
        // An id found in SolvolorArea.area_list gives "id,name", "all" gives the fixed nationwide
        // pair, and an id not in the list leaves search_region empty.
        if (!region_id.equals("all")) {
            for (SolvolorArea area : SolvolorArea.area_list) {
                if (area.id.equals(region_id)) {
                    pref = area.id + "," + area.name;
                    break;
                }
            }
        }
        else{
            pref = "all,全国";
        }
        arguments.put("search_region", pref);

        TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "program_search_region", "C-1-0", "C-1-0", arguments);
    }

    private LookUpContract.OnSelectedItemCallBack createOnSelectedItemCallBack(Button btnDate) {
        return new LookUpContract.OnSelectedItemCallBack() {
            @Override
            public void onSelectDate() {
                // Reads the picker result under the key it was opened with; Long.MIN_VALUE marks a
                // cancel.
                long time = V6FragmentDatePicker.getResult(timePickerOpen);
                String dateCaption;
                HashMap<String, String> params = new HashMap<>((HashMap<String, String>) getArguments().getSerializable(ARG_SEARCH_QUERY_PARAMS));

                // キャンセルで抜けた場合、何もしない
                if (time != Long.MIN_VALUE) {
                    date = time;
                    // A positive time sets start_day and end_day to the same formatted day, so the
                    // refined search covers one day. Zero removes both and shows すべて. Any other
                    // negative value updates date and the caption but leaves the parameters
                    // unchanged.
                    dateCaption = (date <= 0 ? "すべて" : SolvolorTime.formatDateCaption(date, true));
                    btnDate.setText(dateCaption);
                    if (date > 0) {
                        String dateDat = SolvolorTime.formatSearchDateSpec(date);
                        params.put("start_day", dateDat);
                        params.put("end_day", dateDat);
                    } else if (date == 0) {
                        params.remove("start_day");
                        params.remove("end_day");
                    }
                    getArguments().putSerializable(ARG_SEARCH_QUERY_PARAMS, params);
                }
            }

            @Override
            public void onSelectArea() {

            }
        };
    }

    /**
     * 日付など絞り込みボタンのアニメーション処理
     */
    private void animationFilter(boolean isVisible) {
        // The transition root is looked up in the activity, so nothing happens once the fragment
        // is detached.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The open button hides while the panel is shown and comes back when the panel closes.
        if (isVisible) {
            btnFilterOpen.setVisibility(View.GONE);
        } else {
            btnFilterOpen.setVisibility(View.VISIBLE);
        }

        TransitionSet transitions = new TransitionSet();
        // The fade out, bounds change and fade in run together over 200 ms.
        transitions.setDuration(200);
        transitions.setOrdering(TransitionSet.ORDERING_TOGETHER);
        transitions.addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds())
                .addTransition(new Fade(Fade.IN));

        // 表示中のRecyclerViewをトランジションから除外
        if (viewPager.getAdapter() != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            // The page at the current item is looked up so that its recyclerView can be excluded;
            // the cast requires every page to be a V6FragmentLookUpResult.
            V6FragmentLookUpResult fragment = (V6FragmentLookUpResult) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());

            transitions.excludeTarget(fragment.recyclerView, true);
        }

        ViewGroup viewRoot = activity.findViewById(R.id.layout_root);
        // The delayed transition has to start before the visibility changes below so that they are
        // animated.
        TransitionManager.beginDelayedTransition(viewRoot, transitions);


        if (isVisible) {
            filterContainer.setVisibility(View.VISIBLE);
            btnFilterClose.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.VISIBLE);
        } else {
            filterContainer.setVisibility(View.GONE);
            btnFilterClose.setVisibility(View.GONE);
            btnSearch.setVisibility(View.GONE);
        }
    }

    /**
     * 絞り込み条件を含めたPOST内容
     *
     * @param id        ページ数
     * @param limit     1ページのリスト件数
     * @param listState 過去タブかみらいタブか
     * @return postの際のHashMap。nullだったらpostしない
     */
    private HashMap<String, String> getPostContent(int id, int limit, int listState) {
        AreaAuthResult auth = env.getSolvolor().getAreaAuthResult();
        SolvolorMeta meta = env.getSolvolor().getMeta();
        // Each call starts from a new copy of ARG_QUERY_PARAMS, so the tab and page fields of one
        // request never carry over into another.
        HashMap<String, String> params = new HashMap<>((HashMap<String, String>) getArguments().getSerializable(ARG_QUERY_PARAMS));
        if (params.isEmpty()) {
            return null;
        }

        // 検索する対象のタブ（過去＝past、みらい＝future_only）
        if (listState == TAB_PAST) {
            params.put("filter", "past");
        } else {
            params.put("filter", "future_only");
        }

        // ページャの内容セット
        if (id > 0) { // 0ページ目のときは変更しない
            log.d("getPostContent: action_id=0 replace.");
            // Pages after the first force action_id to 0 and empty action_rank; page 0 keeps
            // whatever values the caller passed.
            params.put("action_id", "0");
            params.put("action_rank", ""); // 空文字列を設定
        }

        // Values are URI-encoded, and only the past request prefixes uid with past_; an install ID
        // of abc is sent as past_abc for the past tab and as abc for the future tab.
        params.put("app_id", Uri.encode(meta.getAppID()));
        params.put("uid", (listState == TAB_PAST ? "past_" : "") + Uri.encode(meta.getInstallID()));
        params.put("token", Uri.encode(auth.getAuthToken()));
        params.put("cur_area_id", Uri.encode(auth.getLocalArea().id));
        params.put("page_idx", Integer.toString(id));
        params.put("row_limit", Integer.toString(limit));

        return params;
    }

    private void showTitle(List<SolvolorProgram.SearchList> searchLists) {
        // Returns early if either list is null.
        SolvolorProgram.SearchList pastList = searchLists.get(TAB_PAST - 1);
        SolvolorProgram.SearchList futureList = searchLists.get(TAB_FUTURE - 1);

        if (pastList == null || futureList == null) {
            return;
        }

        HashMap<String, String> params = (HashMap<String, String>) getArguments().getSerializable(ARG_QUERY_PARAMS);
        String s;
        // A genre_id parameter makes the header the genre name with a label prefix, read from the
        // stored genre; otherwise the header is the key parameter. Either way it is kept in sv for
        // view events and for reattaching.
        if (params.get("genre_id") != null) { // ジャンル
            s = "ジャンル：" + ((SolvolorProgram.Genre) getArguments().getSerializable(ARG_SEARCH_GENRE)).name;
        } else { // キーワード
            s = params.get("key"); // 単語
        }
        sv = s;

        tvHeaderTitle.setText(sv);
    }

    private void setSelectedTab() {
        // setScrollPosition moves the tab indicator and setCurrentItem switches the page; TAB_PAST
        // selects page 0 and any other value selects page 1.
        if (showing_tab == TAB_PAST) {
            /**
             * ViewPagerの切替とTabの切替とTabのスクロール
             * ListViewの切替は特にしない
             */
            tabLayout.setScrollPosition(0,0f,true);
            viewPager.setCurrentItem(0);
        } else {
            /**
             * ViewPagerの切替とTabの切替とTabのスクロール
             * ListViewの切替は特にしない
             */
            tabLayout.setScrollPosition(1,0f,true);
            viewPager.setCurrentItem(1);
        }
    }

    public void notifyData() {
        // Returns before the first result, when no adapter is attached yet; otherwise both pages
        // are asked to refresh.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }

        {
            V6FragmentLookUpResult past = (V6FragmentLookUpResult) adapter.instantiateItem(viewPager, 0);
            past.notifyData();
        }
        {
            V6FragmentLookUpResult future = (V6FragmentLookUpResult) adapter.instantiateItem(viewPager, 1);
            future.notifyData();
        }
    }

    private void sendKarteViewEvent() {
        if (searchLists == null) {
            return;
        }
        // Uses the same tag choice as the page listener, but goes by showing_tab instead of the
        // pager so that it can run right after setupUI; a selected tab with no rows sends
        // search_result_none.
        if (showing_tab == TAB_PAST && searchLists.get(TAB_PAST - 1).size() != 0) { // 過去タブ選択
            KarteManager.getInstance().sendViewEvent("search_result_now", sv);
        } else if (showing_tab == TAB_FUTURE && searchLists.get(TAB_FUTURE - 1).size() != 0) {
            KarteManager.getInstance().sendViewEvent("search_result_feature", sv);
        } else { // 選択中のタブに結果がない場合
            KarteManager.getInstance().sendViewEvent("search_result_none", sv);
        }
    }
}
