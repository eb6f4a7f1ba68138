/*
 * Shows the songs aired in a program, with a toolbar holding a back button and an unread-notice
 * badge. Its inputs come from create(), which stores them in static fields that each new instance
 * copies into final fields while it is being built. onResume builds the OnAirSongAdapter once,
 * reattaches it if the RecyclerView has none, and subscribes to read-state events that refresh the
 * badge; onPause drops that subscription. When onOnAirShowMoreMenuClick is called for a song, it
 * opens V6FragmentDialogOnAirSong. The dialog's listeners send analytics events and either save
 * the song to the user's list or open a store, ticket or goods page in the browser.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.contract.OnAirContract;
import jp.solvolor.player.adapter.OnAirSongAdapter;
import jp.solvolor.player.databinding.V6FragOaSongBinding;
import jp.solvolor.player.model.event.UpdateOnAirSongEvent;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.model.goods.ArtistGoods;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.util.MyListUtils;
import jp.solvolor.player.views.SolvolorContentFragmentBase;

/**
 * On Air Song Fragment
 *
 */
public class V6FragmentOASong extends SolvolorContentFragmentBase implements OnAirContract {

    /**
     * Set in onCreateView; onViewCreated, onResume and updateUnreadInfoNum read it and expect the
     * view to exist.
     */
    private V6FragOaSongBinding binding;
    /**
     * These are static and hold whatever the latest create() stored. Each instance copies them
     * into its own fields below as it is constructed, so a later create() leaves an existing
     * fragment's data alone. A fragment built only through the no-arg constructor sees the last
     * stored values, or null.
     */
    private static ArrayList<ArtistGoods> NEW_ARTIST_GOODS_LIST;
    private static SolvolorFeed.List NEW_ON_AIR_SONGS;
    private static ArrayList<String> NEW_ARTIST_HAS_TICKET_LIST;
    private static SolvolorProgram.Item NEW_PROGRAM;
    private static SolvolorStation NEW_STASION;
    private static boolean NEW_IS_LIVE;
    private final ArrayList<ArtistGoods> ARTIST_GOODS_LIST = NEW_ARTIST_GOODS_LIST;
    private final SolvolorFeed.List ON_AIR_SONGS = NEW_ON_AIR_SONGS;
    private final ArrayList<String> ARTIST_HAS_TICKET_LIST = NEW_ARTIST_HAS_TICKET_LIST;
    private final SolvolorProgram.Item PROGRAM = NEW_PROGRAM;
    private final SolvolorStation STASION = NEW_STASION;
    private final boolean IS_LIVE = NEW_IS_LIVE;
    private OnAirSongAdapter adapter;
    /**
     * Created in onViewCreated. onResume adds to it and onPause clears it, so it must exist before
     * the first resume.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Arguments go into static fields rather than a Bundle, and the new instance copies them.
     */
    public static V6FragmentOASong create(SolvolorFeed.List on_air_songs,
                                          ArrayList<String> hasTicketList,
                                          ArrayList<ArtistGoods> goodsList,
                                          SolvolorStation station,
                                          SolvolorProgram.Item program,
                                          boolean isLive) {
        // The statics must be set before the constructor call below, because the final instance
        // fields read them only while the object is being built.
        NEW_ON_AIR_SONGS = on_air_songs;
        NEW_ARTIST_HAS_TICKET_LIST = hasTicketList;
        NEW_ARTIST_GOODS_LIST = goodsList;
        NEW_PROGRAM = program;
        NEW_STASION = station;
        NEW_IS_LIVE = isLive;
        return new V6FragmentOASong();
    }

    public V6FragmentOASong() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = V6FragOaSongBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KarteManager.getInstance().sendViewEvent("program_music_list", "番組詳細（一覧を見る）");
        // Created here rather than in onResume. onPause only clears it, so the same container is
        // reused across pause and resume cycles.
        compositeDisposable = new CompositeDisposable();

        binding.toolBar.buttonOABack.setOnClickListener(v -> env.act.onBackPressed());

        binding.toolBar.badgeView.setOnClickListener(v -> {
            TreasureDataManager.getInstance().sendClickEvent(
                    env.act.solvolor,
                    "bell_notice",
                    getCurrentTDScreenId(),
                    "G-7-0",
                    new HashMap<String, Object>()
            );

            env.act.addFragment(V6FragmentInformationList.create());
        });
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(env.act));
        // Sets the badge once from stored state. Later changes come through the subscription made
        // in onResume.
        updateUnreadInfoNum();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupRxBus();

        // The adapter is kept in a field and outlives the view. It is built only on the first
        // resume, from the copied lists. A recreated RecyclerView starts with no adapter and gets
        // the existing one back.
        if (adapter == null) {
            // this is passed as the OnAirContract, so the adapter can call
            // onOnAirShowMoreMenuClick.
            adapter = new OnAirSongAdapter(getContext(), env, ON_AIR_SONGS, ARTIST_HAS_TICKET_LIST, ARTIST_GOODS_LIST, this);
            binding.recyclerView.setAdapter(adapter);
        } else if (binding.recyclerView.getAdapter() == null) {
            binding.recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear disposes the current subscriptions but leaves the container usable, so the next
        // onResume can add to it again.
        compositeDisposable.clear();
    }

    @Override
    public void onOnAirShowMoreMenuClick(final SolvolorFeed solvolorFeed) {
        // stampTime is the feed stamp formatted as yyyy-MM-dd HH:mm:ss.
        String stampTime = TreasureDataManager.convertStringWithCustomFormat("yyyy-MM-dd HH:mm:ss", solvolorFeed.stamp);

        final HashMap<String, Object> map = new HashMap<>();
        map.put("music_name", solvolorFeed.title);
        map.put("artist_name", solvolorFeed.artist);
        // "00" is appended to the formatted time before it is converted to the on-air date string.
        map.put("on_air_date", TreasureDataManager.convertTimeStringToDateString(stampTime + "00"));
        map.put("music_start_time", stampTime);
        // All dialog listeners below share this one map. Each writes its own button_type code (10,
        // 1, 3, 4 or 99) before sending, so a later click overwrites the code left by an earlier
        // one.
        map.remove("button_type");

        TreasureDataManager
                .getInstance()
                .sendClickEvent(
                        env.act.solvolor,
                        "program_details_on_air",
                        getCurrentTDScreenId(),
                        getCurrentTDScreenId(),
                        map
                );

        FragmentManager fragmentManager = env.act.getSupportFragmentManager();

        // True only when the artist string equals an entry of the ticket list, because indexOf
        // compares with equals.
        boolean HAS_TICKET = ARTIST_HAS_TICKET_LIST
                .indexOf(solvolorFeed.artist) != -1;

        boolean isHasGoods = false;
        ArtistGoods goods = null;
        // Goods are matched on a start time equal to the feed's stamp, not on the artist, and the
        // first match wins. A null list leaves isHasGoods false and goods null.
        if (ARTIST_GOODS_LIST != null) {
            for (ArtistGoods goodsItem : ARTIST_GOODS_LIST) {
                if (goodsItem.getStartTime().equals(solvolorFeed.stamp)) {
                    goods = goodsItem;
                    isHasGoods = true;
                    break;
                }
            }
        }

        // Copied into an effectively final local so the goods listener lambda can capture it.
        final ArtistGoods finalGoods = goods;

        // The dialog receives these flags. An empty link string counts as no link.
        boolean hasAmazon = !solvolorFeed.amazon.equals("");
        boolean hasRecochoku = !solvolorFeed.recochoku.equals("");

        final V6FragmentDialogOnAirSong v6FragmentDialogOnAirSong = V6FragmentDialogOnAirSong.newInstance(
                getContext().getString(R.string.on_air_add_to_my_list),
                true,
                hasAmazon,
                hasRecochoku,
                HAS_TICKET,
                isHasGoods
        );

        KarteManager.getInstance().sendViewEvent(
                "dialog_music_info",
                KarteManager.formatEventTitleMusic(solvolorFeed.title, solvolorFeed.artist)
        );

        // setCancelable(false) stops back presses and outside touches from dismissing the dialog.
        v6FragmentDialogOnAirSong.setCancelable(false);
        v6FragmentDialogOnAirSong.setOnUpdateMyListListener(() -> {
            String itemId = solvolorFeed.itemid;
            // The song is stored, posted to the server and announced with UpdateOnAirSongEvent
            // only when it is not already saved locally. The toast and login prompt show in both
            // cases, so adding a song twice still reports success.
            if (RealmOperation
                    .getFavoriteOnAirSong(itemId) == null) {
                map.put("button_type", 10);
                TreasureDataManager.getInstance()
                        .sendClickEvent(
                                env.act.solvolor,
                                "purchase_dialog",
                                getCurrentTDScreenId(),
                                getCurrentTDScreenId(),
                                map
                        );

                RealmOperation.insertOrUpdateMyFavoriteOnAirSong(solvolorFeed);
                MyListUtils.getInstance().postServerMyListNoa(env, solvolorFeed);
                RxBus.publish(new UpdateOnAirSongEvent());
            }
            Toast toast = Toast.makeText(getContext(), "マイリストに追加しました", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
            toast.show();
            MyListUtils.getInstance().showPromptLoginDialog(env, getCurrentTDScreenId(), solvolorFeed.title, solvolorFeed.artist);
        });

        v6FragmentDialogOnAirSong.setOnPurchaseAmazonLister(() -> {

            // The link is checked again at click time. This event passes an empty string as the
            // fourth argument, where the list and goods events pass the screen id twice.
            if (!solvolorFeed.amazon.equals("")) {
                map.put("button_type", 1);
                TreasureDataManager
                        .getInstance()
                        .sendClickEvent(
                                env.act.solvolor,
                                "purchase_dialog",
                                getCurrentTDScreenId(),
                                "",
                                map
                        );
                env.act.open_browser(solvolorFeed.amazon);
            } else {
                Toast toast = Toast.makeText(getContext(), "Amazonに楽曲がありません", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        v6FragmentDialogOnAirSong.setOnPurchaseRecochokuLister(() -> {
            // Same pattern as the first store link, with button_type 3.
            if (!solvolorFeed.recochoku.equals("")) {
                map.put("button_type", 3);
                TreasureDataManager
                        .getInstance()
                        .sendClickEvent(
                                env.act.solvolor,
                                "purchase_dialog",
                                getCurrentTDScreenId(),
                                "",
                                map
                        );
                env.act.open_browser(solvolorFeed.recochoku);
            } else {
                Toast toast = Toast.makeText(getContext(), "レコチョクに楽曲がありません", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        v6FragmentDialogOnAirSong.setOnPurchaseTicketListenr(() -> {
            // Worked example with IS_LIVE true, station id abc and station name "X Y": page=2,
            // live=1, station_id=abc, station_name=X+Y. The first %s is filled from the meta URL
            // lookup.
            String TICKET_URL = "%s/mobile/ticket/?page=%s&live=%s&station_id=%s&station_name=%s&program_title=%s&artist=%s";
            int TICKET_TYPE = IS_LIVE ? 1 : 2;
            // The station id goes in unencoded. Station name, program title and artist pass
            // through urlEncord.
            String STATION_ID = STASION.id;
            String STATION_NAME = urlEncord(STASION.name);
            String PROGRAM_TITLE = urlEncord(PROGRAM.title);
            String ARTIST = urlEncord(solvolorFeed.artist);

            String url = String.format(
                    TICKET_URL,
                    env.getSolvolor().getMeta().getURL(50),
                    2,
                    TICKET_TYPE,
                    STATION_ID,
                    STATION_NAME,
                    PROGRAM_TITLE,
                    ARTIST
            );

            env.act.open_browser(url);
        });

        v6FragmentDialogOnAirSong.setOnPurchaseGoodsListener(() -> {
            // Sends the event and opens the merch URL only when a goods entry matched the stamp
            // above. Otherwise the tap does nothing.
            if (finalGoods != null) {
                map.put("button_type", 4);
                TreasureDataManager
                        .getInstance()
                        .sendClickEvent(
                                env.act.solvolor,
                                "purchase_dialog",
                                getCurrentTDScreenId(),
                                getCurrentTDScreenId(),
                                map
                        );

                env.act.open_browser(finalGoods.getMerch().getUrl());
            }
        });

        // Logs code 99 on cancel, writing into the shared map like the other listeners.
        v6FragmentDialogOnAirSong.setCancelListener(() -> {
            map.put("button_type", 99);
            TreasureDataManager
                    .getInstance()
                    .sendClickEvent(
                            env.act.solvolor,
                            "purchase_dialog",
                            getCurrentTDScreenId(),
                            getCurrentTDScreenId(),
                            map
                    );
        });

        // The tag check stops a second dialog from being shown while one with the same tag is
        // still in the fragment manager, for example on repeated taps.
        if (fragmentManager.findFragmentByTag("V6FragmentDialogOnAirSong") == null) {
            v6FragmentDialogOnAirSong.show(
                    fragmentManager,
                    "V6FragmentDialogOnAirSong"
            );
        }
    }

    /**
     * URLEncoder produces form encoding in UTF-8, so spaces become '+'. Java requires every
     * platform to support UTF-8; the catch returns null.
     */
    private String urlEncord(String string) {
        try {
            return URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called on every onResume. The subscription goes into compositeDisposable so that onPause
     * ends it and resumes do not stack listeners.
     */
    private void setupRxBus() {
        Disposable disposable = RxBus.listen(UpdateReadInformationListEvent.class)
                .subscribe(
                        o -> {
                            updateUnreadInfoNum();
                        },
                        Throwable::printStackTrace
                );

        compositeDisposable.add(disposable);
    }

    private void updateUnreadInfoNum() {
        // Reads the unread count from local storage and shows it on the toolbar badge.
        int number = RealmOperation.getUnreadInformationNum();
        binding.toolBar.badgeView.setCount(number);
    }

    @Override
    public String getCurrentTDScreenId() {
        if (PROGRAM == null || PROGRAM.time_end == 0) {
            return "";
        }

        /// 過去番組詳細
        if (PROGRAM.time_end < System.currentTimeMillis()) {
            return "E-2-2";
        }

        /// 現在番組詳細
        return "E-1-2";
    }
}
