/*
 * Shows the songs saved to the user's My List in a pull-to-refresh list, or a message when there
 * are none. The parent view given to newInstance travels in the arguments bundle. onViewCreated
 * binds the views, builds an adapter over one backing list and asks the parent for songs, and
 * updateUI replaces that list's contents with whatever it is handed. A row's menu opens a dialog
 * whose my-list action leads to a delete confirmation that removes the song through MyListUtils
 * and RealmOperation, then drops its row. While resumed, an RxBus subscription to
 * UpdateOnAirSongEvent asks the parent to finish syncing.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.contract.MyFavoriteProgramContract.MyFavoriteView;
import jp.solvolor.contract.OnAirContract;
import jp.solvolor.player.adapter.OnAirSongAdapter;
import jp.solvolor.player.model.event.UpdateOnAirSongEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.util.MyListUtils;

public class V6FragmentMyFavoriteOnAir extends SolvolorFragmentBase implements OnAirContract {

	/**
	 * The parent callback is stored under this key with putParcelable, so the value passed to
	 * newInstance must be Parcelable.
	 */
	private static final String PARENT_CALLBACK_KEY = "PARENT_CALLBACK_KEY";

	@BindView(R.id.recycler_view) public RecyclerView recyclerView;

	@BindView(R.id.swipeContainer)
	public SwipeRefreshLayout swipeRefreshLayout;

	@BindView(R.id.tv_description) public TextView tvDescription;

	/**
	 * Shared by reference with the adapter and only changed in place (clear, addAll, remove), so
	 * the adapter always reads this same instance.
	 */
	private SolvolorFeed.List onAirSongs;
	private OnAirSongAdapter adapter;
	private MyFavoriteView parentCallback;
	/**
	 * Holds the bus subscription added in onResume; clear() in onPause disposes it but keeps the
	 * container usable for the next onResume.
	 */
	private CompositeDisposable compositeDisposable;

	public static V6FragmentMyFavoriteOnAir newInstance(MyFavoriteView parentCallback) {
		Bundle args = new Bundle();
		args.putParcelable(PARENT_CALLBACK_KEY, parentCallback);
		V6FragmentMyFavoriteOnAir fragment = new V6FragmentMyFavoriteOnAir();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v6_frag_recycler_pull_refresh, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);

		Bundle args = getArguments();
		// Created whether or not arguments exist, so that onResume's add and onPause's clear
		// always have a container.
		this.compositeDisposable = new CompositeDisposable();
		if (args != null) {
			// setupUI runs before the load request, so the list and adapter exist when updateUI is
			// called.
			setupUI();
			parentCallback = args.getParcelable(PARENT_CALLBACK_KEY);
			if (parentCallback != null) {
				// The first load passes false, while the swipe-to-refresh listener passes true.
				parentCallback.getOnAirPrograms(false);
			}
		}
	}

	@Override
	public void onOnAirShowMoreMenuClick(final SolvolorFeed item) {
		FragmentManager fm = env.act.getSupportFragmentManager();
		// The third and fourth flags are true only when the item's amazon and recochoku links are
		// non-empty strings.
		V6FragmentDialogOnAirSong newDialog = V6FragmentDialogOnAirSong.newInstance(getString(R.string.on_air_remove_from_my_list), true, !item.amazon.equals(""), !item.recochoku.equals(""), false, false);

		KarteManager.getInstance().sendViewEvent("dialog_music_info", KarteManager.formatEventTitleMusic(item.title, item.artist));
		newDialog.setCancelable(false);

		newDialog.setOnPurchaseAmazonLister(() -> {
			env.act.open_browser(item.amazon);
		});
		newDialog.setOnPurchaseRecochokuLister(() -> {
			env.act.open_browser(item.recochoku);
		});
		// This action does not delete at once; it shows a confirmation, and only its OK button
		// performs the removal.
		newDialog.setOnUpdateMyListListener(() -> {
			env.act.show_dialog(showConfirmDeleteDialog(item));

			KarteManager.getInstance().sendViewEvent("dialog_delete_mylist_music", KarteManager.formatEventTitleMusic(item.title, item.artist));
		});

		// The tag check stops a second copy from stacking up on repeated taps, though the dialog
		// is still built and the view event still sent each time.
		if (fm.findFragmentByTag("V6FragmentDialogOnAirSong") == null) {
			newDialog.show(fm, "V6FragmentDialogOnAirSong");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		setUpUpdateOnAirEvent();
	}

	@Override
	public void onPause() {
		compositeDisposable.clear();
		super.onPause();
	}

	public void updateUI(List<SolvolorFeed> songs) {
		// Returns early while the views are not bound, for example after unbind has cleared them.
		if (recyclerView == null) {
			return;
		}

		// The refresh spinner stops in both the empty branch and the filled branch.
		swipeRefreshLayout.setRefreshing(false);

		// On null or empty input, the old rows stay in onAirSongs but are hidden, and the view
		// event is sent only in this case.
		if (songs == null || songs.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			tvDescription.setVisibility(View.VISIBLE);
			tvDescription.setText("マイリストに曲が登録されていません");

			KarteManager.getInstance().sendViewEvent("mylist_music", "マイリスト（オンエア曲タブ）");
			return;
		}

		recyclerView.setVisibility(View.VISIBLE);
		tvDescription.setVisibility(View.GONE);

		if (onAirSongs.size() > 0) {
			onAirSongs.clear();
		}

		onAirSongs.addAll(songs);
		// A full data-set change is reported because the whole list is replaced.
		adapter.notifyDataSetChanged();
	}

	/* Privates */
	private void setupUI() {
		if (recyclerView == null) {
			return;
		}

		onAirSongs = new SolvolorFeed.List();
		adapter = new OnAirSongAdapter(getContext(), env, onAirSongs, null, null, this);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(env.act));

		// The list is emptied and redrawn at once, so old rows vanish while the parent reloads
		// with the refresh flag set to true.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			onAirSongs.clear();
			adapter.notifyDataSetChanged();

			parentCallback.getOnAirPrograms(true);
		});
	}

	/**
	 * Matches on itemid and removes only the first match; for [A, B, C] with B deleted, i = 1 is
	 * removed and notifyItemRemoved(1) animates just that row.
	 */
	private void removeItemView(SolvolorFeed solvolorFeed) {
		for (int i = 0; i < onAirSongs.size(); i++) {
			SolvolorFeed item = onAirSongs.get(i);
			if (item.itemid.equals(solvolorFeed.itemid)) {
				onAirSongs.remove(i);
				adapter.notifyItemRemoved(i);
				break;
			}
		}

		// Runs even when no item matched, so an already empty list still shows the message.
		if (onAirSongs.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			tvDescription.setVisibility(View.VISIBLE);
			tvDescription.setText("マイリストに曲が登録されていません");
		}
	}

	/**
	 * Builds the dialog without showing it; the caller passes it to show_dialog. OK deletes
	 * through MyListUtils, deletes the Realm record by itemid, then removes the row.
	 */
	private Dialog showConfirmDeleteDialog(SolvolorFeed onAirSong) {
		return new AlertDialog.Builder(new ContextThemeWrapper(env.act, R.style.MyAlertDialogStyle))
				.setMessage(env.act.getString(R.string.mylist_delete_confirm))
				.setPositiveButton("OK", (dialog, which) -> {
					MyListUtils.getInstance().deleteServerMyListNoa(env, onAirSong);
					RealmOperation.deleteFavoriteNowOnAir(onAirSong.itemid);
					removeItemView(onAirSong);
				})
				.setNegativeButton("キャンセル", (dialog, which) -> dialog.dismiss())
				.create();
	}

	/**
	 * Each onResume adds a new subscription, and clearing in onPause keeps them from piling up;
	 * errors are only printed.
	 */
	private void setUpUpdateOnAirEvent() {
		Disposable subscribe = RxBus.listen(UpdateOnAirSongEvent.class)
				.subscribe(event -> parentCallback.finishSyncOnAirPrograms(),
						Throwable::printStackTrace);
		compositeDisposable.add(subscribe);
	}
}
