/*
 * Shows the user's favorite programs in a pull-to-refresh list with a sort button, and handles
 * each row's edit, play and notification buttons. onViewCreated binds the views, takes the
 * grandparent fragment as baseFragment for navigation, builds the adapter over the shared programs
 * list, asks the parent view to load programs and restores the saved sort type. The notification
 * toggle reads the program's alarm settings from Realm and refuses to change state when the timing
 * is unusable; otherwise it saves the new flag, restarts the alarm service and redraws the row.
 * Choosing a sort type stores it and asks the parent to re-sync, and a bus subscription held
 * between onResume and onPause does the same on UpdateMyFavoriteEvent.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.karte.android.visualtracking.internal.VTHook;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram.Item;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.contract.MyFavoriteProgramChildContract;
import jp.solvolor.contract.MyFavoriteProgramContract.MyFavoriteView;
import jp.solvolor.contract.SelectSortingContract;
import jp.solvolor.player.adapter.MyFavoriteProgramAdapter;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.model.event.UpdateMyFavoriteEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.MyListAPIProgramDTO;
import jp.solvolor.player.util.AlarmUtils;

public class V6FragmentMyFavoriteProgram extends SolvolorFragmentBase implements MyFavoriteProgramChildContract, SelectSortingContract.OnSelectedSortTypeCallBack, View.OnClickListener {
	private static final String PARENT_CALLBACK_KEY = "PARENT_CALLBACK_KEY";
	@BindView(R.id.recycler_view)
	public RecyclerView recyclerView;
	
	@BindView(R.id.swipeContainer)
	public SwipeRefreshLayout swipeRefreshLayout;
	
	@BindView(R.id.tv_description)
	public TextView tvDescription;
	
	@BindView(R.id.sortBtn)
	public Button sortBtn;
	
	private MyFavoriteProgramAdapter adapter;
	/**
	 * The same list instance is given to the adapter, so rows change only through in-place edits
	 * to this list followed by adapter notifications.
	 */
	private List<Item> programs;
	private MyFavoriteView parentCallback;
	private CompositeDisposable compositeDisposable;
	private String[] sortTypeString;
	/**
	 * Index into sortTypeString for the button label; it is 0 until a stored value is read.
	 */
	private int mSortType = 0;
	
	public static V6FragmentMyFavoriteProgram newInstance(MyFavoriteView parentCallback) {
		Bundle args = new Bundle();
		args.putParcelable(PARENT_CALLBACK_KEY, parentCallback);
		V6FragmentMyFavoriteProgram fragment = new V6FragmentMyFavoriteProgram();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v6_frag_recycler_pull_refresh, container, false);
	}
	
	/**
	 * The grandparent fragment, or null when there is none or it is not a BaseFragment; edit and
	 * play navigation run only when it is set.
	 */
	public BaseFragment baseFragment;
	boolean isShow;
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		// Loaded before the stored sort type is read, because the bounds check below uses its
		// length.
		sortTypeString = getContext().getResources().getStringArray(R.array.my_list_sort_type);
		
		Bundle args = getArguments();
		compositeDisposable = new CompositeDisposable();
		// A missing parent fragment raises NullPointerException, and a grandparent of another type
		// raises ClassCastException; both leave baseFragment null.
		try {
			baseFragment = (BaseFragment) getParentFragment().getParentFragment();
		} catch (NullPointerException | ClassCastException e) {
			baseFragment = null;
		}
		
		if (args != null) {
			setupUI();
			parentCallback = args.getParcelable(PARENT_CALLBACK_KEY);
			if (parentCallback != null) {
				parentCallback.getFavoritePrograms(false);
			}
		}
		// If the config cannot be read, the IOException is printed and the sort type falls back to
		// 0.
		ConfigurationFileSP configurationFile = null;
		try {
			configurationFile = SolvolorPref.getConfig(getContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (configurationFile != null) {
			mSortType = configurationFile.getInt("KEY_MYLIST_SORT_TYPE", 0);
		} else {
			mSortType = 0;
		}
		
		// A stored index outside the label array leaves the button text as it is instead of
		// throwing; with three labels, a stored 3 fails this check.
		if (mSortType >= 0 && mSortType < sortTypeString.length) {
			sortBtn.setText(sortTypeString[mSortType]);
		}
		if (sortBtn != null) {
			sortBtn.setOnClickListener(this);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setupUpdateMyFavoriteEvent();
	}
	
	@Override
	public void onPause() {
		compositeDisposable.clear();
		super.onPause();
	}
	
	/**
	 * Only runs when baseFragment is set, although the edit screen is added through env.act; the
	 * screen receives the item, its position and this fragment.
	 */
	@Override
	public void onButtonEditClick(int position, Item solvolorProgram) {
		if(baseFragment!=null) {
			env.act.addFragment(V6FragmentEditMyFavoriteProgram.newInstance(solvolorProgram, position, this));
			
			final HashMap<String, Object> map = new HashMap<>();
			// Here program_date is built from time_start, while the play and notification handlers
			// build it from ft.
			map.put("program_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(solvolorProgram.time_start))));
			map.put("program_title", solvolorProgram.searchTitle);
			map.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(solvolorProgram.time_start)));
			map.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(solvolorProgram.time_end)));
			map.put("station_id", solvolorProgram.station_id);
			TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mylist_edit", "D-1-0", "D-1-1", map);
		}
	}
	
	@Override
	public void onButtonPlayClick(int position, Item solvolorProgram) {
		String searchTitle;
		// Uses searchTitle when it is set and falls back to title; when both are empty, a toast is
		// shown and nothing is logged, counted or opened.
		if (TextUtils.isEmpty(solvolorProgram.searchTitle)) {
			searchTitle = solvolorProgram.title;
		}else{
			searchTitle = solvolorProgram.searchTitle;
		}
		
		if (TextUtils.isEmpty(searchTitle)) {
			Toast toast = Toast.makeText(env.act, "タイトルが設定されていません", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			return;
		}
		
		// Search query for the result screen: the chosen title, the station and an action_id of
		// "0".
		HashMap<String, String> queryMap = new HashMap<>();
		queryMap.put("key", searchTitle);
		queryMap.put("station_id", solvolorProgram.station_id);
		queryMap.put("action_id", "0");
		
		final HashMap<String, Object> map = new HashMap<>();
		map.put("program_title", solvolorProgram.searchTitle);
		map.put("program_date", TreasureDataManager.convertTimeStringToDateString(solvolorProgram.ft));
		map.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(solvolorProgram.time_start)));
		map.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(solvolorProgram.time_end)));
		map.put("station_id", solvolorProgram.station_id);
		TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mylist_listen", "D-1-0", "C-2-0", map);
		// KEY_SEARCH_COUNT goes up by one on each play tap that passes the title check; commit
		// writes synchronously, and an IOException skips only the count.
		try {
			ConfigurationFileSP pref = SolvolorPref.getConfig(env.context);
			int currentSearchCount = pref.getInt("KEY_SEARCH_COUNT", 0);
			pref.edit().putInt("KEY_SEARCH_COUNT", currentSearchCount + 1).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Without baseFragment the event is logged and the count rises, but no result screen
		// opens.
		if(baseFragment!=null) {
			baseFragment.addFragment(
					V6FragmentSearchResult.newInstance(queryMap, V6FragmentLookUpResult.SearchType.MY_LIST));
		}
	}
	
	@Override
	public void onButtonNotificationClick(int position, Item solvolorProgram) {
		long currentMilisecond = System.currentTimeMillis();
		// updateState is the state being requested; for example, a disabled alarm yields
		// updateState = true.
		boolean isEnable = solvolorProgram.alarm_enabled;
		boolean updateState = !isEnable;
		// The empty searchTitle is filled from title on the item itself, so the change stays in
		// the list entry.
		if (TextUtils.isEmpty(solvolorProgram.searchTitle)) {
			solvolorProgram.searchTitle = solvolorProgram.title;
		}
		final HashMap<String, Object> map = new HashMap<>();
		map.put("program_title", solvolorProgram.searchTitle);
		map.put("program_date", TreasureDataManager.convertTimeStringToDateString(solvolorProgram.ft));
		map.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(solvolorProgram.time_start)));
		map.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(solvolorProgram.time_end)));
		map.put("station_id", solvolorProgram.station_id);
		MyListAPIProgramDTO apiProgramDTO;
		// copyFromRealm returns a detached copy, which stays readable after try-with-resources
		// closes the Realm.
		try (Realm realm = Realm.getDefaultInstance()) {
			apiProgramDTO = realm.copyFromRealm(RealmOperation.getRealmFavoriteAPIProgram(solvolorProgram));
		}
		// A repeat of 0 is a one-off alarm: turning it on is refused when its time is not later
		// than now, so an alarm at 10:00 tapped at 10:05 shows the dialog, while turning it off is
		// never refused here.
		if (apiProgramDTO.getAlarmRepeat() == 0) {
			long alarmTime = AlarmUtils.getAlarmTime(apiProgramDTO);
			if (updateState && alarmTime <= currentMilisecond) {
				showBadTimeDialog(solvolorProgram, "通知する日時が過去のため、未来の日時に変更してください", position);
				// On refusal, is_notice logs the unchanged state, not the one requested.
				map.put("is_notice", isEnable ? "1" : "0");
				TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mylist_notice", "D-1-0", "D-1-0",
						map);
				return;
			}
		} else {
			// 0x7f: bits for all seven weekdays
			if ((apiProgramDTO.getAlarmWeek() & 0x7f) == 0) {
				showBadTimeDialog(solvolorProgram, "通知する日時または曜日を変更してください", position);
				map.put("is_notice", isEnable ? "1" : "0");
				TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mylist_notice", "D-1-0", "D-1-0",
						map);
				return;
			}
		}
		// The item is changed, saved in Realm under the current my-list id and the alarm service
		// restarted, all before the row is redrawn.
		solvolorProgram.alarm_enabled = updateState;
		RealmOperation.updateMyFavoriteProgramAlarmEnable(RealmOperation.getCurrentMyListProgramId(), solvolorProgram,
				updateState);
		SolvolorMeta1.startAlarmService(env.act);
		map.put("is_notice", updateState ? "1" : "0");
		TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mylist_notice", "D-1-0", "D-1-0", map);
		programs.set(position, solvolorProgram);
		adapter.notifyItemChanged(position);
	}
	
	@Override
	public void onDeleteItem(int position) {
		// After the last row is removed, the list and sort button hide and the empty message
		// shows.
		programs.remove(position);
		adapter.notifyItemRemoved(position);
		if (programs.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			tvDescription.setVisibility(View.VISIBLE);
			sortBtn.setVisibility(View.GONE);
			tvDescription.setText("マイリストに番組が登録されていません");
		}
	}
	
	@Override
	public void onEditItem(Item solvolorProgram, int position) {
		// The edited program is read back from Realm so the row shows the stored values, not the
		// object passed in.
		Item item = RealmOperation.getFavoriteProgram(solvolorProgram);
		programs.set(position, item);
		adapter.notifyItemChanged(position);
	}
	
	@Override
	public void onAddItem() {
		// The list and sort button are shown at once, then the parent is asked to reload without
		// the refresh flag.
		recyclerView.setVisibility(View.VISIBLE);
		tvDescription.setVisibility(View.GONE);
		sortBtn.setVisibility(View.VISIBLE);
		parentCallback.getFavoritePrograms(false);
	}
	
	public void updateUI(List<Item> programs) {
		// Returns when views are unbound or setupUI never built the adapter.
		if (recyclerView == null || tvDescription == null || adapter == null) {
			return;
		}
		swipeRefreshLayout.setRefreshing(false);
		if (programs == null || programs.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			tvDescription.setVisibility(View.VISIBLE);
			// The sort button hides with an empty list and shows again in the filled branch below.
			sortBtn.setVisibility(View.GONE);
			tvDescription.setText("マイリストに番組が登録されていません");
			
			KarteManager.getInstance().sendViewEvent("mylist_program", "マイリスト（番組タブ）");
			return;
		}
		recyclerView.setVisibility(View.VISIBLE);
		tvDescription.setVisibility(View.GONE);
		sortBtn.setVisibility(View.VISIBLE);
		
		if (this.programs.size() > 0) {
			this.programs.clear();
		}
		
		this.programs.addAll(programs);
		adapter.notifyDataSetChanged();
		
		// After a full replacement, such as a re-sort, the list scrolls back to the first row.
		recyclerView.scrollToPosition(0);
	}
	
	/* Privates */
	private void setupUI() {
		if (recyclerView == null) {
			return;
		}
		
		programs = new ArrayList<>();
		adapter = new MyFavoriteProgramAdapter(env.act, env, programs, this);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(env.act));
		
		// Rows are cleared at once; the reload request is skipped when no parent callback was
		// read.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			programs.clear();
			adapter.notifyDataSetChanged();
			
			if (parentCallback != null) {
				parentCallback.getFavoritePrograms(true);
			}
		});
	}
	
	/**
	 * The Edit button calls onButtonEditClick with the same row, so it does nothing when
	 * baseFragment is null.
	 */
	private void showBadTimeDialog(Item item, String message, final int position) {
		env.show_dialog(new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle)
				.setMessage(message)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.edit, (dialogInterface, i) -> onButtonEditClick(position, item))
				.create());
	}
	
	/**
	 * One subscription is added per onResume and cleared in onPause; errors are only printed.
	 */
	private void setupUpdateMyFavoriteEvent(){
		Disposable subscribe = RxBus.listen(UpdateMyFavoriteEvent.class)
				.subscribe(event -> parentCallback.finishSyncFavoritePrograms(),
						Throwable::printStackTrace);
		compositeDisposable.add(subscribe);
	}
	
	/**
	 * Called after a sort type has been selected; stores it and reloads the list.
	 */
	@Override
	public void onSelectSortType(int type) {
		// The type indexes the label array directly and is saved under the same
		// KEY_MYLIST_SORT_TYPE key that onViewCreated reads; the parent is then asked to finish
		// syncing.
		mSortType = type;
		sortBtn.setText(sortTypeString[type]);
		env.getSolvolor().pref().edit().putInt("KEY_MYLIST_SORT_TYPE", type).commit();
		if (parentCallback != null) {
			parentCallback.finishSyncFavoritePrograms();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Reports the click to the visual-tracking hook before the button id is checked.
		VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
		// Handle clicks for sortBtn
		if (v.getId() == R.id.sortBtn) {
			// Opens the sort selector with the current type and this fragment as its callback,
			// whose method is onSelectSortType.
			env.act.addFragment(FragmentSelectSorting.newInstance(mSortType, this));
			KarteManager.getInstance().sendViewEvent("mylist_order", "マイリスト登録順入れ替え");
		}
	}
	
}
