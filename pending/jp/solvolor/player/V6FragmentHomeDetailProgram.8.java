package jp.solvolor.player;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.karte.android.visualtracking.internal.VTHook;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.RadioWeb;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.databinding.LayoutProgramDetailHeaderBinding;
import jp.solvolor.player.databinding.V6FragDetailProgramBinding;
import jp.solvolor.player.helper.ShareType;
import jp.solvolor.player.views.SolvolorContentFragmentBase;
import jp.solvolor.singleton.InAppBillingManager;
import org.json.JSONObject;

/**
 * Program detail screen. Feed polling runs only while the fragment holds a loader:
 * restartFeedLoader builds fresh state, resumeFeedLoader reuses it and pauseFeedLoader cancels it.
 */
public class V6FragmentHomeDetailProgram extends SolvolorContentFragmentBase implements View.OnClickListener, SolvolorNewsContract.SolvolorNewsView, TimeSeekBar.OnSeekBarChangeListener {
    private V6FragDetailProgramBinding binding;
    V6MinimizePlayer player = V6MinimizePlayer.getInstance();
    private boolean isShowNextView = false;
    List<String> lstStationId;
    boolean isScrollBottom = false;

    private boolean is_future;
    private boolean is_live;
    long program_end;
    long program_start;
    private SolvolorStation station;
    String title_text_last;

    V6FeedLoader.FeedState feed_state;
    V6FeedLoader feed_loader;

    /**
     * Polls the station's CM feed every 11 seconds, whether the last fetch succeeded or failed,
     * and shows its first entry as the banner.
     */
    class FeedTaskCM extends V6FeedLoader.FeedTask {

        public FeedTaskCM() {
            wait_after_ok = 11000;
            wait_after_ng = 11000;
        }

        /**
         * Copying through a new FeedTaskCM keeps the subclass, so a cloned task still parses and
         * posts as a CM feed.
         */
        @Override
        public V6FeedLoader.FeedTask clone() {
            FeedTaskCM task = new FeedTaskCM();
            task.copyFrom(this);
            return task;
        }

        @Override
        public Object parse(File file) throws Throwable {
            return SolvolorFeed.parseRoot(
                    TextUtil.xml_document(file),
                    file.lastModified(),
                    log
            );
        }

        @Override
        public void postBackground(V6FeedLoader.FeedState feed_state, Object content) {
            banner_update((SolvolorFeed.List) content);
            // The shared feed state is stored only after the banner has been updated from this
            // content.
            V6FragmentHomeDetailProgram.this.feed_state = feed_state;
        }
    }

    class FeedTaskExtra extends V6FeedLoader.FeedTask {

        public FeedTaskExtra() {
            wait_after_ok = 5000;
            wait_after_ng = 5000;
        }

        @Override
        public V6FeedLoader.FeedTask clone() {
            FeedTaskExtra task = new FeedTaskExtra();
            task.copyFrom(this);
            return task;
        }

        @Override
        public Object parse(File file) throws Throwable {
            return SolvolorFeed.parseRoot(
                    TextUtil.xml_document(file),
                    file.lastModified(),
                    log
            );
        }

        @Override
        public void postBackground(V6FeedLoader.FeedState feed_state, Object content) {
            extra_update((SolvolorFeed.List) content);
            V6FragmentHomeDetailProgram.this.feed_state = feed_state;
        }
    }
    class FeedTaskTopics extends V6FeedLoader.FeedTask {

        public FeedTaskTopics() {
            wait_after_ok = 5000;
            wait_after_ng = 5000;
        }

        @Override
        public V6FeedLoader.FeedTask clone() {
            FeedTaskTopics task = new FeedTaskTopics();
            task.copyFrom(this);
            return task;
        }

        @Override
        public Object parse(File file) throws Throwable {
            return SolvolorFeed.parseRoot(
                    TextUtil.xml_document(file),
                    file.lastModified(),
                    log
            );
        }

        @Override
        public void postBackground(V6FeedLoader.FeedState feed_state, Object content) {
            V6FragmentHomeDetailProgram.this.feed_state = feed_state;
            // Clearing before addAll makes each fetch replace the topics instead of appending to
            // them.
            topics_list.clear();
            topics_list.addAll((SolvolorFeed.List) content);
        }
    }
    class FeedTaskEvent extends V6FeedLoader.FeedTask {

        public FeedTaskEvent() {
            // Events are polled less often: 300000 ms (5 min) after a success, 120000 ms (2 min)
            // after a failure.
            wait_after_ok = 300000;
            wait_after_ng = 120000;
        }

        @Override
        public V6FeedLoader.FeedTask clone() {
            FeedTaskEvent task = new FeedTaskEvent();
            task.copyFrom(this);
            return task;
        }

        @Override
        public Object parse(File file) throws Throwable {
            return RadioWeb.parseList(file, log);
        }

        @Override
        public void postBackground(V6FeedLoader.FeedState feed_state, Object content) {
            V6FragmentHomeDetailProgram.this.feed_state = feed_state;

            events_list.isEmpty();
            events_list.clear();
            events_list.addAll((RadioWeb.List) content);
        }
    }

    void restartFeedLoader() {
        log.d("restartFeedLoader");

        // The previous loader is dropped before new state is built, so only one loader is tracked
        // at a time.
        if (feed_loader != null) {
            feed_loader.joinASync(log, "restartFeedLoader");
            feed_loader = null;
        }

        // With no station, feed_state stays null, and resumeFeedLoader then starts nothing.
        if (station == null) {
            feed_state = null;
            log.d("restartFeedLoader: station is null");
            return;
        }

        feed_state = new V6FeedLoader.FeedState();

        // CM, extra and timeline feeds are added only for a live program. Topics and events are
        // always added, and songs only when updateURL returns true.
        if (is_live) {
            FeedTaskCM ft = new FeedTaskCM();
            ft.url = String.format(
                    "%s/v3/feed/%s/cm/%s.xml",
                    env.getMeta().getURL(51),
                    env.getMeta().getAppID(),
                    station.id
            );
            feed_state.add(ft);
        }

        if (is_live) {
            FeedTaskExtra ft = new FeedTaskExtra();
            ft.url = String.format(
                    "%s/v3/feed/%s/extra/%s.xml",
                    env.getMeta().getURL(51),
                    env.getMeta().getAppID(),
                    station.id
            );
            feed_state.add(ft);
        }

        FeedTaskSong ft = new FeedTaskSong();
        if (ft.updateURL()) feed_state.add(ft);

        {
            FeedTaskTopics ft2 = new FeedTaskTopics();
            ft2.url = String.format(
                    "%s/v3/feed/%s/topic/%s.xml",
                    env.getMeta().getURL(51),
                    env.getMeta().getAppID(),
                    station.id
            );
            feed_state.add(ft2);
        }

        if (is_live) {
            FeedTaskTimeline ft2 = new FeedTaskTimeline();
            ft2.url = String.format(
                    "%s/v3/feed/%s/sns/%s.xml",
                    env.getMeta().getURL(51),
                    env.getMeta().getAppID(),
                    station.id
            );
            feed_state.add(ft2);
        }

        {
            FeedTaskEvent ft2 = new FeedTaskEvent();
            ft2.url = String.format(
                    "%s/v3/radioweb/bansen/station/%s.xml",
                    env.getMeta().getURL(51),
                    station.id
            );
            feed_state.add(ft2);
        }

        (feed_loader = new V6FeedLoader(env, log, feed_state)).start();
    }

    private void resumeFeedLoader() {
        log.d("resumeFeedLoader");
        // A new loader is started only when none is running or the last one was cancelled. It
        // reuses feed_state, so the existing task list is kept.
        if ((feed_loader == null || feed_loader.bCancelled.get()) && feed_state != null) {
            (feed_loader =
                    new V6FeedLoader(env, log, feed_state)).start();
            proc_timeline_time.run();
        }
    }

    private void pauseFeedLoader() {
        log.d("pauseFeedLoader");
        if (feed_loader != null) {
            feed_loader.cancel();
            feed_loader.joinASync(log, "pauseFeedLoader");
            feed_loader = null;
        }
        // The timeline timer is stopped here and restarted by resumeFeedLoader, which keeps the
        // two paired.
        env.handler.removeCallbacks(proc_timeline_time);
    }

    PopupWindow performer_popup;

    /**
     * Can be called repeatedly, because the field is cleared after dismiss.
     */
    void closePerformerPopup() {
        if (performer_popup != null) {
            performer_popup.dismiss();
            performer_popup = null;
        }
    }

    private void getStationId() {
        lstStationId = new ArrayList<>();
        if (env.getSolvolor() == null) {
            return;
        }

        env.getSolvolor().getMeta().getURL(50);
        isShowNextView = true;
    }

    class LocalStationTask extends AsyncTask<Void, Void, JSONObject> {

        HTTPClient client = new HTTPClient(30000, 10, "local-station", new CancelChecker() {
            @Override
            public boolean isCancelled() {
                return LocalStationTask.this.__isCancelled();
            }
        });
        boolean bForceSeek;
        String url;

        boolean __isCancelled() {
            return isCancelled();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            return null;

        }
    }

    // Banner AD
    SolvolorFeed banner_feed;


    void banner_reset() {
        banner_feed = null;
        binding.linearBanner.setVisibility(View.GONE);
        binding.buttonBanner.setVisibility(View.GONE);
        binding.buttonBanner.setTag(null);
        binding.buttonBanner.setImageDrawable(null);
    }

    private void banner_update(SolvolorFeed.List content) {
        // Banners are shown only for live programs. Empty content or a first entry without evid
        // leaves the current banner unchanged.
        if (!is_live) return;
        if (content == null || content.size() == 0) {
            return;
        }
        for (SolvolorFeed solvolorFeed : content) {
             Log.e("IMG 940",""+ solvolorFeed.img_app);
             Log.e("IMG Large",""+ solvolorFeed.img_large);
             Log.e("IMG normal",""+ solvolorFeed.img);
        }
        SolvolorFeed first = content.get(0);
        if (TextUtils.isEmpty(first.evid)) {
            return;
        }

        // A banner with the same evid is loaded again if no drawable was set, for example when the
        // earlier load failed.
        if (first.evid.equals(banner_feed == null ? null : banner_feed.evid) && binding.buttonBanner.getDrawable() != null) {
            // 同じ広告は表示しなおさない
            return;
        }
        banner_feed = first;
        binding.linearBanner.setVisibility(View.VISIBLE);
        binding.buttonBanner.setVisibility(View.VISIBLE);
        binding.buttonBanner.setContentDescription(first.desc != null ? first.desc : "広告バナー");

        // The view beacon is sent only after the user has scrolled to the bottom, where the banner
        // is visible.
        if (isScrollBottom) {
            env.getSolvolor().sendBeaconView(first.station_id, first.evid);
        }
        // Image preference order is img_app, then img_large, then img.
        String img = !TextUtils.isEmpty(banner_feed.img_app) ? banner_feed.img_app : (!TextUtils.isEmpty(banner_feed.img_large) ? banner_feed.img_large : banner_feed.img);
        Log.e("Banner", first.href);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);
        Context context = getContext();
        if (context != null) {
            Glide.with(context.getApplicationContext())
                    .load(img)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> resourceTarget, DataSource dataSource, boolean isFirstResource) {
                            // Posted to the button so its laid-out width is used. The height keeps
                            // the image aspect ratio: a 300x100 image in a 900 px wide button gets
                            // a height of 300.
                            binding.buttonBanner.post(() -> {
                                ViewGroup.LayoutParams params = binding.buttonBanner.getLayoutParams();
                                params.width = binding.linearBanner.getLayoutParams().width;
                                float ratio = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                                params.height = (int) (binding.buttonBanner.getWidth() * ratio);
                                binding.buttonBanner.setLayoutParams(params);
                                binding.buttonBanner.setImageDrawable(drawable);
                                binding.buttonBanner.requestLayout();
                            });
                            // Returning false lets Glide go on delivering the result to its
                            // target.
                            return false;
                        }

                    })
                    .submit();
        }

        // The listener reads banner_feed when clicked, so a click always goes to the newest
        // banner. It does nothing after banner_reset has cleared the feed.
        View.OnClickListener listener = view -> {
            HashMap<String, Object> param = new HashMap<>();
            if (banner_feed == null) return;
            param.put("banner_id", banner_feed.evid);
            param.put("banner_title", banner_feed.desc);

            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "program_details_banner", "E-1-0", "", param);
            env.getSolvolor().sendBeaconClick(banner_feed.station_id, banner_feed.evid, banner_feed.href);
            env.getSolvolor().sendBeaconSite(banner_feed.station_id, banner_feed.href);
            env.act.open_browser(banner_feed.href);
        };
        binding.buttonBanner.setOnClickListener(listener);
        binding.linearBanner.setOnClickListener(listener);
    }

    public static class PlayRestriction {

        public int type;
        public String msg;

        public PlayRestriction(int type, String msg) {
            this.type = type;
            this.msg = msg;
        }
    }

    @Override
    public void onLoadMoreClick() {
    }

    private void renderProgramDetail(SolvolorProgram.Item program) {
        // A blank desc falls back to info. desc itself must not be null.
        String info = program.desc.trim().isEmpty() ? program.info : program.desc;
        // Tags are removed with a non-greedy match first, and then Html.fromHtml decodes entities
        // such as &amp;.
        info = info.replaceAll("<.+?>" , "");
        binding.programDetailHeader.textViewInfo.setText(Html.fromHtml(info).toString().trim());
    }

    private void showTag(SolvolorProgram.Item program) {
        SpannableStringBuilder spannableStringBuilder = putLinkToTag(program.tagList.getItems());
        binding.programDetailHeader.programTag.setOnTouchListener(new TouchCustomLinkTextView(spannableStringBuilder));
        binding.programDetailHeader.programTag.setText(spannableStringBuilder);
        binding.programDetailHeader.linearLayout2.setVisibility(View.VISIBLE);
        toggleCollapseExpandTag();
    }

    private void hideTag() {
        binding.programDetailHeader.linearLayout2.setVisibility(View.GONE);
    }
    private SpannableStringBuilder putLinkToTag(ArrayList<SolvolorProgram.Tag> items) {
        String tagWord;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int currentpoint = 0;
        for (int i = 0; i < items.size(); i++) {
            tagWord = items.get(i).getName();
            // A leading "#" is removed so the tag is not shown as "##" and the search key carries
            // no hash.
            if (tagWord.startsWith("#")) {
                tagWord = tagWord.substring(1);
            }
            spannableStringBuilder.append("#" + tagWord);
            String finalTagWord = tagWord;
            // The clickable span covers "#" plus the word and leaves out the separator space.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.solvolor_blue));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    VTHook.hookAction("android.text.style.ClickableSpan#onClick", new Object[]{widget});

                    String eventCode = "E-1-0";
                    // A program that has ended reports E-2-0 even when is_future is set. An
                    // unended future program reports E-3-0, and any other program reports E-1-0.
                    if (System.currentTimeMillis() > program_end) {
                        eventCode = "E-2-0";
                    } else {
                        if (is_future) {
                            eventCode = "E-3-0";
                        }
                    }

                    String tag = finalTagWord;
                    SolvolorArea solvolorArea = env.getSolvolor().getLocalArea();
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("program_title", title_text_last);
                    param.put("program_date", TreasureDataManager.convertTimeStringToDateString(
                            TreasureDataManager.convertTimeToString2(new Date(program_start))));
                    param.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(program_start)));
                    param.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(program_end)));
                    param.put("tag", tag);
                    param.put("current_area_id", solvolorArea.id);
                    if (station != null) {
                        param.put("station_id", station.id);
                    } else {
                        param.put("station_id", "");
                    }

                    TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "program_search_tag", eventCode, "C-2-0", param);

                    HashMap<String, String> tmp = new HashMap<>();
                    tmp.put("area_id", Uri.encode(solvolorArea.id));
                    tmp.put("key", tag);
                    tmp.put("action_id", "0");
                    tmp.put("region_id", "all");
                    ((BaseFragment) env.act.getFragmentController().rootFragment())
                            .addFragment(V6FragmentSearchResult.newInstance(tmp, V6FragmentLookUpResult.SearchType.PROGRAM_TAG));
                }
            }, (currentpoint), (currentpoint + tagWord.length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append("　");
            // The offset advances by "#", the word and one full-width space. For the tags "abc"
            // and "de", the spans are 0..4 and 5..8.
            currentpoint += tagWord.length() + 1 + 1;
        }

        return spannableStringBuilder;
    }

    private void toggleCollapseExpandTag() {
        // Posted so the TextView has text laid out before getLineCount is read.
        binding.programDetailHeader.programTag.post(() -> {
            final ViewTreeObserver observer = binding.programDetailHeader.programTag.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LayoutProgramDetailHeaderBinding programDetailHeader = binding.programDetailHeader;
                    // Runs only until the toggle has been set up once. The listener is removed
                    // inside this block, so it keeps firing on later layouts until then.
                    if (!(programDetailHeader.toggleShowTags.getVisibility() == View.VISIBLE && programDetailHeader.programTag.getMaxLines() >= 3)) {
                        if (programDetailHeader.programTag.getLineCount() > 3) {
                            programDetailHeader.programTag.setMaxLines(3);
                            programDetailHeader.tvExpandTags.setVisibility(View.VISIBLE);
                            programDetailHeader.tvCollapseTags.setVisibility(View.GONE);
                            programDetailHeader.toggleShowTags.setVisibility(View.VISIBLE);
                            programDetailHeader.toggleShowTags.setOnClickListener(v -> {
                                // The toggle switches between 3 lines and no limit, and shows
                                // whichever of expand or collapse applies.
                                if (programDetailHeader.programTag.getMaxLines() == 3) {
                                    programDetailHeader.programTag.setMaxLines(Integer.MAX_VALUE);
                                    programDetailHeader.tvExpandTags.setVisibility(View.GONE);
                                    programDetailHeader.tvCollapseTags.setVisibility(View.VISIBLE);
                                } else {
                                    programDetailHeader.programTag.setMaxLines(3);
                                    programDetailHeader.tvExpandTags.setVisibility(View.VISIBLE);
                                    programDetailHeader.tvCollapseTags.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            programDetailHeader.toggleShowTags.setVisibility(View.GONE);
                        }
                        observer.removeOnGlobalLayoutListener(this);
                    }
                }
            });
        });
    }

    private float getAjustTextSize(String text, int widthTV) {
        Paint p = new Paint();
        // Shrink from 1000 one step at a time until the text fits, but not below 10
        float maxSize = 1000;
        p.setTextSize(maxSize);
        float currentTextWidth = p.measureText(text);
        while (widthTV < currentTextWidth) {
            if (10 >= maxSize) {
                maxSize = 10;
                break;
            }
            p.setTextSize(--maxSize);
            currentTextWidth = p.measureText(text);
        }
        // Two is subtracted after the loop in every case. Text that fits at 1000 returns 998, and
        // text that never fits returns 8, not 10.
        maxSize -= 2;
        return maxSize;
    }

    private void showDialogRequireRegister(SolvolorProgram.Item program) {
        FragmentManager fragmentManager = env.act.getSupportFragmentManager();
        String formattedProgramTitle = TreasureDataManager.formatEventTitleProgram(program.station_id, program.time_start);
        InAppBillingManager.getInstance(getContext()).showAreaFreeRequireBottomSheet(fragmentManager, env.getSolvolor().getLoginState(), formattedProgramTitle);
    }

    public void showCommentTarget(ShareType shareType) {
    }

    private V6FragmentLookUpResult.SearchType getStartingPoint() {
        // getArguments must not be null. A missing key means the screen was opened from anywhere
        // other than search.
        Serializable ser = getArguments().getSerializable("STATE_TYPE_FROM_SEARCH_SCREEN");
        return ser == null ? V6FragmentLookUpResult.SearchType.OTHER : (V6FragmentLookUpResult.SearchType)ser;
    }

    /**
     * Argument order is min, max, value. For example, clipLong(0, 10, 15) returns 10, and
     * clipLong(0, 10, -3) returns 0.
     */
    public static long clipLong(long min, long max, long value) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }
}
