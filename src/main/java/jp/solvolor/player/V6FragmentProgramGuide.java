/*
 * Shows the program guide for the selected area's stations as a station-by-station pager, with a
 * date header, an area picker and an unread-notice badge. onViewCreated builds the station list
 * and the selected date with its -7/+6 day window, wires the pager and tab strip, then picks a
 * starting page from the stored last channel or at random. Each page selection updates
 * realPosition and stationId and asks the presenter for that station's programs, which return
 * through onGetProgramsSuccess into the child page. A repeating Timer, started by
 * onGetProgramGuideTimerSuccess, refetches the current date; onPause stops it and clears the
 * subscriptions that onResume re-creates.
 */
package jp.solvolor.player;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.NetworkUtil;
import jp.solvolor.contract.ProgramGuideContract;
import jp.solvolor.player.model.LastChannelDTO;
import jp.solvolor.player.model.event.FetchUserInfoFailedErrorEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedForbiddenEvent;
import jp.solvolor.player.model.event.RefreshTokenInvalidEvent;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.model.station.Station;
import jp.solvolor.player.pager.InfiniteViewPager;
import jp.solvolor.player.pager.TabAdapter;
import jp.solvolor.player.pager.TabLayout;
import jp.solvolor.player.pager.program.ProgramGuidePagerAdapter;
import jp.solvolor.player.pager.program.StationLogoTabAdapter;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.util.TimeUtils;
import jp.solvolor.player.view.NotificationBadgeView;
import jp.solvolor.player.views.SolvolorContentFragmentBase;
import jp.solvolor.presenter.ProgramGuidePresenter;
import jp.solvolor.singleton.StationsByArea;

import net.openid.appauth.AuthorizationException;

public class V6FragmentProgramGuide extends SolvolorContentFragmentBase implements
    ProgramGuideContract.ProgramGuideView,
    ProgramGuideContract.ProgramGuideParentView,
    ProgramGuideContract.ProgramDatePickerCommunication,
    TabAdapter.OnTabSelected {

  /**
   * Day offsets that setupTime applies to today, so valid dates run from today-7 to today+6;
   * getSelectedTimePrograms ignores anything outside, and the date picker gets the lower bound.
   */
  private static final int UP_TIME_LIMIT_DATES = -7;
  private static final int DOWN_TIME_LIMIT_DATES = 6;

  @BindView(R.id.header_container)
  public LinearLayout headerContainer;
  @BindView(R.id.location_picker_container)
  public LinearLayout locationPicker;
  @BindView(R.id.tv_header_place)
  public TextView tvArea;
  @BindView(R.id.tv_header_date_picker_title)
  public TextView tvDateHeader;
  @BindView(R.id.viewpager)
  public InfiniteViewPager viewPager;
  @BindView(R.id.sliding_tabs)
  public TabLayout tabLayout;
  @BindView(R.id.badge_view)
  public NotificationBadgeView badgeView;

  @Inject
  public ProgramGuidePresenter presenter;

  private ProgramGuidePagerAdapter pagerAdapter;
  private StationLogoTabAdapter tabAdapter;
  /**
   * The selected date and its bounds outlive a re-created view while this fragment instance lives,
   * which lets setupTime keep the user's chosen date.
   */
  private Date currentSelectedTime, upLimitTime, downLimitTime;
  private ProgressDialog progress;
  private Timer programGuideTimer;
  private TimerTask programGuideTask;
  private String stationId;
  /**
   * Index into stationsByArea of the shown station, i.e. the raw pager position modulo the list
   * size; -1 until a page has been chosen.
   */
  private int realPosition = -1;
  private List<Station> stationsByArea;
  /**
   * Once loaded, this field blocks the starting-page logic in onViewCreated from running again for
   * this instance.
   */
  private LastChannelDTO lastChannelDTO;
  private CompositeDisposable compositeDisposable;

  public static V6FragmentProgramGuide newInstance() {
    return new V6FragmentProgramGuide();
  }

  /**
   * Used while the area picker's progress dialog is showing; onComplete dismisses it on every path
   * except re-authentication, where authCallback does.
   */
  final AuthManager.FetchUserInfoCallback fetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
    @Override
    public void onComplete(LoginAPIResponse loginData, Boolean update) {
      // A changed area-free flag replaces the whole login account and shows a dialog instead of
      // opening the area screen.
      if (env.getSolvolor().getLoginState().account_data.areafree != loginData.areafree) {
        progress.dismiss();
        env.getSolvolor().setLoginAccount(loginData);
        showAreafreeStateChangedDialog();
      } else {
        env.getSolvolor().getLoginState().setLoginData(loginData);
        // When update is true, authentication runs first and authCallback then opens the area
        // screen.
        if (update) {
          AuthManager.getInstance().requestAuth(authCallback);
        } else {
          progress.dismiss();
          env.act.addFragment(V6FragmentArea
              .newInstance(StationsByArea.getInstance().
                  getCurrentLocationId(), getCurrentTDScreenId()));
        }
      }
    }

    @Override
    public void onError(LoginAPIResponse loginData, AuthorizationException error) {
      progress.dismiss();
      if (loginData != null) {
        Log.e("V6FragmentProgramGuide", "fetchUserInfoCallback onError. HttpStatusCode:" + loginData.status);
      }
      // failed to fetch access token
      if (error != null) {
        RxBus.publish(new RefreshTokenInvalidEvent());
      } else if (loginData != null && loginData.status == 403) {
        RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
      } else if (loginData != null && loginData.status != 200) {
        RxBus.publish(new FetchUserInfoFailedErrorEvent());
      } else {
        env.act.addFragment(V6FragmentArea
            .newInstance(StationsByArea.getInstance().
                getCurrentLocationId(), getCurrentTDScreenId()));
      }
    }
  };
  /**
   * Reached only from fetchUserInfoCallback after an update; the area argument is not used.
   */
  final AuthManager.AuthCallback authCallback = new AuthManager.AuthCallback() {
    @Override
    public void onComplete(String area) {
      progress.dismiss();
      env.act.addFragment(V6FragmentArea.newInstance(
          StationsByArea.getInstance().getCurrentLocationId(), getCurrentTDScreenId()));
    }

    @Override
    public void onError() {
      progress.dismiss();
      Log.e("V6FragmentProgramGuide", "auth error.");
    }
  };

  public static final Parcelable.Creator<V6FragmentProgramGuide> CREATOR = new Parcelable.Creator<V6FragmentProgramGuide>() {
    @Override public V6FragmentProgramGuide createFromParcel(Parcel source) {
      return null;
    }

    @Override public V6FragmentProgramGuide[] newArray(int size) {
      return null;
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.v6_frag_program_guide, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Injection comes first so presenter is set before any code below can reach it through
    // getPrograms.
    AndroidSupportInjection.inject(this);
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);
    compositeDisposable = new CompositeDisposable();

    stationsByArea = new ArrayList<>();
    // The user's local area uses the regular station list, any other area the area-free list.
    if (env.getSolvolor().getLocalArea().id.equals(StationsByArea.getInstance().getCurrentLocationId())) {
      stationsByArea.addAll(StationsByArea.getInstance().getStations());
    } else {
      stationsByArea.addAll(StationsByArea.getInstance().getAreaFreeStations());
    }
    // Assumes at least one station; an empty list throws here, and nextInt below also needs a
    // positive size.
    stationId = stationsByArea.get(0).getId();
    SolvolorArea area = SolvolorArea.findArea(StationsByArea.getInstance().getCurrentLocationId());
    if (area != null) {
      tvArea.setText(area.name);
    }
    // Shown only while the area picker checks the login state; back can cancel it, an outside
    // touch cannot.
    progress = new ProgressDialog(env.context);
    progress.setMessage("\u30ed\u30b0\u30a4\u30f3\u72b6\u614b\u306e\u78ba\u8a8d\u4e2d");
    progress.setCancelable(true);
    progress.setCanceledOnTouchOutside(false);
    progress.setIndeterminate(false);
    progress.setOnCancelListener(null);
    // setupTime must precede setupUI because the pager adapter is built with the selected date
    // string.
    setupTime();
    setupUI();
    if (lastChannelDTO == null) {
      boolean isLastChannelIncludedCurrentArea = false;
      // In order to realize random play list
      // Fix the offset of the random list by adding the length of the list
      int offsetRandom = new Random().nextInt(stationsByArea.size());
      // (size*1000)/2 is always size*500, a multiple of size, so the chosen page maps back to
      // offsetRandom; with 5 stations and offset 3, 2500+3 = 2503 and 2503 % 5 = 3.
      int positionRandom = offsetRandom + ((stationsByArea.size() * 1000) / 2);

      lastChannelDTO = RealmOperation.getLastChannelRealmDTO();
      // The stored last channel is honored only when both its station and its program are present.
      if (lastChannelDTO != null && lastChannelDTO.solvolorStation != null && lastChannelDTO.solvolorProgram != null) {
        // The last channel is in the local area, or the user has area free authority
        if (env.getSolvolor().getStationList(env.getSolvolor().getLocalArea().id)
            .findStation(lastChannelDTO.solvolorStation.id) != null
            || env.getSolvolor().getLoginState().isAreaFree()) {
          for (int index = 0; index < stationsByArea.size(); index++) {
            // Stations are matched by name, not by id.
            if (lastChannelDTO.solvolorStation.name.equals(stationsByArea.get(index).getName())) {
              isLastChannelIncludedCurrentArea = true;
              positionRandom = (stationsByArea.size() * 1000) / 2;
              positionRandom += index;
              // setupUI registered the page-change listener first, so a page change here runs
              // onPageSelected, which loads that station's programs.
              viewPager.setCurrentItem(positionRandom);
              break;
            }
          }
          // The last channel is not in the selected area: show a random station
          if (!isLastChannelIncludedCurrentArea) {
            viewPager.setCurrentItem(positionRandom);
          }
        } else {
          log.d("PlogramGuide/Initial display\uff1alastChannel was not included area AND User does not have area free authority.");
          viewPager.setCurrentItem(positionRandom);
        }
      } else {
        // With nothing stored, lastChannelDTO stays null and this block reruns on each re-created
        // view; a realPosition already set means a page was chosen earlier.
        if (realPosition == -1) {
          // When switching to another tab and returning, skip here
          viewPager.setCurrentItem(positionRandom);
        }
      }

      // Both branches leave the station index in positionRandom, so the modulo gives it directly.
      realPosition = positionRandom % stationsByArea.size();

      // Set last random channel
      if (env.getSolvolor().getLocalArea().id.equals(StationsByArea.getInstance().getCurrentLocationId())) {
        // The chosen station is stored in preferences only when viewing the local area.
        env.getSolvolor().pref().edit().putString("program_guide_last_random_station",
            stationsByArea.get(realPosition).getId()).apply();
      }
    }
    // The initial badge count comes from Realm; later counts come from the bus subscription made
    // in onResume.
    updateUnreadInfoNum();
  }

  @Override
  public void onResume() {
    super.onResume();
    setupRxBus();
  }

  @Override
  public void onPause() {
    // The timer is not restarted by onResume; only another onGetProgramGuideTimerSuccess callback
    // starts it again.
    stopTimer();
    presenter.clearDisposable();
    super.onPause();
    compositeDisposable.clear();
  }

  @Override
  public void onGetProgramsSuccess(List<Program> programs, Date programDate, boolean scrollToTop) {
    // The date is taken even if the adapter is missing, so the header and later refetches follow
    // the date just loaded.
    currentSelectedTime = programDate;
    PagerAdapter pagerAdapter = viewPager.getAdapter();
    if (pagerAdapter == null)
      return;

    // The child is looked up by station index realPosition, not by the raw pager position.
    V6FragmentProgramGuideChild item = (V6FragmentProgramGuideChild) pagerAdapter.instantiateItem(viewPager, realPosition);
    item.updateRefreshListViewData(programs, scrollToTop);
    // The child gets the date bounds so it can tell whether earlier or later days may be pulled.
    item.setPullMode(currentSelectedTime, upLimitTime, downLimitTime);
    tvDateHeader.setText(SolvolorTime.formatDateCaption(getTimeInMillis(currentSelectedTime), true));
  }

  @Override
  public void onGetProgramGuideTimerSuccess() {
    startTimer();
  }

  @Override
  public void getSelectedTimePrograms(int position) {
    if (!NetworkUtil.isNetworkConnected(env.context))
      return;

    // position is a day offset from the shown date; with today-7 shown, -1 gives today-8, which is
    // before upLimitTime and is ignored.
    Date selectedDate = getOffsetDate(currentSelectedTime, position);
    if (selectedDate.compareTo(upLimitTime) < 0 || 0 < selectedDate.compareTo(downLimitTime))
      return;
    getPrograms(getDateString(selectedDate), false);
  }

  @Override
  public String getStationId() {
    return stationId;
  }

  @Override
  public String getAreaId() {
    return StationsByArea.getInstance().getCurrentLocationId();
  }

  @Override
  public void onDatePicked(Date date) {
    // A null context means the fragment is detached, so nothing is loaded.
    Context context = getContext();
    if (context == null)
      return;
    if (!NetworkUtil.isNetworkConnected(context))
      return;
    getPrograms(getDateString(date), false);
  }

  @Override
  public boolean isToday() {
    return TimeUtils.isToday(currentSelectedTime);
  }

  @OnClick({
      R.id.badge_view
  })
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.badge_view:
        // The badge tap sends a click event with an empty attribute map, then opens the notice
        // list.
        HashMap<String, Object> map = new HashMap<String, Object>();
        TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "bell_notice",
            getCurrentTDScreenId(), "G-7-0", map);
        env.act.addFragment(V6FragmentInformationList.create());
        break;
      default:
        break;
    }
  }

  private void setupTime() {
    // All three dates set means the view is being re-created, so only the header is redrawn and
    // the chosen date is kept.
    if (currentSelectedTime != null && upLimitTime != null && downLimitTime != null) {
      tvDateHeader.setText(SolvolorTime.formatDateCaption(getTimeInMillis(currentSelectedTime), true));
      return;
    }

    // Today is taken from the player's pseudo time as floored by SolvolorTime.floorDate, not from
    // the wall clock.
    Date now = new Date(SolvolorTime.floorDate(env.getPlayStatus().getPseudoTime()));
    tvDateHeader.setText(SolvolorTime.formatDateCaption(getTimeInMillis(now), true));

    currentSelectedTime = now;
    upLimitTime = getOffsetDate(now, UP_TIME_LIMIT_DATES);
    downLimitTime = getOffsetDate(now, DOWN_TIME_LIMIT_DATES);
  }

  private void setupUI() {
    headerContainer.setBackgroundResource(R.drawable.bg_elevation_gray);
    headerContainer.setOnClickListener(v -> {
      // The picker gets upLimitTime as its earliest date and this fragment as the receiver of
      // onDatePicked.
      env.act.addFragment(V6FragmentProgramDatePicker.newInstance(upLimitTime, currentSelectedTime, V6FragmentProgramGuide.this));
      KarteManager.getInstance().sendViewEvent("select_date", "\u65e5\u4ed8\u9078\u629e\uff08\u756a\u7d44\u8868\u30fb\u691c\u7d22\uff09");
    });

    locationPicker.setOnClickListener(v -> {
      String currentLocationId = StationsByArea.getInstance().getCurrentLocationId();
      HashMap<String, Object> map = new HashMap<String, Object>();
      map.put("current_area_id", currentLocationId);
      TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "area_select",
          getCurrentTDScreenId(), "F-1-0", map);

      // Logged-in users have their account re-fetched before the area screen opens, so a change in
      // area-free rights is noticed; others go straight there.
      if (env.getSolvolor().getLoginState().isLogin()) {
        progress.show();
        AuthManager.getInstance().requestFetchUserInfo(fetchUserInfoCallback);
      } else {
        env.act.addFragment(V6FragmentArea
            .newInstance(StationsByArea.getInstance()
                .getCurrentLocationId(), getCurrentTDScreenId()));
      }
    });

    setupViewPagerAndTabLayout();
    setupViewPagerOnPageChangeListener();
  }

  private void setupViewPagerAndTabLayout() {
    // Adapters are built once per fragment instance; a re-created view reuses them with the
    // refreshed station list.
    if (pagerAdapter == null) {
      pagerAdapter = new ProgramGuidePagerAdapter(env, stationsByArea, getCurrentSelectedDateString(), this);
      tabAdapter = new StationLogoTabAdapter(env.act.getApplicationContext(), pagerAdapter, this);
    } else {
      pagerAdapter.setStations(stationsByArea);
      pagerAdapter.notifyDataSetChanged();
    }
    viewPager.setAdapter(pagerAdapter);
    // One page is kept alive on each side of the current one.
    viewPager.setOffscreenPageLimit(1);
    tabLayout.setUp(viewPager, tabAdapter);
  }

  private void setupViewPagerOnPageChangeListener() {
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // Maps the raw page to a station index, e.g. 5 stations and page 2503 give 3;
        // stationChanged is false when the same station is reselected.
        final int realCurrentPosition = position % stationsByArea.size();
        boolean stationChanged = realPosition != realCurrentPosition;
        realPosition = realCurrentPosition;
        stationId = stationsByArea.get(realPosition).getId();
        getPrograms(getCurrentSelectedDateString(), stationChanged);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }
    });
  }

  private void getPrograms(String date, boolean stationChanged) {
    // Uses the station at realPosition, which onPageSelected keeps in step with stationId.
    presenter.getPrograms(stationsByArea.get(realPosition).getId(), date, stationChanged);
  }

  /**
   * Adds whole calendar days in the default time zone; a negative offset moves back.
   */
  private Date getOffsetDate(Date now, int offset) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(now);
    calendar.add(Calendar.DATE, offset);
    return calendar.getTime();
  }

  /**
   * Gives the same instant as the Date, expressed in milliseconds.
   */
  private long getTimeInMillis(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return calendar.getTimeInMillis();
  }

  private String getDateString(Date date) {
    Calendar calendar = Calendar.getInstance(SolvolorTime.tz_tokyo); // the dates are the broadcast days in Tokyo (SolvolorTime.floorDate)
    calendar.setTime(date);
    return SolvolorTime.formatDateYear(calendar);
  }

  private String getCurrentSelectedDateString() {
    return getDateString(currentSelectedTime);
  }

  private void startTimer() {
    // Stopping first means repeated success callbacks never leave two timers running.
    stopTimer();
    programGuideTimer = new Timer();
    // run executes on the Timer's background thread, not the UI thread.
    programGuideTask = new TimerTask() {
      @Override
      public void run() {
        getPrograms(getCurrentSelectedDateString(), false);
      }
    };
    // programGuideTTL is both the first delay and the period, so the first refetch comes one
    // interval after start.
    programGuideTimer.schedule(programGuideTask, jp.solvolor.singleton.Timer.programGuideTTL,
        jp.solvolor.singleton.Timer.programGuideTTL);
  }

  /**
   * cancel drops any scheduled runs; clearing the field lets startTimer create a fresh Timer.
   */
  private void stopTimer() {
    if (programGuideTimer != null) {
      programGuideTimer.cancel();
      programGuideTimer = null;
    }
  }

  @Override
  public void onTabSelected(int position, boolean smoothScroll) {
    // Moving the pager fires onPageSelected, which loads the new station's programs.
    viewPager.setCurrentItem(position, smoothScroll);
  }

  @Override
  public String getCurrentTDScreenId() {
    // This screen id is attached to the analytics click events and passed to the area screen.
    return "B-1-0";
  }

  private void setupRxBus() {
    // The subscription lives in compositeDisposable until onPause clears it; errors are only
    // printed.
    Disposable disposable = RxBus.listen(UpdateReadInformationListEvent.class)
        .subscribe(event -> {
          updateUnreadInfoNum();
        }, Throwable::printStackTrace);
    compositeDisposable.add(disposable);
  }

  private void updateUnreadInfoNum() {
    // The count is read again from Realm each time, so the badge reflects the stored read state.
    int unreadInformationNum = RealmOperation.getUnreadInformationNum();
    badgeView.setCount(unreadInformationNum);
  }
}
