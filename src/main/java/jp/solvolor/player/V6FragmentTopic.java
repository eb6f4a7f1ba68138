/*
 * Shows three paged topic sections (notifications, maintenance notices and banners) in one
 * scrolling container and keeps them refreshed from the presenter. onViewCreated requests data and
 * restores pager positions, and onGetDataSuccess fills or refreshes each section's adapter, hides
 * empty sections and re-requests up to three times when all are empty. onResume starts an hourly
 * refresh timer and a banner-scroll subscription; onPause stops both and stores pager positions in
 * the arguments bundle. Banner view beacons are sent only while the content is scrolled to its
 * end, which isScrollBottom tracks, and onShowThisPage starts a four-second banner auto-scroll
 * timer.
 */
package jp.solvolor.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import jp.solvolor.LibBase.SolvolorInformation;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.contract.TopicContract;
import jp.solvolor.player.adapter.TopicBannerPagerAdapter;
import jp.solvolor.player.adapter.TopicPagerAdapter;
import jp.solvolor.player.model.event.TopicBannerScrollEvent;
import jp.solvolor.player.model.topic.BannerItem;
import jp.solvolor.player.model.topic.Info;
import jp.solvolor.player.view.TopicViewBase;
import jp.solvolor.presenter.TopicPresenter;

public class V6FragmentTopic extends SolvolorFragmentBase implements TopicContract.TopicView, TopicPagerAdapter.ItemClickListener {
    @Inject
    public TopicPresenter presenter;

    @BindView(R.id.container)
    public NestedScrollView container;
    @BindView(R.id.topic_notification)
    public TopicViewBase topicNotification;
    @BindView(R.id.topic_maintenance)
    public TopicViewBase topicMaintenance;
    @BindView(R.id.topic_banner)
    public TopicViewBase topicBanner;

    /**
     * Grandparent fragment that opens detail screens; null when this fragment is not nested two
     * levels inside a BaseFragment.
     */
    private BaseFragment baseFragment;
    private CompositeDisposable compositeDisposable;
    /**
     * timer drives the hourly data refresh while resumed; bannerTimer drives banner auto-scroll
     * once onShowThisPage has run.
     */
    private Timer timer;
    private Timer bannerTimer;

    /**
     * Keys for the pager positions that onPause writes into the arguments bundle and onViewCreated
     * reads back.
     */
    private final String STATE_NOTIFICATION = "STATE_NOTIFICATION";
    private final String STATE_MAINTENANCE = "STATE_MAINTENANCE";
    private final String STATE_BANNER = "STATE_BANNER";

    /**
     * Counts retries after empty results; any section that receives data resets it to 0.
     */
    private int retryCount = 0;
    /**
     * True while the scroll view shows the end of its content; set by the scroll listener and
     * onShowThisPage, read by the banner-scroll subscriber.
     */
    private boolean isScrollBottom = false;

    public V6FragmentTopic() {
        // Required empty public constructor
    }

    /**
     * An empty arguments bundle is always attached, so onPause has a place to store pager
     * positions and the restore branch in onViewCreated runs.
     */
    public static V6FragmentTopic newInstance() {
        Bundle args = new Bundle();
        V6FragmentTopic fragment = new V6FragmentTopic();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.v6_frag_topic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Injection has to come before presenter.getData below, which uses the injected presenter.
        AndroidSupportInjection.inject(this);
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // Expects a BaseFragment two levels up; a missing parent or a different type leaves
        // baseFragment null instead of throwing.
        try {
            baseFragment = (BaseFragment) getParentFragment().getParentFragment();
        } catch (NullPointerException e) {
            baseFragment = null;
        } catch (ClassCastException e) {
            baseFragment = null;
        }

        presenter.getData(false);

        container.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            int viewHeight = v.getChildAt(0).getMeasuredHeight();
            int containerHeight = v.getMeasuredHeight();
            int topicBannerHeight = topicBanner.getMeasuredHeight();
            // The end is reached when scrollY equals content height minus viewport height; e.g.
            // 1800 px of content in a 1200 px container is at the bottom when scrollY is 600.
            isScrollBottom = scrollY == viewHeight - containerHeight;

            // At the bottom, a view beacon is sent for the banner page currently shown.
            if (isScrollBottom && topicBanner.getAdapter() != null) {
                BannerItem item = (BannerItem) topicBanner.getAdapter().getItem(topicBanner.vpTopic.getCurrentItem());
                env.getSolvolor().sendBeaconView("", item.getEvid());
            }
        });

        if (getArguments() != null) {
            Handler handler = new Handler();
            // Posted so it runs after the current main-thread work; positions saved by onPause are
            // restored without a scroll animation.
            handler.post(() -> {
                topicNotification.vpTopic.setCurrentItem(getArguments().getInt(STATE_NOTIFICATION, 0), false);
                topicMaintenance.vpTopic.setCurrentItem(getArguments().getInt(STATE_MAINTENANCE, 0), false);

                // get previous page index
                TopicBannerPagerAdapter adapter = (TopicBannerPagerAdapter) topicBanner.vpTopic.getAdapter();
                int prevIndex = getArguments().getInt(STATE_BANNER, 0);
                if (adapter != null) {
                    // Keeps the saved real banner item but moves it near the middle of the
                    // adapter's range; with getCountReal 3 and getCount 300, a saved 152 becomes 2
                    // + 150 = 152. Without an adapter the raw saved value is used.
                    prevIndex = prevIndex % adapter.getCountReal() + adapter.getCount() / 2;
                }

                topicBanner.vpTopic.setCurrentItem(prevIndex, false);
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new composite is made on each resume because onPause clears the previous one.
        compositeDisposable = new CompositeDisposable();

        Disposable disposable = RxBus.listen(TopicBannerScrollEvent.class).subscribe(bannerScrollEvent -> {
            // Banner page changes count as views only while the banner is on screen at the bottom
            // of the scroll.
            if (bannerScrollEvent.item instanceof BannerItem && isScrollBottom) {
                BannerItem item = (BannerItem) bannerScrollEvent.item;
                env.getSolvolor().sendBeaconView("", item.getEvid());
            }
        }, Throwable::printStackTrace);
        compositeDisposable.add(disposable);
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        compositeDisposable.clear();
        timer.cancel();
        timer = null;
        cancelBannerTimer();

        // save current index of page
        if (getArguments() != null) {
            // Positions go into the arguments bundle rather than outState, so they stay with this
            // fragment instance when its view is recreated.
            getArguments().putInt(STATE_NOTIFICATION, topicNotification.vpTopic.getCurrentItem());
            getArguments().putInt(STATE_MAINTENANCE, topicMaintenance.vpTopic.getCurrentItem());
            getArguments().putInt(STATE_BANNER, topicBanner.vpTopic.getCurrentItem());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is added to outState; pager positions travel in the arguments bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onGetDataSuccess(List<Info> listNotification, List<Info> listMaintenance, List<BannerItem> listBanner) {
        int index = 0;
        TopicBannerPagerAdapter bAdapter;

        if (listNotification.size() > 0) {
            // The first result creates the adapter; later results replace its data and notify, so
            // the same adapter instance is kept.
            TopicPagerAdapter adapter = topicNotification.getAdapter();

            if (adapter == null) {
                adapter = new TopicPagerAdapter<>(env.act, TopicPagerAdapter.Type.INFORMATION, listNotification);
                topicNotification.setAdapter(adapter);
            } else {
                adapter.setData(listNotification);
                adapter.notifyDataSetChanged();
            }
            adapter.setOnItemClickListener(this);

            topicNotification.setAdapter(adapter);
            topicNotification.setVisibility(View.VISIBLE);
            // Any non-empty section resets the retry counter.
            retryCount = 0;
        } else {
            topicNotification.setVisibility(View.GONE);
        }

        if (listMaintenance.size() > 0) {
            TopicPagerAdapter adapter = topicMaintenance.getAdapter();

            if (adapter == null) {
                adapter = new TopicPagerAdapter<>(env.act, TopicPagerAdapter.Type.MAINTENANCE, listMaintenance);
                topicMaintenance.setAdapter(adapter);
            } else {
                adapter.setData(listMaintenance);
                adapter.notifyDataSetChanged();
            }
            adapter.setOnItemClickListener(this);

            topicMaintenance.setAdapter(adapter);
            topicMaintenance.setVisibility(View.VISIBLE);
            retryCount = 0;
        } else {
            topicMaintenance.setVisibility(View.GONE);
        }

        if (listBanner.size() > 0) {
            // Banners are shown in ascending getRandIndex order.
            Collections.sort(listBanner, (a, b) -> Integer.compare(a.getRandIndex(), b.getRandIndex()));
            bAdapter = (TopicBannerPagerAdapter) topicBanner.getAdapter();

            if (bAdapter == null) {
                bAdapter = new TopicBannerPagerAdapter(env.act, listBanner);
                topicBanner.setAdapter(bAdapter);
            } else {
                // On refresh, the real position of the banner now shown is kept, so the same slot
                // stays selected after new data arrives; a new adapter starts from real item 0.
                index = topicBanner.vpTopic.getCurrentItem() % bAdapter.getCountReal();
                bAdapter.setData(listBanner);
                bAdapter.notifyDataSetChanged();
            }

            // Shifts the position by half of getItemCount, in the same way as the restore step in
            // onViewCreated.
            index += bAdapter.getItemCount() / 2;

            bAdapter.setOnItemClickListener(this);
            topicBanner.setAdapter(bAdapter);
            topicBanner.vpTopic.setCurrentItem(index);
            topicBanner.setVisibility(View.VISIBLE);
            retryCount = 0;
        } else {
            topicBanner.setVisibility(View.GONE);
        }

        // nothing received: retry a few times
        if (listNotification.size() <= 0 && listMaintenance.size() <= 0 && listBanner.size() <= 0 && retryCount < 3) {
            // Runs while retryCount is 0, 1 or 2 before the increment, so at most three extra
            // requests follow empty results, each 500 ms after the last one, until some data
            // arrives.
            retryCount++;
            new Handler().postDelayed(() -> presenter.getData(false), 500);
        }
    }

    @Override
    public void onClick(TopicPagerAdapter.Type type, Object obj) {
        // Any field a branch leaves unset is sent as an empty string; e.g. a banner click carries
        // no post_date or screen_id.
        HashMap<String, Object> dimensions = new HashMap<>();
        String genre = "";
        String title = "";
        String post_date = "";
        String banner_id = "";
        String screen_id = "";

        switch (type) {
            case INFORMATION:
                // Information and maintenance items are copied into a SolvolorInformation and
                // opened as a detail screen through the grandparent fragment.
                Info infoObj = (Info) obj;
                SolvolorInformation solvolorInformation = new SolvolorInformation();
                solvolorInformation.copy(
                        infoObj.getCategoryId(),
                        infoObj.getCategoryName(),
                        infoObj.getStationId(),
                        infoObj.getStationName(),
                        infoObj.getDate(),
                        infoObj.getTitle(),
                        infoObj.getImg(),
                        infoObj.getBody(),
                        String.valueOf(infoObj.getId())
                );
                baseFragment.replaceFragment(V6FragmentInformationDetail.create(solvolorInformation));

                genre = "お知らせ";
                title = infoObj.getTitle();
                // The item date is reformatted with the pattern yyyy.MM.dd for the click
                // dimensions.
                post_date = TreasureDataManager.convertStringWithCustomFormat("yyyy.MM.dd", infoObj.getDate());
                screen_id = "G-7-1";
                break;

            case MAINTENANCE:
                Info maintenanceObj = (Info) obj;
                SolvolorInformation maintenanceInfo = new SolvolorInformation();
                maintenanceInfo.copy(
                        maintenanceObj.getCategoryId(),
                        maintenanceObj.getCategoryName(),
                        maintenanceObj.getStationId(),
                        maintenanceObj.getStationName(),
                        maintenanceObj.getDate(),
                        maintenanceObj.getTitle(),
                        maintenanceObj.getImg(),
                        maintenanceObj.getBody(),
                        String.valueOf(maintenanceObj.getId())
                );
                baseFragment.replaceFragment(V6FragmentInformationDetail.create(maintenanceInfo));

                title = maintenanceObj.getTitle();
                post_date = TreasureDataManager.convertStringWithCustomFormat("yyyy.MM.dd", maintenanceObj.getDate());
                genre = "メンテナンス";
                screen_id = "G-7-1";
                break;

            case BANNER:
                // The banner's evid identifies it in the click beacon and in the banner_id
                // dimension, and its href is both logged and opened in the browser.
                BannerItem bannerObj = (BannerItem) obj;
                // click counts
                env.getSolvolor().sendBeaconURL(bannerObj.getHref());

                // click log
                env.getSolvolor().sendBeaconClick("", bannerObj.getEvid(), bannerObj.getHref());

                // Station log
                env.getSolvolor().sendBeaconSite(V6MinimizePlayer.getInstance().getStationID(), bannerObj.getHref());

                env.act.open_browser(bannerObj.getHref());

                banner_id = bannerObj.getEvid();
                genre = "広告";
                title = bannerObj.getTitle();
                break;

            default:
                break;
        }

        // The click event is sent for every type, including the default branch, where all fields
        // are empty.
        dimensions.put("genre", genre);
        dimensions.put("banner_title", title);
        dimensions.put("post_date", post_date);
        dimensions.put("banner_id", banner_id);

        TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "home_topic_contents", "A-4-0", screen_id, dimensions);
    }

    public void notifyData() {
    }

    public void smoothScrollToTop() {
        // fullScroll with FOCUS_UP moves to the top of the content.
        container.fullScroll(View.FOCUS_UP);
    }

    public void onShowThisPage() {
        // Views are bound in onViewCreated; until then this method re-runs itself on the UI thread
        // every 500 ms, and it stops if env.act is null.
        if (container == null) {
            new Handler().postDelayed(() -> {
                if (env.act != null) {
                    env.act.runOnUiThread(() -> onShowThisPage());
                }
            }, 500);
            return;
        }

        // Resets to the top so that the bottom check below starts from scrollY 0.
        container.scrollTo(0, 0);
        if (topicBanner != null && topicBanner.getAdapter() != null) {
            // Heights are read 500 ms after the scroll reset, and then the banner auto-scroll
            // timer starts.
            new Handler().postDelayed(() -> {
                int viewHeight = container.getChildAt(0).getMeasuredHeight();
                int containerHeight = container.getMeasuredHeight();
                // At scrollY 0 the end is visible only when the content height equals the viewport
                // height.
                isScrollBottom = viewHeight == containerHeight;

                // content fits on screen: the banner is already visible
                if (isScrollBottom) {
                    BannerItem item = (BannerItem) topicBanner.getAdapter().getItem(topicBanner.vpTopic.getCurrentItem());
                    if (env.act != null) {
                        env.getSolvolor().sendBeaconView("", item.getEvid());
                    }
                }

                startBannerTimer();
            }, 500);
        }
    }

    private void startTimer() {
        // Cancels any running refresh timer so that only one is scheduled.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                presenter.getData(true);
            }
        };

        // One hour in milliseconds (3,600,000); the first refresh runs an hour after scheduling,
        // then every hour.
        long interval = 3600 * 1000;
        timer.schedule(task, interval, interval);
    }

    /**
     * Fires every 4000 ms after a first delay of 4000 ms.
     */
    private void startBannerTimer() {
        cancelBannerTimer();
        bannerTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Stops itself once the banner section is hidden, as happens after an empty banner
                // list.
                if (topicBanner.getVisibility() != View.VISIBLE) {
                    bannerTimer.cancel();
                    bannerTimer = null;
                    return;
                }

                ((Activity) getContext()).runOnUiThread(() -> {
                    // Runs on the UI thread and advances only while the right arrow is visible.
                    if (topicBanner.imvRight.getVisibility() == View.VISIBLE) {
                        topicBanner.scroll(false, true);
                    }
                });
            }
        };
        bannerTimer.schedule(task, 4000, 4000);
    }

    /**
     * Does nothing when no banner timer is running, so it can be called repeatedly.
     */
    public void cancelBannerTimer() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }
}
