/*
 * Full-screen pager of how-to images: create stores the encoded how-to map and selected id,
 * onViewCreated decodes them, and the item's image URL list drives a ViewPager2 through
 * ImagesPagerAdapter while PageIndicatorHowto tracks the current page. Each page holder binds its
 * ImageView to the shared image downloader when created and clears it when destroyed, reading URLs
 * back through this fragment's list_url. While resumed, the fragment listens for downloader
 * updates and refreshes every ImageView under the pager. Page changes also send a Karte view event
 * for guide images after the first page.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import io.karte.android.visualtracking.internal.VTHook;

import java.util.ArrayList;

import jp.galdenia.view.ViewGroupTraverser;
import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorHowto;
import jp.solvolor.player.view.PageIndicatorHowto;
import jp.solvolor.player.view.PagerAdapterBase;

public class V6FragmentHowtoImages extends SolvolorFragmentBase
implements View.OnClickListener
{
    public static V6FragmentHowtoImages create(@NonNull SolvolorHowto.Map map, @NonNull String id) {
        Bundle bundle = new Bundle();
        V6FragmentHowtoImages fragment = new V6FragmentHowtoImages();
        bundle.putBundle(ARG_MAP, map.encodeBundle());
        bundle.putString(ARG_ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }
    static final String ARG_MAP  = "map";
    static final String ARG_ID = "id";

    /**
     * Ids of buttons that get this fragment as click listener in onViewCreated and lose it in
     * onDestroyView; it holds only the close button.
     */
    static final int[] btn_id_list = new int[]{ R.id.btnClose };
    ViewPager2 pager;
    PageIndicatorHowto indicator;
    /**
     * URLs of the selected how-to; page holders read it by position, so it must be set before the
     * adapter binds any page.
     */
    ArrayList<String> list_url;
    ImagesPagerAdapter adapter;

    static final int PAGE_ANIMATION_POP = 1;

    ////////////////////////////////////////////////////////////////
    // ImageDownloader

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so downloader updates reach this fragment
        // only while it is in the foreground.
        ActCustomSchema.image_downloader.addCallback(image_callback);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActCustomSchema.image_downloader.removeCallback(image_callback);
    }

    final ImageDownloader.Callback image_callback = new ImageDownloader.Callback() {
        @Override
        public void onUpdate() {
            // Refreshes every ImageView found anywhere under the pager rather than one page, so
            // any page currently built picks up newly downloaded images.
            if(! isResumed()) return;
            ViewGroupTraverser.traverse(pager, new ViewGroupTraverser.Callback() {
                @Override
                public void onView(View v) {
                    if(v instanceof ImageView ) {
                        ActCustomSchema.image_downloader.updateImageView((ImageView) v);
                    }
                }
            });
        }
    };

    ////////////////////////////////////////////////////////////////
    // View.OnClickListener

    @Override
    public void onClick(View v) {
        VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
        switch(v.getId()) {
            case R.id.btnClose:
                // Closing delegates to the activity's back handling.
                env.act.onBackPressed();
                break;
        }
    }

    ////////////////////////////////////////////////////////////////
    // Fragment

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_howto_images, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = view.findViewById(R.id.pager);
        indicator = view.findViewById(R.id.indicator);

        Bundle arguments = getArguments();
        SolvolorHowto.Map map = SolvolorHowto.decodeMap(arguments.getBundle(ARG_MAP));
        SolvolorHowto howto = map.get(arguments.getString(ARG_ID));
        if(howto != null) {
            list_url = howto.list_image;
            adapter = new ImagesPagerAdapter(env, list_url);

            // 最初は最初のページを
            indicator.set(0,list_url.size());

            pager.setAdapter(adapter);

            pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    indicator.set(position,list_url.size());

                    // Finds the selected page's ImageView by a view tag equal to its URL and asks
                    // the downloader to update it, then reports the page to Karte.
                    ActCustomSchema.image_downloader.updateImageView((ImageView)pager.findViewWithTag(list_url.get(position)));
                    sendKarteEvent(list_url.get(position), position);
                }
            });
        }

        for(int id : btn_id_list) {
            View v = view.findViewById(id);
            if(v != null) v.setOnClickListener(this);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if(view != null) {
            for(int id : btn_id_list) {
                View v = view.findViewById(id);
                if(v != null) v.setOnClickListener(null);
            }
            // The adapter is detached and the downloader cache swept with a timestamp one
            // millisecond before now, both only while the view still exists.
            pager.setAdapter(null);
            ActCustomSchema.image_downloader.sweepCache(System.currentTimeMillis()-1);
        }
        super.onDestroyView();
    }

    /**
     * Called from ImagePage.onPageDestroy to drop the page's drawable; position is only logged.
     */
    void resetImageView(int position, ImageView iv){
        log.d("resetImageView %s", position);
        iv.setImageDrawable(null);
    }

    /**
     * Adapter over the URL list; the inflater is built once from the env context and reused for
     * every page.
     */
    public static class ImagesPagerAdapter extends PagerAdapterBase {

        private LayoutInflater inflater;

        public ImagesPagerAdapter(@NonNull SolvolorFragmentEnv env, ArrayList<String> list) {
            super(env, list);
            inflater = LayoutInflater.from(env.context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.page_howto_image, parent, false);
            // ImagePage casts itemView to ImageView, so the root of page_howto_image has to be an
            // ImageView.
            return new ImagePage(env,view);
        }
    }

    public static class ImagePage extends PagerAdapterBase.PageViewHolder {

        public ImagePage(@NonNull SolvolorFragmentEnv env,@NonNull View itemView) {
            super(env,itemView);
            // The bind size is capped at the screen's pixel dimensions, read once per holder, e.g.
            // 1080 by 2340 on such a display.
            DisplayMetrics dm = env.context.getResources().getDisplayMetrics();
            w_max = dm.widthPixels;
            h_max = dm.heightPixels;
        }

        final int w_max;
        final int h_max;

        @Override
        protected void onPageCreate(int position) {
            // The holder reaches the URL through env.fragment, which has to be this fragment type
            // or the cast fails.
            V6FragmentHowtoImages fragment = (V6FragmentHowtoImages) env.fragment;
            String url = fragment.list_url.get(position);
            ActCustomSchema.image_downloader.bindImageView(
                    (ImageView) itemView,
                    url,
                    w_max,
                    h_max,
                    null
            );
        }

        @Override
        protected void onPageDestroy(int position) {
            V6FragmentHowtoImages fragment = (V6FragmentHowtoImages) env.fragment;
            fragment.resetImageView(position,(ImageView) itemView);
        }

    }

    /**
     * Sends nothing for index 0 and otherwise reports a 1-based page number: index 2 gives
     * position 3, so a URL containing guide_04 sends the event name guide_miss_to_listen_3 and the
     * guide_miss title formatted with 3.
     */
    private void sendKarteEvent(String url, int index) {
        if (index == 0){
            return;
        }
        int position = index + 1;
        String format = "";
        int titleFormat = 0;

        // Checks run in order and the first matching guide substring wins; a URL matching none
        // leaves titleFormat at 0, and the method returns without sending.
        if (url.contains("guide_01")) {
            //ライブを聞く
            titleFormat = R.string.karte_title_guide_live;
            format = "guide_listen_live_%d";
        } else if (url.contains("guide_02")) {
            //人気の番組を見つける
            titleFormat = R.string.karte_title_guide_popular;
            format = "guide_listen_popular_%d";
        } else if (url.contains("guide_03")) {
            titleFormat = R.string.karte_title_guide_recommend;
            format = "guide_listen_recommend_%d";
        } else if (url.contains("guide_04")) {
            //聞き逃した番組を聞く
            titleFormat = R.string.karte_title_guide_miss;
            format = "guide_miss_to_listen_%d";
        } else if (url.contains("guide_05")) {
            //聞きたい番組を予約する
            titleFormat = R.string.karte_title_guide_scheduled;
            format = "guide_scheduled_delivery_%d";
        } else if (url.contains("guide_06")) {
            //番組表から番組を探す
            titleFormat = R.string.karte_title_guide_search;
            format = "guide_search_program_%d";
        } else if (url.contains("guide_07")) {
            titleFormat = R.string.karte_title_guide_mylist_save;
            format = "guide_mylist_save_%d";
        } else if (url.contains("guide_08")) {
            //保存した番組を聞く
            titleFormat = R.string.karte_title_guide_listen_mylist;
            format = "guide_listen_mylist_%d";
        } else if (url.contains("guide_09")) {
            //エリア外の放送局も聞く
            titleFormat = R.string.karte_title_guide_out_of_area;
            format = "guide_listen_out_of_area_%d";
        } else if (url.contains("guide_10")) {
            //お気に入りの番組を共有する
            titleFormat = R.string.karte_title_guide_share;
            format = "guide_share_program_%d";
        }

        if (titleFormat == 0) {
            return;
        }

        // The event name and the string resource are both formatted with the same position.
        KarteManager.getInstance().sendViewEvent(String.format(format, position), String.format(getContext().getString(titleFormat), position));
    }
}
