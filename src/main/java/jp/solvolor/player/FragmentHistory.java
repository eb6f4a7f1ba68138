/*
 * Shows the listening history from HearingHistoryManager in a list and lets the user search,
 * share, add to My List or delete an entry. Deletion is deferred: the entry leaves the shown list
 * at once, a snackbar offers undo for DELETE_WAIT_TIME_MILLIS, and storage is changed only when
 * the snackbar is dismissed. Undo reloads the list from storage instead. deleteWaitingProgram
 * holds the one pending entry shared by these steps. Player handlers are registered in
 * onViewCreated and removed in onDestroyView; the RxBus badge subscription is added in onResume
 * and cleared in onPause, so it exists only while the screen is resumed.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibService.HearingHistoryManager;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.contract.HistoryContract;
import jp.solvolor.player.adapter.HistoryProgramAdapter;
import jp.solvolor.player.databinding.FragmentHistoryBinding;
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.expansion.Handlers.VoidCallHandler;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.util.MyListUtils;
import jp.solvolor.player.view.BlurHelper;
import jp.solvolor.player.view.DeleteHistorySnackBar;
import jp.solvolor.player.views.SolvolorContentFragmentBase;
import jp.solvolor.singleton.StationsByArea;

/**
 * 聴取履歴
 */
public class FragmentHistory extends SolvolorContentFragmentBase implements HistoryContract, HistoryBottomSheetFragment.HistoryMenuSelectListener {
    /**
     * How long, in milliseconds, the undo snackbar stays before the deletion is committed to
     * storage.
     */
    public final static int DELETE_WAIT_TIME_MILLIS = 5000;

    private FragmentHistoryBinding binding;

    /**
     * Parent fragment that hosts the pushed search-result screen; null when there is no parent or
     * it is not a BaseFragment, and then item selection does not navigate.
     */
    public BaseFragment baseFragment;
    private HistoryProgramAdapter adapter;

    /**
     * The list currently shown. It can lack the entry awaiting deletion even though storage still
     * holds it.
     */
    private ArrayList<SolvolorProgram.Item> programList;
    /**
     * Entry removed from display but not yet from storage; null when no deletion is pending.
     */
    private SolvolorProgram.Item deleteWaitingProgram;

    private DeleteHistorySnackBar deleteHistorySnackBar;
    private CompositeDisposable compositeDisposable;

    public static FragmentHistory newInstance() {
        Bundle args = new Bundle();
        FragmentHistory fragment = new FragmentHistory();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHistoryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KarteManager.getInstance().sendViewEvent("listening_history", "聴取履歴");

        // RxBus
        compositeDisposable = new CompositeDisposable();

        binding.toolbar.btnHeaderBack.setOnClickListener(v -> env.act.onBackPressed());

        binding.toolbar.badgeView.setOnClickListener(
                v -> {
                    // [TD] 計測 ベルアイコン
                    TreasureDataManager.getInstance().sendClickEvent(
                            env.getSolvolor(),
                            "bell_notice",
                            getCurrentTDScreenId(),
                            "G-7-0",
                            new HashMap<String, Object>()
                    );
                    env.act.addFragment(V6FragmentInformationList.create());
                }
        );

        binding.toolbar.tvHeaderTitle.setText("聴取履歴");

        // The undo action and the dismiss callback work together: deleteHistory returns early when
        // revertDeletedItem has already cleared deleteWaitingProgram, so undo keeps the entry.
        deleteHistorySnackBar = DeleteHistorySnackBar.make(binding.deleteCoordinator, DELETE_WAIT_TIME_MILLIS)
                .setAction(v -> revertDeletedItem())
                .setCallback(new DeleteHistorySnackBar.CallBack() {
                    @Override
                    public void onDismissed(DeleteHistorySnackBar snackBar) {
                        super.onDismissed(snackBar);
                        deleteHistory();
                    }
                });

        // try parent fragment if exists
        try {
            baseFragment = (BaseFragment) getParentFragment();
        } catch (NullPointerException | ClassCastException e) {
            baseFragment = null;
        }

        V6MinimizePlayer.getInstance().addStatusChangedHandler(onPlayerStatusChangedHandler);
        V6MinimizePlayer.getInstance().addStationChangedHandler(onStationChangeHandler);
        V6MinimizePlayer.getInstance().addDataChangedHandler(onDataChangeHandler);
        updateUnreadInfoNum();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupRxBus();

        // Reloaded on every resume, so changes made while the screen was away show up; the empty
        // label follows the list size.
        programList = HearingHistoryManager.getInstance().getHearingHistory(getContext());

        if (programList.size() == 0) {
            binding.tvNoHistory.setVisibility(View.VISIBLE);
        } else {
            binding.tvNoHistory.setVisibility(View.GONE);
        }

        if (adapter == null) {
            adapter = new HistoryProgramAdapter(env, programList, this);
            binding.recyclerView.setAdapter(adapter);
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        } else {
            // The existing adapter is reattached and given the fresh list, because a new view may
            // have been created since it was last bound.
            binding.recyclerView.setAdapter(adapter);
            adapter.swapList(programList);
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any pending deletion is committed before leaving, so an entry hidden from the list is
        // not left in storage. Clearing the disposables keeps onResume from adding a second
        // subscription.
        deleteHistorySnackBar.dismiss();
        deleteHistory();
        compositeDisposable.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Removes exactly the three handlers added in onViewCreated, so the player no longer calls
        // into this view after it is gone.
        V6MinimizePlayer.getInstance().removeStatusChangedHandler(onPlayerStatusChangedHandler);
        V6MinimizePlayer.getInstance().removeStationChangedHandler(onStationChangeHandler);
        V6MinimizePlayer.getInstance().removeDataChangedHandler(onDataChangeHandler);
        super.onDestroyView();
    }

    @Override
    public void onItemSelect(SolvolorProgram.Item item) {
        String searchTitle;
        // searchTitle falls back to title. If both are empty, the toast is shown and the method
        // stops before any event, counter change or navigation.
        if (TextUtils.isEmpty(item.searchTitle)) {
            searchTitle = item.title;
        } else {
            searchTitle = item.searchTitle;
        }

        if (TextUtils.isEmpty(searchTitle)) {
            Toast toast = Toast.makeText(env.act, "タイトルが設定されていません", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            return;
        }
        // [TD] 計測タグ 聴取履歴番組選択
        HashMap<String, Object> param = new HashMap<>();
        param.put("program_title", item.title);
        param.put("program_date", TreasureDataManager.convertTimeStringToDateString(item.ft));
        param.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(item.time_start)));
        param.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(item.time_end)));
        param.put("station_id", item.station_id);

        TreasureDataManager.getInstance().sendClickEvent(
                env.getSolvolor(),
                "listening_history_program_list",
                getCurrentTDScreenId(),
                "C-2-0",
                param
        );
        HashMap<String, String> searchParam = new HashMap<>();
        searchParam.put("key", searchTitle);
        searchParam.put("station_id", item.station_id);
        searchParam.put("action_id", "0");

        // The search counter in preferences goes up by one for each search started here. An
        // IOException from getConfig is only printed, and the search still proceeds.
        try {
            ConfigurationFileSP pref = SolvolorPref.getConfig(env.context);
            int num = pref.getInt("KEY_SEARCH_COUNT", 0);
            pref.edit().putInt("KEY_SEARCH_COUNT", num + 1).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (baseFragment != null) {
            baseFragment.addFragment(V6FragmentSearchResult.newInstance(searchParam, V6FragmentLookUpResult.SearchType.LISTENING_HISTORY));
        }
    }

    @Override
    public String getCurrentTDScreenId() {
        return "J-3-0";
    }

    @Override
    public void onShareClick(SolvolorProgram.Item item, long seekEnd) {
        long current_time = System.currentTimeMillis();
        // The three flags split time around the program. For start 10:00, end 11:00 and now 10:30:
        // is_future is true, isFutureTap is false and isOnAir is true. At 09:30 all three are true
        // except isOnAir.
        boolean is_future = (item.time_end > current_time);
        boolean isFutureTap = (current_time < item.time_start);
        boolean isOnAir = (item.time_start < current_time) && (current_time < item.time_end);

        // For end 11:00, now 11:30 gives "E-2-3"; any time up to the end gives "E-1-3".
        String code = current_time > item.time_end
                ? "E-2-3" : "E-1-3";
        // [TD] 計測タグ 共有ボタン押下
        HashMap<String, Object> param = new HashMap<>();
        param.put("program_title", item.title);
        // The date here is derived from time_start, while onItemSelect and onDeleteClick take it
        // from item.ft.
        param.put("program_date",
                TreasureDataManager.convertTimeStringToDateString(
                        TreasureDataManager.convertTimeToString2(new Date(item.time_start))));
        param.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(item.time_start)));
        param.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(item.time_end)));
        param.put("station_id", item.station_id);

        TreasureDataManager.getInstance().sendClickEvent(
                env.getSolvolor(),
                "listening_history_friend",
                getCurrentTDScreenId(),
                code,
                param
        );

        SolvolorManager.AreaOrRegion areaOrRegion = env.getSolvolor().strictAreaOrRegion(
                StationsByArea.getInstance().getCurrentLocationId(),
                item.station_id,
                1);
        SolvolorStation station = env.getSolvolor().findStationFromID(item.station_id);
        // A null restriction means no area message, so the dialog gets a null message.
        V6FragmentHomeDetailProgram.PlayRestriction playRestriction = V6FragmentHomeDetailProgram.getAreaErrorMessage(
                env.context, env.getSolvolor(),
                station,
                item,
                true,
                isOnAir
        );
        BlurHelper blurHelper = new BlurHelper(env.act, (ViewGroup) env.act.findViewById(R.id.fragment_container));
        V6DlgShareTarget dlg = V6DlgShareTarget.create(
                env,
                is_future, isFutureTap,
                areaOrRegion.getAreaOrRegionId(),
                areaOrRegion,
                station, item,
                seekEnd, item.time_end - item.time_start,
                playRestriction == null ? null : playRestriction.msg, "",
                blurHelper, false, getCurrentTDScreenId(), null
        );
        // The blur starts on the fragment container before the dialog is shown, and the dialog
        // receives the helper so it can manage the blur.
        blurHelper.startBlur();
        dlg.showDialog();
    }

    @Override
    public void onMyListClick(SolvolorProgram.Item item, View button) {
        long currentTime = System.currentTimeMillis();
        // True for programs still on air or not yet started, matching is_future in onShareClick.
        boolean isFuture = (item.time_end > currentTime);

        String screenId = getCurrentTDScreenId();
        MyListUtils.getInstance().toggleMyList(env, item, isFuture, button,
                "listening_history_listen_later", screenId);
    }

    @Override
    public void onDeleteClick(SolvolorProgram.Item item) {
        // [TD] 計測タグ 聴取履歴削除
        HashMap<String, Object> param = new HashMap<>();
        param.put("program_title", item.title);
        param.put("program_date", TreasureDataManager.convertTimeStringToDateString(item.ft));
        param.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(item.time_start)));
        param.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(item.time_end)));
        param.put("station_id", item.station_id);

        TreasureDataManager.getInstance().sendClickEvent(
                env.getSolvolor(),
                "listening_history_delete",
                getCurrentTDScreenId(),
                getCurrentTDScreenId(),
                param
        );

        KarteManager.getInstance().sendViewEvent(
                "dialog_listening_history_delete",
                "（ダイアログ）聴取履歴削除の報告");

        // Storage is not touched here; the entry is only hidden until the snackbar is dismissed.
        deleteHistoryAfterWaiting(item);
    }

    @Override
    public void onSelectMenu(SolvolorProgram.Item item) {
        // Returns when the fragment is not attached, since the bottom sheet needs a
        // FragmentManager.
        if (getFragmentManager() == null) {
            return;
        }

        // Dismissing a visible snackbar lets its onDismissed callback commit the pending deletion
        // before another menu opens, so only one deletion waits at a time.
        if (deleteHistorySnackBar.isShown()) {
            deleteHistorySnackBar.dismiss();
        }

        HistoryBottomSheetFragment bottomSheetFragment = HistoryBottomSheetFragment.newInstance(item);
        bottomSheetFragment.setHistoryMenuSelectListener(this);
        bottomSheetFragment.show(getFragmentManager(), bottomSheetFragment.getTag());
        KarteManager.getInstance().sendViewEvent(
                "listening_history_edit",
                "聴取履歴3点押下");
    }

    private void updateList() {
        // Skipped once detached, because the callbacks that call this can arrive after the
        // fragment has left its activity.
        if (getActivity() == null) {
            return;
        }

        if (programList.size() == 0) {
            binding.tvNoHistory.setVisibility(View.VISIBLE);
        } else {
            binding.tvNoHistory.setVisibility(View.GONE);
        }

        if (adapter == null) {
            adapter = new HistoryProgramAdapter(env, programList, this);
        }

        // The adapter is attached only when the view has none; after that each call just swaps in
        // programList and redraws.
        if (binding.recyclerView.getAdapter() == null) {
            binding.recyclerView.setAdapter(adapter);
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        adapter.swapList(programList);
        adapter.notifyDataSetChanged();
    }

    private void deleteHistoryAfterWaiting(SolvolorProgram.Item item) {
        // The list is reloaded from storage first, so an entry hidden earlier but still in storage
        // shows again unless it is the one being removed now.
        programList = HearingHistoryManager.getInstance().getHearingHistory(getContext());

        deleteWaitingProgram = item;
        int deletePosition = -1;

        // Only the first entry matching isSameProgram is removed. If none matches, the method
        // returns without changing the list or showing the snackbar.
        for (int i = 0; i < programList.size(); i++) {
            SolvolorProgram.Item listItem = programList.get(i);
            if (isSameProgram(deleteWaitingProgram, listItem)) {
                deletePosition = i;
                break;
            }
        }

        if (deletePosition == -1) {
            return;
        }
        programList.remove(deletePosition);

        updateList();

        deleteHistorySnackBar.show();
    }

    private void deleteHistory() {
        if (getActivity() == null) {
            return;
        }

        if (deleteWaitingProgram == null) {
            return;
        }

        // Deletes from storage and clears the pending entry. programList already lacks the entry,
        // so updateList just redraws it.
        HearingHistoryManager.getInstance().deleteProgram(getContext(), deleteWaitingProgram);
        deleteWaitingProgram = null;
        updateList();
    }

    private void revertDeletedItem() {
        // Clearing the pending entry first makes a later deleteHistory call a no-op; the reload
        // then brings the entry back from storage, where it was never removed.
        deleteWaitingProgram = null;

        programList = HearingHistoryManager.getInstance().getHearingHistory(getContext());
        updateList();
    }

    /**
     * Two entries match only when title, station_id, time_start and time_end all match. title and
     * station_id of item1 must be non-null because equals is called on them.
     */
    private boolean isSameProgram(SolvolorProgram.Item item1, SolvolorProgram.Item item2) {
        if (!item1.title.equals(item2.title)) {
            return false;
        }

        if (!item1.station_id.equals(item2.station_id)) {
            return false;
        }

        if (item1.time_start != item2.time_start) {
            return false;
        }

        if (item1.time_end != item2.time_end) {
            return false;
        }

        return true;
    }

    private void setupRxBus() {
        // 未読数バッジの変更
        Disposable updateReadInformationListDisposable = RxBus.listen(UpdateReadInformationListEvent.class)
                .subscribe(unused -> {
                    updateUnreadInfoNum();
                }, Throwable::printStackTrace);

        compositeDisposable.add(updateReadInformationListDisposable);
    }

    private void updateUnreadInfoNum() {
        int unreadInformationNum = RealmOperation.getUnreadInformationNum();
        binding.toolbar.badgeView.setCount(unreadInformationNum);
    }

    /**
     * The list is reloaded from storage only when playback starts; on other status changes the
     * current list, including any pending removal, is just redrawn.
     */
    ObjectCallHandler<Boolean> onPlayerStatusChangedHandler = isPlay -> new Handler().post(() -> {
        if (isPlay) {
            programList = HearingHistoryManager.getInstance().getHearingHistory(getContext());
        }
        updateList();
    });
    /**
     * Redraws all rows 2000 ms after a station change, without reloading the list.
     */
    ObjectCallHandler<String> onStationChangeHandler = id -> new Handler().postDelayed(adapter::notifyDataSetChanged, 2000L);
    /**
     * Puts the player's current program at the top when no shown entry has the same title, station
     * and start time. Unlike isSameProgram, this check ignores time_end.
     */
    VoidCallHandler onDataChangeHandler = () -> new Handler().post(() -> {
        SolvolorProgram.Item currentItem = V6MinimizePlayer.getInstance().getProgram();
        boolean needAdd = true;
        for (SolvolorProgram.Item item : programList) {
            if (item.title.equals(currentItem.title) && item.station_id.equals(currentItem.station_id) && item.time_start == currentItem.time_start) {
                needAdd = false;
                break;
            }
        }
        if (needAdd) {
            adapter.addProgramFirst(currentItem);
            adapter.notifyDataSetChanged();
        }
    });
}
