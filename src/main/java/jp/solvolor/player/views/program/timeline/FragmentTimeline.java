/*
 * Shows a program's timeline feed in a list, with a program summary header, a comment cell and a
 * synchro-ad banner above it. When a program is selected, it is recorded and its summary shows at
 * once. A detail loader is then started, and the loaded item redraws the header. While resumed,
 * the fragment observes the timeline and synchro-ad feeds through the activity's feed manager, and
 * it stops in onPause. Timeline updates pass through onUpdated, which sends view beacons before
 * the parent class gets the data, and banner visibility depends on one flag set by the ad feed and
 * one set by list scrolling.
 */
package jp.solvolor.Player.views.program.timeline;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.R;
import jp.solvolor.Player.StationAndLogo;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.feed.StationFeedsManager;
import jp.solvolor.Player.helper.Share;
import jp.solvolor.Player.loader.ProgramListDetailLoader;
import jp.solvolor.Player.model.SynchroAd;
import jp.solvolor.Player.model.Timeline;
import jp.solvolor.player.table.SynchroAdHistory;
import jp.solvolor.Player.util.UrlImageProvider;
import jp.solvolor.Player.views.program.AbsFragmentProgramPage;
import jp.solvolor.Player.views.program.CellProgramSummary;

public class FragmentTimeline extends AbsFragmentProgramPage<Timeline> {
    static final LogCategory log = new LogCategory("program_timeline");
    static final int REQUEST_FACEBOOK = 1;

    /**
     * Loader for the selected program's details; any earlier loader is cancelled before a new one
     * is stored here.
     */
    ProgramListDetailLoader detail_loader;
    /**
     * The last selected program, its selection time in epoch milliseconds and its digest;
     * onProgramSelected uses the time and digest to skip repeated selections, and the comment cell
     * reads the program through its callback.
     */
    SolvolorProgram.Item last_program;
    long last_program_selected;
    String last_program_digest;
    /**
     * Header views are built once in getHeaders and kept here, so later calls reuse the same
     * views.
     */
    private CellProgramSummary headerSummary = null;
    private CellComment cell_comment = null;
    private View bannerArea = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_timeline);
        // The banner area is looked up here; showBannerArea and hideBannerArea rely on it, so they
        // need onCreateView to have run first.
        this.bannerArea = layout.findViewById(R.id.timeline_banner_area);
        return layout;
    }

    @Override
    protected List<View> getHeaders() {
        // Created only on the first call; later calls reuse the existing view and only refresh its
        // logo and program.
        if (null == this.headerSummary) {
            this.headerSummary = new CellProgramSummary(getActivity());
        }
        if (null == this.cell_comment) {
            this.cell_comment = new CellComment(getActivity());
            // The callback reads last_program each time it is called, so the comment cell sees the
            // latest selection rather than the program at bind time.
            this.cell_comment.bind(this, ((ActMain) getActivity()), new CellComment.Callback() {
                @Override
                public SolvolorProgram.Item getProgramItem() {
                    return last_program;
                }
            });
        }
        headerSummary.setStationAndLogo(((ActMain) getActivity()).getStationAndLogo(1));
        // Loads the program the activity has selected, so the header matches it as soon as the
        // list is built.
        onProgramSelected(((ActMain) getActivity()).getSelectedProgram());
        return Arrays.asList(new View[]{headerSummary, cell_comment});
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner starts hidden and appears only after an ad image has loaded and set
        // bannerAreaEnabled.
        hideBannerArea();
        ((ActMain) getActivity()).station_feed_manager.startObserveTimeline(this);
        // The callback is built once and kept in the field, so onPause stops observing with the
        // same instance that was started here.
        if (synchroAdCallback == null) {
            synchroAdCallback = new StationFeedsManager.FeedRoutineCallback<SynchroAd>() {
                @Override
                public void onUpdated(String station_id, ArrayList<SynchroAd> feeds) {
                    updateSynchroAd(feeds);
                }

                @Override
                public void onReset() {
                    // Clearing the flag keeps a later scroll stop from showing a banner for an ad
                    // that is gone.
                    bannerAreaEnabled = false;
                    hideBannerArea();
                }

                @Override
                public void onNotFound() {
                    bannerAreaEnabled = false;
                    hideBannerArea();
                }
            };
        }
        ((ActMain) getActivity()).station_feed_manager.startObserveSynchroAd(synchroAdCallback);

        this.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // SCROLL_STATE_IDLE => 任意の方向へのスクロールが停止した時
                        listScrolling = false;
                        // showBannerArea checks bannerAreaEnabled too, so stopping a scroll shows
                        // the banner only when the ad feed has enabled it.
                        showBannerArea();
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        // SCROLL_STATE_TOUCH_SCROLL => タッチしてのスクロールが実行されている時
                        listScrolling = true;
                        // Only the visible children are reached; markup is switched off on each
                        // tweet cell among them.
                        int childCount = view.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = view.getChildAt(i);
                            if (child instanceof CellTweet) {
                                ((CellTweet) child).setTextMarkupState(false);
                            }
                        }
                        hideBannerArea();
                        break;
                    // Flags stay as the touch scroll left them, so the banner remains hidden until
                    // the list is idle.
                    case SCROLL_STATE_FLING:
                        // SCROLL_STATE_FLING => 慣性でのスクロールが実行されている時
                        break;
                }
            }

            /**
             * その都度の表示状態に基づくスクロール操作を行う必要がある場合の処理
             * @param view リストビュー
             * @param first_visible_item 表示上部に位置する項目番号
             * @param visible_item_count 表示されている項目数
             * @param total_item_count リストビューの全項目数
             */
            @Override
            public void onScroll(AbsListView view, int first_visible_item, int visible_item_count, int total_item_count) {
            }
        });

        this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped tweet cell gets markup on and every other visible tweet cell gets it
                // off, so at most one visible tweet shows markup; taps on other cells change
                // nothing.
                if (view instanceof CellTweet) {

                    int childCount = parent.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getChildAt(i);
                        if (child != view && child instanceof CellTweet) {
                            ((CellTweet) child).setTextMarkupState(false);
                        }
                    }

                    ((CellTweet) view).setTextMarkupState(true);
                }
            }
        });
    }

    StationFeedsManager.FeedRoutineCallback<SynchroAd> synchroAdCallback;

    @Override
    public HelperEnvUISolvolor getEnv() {
        return super.getEnv();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((ActMain) getActivity()).station_feed_manager.stopObserveTimeline(this);
        // Stopping uses the same callback instance that onResume passed to startObserveSynchroAd.
        if (synchroAdCallback != null) {
            ((ActMain) getActivity()).station_feed_manager.stopObserveSynchroAd(synchroAdCallback);
        }
    }

    @Override
    protected TimelineAdapter createAdapter() {
        // The adapter starts with the station now playing; showProgramDetail later swaps in the
        // selected program's station.
        return new TimelineAdapter(getEnv().solvolor.getPlayStatus().getStation());
    }

    @Override
    public void setStationAndLogo(StationAndLogo sal) {
        this.headerSummary.setStationAndLogo(sal);
    }

    @Override
    public void onProgramSelected(SolvolorProgram.Item item) {
        // Items without a station id cannot be loaded and are ignored.
        if (item == null || item.station_id == null) {
            return;
        }

        String program_digest = ProgramListDetailLoader.getProgramDigest(item);
        log.d("onProgramSelected %s %s %s", item.station_id, program_digest, item.title);

        long now = System.currentTimeMillis();
        // A reload happens for a new digest or after 2000 ms; for the same digest picked at 1000
        // and 2500 ms the second call is skipped (1500 < 2000), while one at 3000 ms reloads.
        if (!program_digest.equals(last_program_digest) || now - last_program_selected >= 2000) {
            last_program = item;
            last_program_selected = now;
            last_program_digest = program_digest;

            log.d("onProgramSelected load %s", program_digest);
            // The passed item is shown right away; the loader's callback later calls
            // showProgramDetail again with the loaded item.
            showProgramDetail(item, true);

            // --------------------------------------------------------
            // 引数から番組詳細情報を生成する
            // --------------------------------------------------------
            try {
                if (detail_loader != null) {
                    detail_loader.cancel();
                }
                detail_loader = new ProgramListDetailLoader(((ActMain) getActivity()).env, item.station_id, item, new ProgramListDetailLoader.Callback() {
                    @Override
                    public void onProgramDetailLoaded(SolvolorProgram.Item item) {
                        showProgramDetail(item, false);
                    }
                });
                detail_loader.start();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Whether view beacons were sent for the current program; showProgramDetail clears it and the
     * first non-empty onUpdated sets it.
     */
    private boolean bLoaded = false;

    /**
     * 引数で受け取った情報をもとに画面を更新する
     * @param bLoading 読み込み中かどうか
     */
    void showProgramDetail(SolvolorProgram.Item item, boolean bLoading) {
        log.d("showProgramDetail %s,%s", bLoading, item == null ? null : item.title);

        if (item != null) {
            // Clearing this lets the next non-empty timeline update send beacons again for the
            // newly shown program.
            this.bLoaded = false;
            headerSummary.setCurrentProgram(item);
            ActMain act = (ActMain) getActivity();
            if (act == null) {
                log.d("act==null");
            } else if (item.station_id == null) {
                log.d("item.station_id==null");
            } else {
                // The header logo follows the item's station, not the playing one.
                headerSummary.setStationAndLogo(act.getStationAndLogo(1, item.station_id));
                TimelineAdapter adapter = ((TimelineAdapter) getAdapter());
                // The adapter may not exist yet; when it does, cm and noa cells use this station.
                if (adapter != null) {
                    adapter.setStationInfo(act.env.solvolor.findStationFromID(item.station_id));
                }
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Activityに対する処理類
    // ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onNotFound() {
    }

    //コールバック受け取り・処理など
    private void updateSynchroAd(final ArrayList<SynchroAd> feeds) {
        // A null or empty feed list disables and hides the banner; otherwise only the first ad is
        // used.
        if (feeds != null && feeds.size() >= 1) {

            //表示するべきframeがあれば一つに絞って表示
            final SynchroAd ad = feeds.get(0);

            //広告表示の管理を行う。
            //一度開いたことがあれば自動的に開かない。手動でバナーをクリックすれば開ける
            if (!SynchroAdHistory.contains(getEnv().cr, ad.itemid)) {
                showSynchroAdDialog(ad);
            }

            //イメージを引っ張てくる
            ImageView bannerView = getView().findViewById(R.id.timeline_banner);
            UrlImageProvider.request(bannerView, ad.img, new UrlImageProvider.Callback() {
                @Override
                public void onImageProvided() {
                    // A banner click opens the dialog even when the history already holds this ad.
                    bannerArea.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            showSynchroAdDialog(ad);
                        }
                    });

                    bannerAreaEnabled = true;
                    showBannerArea();
                }
            });
        } else {
            bannerAreaEnabled = false;
            hideBannerArea();
        }
    }

    //シンクロ広告を開く
    private void showSynchroAdDialog(final SynchroAd ad) {
        //重複してひらかないようにする処理
        FragmentManager fragmentManager = getFragmentManager();
        // The tag lookup finds a dialog that is already open.
        Fragment fragment = fragmentManager.findFragmentByTag(DialogFragmentSynchroAd.TAG);

        // An open dialog gets the new ad instead of a second dialog being shown; the history entry
        // is not written on this path.
        if (fragment instanceof DialogFragmentSynchroAd) {
            DialogFragmentSynchroAd dialog = (DialogFragmentSynchroAd) fragment;
            dialog.updateAd(ad);
            return;
        }

        //広告のダイアログを開く
        DialogFragmentSynchroAd dialog = DialogFragmentSynchroAd.newInstance(ad);
        // The dialog is linked to this fragment as its target.
        dialog.setTargetFragment(this, 0);
        dialog.show(fragmentManager, DialogFragmentSynchroAd.TAG);
        //一度表示したものはスキップする
        SynchroAdHistory.save(getActivity(), ad.itemid);
    }

    //シンクロバナー表示は許可されているが、一時的にリストを操作しているため表示していないフラグ
    private boolean listScrolling = false;
    //シンクロバナー表示が可能ステート
    private boolean bannerAreaEnabled = false;

    //バナーエリアを表示する
    private void showBannerArea() {
        // Both flags must allow it: the ad feed has enabled the banner and the list is not being
        // touch-scrolled.
        if (bannerAreaEnabled && !listScrolling) {
            bannerArea.setVisibility(View.VISIBLE);
        }
    }

    //バナーエリアを隠す
    private void hideBannerArea() {
        // INVISIBLE keeps the banner's layout space, so the list does not shift when it hides.
        bannerArea.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUpdated(String station_id, ArrayList<Timeline> data) {

        // view beacon送信(タイムラインにCM情報が含まれている場合、ビューを見たというビーコンを飛ばす)
        if (!bLoaded
                && data != null
                && data.size() > 0) {
            // Set before the loop, so only the first non-empty update per program sends beacons.
            bLoaded = true;

            // beacon 送信先を格納するリスト
            ArrayList<String> sendToEvid = new ArrayList<String>();

            // タイムラインを解析して、CM情報を取得する
            for (Timeline timeline : data) {
                // Each cm item is flagged, but a beacon goes out once per distinct evId; cm items
                // with ids A, B, A send two beacons.
                if ("cm".equals(timeline.itemType)) {
                    //ビーコン送信済みフラグを立てる。
                    timeline.isSentViewBeacon = true;
                    if (!sendToEvid.contains(timeline.evId)) {
                        sendToEvid.add(timeline.evId);
                        ((ActMain) getActivity()).sendBeacon(1, station_id, timeline.evId);
                    }
                }
            }
        }

        // The parent class gets the data after the isSentViewBeacon flags are set.
        super.onUpdated(station_id, data);
    }

    public void showCommentTarget(Share.Type comment_target) {
        // The comment cell exists only after getHeaders has run; earlier calls do nothing.
        if (this.cell_comment != null) {
            this.cell_comment.showCommentTarget(comment_target);
        }
    }
}
