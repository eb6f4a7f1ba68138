/*
 * The my-list screen: a header with an area picker and a notification badge above a two-page
 * ViewPager2 with tabs. The first page shows favorite programs and the second shows on-air songs.
 * For logged-in, non-trial accounts the presenter is called with the area auth token; otherwise
 * the view goes straight to the finishSync methods. Those methods read from Realm, passing this
 * fragment as the RealmCallBack, and the onGetAll success methods hand each list to the matching
 * page. Pages are found by the "f" + item id tag that ViewPager2's FragmentStateAdapter uses.
 * RxBus subscriptions, held only while the fragment is resumed, keep the area label and the unread
 * badge current.
 */
package jp.solvolor.player;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.contract.MyFavoriteProgramContract;
import jp.solvolor.player.adapter.MyFavoriteFragmentPagerAdapter;
import jp.solvolor.player.helper.TabLayoutHelper;
import jp.solvolor.player.model.event.AreaChangeEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedErrorEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedForbiddenEvent;
import jp.solvolor.player.model.event.RefreshTokenInvalidEvent;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.realm.RealmCallBack;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.view.NotificationBadgeView;
import jp.solvolor.player.views.SolvolorContentFragmentBase;
import jp.solvolor.presenter.MyFavoritePresenter;
import jp.solvolor.singleton.StationsByArea;

import net.openid.appauth.AuthorizationException;

public class V6FragmentMyFavorite extends SolvolorContentFragmentBase implements MyFavoriteProgramContract.MyFavoriteView, RealmCallBack {

    public static final Parcelable.Creator<V6FragmentMyFavorite> CREATOR = new Parcelable.Creator<V6FragmentMyFavorite>() {
        @Override
        public V6FragmentMyFavorite createFromParcel(Parcel in) {
            return null;
        }

        @Override
        public V6FragmentMyFavorite[] newArray(int size) {
            return null;
        }
    };

    /**
     * Tracked by the page change callback and restored in setupUI after the adapter is attached.
     */
    private int currentPagePosition = 0;

    @Inject
    public MyFavoritePresenter presenter;

    @BindView(R.id.tv_header_date_picker_title)
    public TextView tvHeaderTitle;

    @BindView(R.id.viewpager)
    public ViewPager2 viewPager;

    @BindView(R.id.sliding_tabs)
    public TabLayout tabLayout;

    /**
     * Created in setupUI only when the pager has no adapter, and detached in onDestroyView.
     */
    private TabLayoutMediator tabLayoutMediator;

    @BindView(R.id.badge_view)
    public NotificationBadgeView badgeView;

    @BindView(R.id.location_picker_container)
    public LinearLayout locationPicker;

    @BindView(R.id.tv_header_place)
    public TextView tvArea;

    @BindView(R.id.imv_expand)
    public ImageView imv_expand;

    private ProgressDialog progress;
    /**
     * Created once per view. onPause clears it and onResume fills it again. Unlike dispose, clear
     * keeps the container usable.
     */
    private CompositeDisposable compositeDisposable;

    public static V6FragmentMyFavorite newInstance() {
        return new V6FragmentMyFavorite();
    }

    private MyFavoriteFragmentPagerAdapter myFavoriteFragmentPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_my_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Supplies the presenter that getFavoritePrograms, getOnAirPrograms and onPause use.
        AndroidSupportInjection.inject(this);

        // Shown while the area picker refreshes user info. Every path through both auth callbacks
        // dismisses it.
        progress = new ProgressDialog(env.context);
        progress.setMessage("ログイン状態の確認中");
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setIndeterminate(false);
        progress.setOnCancelListener(null);

        locationPicker.setOnClickListener((v) -> {
            String currentLocationId = StationsByArea.getInstance().getCurrentLocationId();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("current_area_id", currentLocationId);
            // Sends an area_select click event carrying the current area id and the current screen
            // id before navigating.
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "area_select", getCurrentTDScreenId(), "F-1-0", map);
            // A logged-in user's account data is refreshed, with authorization if needed, before
            // the area screen opens. A guest goes there directly.
            if (env.getSolvolor().getLoginState().isLogin()) {
                progress.show();
                AuthManager.getInstance().requestFetchUserInfo(fetchUserInfoCallback);
            } else {
                env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), getCurrentTDScreenId()));
            }
        });

        compositeDisposable = new CompositeDisposable();

        SolvolorArea solvolorArea = SolvolorArea.findArea(StationsByArea.getInstance().getCurrentLocationId());
        // findArea gives null for an unknown id, and the label is then left unchanged.
        if (solvolorArea != null) {
            tvArea.setText(solvolorArea.name);
        }

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPagePosition = position;
            }
        });

        setupUI();
        updateUnreadInfoNum();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions exist only between onResume and onPause, so events published while paused
        // are not received here.
        setupRxBus();
    }

    @Override
    public void onPause() {
        compositeDisposable.clear();
        presenter.clearDisposable();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Detaching the mediator and clearing the adapter lets setupUI attach both afresh when the
        // view is built again.
        if (tabLayoutMediator.isAttached()) {
            tabLayoutMediator.detach();
        }
        viewPager.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void getFavoritePrograms(boolean isFromAreaChanged) {
        SolvolorManager solvolor = env.getSolvolor();
        if (solvolor == null) {
            finishSyncFavoritePrograms();
            return;
        }
        String authToken = solvolor.getAreaAuthResult().getAuthToken();
        LoginState loginState = solvolor.getLoginState();
        // Without a manager, a login, or with a trial account, the presenter is skipped and the
        // list is read from Realm as it stands.
        if (!loginState.isLogin() || loginState.account_data.isIntermMembersTrial) {
            finishSyncFavoritePrograms();
            return;
        }
        presenter.getSyncFavoriteProgram(authToken, solvolor, isFromAreaChanged);
    }

    @Override
    public void getOnAirPrograms(boolean isFromAreaChanged) {
        SolvolorManager solvolor = env.getSolvolor();
        if (solvolor == null) {
            finishSyncOnAirPrograms();
            return;
        }
        String authToken = solvolor.getAreaAuthResult().getAuthToken();
        LoginState loginState = solvolor.getLoginState();
        // Uses the same gate as getFavoritePrograms, but for the on-air page.
        if (!loginState.isLogin() || loginState.account_data.isIntermMembersTrial) {
            finishSyncOnAirPrograms();
            return;
        }
        presenter.getSyncFavoriteOnAirProgram(authToken, isFromAreaChanged);
    }

    @Override
    public void finishSyncFavoritePrograms() {
        // The sort order comes from the saved KEY_MYLIST_SORT_TYPE preference. It falls back to 0
        // when the manager or its preferences are missing.
        RealmOperation.getFavoritePrograms(this, RealmOperation.FavoriteProgramSortType.getTypeByInt(env.getSolvolor() != null && env.getSolvolor().pref() != null ? env.getSolvolor().pref().getInt("KEY_MYLIST_SORT_TYPE", 0) : 0));
    }

    @Override
    public void finishSyncOnAirPrograms() {
        RealmOperation.getFavoriteOnAirSong(this);
    }

    @Override
    public void onGetAllFavoriteProgramsSuccess(List<SolvolorProgram.Item> items) {
        // Results can arrive after the fragment is detached. They are then dropped, because the
        // child fragment manager cannot be used.
        if (getActivity() == null) {
            return;
        }
        // Item 0 is the favorite programs page. If that page has not been created yet, the update
        // is skipped.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("f" + myFavoriteFragmentPagerAdapter.getItemId(0));
        if (fragment != null) {
            ((V6FragmentMyFavoriteProgram) fragment).updateUI(items);
        }
    }

    @Override
    public void onGetAllOnAirSongsSuccess(List<SolvolorFeed> solvolorFeeds) {
        if (getActivity() == null) {
            return;
        }
        // Item 1 is the on-air songs page.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("f" + myFavoriteFragmentPagerAdapter.getItemId(1));
        if (fragment != null) {
            ((V6FragmentMyFavoriteOnAir) fragment).updateUI(solvolorFeeds);
        }
    }

    @OnClick({R.id.badge_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.badge_view:
                // Sends the bell_notice click event, then opens the information list.
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "bell_notice", getCurrentTDScreenId(), "G-7-0", new HashMap<String, Object>());
                env.act.addFragment(V6FragmentInformationList.create());
                break;
        }
    }


    /**
     * Returns "D-1-0" for the programs page, and also when the pager or activity is missing.
     * Returns "D-2-0" for the on-air page. Returns null when no page fragment is found under the
     * current item's tag.
     */
    @Override
    public String getCurrentTDScreenId() {
        if (viewPager == null || getActivity() == null) {
            return "D-1-0";
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
        if (fragment instanceof V6FragmentMyFavoriteProgram) {
            return "D-1-0";
        } else if (fragment instanceof V6FragmentMyFavoriteOnAir) {
            return "D-2-0";
        }
        return null;
    }

    /**
     * Opens the edit screen bound to the programs page so it can act on that page. Nothing happens
     * if the page does not exist.
     */
    public void openSchemeProgramEdit(SolvolorProgram.Item item, Bundle extra, Uri uri) {
        if (getActivity() == null) {
            return;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag("f" + myFavoriteFragmentPagerAdapter.getItemId(0));
        if (fragment instanceof V6FragmentMyFavoriteProgram) {
            V6FragmentMyFavoriteProgram favoriteProgram = (V6FragmentMyFavoriteProgram) fragment;
            env.act.addFragment(V6FragmentEditMyFavoriteProgram.create(item, extra, uri, favoriteProgram));
        }

    }

    final AuthManager.FetchUserInfoCallback fetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        @Override
        public void onComplete(
                LoginAPIResponse response,
                Boolean needAuth
        ) {
            // If the area-free flag changed, the new account is stored and a dialog is shown
            // instead of the area screen.
            if (env.getSolvolor().getLoginState().account_data.areafree != response.areafree) { //エリアフリー状態が変わった場合
                progress.dismiss();
                env.getSolvolor().setLoginAccount(response);
                showAreafreeStateChangedDialog();

            } else {
                // Otherwise only the login data is updated. When authorization is still needed,
                // authCallback takes over and opens the area screen on success.
                env.getSolvolor().getLoginState().setLoginData(response);

                if (needAuth) { //まだ未認証の場合
                    AuthManager.getInstance().requestAuth(authCallback);
                } else {
                    progress.dismiss();
                    env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), getCurrentTDScreenId()));
                }
            }
        }

        @Override
        public void onError(
                LoginAPIResponse response,
                AuthorizationException error
        ) {
            progress.dismiss();

            if (response != null) {
                Log.e("V6FragmentMyFavorite", "fetchUserInfoCallback onError. HttpStatusCode:" + response.status);
            }
            // Checked in this order: an authorization error, then HTTP 403, then any other non-200
            // status. A null error with either no response or status 200 still opens the area
            // screen.
            if (error != null) {
                RxBus.publish(new RefreshTokenInvalidEvent());
            } else if (response != null && response.status == 403) {
                RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
            } else if (response != null && response.status != 200) {
                RxBus.publish(new FetchUserInfoFailedErrorEvent());
            } else {
                env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), getCurrentTDScreenId()));
            }
        }
    };
    final AuthManager.AuthCallback authCallback = new AuthManager.AuthCallback() {
        @Override
        public void onComplete(String ac_token) {
            progress.dismiss();
            env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), getCurrentTDScreenId()));
        }

        @Override
        public void onError() {
            progress.dismiss();
            Log.e("V6FragmentMyFavorite", "auth error.");
        }
    };

    public void setCurrentPosition(int currentItem) {
        // Wraps the index into the two pages. For example, 3 gives page 1.
        currentPagePosition = currentItem % 2;
        viewPager.setCurrentItem(currentPagePosition, false);
    }

    private void setupUI() {
        imv_expand.setVisibility(View.GONE);
        tvHeaderTitle.setText("マイリスト");

        // The adapter is built once per fragment instance and reused after the view is rebuilt.
        if (myFavoriteFragmentPagerAdapter == null) {
            myFavoriteFragmentPagerAdapter = new MyFavoriteFragmentPagerAdapter(env.act, getChildFragmentManager(), getLifecycle(), this);
        }
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(myFavoriteFragmentPagerAdapter);
            viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);

            // The arguments turn on automatic refresh and turn off smooth scrolling. Tab titles
            // come from the adapter's getPageTitle.
            tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, true, false, (tab, position) ->
                    tab.setText(myFavoriteFragmentPagerAdapter.getPageTitle(position))
            );
            tabLayoutMediator.attach();

            TabLayoutHelper.setupTabLayout(env.act, tabLayout);
            TabLayoutHelper.setupTabChangeListener(env.act, tabLayout);
            // Returns to the remembered page without animation.
            viewPager.setCurrentItem(currentPagePosition, false);
        }
    }

    private void setupRxBus() {
        // Rereads the current area's name on each area change and shows it in the header.
        Disposable areaDisposable = RxBus.listen(AreaChangeEvent.class).subscribe(pushView -> {
            Log.d("Area Name", SolvolorArea.findArea(StationsByArea.getInstance().getCurrentLocationId()).name);
            tvArea.setText(SolvolorArea.findArea(StationsByArea.getInstance().getCurrentLocationId()).name);
        }, Throwable::printStackTrace);
        compositeDisposable.add(areaDisposable);

        // Recounts unread information whenever the read list is updated.
        Disposable updateDisposable = RxBus.listen(UpdateReadInformationListEvent.class).subscribe(event -> updateUnreadInfoNum(), Throwable::printStackTrace);
        compositeDisposable.add(updateDisposable);
    }

    private void updateUnreadInfoNum() {
        // The badge shows the unread count stored in Realm.
        int count = RealmOperation.getUnreadInformationNum();
        badgeView.setCount(count);
    }
}
