/*
 * Lists the programs currently on air across the stations of the current area in a RecyclerView,
 * above a campaign banner chosen at random. On resume it either asks the presenter for the live
 * TTL or starts a java.util.Timer at once, and onGetLiveTimerSuccess also starts that timer. Each
 * tick calls presenter.getHomeLiveProgram, and the stations arrive in onGetLiveProgramSuccess.
 * That method copies logos and ids from StationsByArea, flattens all programs and keeps only those
 * on air now, removing non-area-free stations when the user is away from the local area. Tapping a
 * row reports analytics and opens a detail fragment on the grandparent BaseFragment.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.contract.HomeLiveContract;
import jp.solvolor.player.adapter.HomeLiveProgramAdapter;
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.model.event.AreaChangeEvent;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.model.station.Station;
import jp.solvolor.player.model.station.StationLogo;
import jp.solvolor.player.model.topic.CampaignItem;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.presenter.HomeLivePresenter;
import jp.solvolor.singleton.StationsByArea;

public class V6FragmentLive extends SolvolorFragmentBase implements HomeLiveContract.HomeLiveView {
	
	private List<Program> programList;
	private HomeLiveProgramAdapter adapter;
	private BaseFragment baseFragment;
	@BindView(R.id.recycler_view)
	public RecyclerView recyclerView;
	@BindView(R.id.imv_banner)
	public ImageView imvBanner;

	private V6FragmentHomeDetailProgram detailFragment = null;

	/**
	 * Static, so the chosen banner survives new fragment instances. setupBanner picks one only
	 * while this is null, and clearCampaignItem forces a new pick next time.
	 */
	private static CampaignItem item = null;

	public static void clearCampaignItem() {
		item = null;
	}

	public static V6FragmentLive newInstance() {
		return new V6FragmentLive();
	}

	/**
	 * Stays -1 until the first non-empty program list arrives. It is then set once to a random
	 * row, which the list scrolls to and getCurrentViewHolder looks up.
	 */
	private int currentIndex = -1;


	@Inject
	public HomeLivePresenter presenter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v6_frag_live, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Injection comes first, so presenter is set before setupUI or any callback uses it.
		AndroidSupportInjection.inject(this);
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		try {
			// The detail screen is added to the grandparent fragment. If there is no parent or
			// grandparent, or the grandparent is not a BaseFragment, the exception is caught and
			// baseFragment stays null.
			baseFragment = (BaseFragment) getParentFragment().getParentFragment();
		}catch (NullPointerException | ClassCastException e){
			baseFragment = null;
		}

		setupUI();

		// Removed again in onDestroyView, so player changes only refresh the list while the view
		// exists.
		V6MinimizePlayer.getInstance().addStatusChangedHandler(onPlayerStatusChangedHandler);
		V6MinimizePlayer.getInstance().addStationChangedHandler(onStationChangeHandler);

		setupBanner();
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();

		setupAreaChangeListener();

		// A TTL of 0 means none has been fetched yet, so the presenter is asked and its success
		// callback starts the timer. Otherwise the timer starts now with the known TTL.
		if (jp.solvolor.singleton.Timer.liveTTL == 0) {
			String currentAreaID = StationsByArea.getInstance().getCurrentLocationId();
			presenter.getLiveTimer(currentAreaID);
		} else {
			startTimerTask();
		}

	}

	@Override
	public void onPause() {
		// Pairs with onResume: the presenter's disposables and the timer are released here and set
		// up again on the next resume.
		presenter.clearDisposable();
		adapter.notifyDataSetChanged();
		stopTimerTask();
		super.onPause();

	}

	@Override
	public void onDestroyView() {
		V6MinimizePlayer.getInstance().removeStatusChangedHandler(onPlayerStatusChangedHandler);
		V6MinimizePlayer.getInstance().removeStationChangedHandler(onStationChangeHandler);
		super.onDestroyView();
	}

	@Override
	public void onGetLiveTimerSuccess() {
		startTimerTask();
	}

	@Override
	public void onGetLiveProgramSuccess(List<Station> stations) {
		List<Station> newStations = new ArrayList<>();
		List<Station> externalLogoProgram = StationsByArea.getInstance().getStations();
		// Each station whose id matches an entry in StationsByArea gets that entry's logo and id
		// copied onto all its programs. Stations with no match pass through unchanged.
		Disposable disposable = Observable.fromIterable(stations)
				.map(station -> {
					for (int i = 0; i < externalLogoProgram.size(); i++) {
						Station externalLive = externalLogoProgram.get(i);
						if (externalLive.getId().equals(station.getId())) {
							setProgramStationLogo(station, externalLive.getLogo());
							setProgramStationId(station, externalLive.getId());
							break;
						}
					}
					return station;
				})
				.subscribe(stationRsp -> {
					List<Program> returnProgram;
					newStations.add(stationRsp);
					// Stations are collected one by one, and the list is rebuilt only once the
					// last of them has arrived.
					if (newStations.size() == stations.size()) {
						programList.clear();
								returnProgram = returnProgramList(newStations);
								programList.addAll(returnProgram);

								// Keeps only programs where start <= now < end. For example, with
								// now = 1000, start 900 and end 1100 stays, start 1200 is removed
								// as not yet started, and end 1000 is removed as already over.
								long now = System.currentTimeMillis();
								if (programList.size() > 0) {
									// Walks backwards so that remove(i) does not shift the indexes
									// still to be visited.
									for (int i = programList.size() - 1; i >= 0; i--) {
										if (programList.get(i).getTimeStart() > now) {
											programList.remove(i);
											adapter.notifyDataSetChanged();
											adapter.notifyItemRemoved(i);
											// Skips the end check, because index i no longer holds
											// the program just tested.
											continue;
										}

										if (programList.get(i).getTimeEnd() <= now) {
											programList.remove(i);
											adapter.notifyDataSetChanged();
											adapter.notifyItemRemoved(i);
										}
									}

									filterNonAreaFreeProgram();

									// Runs only on the first non-empty load. For example, with 8
									// programs nextInt(8) gives 0 to 7 and the list scrolls there;
									// later reloads do not scroll.
									if (currentIndex == -1 && programList.size() > 0) {
										currentIndex = new Random().nextInt(programList.size());
										recyclerView.scrollToPosition(currentIndex);
									}
								}
						adapter.notifyDataSetChanged();
					}
				}, Throwable::printStackTrace);
		presenter.addDisposable(disposable);
	}

	@Override
	public void itemViewCallback(Program program) {
		// Resolves the area or region that the current location and the program's station belong
		// to; the id is null when nothing resolves.
		SolvolorManager.AreaOrRegion strictAreaOrRegion =
				env.getSolvolor().strictAreaOrRegion(
						StationsByArea.getInstance().getCurrentLocationId(), program.getStationId(),0);
		String strictAreaOrRegionId = strictAreaOrRegion != null ?
				strictAreaOrRegion.getAreaOrRegionId() : null;
		// Analytics data for the click. sub_station_id is added only when a sub-station is found.
		HashMap<String, Object> pdConfigurationMap = new HashMap<>();
		pdConfigurationMap.put("program_title", program.getTitle());
		pdConfigurationMap.put("program_date", TreasureDataManager.convertTimeStringToDateString(program.getTimeStartString()));
		pdConfigurationMap.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(program.getTimeStart())));
		pdConfigurationMap.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(program.getTimeEnd())));
		pdConfigurationMap.put("station_id", program.getStationId());
		String sub = env.getSolvolor().findSubStationId(strictAreaOrRegionId + "_" + program.getStationId());
		if (sub != null) {
			pdConfigurationMap.put("sub_station_id", sub);
		}
		TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor
				, "home_live", "A-1-0", "E-1-0", pdConfigurationMap);

		KarteManager.getInstance().sendViewEvent("program_details_live_home"
				, KarteManager.formatEventTitleProgram(
						program.getTitle()
						, program.getStationId()
						, program.getTimeStart()));

		detailFragment = V6FragmentHomeDetailProgram.newInstance(1, program.getStationId(),
				program.toSolvolorProgramItem(), strictAreaOrRegionId, true,1);
		// Needs the BaseFragment grandparent found in onViewCreated; otherwise baseFragment is
		// null here.
		baseFragment.addFragment(detailFragment);
	}

	/**
	 * The null checks let this be called before the view is set up.
	 */
	public void smoothScrollToTop() {
		if (adapter != null){
			adapter.notifyDataSetChanged();
		}
		if (recyclerView != null) {
			recyclerView.smoothScrollToPosition(0);
		}
	}

	public RecyclerView.ViewHolder getCurrentViewHolder() {
		// Returns null while currentIndex is -1 or while that position has no bound row.
		return recyclerView.findViewHolderForAdapterPosition(currentIndex);
	}

	public void notifyData() {
		// Forwards only to the most recently opened detail fragment, and does nothing before one
		// has been opened.
		if (detailFragment != null) {
			detailFragment.notifyData();
		}
	}

	public void onShowThisPage() {

		// The view beacon is sent only once genre registration is done and a campaign item has
		// been chosen.
		if (!env.getSolvolor().pref().getBoolean("genre_registered", false)) {
			return;
		}
		if (item == null) {
			return;
		}

		env.getSolvolor().sendBeaconView("", item.getEvid());
	}


	private void setProgramStationLogo(Station station, List<StationLogo> logos) {

		long startTime = System.currentTimeMillis();
		// Each entry is cast to Program, so every item in the station's program list must be one.
		for (int i = 0; i < station.getPrograms().getProgramList().size(); i++) {
			Program solvolorProgramItem = (Program) station.getPrograms().getProgramList().get(i);
			solvolorProgramItem.setLogos(logos);
		}
	}


	private void setProgramStationId(Station station, String stationID) {

		long startTime = env.getSolvolor().getPlayStatus().getPseudoTime();
		startTime = System.currentTimeMillis();
		for (int i = 0; i < station.getPrograms().getProgramList().size(); i++) {
			Program solvolorProgramItem = (Program) station.getPrograms().getProgramList().get(i);
			solvolorProgramItem.setStationId(stationID);
		}
	}

	/**
	 * Flattens the programs of all stations in order, skipping null stations and stations with no
	 * programs. The result is a new list, so clearing programList does not touch it.
	 */
	private List<Program> returnProgramList(List<Station> stations) {
		List<Program> programs = new ArrayList<>();
		long startTime = env.getSolvolor().getPlayStatus().getPseudoTime();
		startTime = System.currentTimeMillis();
		for (Station station : stations) {
			if (station == null) continue;
			if (station.getPrograms() != null && station.getPrograms() != null
					&& station.getPrograms().getProgramList() != null && station.getPrograms().getProgramList().size() > 0) {
				programs.addAll(station.getPrograms().getProgramList());
			}
		}

		return programs;
	}

	private void setupUI() {
		// programList is handed to the adapter once and afterwards only cleared and refilled,
		// never reassigned, so notifyDataSetChanged shows its new contents.
		this.programList = new ArrayList<>();
		adapter = new HomeLiveProgramAdapter(env, programList, this);
		this.adapter.notifyDataSetChanged();
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(env.act));
	}

	private void setupBanner() {
		// Picks a campaign only when none is held. For example, 3 stored campaigns give
		// nextInt(3), one of indexes 0 to 2. The view beacon fires only on that pick, and with no
		// campaigns the banner is hidden.
		if (item == null) {
			List<CampaignItem> campaign = RealmOperation.getTopicCampaign();

			if (campaign.size() > 0) {
				Random rand = new Random();
				item = campaign.get(rand.nextInt(campaign.size()));

				onShowThisPage();
				imvBanner.setVisibility(View.VISIBLE);
			} else {
				imvBanner.setVisibility(View.GONE);
			}

		}

		// With no campaign there is nothing to load or click.
		if (item == null) {
			return;
		}
		Glide.with(getActivity().getApplicationContext()).
				load(item.getImg()).
				into(imvBanner);

		// A click sends the click and site beacons, opens the link in a browser, then reports the
		// banner's title, id and link to both analytics managers.
		imvBanner.setOnClickListener(view -> {
			HashMap<String, Object> configurationMap = new HashMap<>();
			String name = item.getTitle();
			String evid = item.getEvid();
			String href = item.getHref();

			env.getSolvolor().sendBeaconClick("", evid, href);
			String stationID = V6MinimizePlayer.getInstance().getStationID();
			env.getSolvolor().sendBeaconSite(stationID, href);
			env.act.open_browser(href);

			configurationMap.put("banner_title", name);
			configurationMap.put("banner_id", evid);
			configurationMap.put("banner_href", href);
			TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor
					, "home_live_banner", "A-1-0", "", configurationMap);

			KarteManager.getInstance().sendCustomEvent("home_live_banner", evid, name);
		});
	}


	private void setupAreaChangeListener() {
		// Restarting makes the first tick run at once, which reloads the programs for the new
		// area.
		Disposable disposable = RxBus.listen(AreaChangeEvent.class)
				.subscribe(areaChangeEvent -> {
					stopTimerTask();
					startTimerTask();
				}, Throwable::printStackTrace);

		presenter.addDisposable(disposable);
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be invoked on a thread that
	 * has one.
	 */
	ObjectCallHandler<Boolean> onPlayerStatusChangedHandler = (object) -> {
		Handler handler = new Handler();
		handler.post(() -> {
			if (adapter != null)
				adapter.notifyDataSetChanged();
		});
	};

	ObjectCallHandler<String> onStationChangeHandler = (object) -> {
		Handler handler = new Handler();
		// Redraws two seconds after a station change rather than at once.
		handler.postDelayed(() -> {
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}, 2000);
	};

	private void getLivePrograms() {
		String currentAreaID = StationsByArea.getInstance().getCurrentLocationId();
		presenter.getHomeLiveProgram(currentAreaID);
	}

	private void filterNonAreaFreeProgram() {
		// Runs only when the current location differs from the local area. It then removes every
		// program whose station id is listed as non-area-free, walking backwards so removals keep
		// the indexes valid.
		List<Station> nonAreaFreeProgram = StationsByArea.getInstance().getNonAreaFreeStations();
		boolean isNonAreaFree = false;
		if (!env.getSolvolor().getLocalArea().id.equals(
				StationsByArea.getInstance().getCurrentLocationId())) {

			for (int i = programList.size() - 1; i >= 0; i--) {
				for (Station station : nonAreaFreeProgram) {
					if (programList.get(i).getStationId().equals(station.getId())) {
						isNonAreaFree = true;
						break;
					} else {
						isNonAreaFree = false;
					}
				}
				if (isNonAreaFree) {
					programList.remove(i);
				}
			}
		}
	}

	/**
	 * Set back to null in stopTimerTask. startTimerTask always builds a new Timer, since a
	 * cancelled Timer cannot schedule again.
	 */
	private Timer liveTimer;
	private TimerTask liveTimerTask;
	/**
	 * The refresh period: the live timer's TTL from the server, else 5 minutes, i.e. 300000 ms.
	 */
	private long liveTTL = 5 * 60 * 1000;

	public void initializeTimerTask() {
		liveTimerTask = new TimerTask() {
			public void run() {
				// Runs on the Timer's own background thread, not the main thread.
				getLivePrograms();
			}
		};
	}

	public void startTimerTask() {

		liveTimer = new Timer();
		initializeTimerTask();
		liveTTL = jp.solvolor.singleton.Timer.liveTTL;

		// A period of 0 or less would make schedule throw, so such values fall back to the
		// default.
		if (liveTTL <= 0) {
			liveTTL = 5 * 60 * 1000;
		}

		//delay 0 ms, repeat every liveTTL ms
		liveTimer.schedule(liveTimerTask, 0, liveTTL);
	}

	public void stopTimerTask() {
		if (liveTimer != null) {
			// Cancelling also drops the scheduled task, and the null check makes a second call
			// harmless.
			liveTimer.cancel();
			liveTimer = null;
		}
	}


}
