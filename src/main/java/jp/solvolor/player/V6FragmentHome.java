/*
 * Hosts the home screen: a header with the current area name, a bell badge with the unread
 * information count, and an endlessly scrolling pager of content tabs driven by a badge-aware tab
 * strip. onViewCreated binds views, builds the progress dialog and calls setUpUI, which installs
 * the pager adapter, the page-change listener and the tab adapter. onResume subscribes to RxBus
 * events and onPause drops those subscriptions. Page changes and repeated taps on a tab update
 * realPosition and prevRealPosition and send analytics through TreasureDataManager and
 * KarteManager. Tapping the area header opens the area picker directly for guests, or, when logged
 * in, only after user info is refreshed through the AuthManager callbacks at the end.
 */
package jp.solvolor.player;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.model.event.AreaChangeEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedErrorEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedForbiddenEvent;
import jp.solvolor.player.model.event.RefreshTokenInvalidEvent;
import jp.solvolor.player.model.event.SelectedExceptNewsTabEvent;
import jp.solvolor.player.model.event.TownInfoTabRefreshEvent;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.pager.InfiniteViewPager;
import jp.solvolor.player.pager.TabLayout;
import jp.solvolor.player.pager.home.BadgeTabAdapter;
import jp.solvolor.player.pager.home.HomePagerAdapter;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.view.NotificationBadgeView;
import jp.solvolor.player.views.SolvolorContentFragmentBase;
import jp.solvolor.singleton.StationsByArea;
import jp.solvolor.soundud.SoundUDManager;
import jp.solvolor.soundud.model.event.SUDContentReceived;

import net.openid.appauth.AuthorizationException;

/**
 * Receives tab callbacks from BadgeTabAdapter: onTabSelected when a new tab is chosen and
 * onSameTabSelected when the shown tab is tapped again.
 */
public class V6FragmentHome extends SolvolorContentFragmentBase implements BadgeTabAdapter.OnBadgeTabSelected {

	@BindView(R.id.tv_header_place) public TextView tvArea;
	@BindView(R.id.header_container) public View header_container;
	@BindView(R.id.viewpager) public InfiniteViewPager viewPager;
	@BindView(R.id.sliding_tabs) public TabLayout tabLayout;
	@BindView(R.id.img_solvolor_logo) public ImageView imgSolvolor;
	@BindView(R.id.badge_view) public NotificationBadgeView badgeView;
	@BindView(R.id.imv_expand) public ImageView imv_expand;
	@BindView(R.id.location_picker_container) public LinearLayout locationPicker;

	/**
	 * Tab index (0 to itemCount - 1) of the page now shown, derived from the pager's raw position;
	 * analytics ids and fragment lookups use it, not the raw position.
	 */
	private int realPosition = 0;
	/**
	 * Tab index shown before the latest page change; onPageSelected compares it with realPosition
	 * to skip analytics when the same tab is selected again, and the scroll listener uses it to
	 * detect leaving tab 5.
	 */
	private int prevRealPosition = 0;
	/**
	 * Number of tabs, taken from the length of the home_tab_title array; it is the modulus for the
	 * infinite pager, so it must match the number of pages HomePagerAdapter repeats.
	 */
	private int itemCount = 0;
	private String[] tabTitleArr;
	/**
	 * Shown while user info is fetched after an area tap; each path through the callbacks below
	 * dismisses it.
	 */
	private ProgressDialog progress;
	private Handler handler;
	private CompositeDisposable compositeDisposable;
	private BadgeTabAdapter badgeTabAdapter;

	public static V6FragmentHome newInstance() {
		return new V6FragmentHome();
	}

	public V6FragmentHome() {
		// Required empty public constructor
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v6_frag_home, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (viewPager != null) {
			viewPager.clearOnPageChangeListeners();
		}
		ButterKnife.bind(this, view);

		itemCount = getContext().getResources().getStringArray(R.array.home_tab_title).length;
		compositeDisposable = new CompositeDisposable();
		handler = new Handler();
		tabTitleArr = getResources().getStringArray(R.array.home_tab_title);
		// Built once per view and reused by every area tap; back can cancel it but a touch outside
		// cannot.
		progress = new ProgressDialog(env.context);
		progress.setMessage("ログイン状態の確認中");
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
		progress.setIndeterminate(false);
		progress.setOnCancelListener(null);

		// Thiết lập sự kiện cho locationPicker
		locationPicker.setOnClickListener(v -> {
			// The tap is logged with the current area id and this tab's page id before deciding
			// where to go.
			String currentAreaId = StationsByArea.getInstance().getCurrentLocationId();
			HashMap<String, Object> attributeMap = new HashMap<>();
			attributeMap.put("current_area_id", currentAreaId);
			TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "area_select", getCurrentTDScreenId(), "F-1-0", attributeMap);
			// Logged-in users need fresh account data before picking an area, so for them the
			// picker opens only from fetchUserInfoCallback or authCallback; guests go straight to
			// it.
			if (env.getSolvolor().getLoginState().isLogin()) {
				progress.show();
				AuthManager.getInstance().requestFetchUserInfo(fetchUserInfoCallback);
			} else {
				env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), getCurrentTDScreenId()));
			}
		});

		// Thiết lập giao diện ban đầu
		imv_expand.setVisibility(View.GONE);
		imgSolvolor.setVisibility(View.VISIBLE);
		header_container.setVisibility(View.GONE);
		// The header stays visible only when the stored location id resolves to an area with a
		// name; otherwise it is hidden and the label cleared.
		SolvolorArea area = SolvolorArea.findArea(StationsByArea.getInstance().getCurrentLocationId());
		if (area != null && area.name != null) {
			header_container.setVisibility(View.VISIBLE);
			tvArea.setText(area.name);
		} else {
			header_container.setVisibility(View.GONE);
			tvArea.setText("");
		}
		// setUpUI must run after binding, since it uses viewPager and tabLayout.
		setUpUI();
	}

	@Override public void onResume() {
		super.onResume();
		// Subscriptions are re-created on each resume and cleared in onPause, so events are
		// handled only while the fragment is resumed and no subscriber is added twice.
		setupRxBus();
		// notify to bagdes tab adapter
		if (badgeTabAdapter != null && getActivity() != null) {
			// The town info badge shows when SoundUDManager holds at least one unread item: three
			// unread items gives true, zero gives false.
			badgeTabAdapter.setShowCityInfoBadge(env.act.soundudManager.getReceivedData(SoundUDManager.ReadTypeEnum.Unread).size() > 0);
			getActivity().runOnUiThread(() -> badgeTabAdapter.notifyDataSetChanged());
		}
		HomePagerAdapter homePagerAdapter = (HomePagerAdapter) viewPager.getAdapter();
		if (homePagerAdapter == null) {
			return;
		}
		// Pages that restart work when they become visible again (Topic and Live) are told so;
		// other tab types are left alone. The early return above also skips the bell count refresh
		// when no adapter is set.
		final Fragment fragment = homePagerAdapter.getFragment(viewPager, realPosition);
		if (fragment instanceof V6FragmentTopic) {
			V6FragmentTopic fragmentTopic = (V6FragmentTopic) fragment;
			fragmentTopic.onShowThisPage();
		} else if (fragment instanceof V6FragmentLive) {
			V6FragmentLive fragmentLive = (V6FragmentLive) fragment;
			fragmentLive.onShowThisPage();
		}
		updateUnreadInfoNum();
	}

	@Override public void onPause() {
		// Drops every subscription made in setupRxBus; clear, unlike dispose, leaves the container
		// usable for the next onResume.
		compositeDisposable.clear();
		super.onPause();
	}

	/**
	 * Called when the already shown tab is tapped again: scrolls that page back to the top and
	 * logs a click whose source and target ids are both that tab's id. Only the seven listed
	 * fragment types react; any other page is ignored.
	 */
	@Override public void onSameTabSelected(final String tabTitle) {
		PagerAdapter pagerAdapter = viewPager.getAdapter();
		if (pagerAdapter == null) {
			return;
		}
		// The current tab's fragment is looked up through instantiateItem with realPosition, the
		// same lookup onPageSelected uses.
		Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, realPosition);
		HashMap<String, Object> attributeMap = new HashMap<>();
		// A missing local area is logged as an empty id rather than leaving the key out.
		SolvolorArea solvolorArea = env.getSolvolor().getLocalArea();
		if (solvolorArea != null) {
			attributeMap.put("current_area_id", solvolorArea.id);
		} else {
			attributeMap.put("current_area_id", "");
		}

		if (fragment instanceof V6FragmentLive) {
			((V6FragmentLive) fragment).smoothScrollToTop();
			TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "live", "A-1-0", "A-1-0", attributeMap);
			KarteManager.getInstance().sendViewEvent("home_live", "ホーム（ライブ）");
		}
		else if (fragment instanceof V6FragmentToYou) {
			((V6FragmentToYou) fragment).smoothScrollToTop();
			TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "you", "A-2-0", "A-2-0", attributeMap);
			KarteManager.getInstance().sendViewEvent("home_you", "ホーム（あなたへ）");
		}
		else if (fragment instanceof V6FragmentCityInfo) {
			((V6FragmentCityInfo) fragment).smoothScrollToTop();
			TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "home_town_info", "A-5-0", "A-5-0", attributeMap);
			KarteManager.getInstance().sendViewEvent("home_town_info", "ホーム（街の情報）");
		}
		else if (fragment instanceof V6FragmentTopic) {
			((V6FragmentTopic) fragment).smoothScrollToTop();
			TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "home_topic", "A-4-0", "A-4-0", attributeMap);
			KarteManager.getInstance().sendViewEvent("home_topic", "ホーム（トピックス）");
		}
		else if (fragment instanceof V6FragmentSolvolorNews) {
			((V6FragmentSolvolorNews) fragment).smoothScrollToTop();
			TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "home_solvolor_news", "A-6-0", "A-6-0", attributeMap);
			KarteManager.getInstance().sendViewEvent("home_solvolor_news", "ホーム（solvolor news）");
		}
		else if (fragment instanceof V6FragmentPopularProgram) {
			((V6FragmentPopularProgram) fragment).smoothScrollToTop();
			TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "popular_program", "A-3-0", "A-3-0", attributeMap);
			KarteManager.getInstance().sendViewEvent("home_popular_program", "ホーム（人気番組）");
		}
		else if (fragment instanceof FragmentGenreProgram) {
			((FragmentGenreProgram) fragment).smoothScrollToTop();
			TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "home_genre", "A-7-0", "A-7-0", attributeMap);
			KarteManager.getInstance().sendViewEvent("home_genre", "ホーム（ジャンル）");
		}
	}

	/**
	 * The position from the tab strip is passed to the pager unchanged; onPageSelected then maps
	 * it to a tab index.
	 */
	@Override public void onTabSelected(int tabPosition, boolean smoothScroll) {
		viewPager.setCurrentItem(tabPosition, smoothScroll);
	}

	@OnClick({ R.id.badge_view }) public void onClick(View v) {
		switch (v.getId()) {
		// Opens the information list from the bell, logging the click with the current tab's page
		// id and an empty attribute map.
		case R.id.badge_view:
			HashMap<String, Object> attributeMap = new HashMap<>();
			TreasureDataManager.getInstance()
							   .sendClickEvent(env.act.solvolor, "bell_notice", getCurrentTDScreenId(), "G-7-0", attributeMap);
			env.act.addFragment(V6FragmentInformationList.create());
			break;
		}
	}

	public void setCurrentPosition(int currentPosition) {
		// Jumps to the middle of the infinite range plus the tab offset so the user can scroll
		// both ways. Example: if getItemCount returned 700, tab 2 becomes page 352, and 352 % 7 =
		// 2 with seven tabs. This relies on the middle being a multiple of itemCount.
		viewPager.setCurrentItem(badgeTabAdapter.getItemCount() / 2 + currentPosition);
	}

	private void setupRxBus() {
		// Area changes re-read the current location id instead of using the event, and blank the
		// label when no named area matches.
		Disposable areaChangeEventDisposable = RxBus.listen(AreaChangeEvent.class).subscribe(areaChangeEvent -> {
			SolvolorArea changedArea = SolvolorArea.findArea(StationsByArea.getInstance().getCurrentLocationId());
			if (changedArea == null || changedArea.name == null) {
				tvArea.setText("");
				return;
			}
			Log.d("Area Name", changedArea.name);
			tvArea.setText(changedArea.name);
		}, Throwable::printStackTrace);
		compositeDisposable.add(areaChangeEventDisposable);
		// New SoundUD content turns the town info badge on; the update runs on the UI thread and
		// is skipped once the fragment has no activity.
		Disposable soundUDSubscribe = RxBus.listen(SUDContentReceived.class).subscribe(sudContentReceived -> {
			FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(() -> {
				badgeTabAdapter.setShowCityInfoBadge(true);
				badgeTabAdapter.notifyDataSetChanged();
			});
		}, Throwable::printStackTrace);
		compositeDisposable.add(soundUDSubscribe);
		// A town info refresh turns that badge off, mirroring the case above.
		Disposable townInfoTabRefreshEventSubscribe = RxBus.listen(TownInfoTabRefreshEvent.class).subscribe(townInfoTabRefreshEven -> {
			FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(() -> {
				badgeTabAdapter.setShowCityInfoBadge(false);
				badgeTabAdapter.notifyDataSetChanged();
			});
		}, Throwable::printStackTrace);
		compositeDisposable.add(townInfoTabRefreshEventSubscribe);
		// Re-counts unread information whenever the read state of the list changes.
		Disposable updateReadInformationListEventSubscribe = RxBus.listen(UpdateReadInformationListEvent.class).subscribe(updateReadInformationListEvent -> {
			updateUnreadInfoNum();
		});
		compositeDisposable.add(updateReadInformationListEventSubscribe);
	}

	private void setUpUI() {
		// A new adapter is made each time the view is created, so pages start fresh with every new
		// view.
		HomePagerAdapter homePagerAdapter = new HomePagerAdapter(env);
		viewPager.setAdapter(homePagerAdapter);
		final int limit = 1;
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(limit);
		HashMap<String, Object> attributeMap = new HashMap<>();
		SolvolorArea solvolorArea = env.getSolvolor().getLocalArea();
		if (solvolorArea != null) {
			attributeMap.put("current_area_id", solvolorArea.id);
		} else {
			attributeMap.put("current_area_id", "");
		}
		// Logs the initial landing on the live tab; on a fresh fragment prevRealPosition is 0, so
		// the source id is A-1-0.
		TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "live", getPageId(prevRealPosition), "A-1-0", attributeMap);
		KarteManager.getInstance().sendViewEvent("home_live", "ホーム（ライブ）");
		setupViewPagerOnPageChangeListener();
		// The tab adapter is given the same HomePagerAdapter the pager uses, so tabs and pages
		// agree.
		badgeTabAdapter = new BadgeTabAdapter(env, homePagerAdapter, this);
		tabLayout.setUp(viewPager, badgeTabAdapter);
	}

	private void setupViewPagerOnPageChangeListener() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override public void onPageScrollStateChanged(int state) {
				// leaving the solvolor news tab (5)
				if (state == ViewPager.SCROLL_STATE_IDLE && realPosition != 5 && prevRealPosition == 5) {
					// Waits until scrolling settles, by which time onPageSelected has updated both
					// positions.
					RxBus.publish(new SelectedExceptNewsTabEvent());
				}
			}

			@Override public void onPageSelected(int position) {

				// Guards against page events arriving before an adapter is set.
				HomePagerAdapter homePagerAdapter = (HomePagerAdapter) viewPager.getAdapter();
				if (homePagerAdapter == null) {
					return;
				}
				// Looked up with the old realPosition before it is replaced, so the topic banner
				// timer of the page being left is stopped.
				Fragment prevFragment = (Fragment) homePagerAdapter.instantiateItem(viewPager, realPosition);
				if (prevFragment instanceof V6FragmentTopic) {
					V6FragmentTopic v6FragmentTopic = (V6FragmentTopic) prevFragment;
					v6FragmentTopic.cancelBannerTimer();
				}
				// Example: with seven tabs, a move from raw page 15 to 16 sets prevRealPosition to
				// 1 and realPosition to 16 % 7 = 2.
				prevRealPosition = realPosition;
				// the pager is infinite, so map the page position onto a tab index
				realPosition = position % itemCount;

				Fragment fragment = (Fragment) homePagerAdapter.instantiateItem(viewPager, realPosition);
				HashMap<String, Object> attributeMap = new HashMap<>();
				SolvolorArea solvolorArea = env.getSolvolor().getLocalArea();
				if (solvolorArea != null) {
					attributeMap.put("current_area_id", solvolorArea.id);
				} else {
					attributeMap.put("current_area_id", "");
				}

				// Each cast below assumes HomePagerAdapter puts that fragment type at that tab
				// index (0 live, 2 you, 4 topic, 5 news, 6 popular). Analytics are sent only when
				// the tab index actually changed, with the previous tab's page id as the source.
				switch (realPosition) {
				
				case 0:
					final V6FragmentLive fragmentLive = (V6FragmentLive) fragment;

					if (realPosition != prevRealPosition) {
						TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "live", getPageId(prevRealPosition), "A-1-0", attributeMap);
						KarteManager.getInstance().sendViewEvent("home_live", "ホーム（ライブ）");
					}

					fragmentLive.onShowThisPage();
					break;

				case 2:
					final V6FragmentToYou fragmentToYou = (V6FragmentToYou) fragment;
					// Program loading waits 400 ms and is skipped if the page is no longer added
					// by then.
					handler.postDelayed(() -> {
						if (fragmentToYou.isAdded()) {
							fragmentToYou.getPrograms();
						}
					}, 400);
					if (realPosition != prevRealPosition) {
						TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "you", getPageId(prevRealPosition), "A-2-0", attributeMap);
						KarteManager.getInstance().sendViewEvent("home_you", "ホーム（あなたへ）");
					}
					break;

				case 6:
					final V6FragmentPopularProgram fragmentPopularProgram = (V6FragmentPopularProgram) fragment;
					handler.postDelayed(() -> {
						if (fragmentPopularProgram.isAdded()) {
							fragmentPopularProgram.getPopularPrograms();
						}
					}, 400);
					if (realPosition != prevRealPosition) {
						TreasureDataManager.getInstance()
										   .sendClickEvent(env.act.solvolor, "popular_program", getPageId(prevRealPosition), "A-3-0",
												   attributeMap);
						KarteManager.getInstance().sendViewEvent("home_popular_program", "ホーム（人気番組）");
					}
					break;
				
				case 4:
					// Opening the topics tab clears its stored badge flag and hides the badge;
					// commit writes the preference synchronously.
					if (env.getSolvolor().pref().getBoolean("is_show_topic_badge", false)) {
						badgeTabAdapter.setShowTopicsBadge(false);
						env.getSolvolor().pref().edit().putBoolean("is_show_topic_badge", false).commit();
					}
					if (realPosition != prevRealPosition) {
						TreasureDataManager.getInstance()
										   .sendClickEvent(env.act.solvolor, "home_topic", getPageId(prevRealPosition), "A-4-0",
												   attributeMap);
						KarteManager.getInstance().sendViewEvent("home_topic", "ホーム（トピックス）");
					}
					V6FragmentTopic v6FragmentTopic = (V6FragmentTopic) fragment;
					v6FragmentTopic.onShowThisPage();
					break;
				
				case 3:
					// The town info badge is recomputed from the unread count rather than cleared,
					// so it stays while unread items remain.
					badgeTabAdapter.setShowCityInfoBadge(env.act.soundudManager.getReceivedData(SoundUDManager.ReadTypeEnum.Unread).size() > 0 ? true : false);
					if (realPosition != prevRealPosition) {
						TreasureDataManager.getInstance()
										   .sendClickEvent(env.act.solvolor, "home_town_info", getPageId(prevRealPosition), "A-5-0",
												   attributeMap);
						KarteManager.getInstance().sendViewEvent("home_town_info", "ホーム（街の情報）");
					} 		
					break;
				
				case 5:
					// The news tab reloads and logs only when entered from another tab; testing
					// prevRealPosition here is equivalent to the other cases' test, since
					// realPosition is 5.
					if (prevRealPosition != 5) {
						V6FragmentSolvolorNews v6FragmentSolvolorNews = (V6FragmentSolvolorNews) fragment;
						v6FragmentSolvolorNews.updateNews();
						
						TreasureDataManager.getInstance()
								.sendClickEvent(env.act.solvolor, "home_solvolor_news", getPageId(prevRealPosition), "A-6-0",
										attributeMap);
						KarteManager.getInstance().sendViewEvent("home_solvolor_news", "ホーム（solvolor news）");
					} 					
					break;
				
				 // The genre tab only logs; it triggers no loading here.
				 case 1:
					 if (realPosition != prevRealPosition) {
						 TreasureDataManager.getInstance()
								 .sendClickEvent(env.act.solvolor, "home_genre", getPageId(prevRealPosition), "A-7-0",
										 attributeMap);
						 KarteManager.getInstance().sendViewEvent("home_genre", "ホーム（ジャンル）");
					 }
					break;
				}
			}
		});
	}

	@Override public String getCurrentTDScreenId() {
		// Page id of the current tab, used as the screen id for analytics and when opening the
		// area picker.
		return getPageId(realPosition);
	}

	private void updateUnreadInfoNum() {
		// The bell count comes from RealmOperation's stored unread information.
		int unreadInformationNum = RealmOperation.getUnreadInformationNum();
		badgeView.setCount(unreadInformationNum);
	}

	/* 0: live, 1: genre, 2: you, 3: town info, 4: topic, 5: solvolor news, 6: popular program */
	private String getPageId(int realPosition) {
		// Positions outside 0 to 6 yield an empty id.
		String pageId = "";
		switch (realPosition) {
			case 0:
				pageId = "A-1-0";
				break;
			case 1:
				pageId = "A-7-0";
				break;
			case 2:
				pageId = "A-2-0";
				break;
			case 3:
				pageId = "A-5-0";
				break;
			case 4:
				pageId = "A-4-0";
				break;
			case 5:
				pageId = "A-6-0";
				break;
			case 6:
				pageId = "A-3-0";
				break;
			}
		return pageId;
	}

	/**
	 * Answers the user info request made from an area tap. When the account's areafree flag
	 * differs from the response, the account is replaced and a dialog explains the change.
	 * Otherwise the login data is updated and the area picker opens, after a further auth request
	 * when the login was automatic.
	 */
	final AuthManager.FetchUserInfoCallback fetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
		@Override public void onComplete(LoginAPIResponse response, Boolean isAutoLogin) {
			// isAreaFree holds whether the stored and returned areafree values differ: stored
			// false with response true gives true.
			boolean isAreaFree = env.getSolvolor().getLoginState().account_data.areafree != response.areafree;
			if (isAreaFree) {
				progress.dismiss();
				env.getSolvolor().setLoginAccount(response);
				showAreafreeStateChangedDialog();
			} else {
				env.getSolvolor().getLoginState().setLoginData(response);
				if (isAutoLogin) {
					// The progress dialog stays up here; authCallback dismisses it and opens the
					// picker.
					AuthManager.getInstance().requestAuth(authCallback);
				} else {
					progress.dismiss();
					env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), getCurrentTDScreenId()));
				}
			}
		}

		// Errors are checked in order: any AuthorizationException publishes
		// RefreshTokenInvalidEvent, then status 403, then any other non-200 status (500 publishes
		// FetchUserInfoFailedErrorEvent). Only a null response or a 200 with no exception falls
		// through to the area picker.
		@Override public void onError(LoginAPIResponse loginResponse, AuthorizationException e) {
			progress.dismiss();
			if (loginResponse != null) {
				Log.e("V6FragmentHome", "fetchUserInfoCallback onError. HttpStatusCode:" + loginResponse.status);
			}
			if (e != null) {
				RxBus.publish(new RefreshTokenInvalidEvent());
				return;
			}
			if (loginResponse != null && loginResponse.status == 403) {
				RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
				return;
			}
			if (loginResponse != null && loginResponse.status != 200) {
				RxBus.publish(new FetchUserInfoFailedErrorEvent());
				return;
			}
			env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), getCurrentTDScreenId()));
		}
	};

	final AuthManager.AuthCallback authCallback = new AuthManager.AuthCallback() {
		@Override public void onComplete(String region) {
			progress.dismiss();
			env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), getCurrentTDScreenId()));
		}

		// On auth failure the dialog closes and the picker is not opened.
		@Override public void onError() {
			progress.dismiss();
			Log.e("V6FragmentHome", "auth error.");
		}
	};
}
