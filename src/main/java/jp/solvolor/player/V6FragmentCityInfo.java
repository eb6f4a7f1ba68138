/*
 * Shows the SoundUD town information messages received so far as a list, and lets the user reload
 * them with a button or pull-to-refresh. While resumed it listens on RxBus for new-content events
 * and then reveals the reload button. Reloading reads all received data, marks each entry read,
 * publishes a TownInfoTabRefreshEvent and refreshes the adapter. A back-stack listener keeps the
 * receive switch in step with two preferences, and switch changes enable or disable reception.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.adapter.CityInfoListAdapter;
import jp.solvolor.player.model.event.TownInfoTabRefreshEvent;
import jp.solvolor.soundud.SoundUDManager;
import jp.solvolor.soundud.SoundUDReceivedData;
import jp.solvolor.soundud.model.event.SUDContentReceived;

public class V6FragmentCityInfo extends V6FragmentCityInfoBase {
  /**
   * Created in onResume and cleared and nulled in onPause, so the RxBus subscription lives only
   * while the fragment is resumed.
   */
  private CompositeDisposable compositeDisposable;
  private RelativeLayout mWebLink;
  private ActCustomSchema mActivity;
  private RecyclerView recyclerView;
  private CityInfoListAdapter adapter;
  private List<SoundUDReceivedData> mData;
  private SwipeRefreshLayout pullToRefresh;
  public NestedScrollView scrollView;
  private TextView btnReloadData;
  private LinearLayout progress;
  private FragmentManager.OnBackStackChangedListener backStackListener;

  enum ReloadState {
    BEGIN,
    DONE
  }

  public static V6FragmentCityInfo newInstance() {
    return new V6FragmentCityInfo();
  }

  @Override
  public void onResume() {
    mActivity = (ActCustomSchema) getActivity();
    super.onResume();

    compositeDisposable = new CompositeDisposable();

    Disposable disposable = RxBus.listen(SUDContentReceived.class)
        .subscribe(received -> {
          this.showReloadButton(true);
        }, Throwable::printStackTrace);
    compositeDisposable.add(disposable);

    // The first resume builds the adapter and loads at once; later resumes only offer the reload
    // button when unread data has arrived.
    if (adapter == null) {
      setupAdapter();
      reloadData();
    } else {
      if (env.act.soundudManager.getReceivedData(SoundUDManager.ReadTypeEnum.Unread).size() > 0) {
        showReloadButton(true);
      }
      if (mData != null) {
        // Builds a new adapter over the existing mData so a recreated RecyclerView gets one.
        initTownListView();
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // clear disposes the subscription; nulling forces the next onResume to make a new container.
    compositeDisposable.clear();
    compositeDisposable = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.v6_frag_city_information, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupView(view);
    setupEvent();
  }

  @Override
  public void onDestroyView() {
    // Removing the listener stops later back-stack changes from touching btnSwitch after the view
    // is gone.
    if (backStackListener != null && getActivity() != null) {
      getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }
    backStackListener = null;
    super.onDestroyView();
  }

  private void setupView(View view) {
    mWebLink = view.findViewById(R.id.city_info_links);
    scrollView = view.findViewById(R.id.container_city_info);
    recyclerView = view.findViewById(R.id.rc_city_information);
    btnReloadData = view.findViewById(R.id.btn_reload_data);
    progress = view.findViewById(R.id.progress_layout);
    // The list is laid out inside the NestedScrollView, which does the scrolling instead.
    recyclerView.setNestedScrollingEnabled(false);
    pullToRefresh = view.findViewById(R.id.pullToRefresh);
  }

  public void smoothScrollToTop() {
    scrollView.fullScroll(View.FOCUS_UP);
  }

  private void setupEvent() {
    ActCustomSchema.getPermissionResult(this);
    mWebLink.setOnClickListener(view -> {
      env.act.open_browser(getSOUNDUD_URL());
    });
    btnReloadData.setOnClickListener(view -> {
      setReloadDataStateUI(ReloadState.BEGIN);
      reloadData();
    });

    if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
      backStackListener = () -> {
        // The switch is checked only when both preferences are true; receive on with download off
        // leaves it unchecked.
        btnSwitch.setChecked(mPrefs.getBoolean("key_receive_town_info", false) && mPrefs.getBoolean("key_download_town_info_data", false));
      };
      getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    pullToRefresh.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            setReloadDataStateUI(ReloadState.BEGIN);
            // The swipe spinner is dismissed at once and the progress layout is shown in its
            // place.
            pullToRefresh.setRefreshing(false);
            reloadData();
          }
        });
  }

  private void setReloadDataStateUI(ReloadState state) {
    smoothScrollToTop();
    switch (state) {
      case BEGIN:
        progress.setVisibility(View.VISIBLE);
        showReloadButton(false);
        break;
      case DONE:
        progress.setVisibility(View.GONE);
        break;
    }
  }

  private void reloadData() {
    // Runs synchronously: load, notify the adapter, then hide the progress layout.
    loadData();
    setDataToView();
    setReloadDataStateUI(ReloadState.DONE);
  }

  private void loadData() {
    List<SoundUDReceivedData> rev = env.act.soundudManager.getReceivedData(SoundUDManager.ReadTypeEnum.All);
    // Reverses the returned list in place before it becomes mData.
    Collections.reverse(rev);
    mData = rev;
    // The adapter must already exist; the first onResume calls setupAdapter before reloadData.
    adapter.setData(mData);
    ArrayList<String> uuids = new ArrayList<>();
    for (SoundUDReceivedData details : mData) {
      uuids.add(details.getUuid());
    }
    // Marks every loaded entry as read by its uuid.
    env.act.soundudManager.makeReadReceivedData(uuids);
    RxBus.publish(new TownInfoTabRefreshEvent());
  }

  private void setDataToView() {
    adapter.notifyDataSetChanged();
  }

  public void showReloadButton(boolean show) {
    FragmentActivity activity = getActivity();
    // A detached fragment has no activity, so the call is skipped.
    if (activity == null) return;
    activity.runOnUiThread(() -> {
      btnReloadData.setVisibility(show ? View.VISIBLE : View.GONE);
    });
  }

  private void initTownListView() {
    adapter = new CityInfoListAdapter(getActivity(), mData);
    LinearLayoutManager llm =
        new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
    recyclerView.setLayoutManager(llm);
    recyclerView.setAdapter(adapter);
  }

  private void setupAdapter() {
    // An empty list lets the adapter be built before any data is loaded.
    mData = new ArrayList<>();
    initTownListView();
  }

  @Override
  void onReceiveInfoSwitchChange(boolean isChecked) {
    if (isChecked) {
      env.act.soundudManager.requestEnable();
    } else {
      env.act.soundudManager.requestDisable();
    }
  }

  @Override
  protected String getScreenId() {
    return "A-5-0";
  }
}
