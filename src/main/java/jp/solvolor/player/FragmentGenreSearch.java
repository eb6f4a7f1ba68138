/*
 * Shows a grid of genres for searching and, from the toolbar, opens either the area picker or the
 * notification list. Choosing a genre pushes a search-result screen onto the root fragment and
 * sends a click event whose name depends on the genre id. For a logged-in user, the area picker
 * opens only after the user-info fetch finishes in fetchUserInfoCallback, and sometimes after a
 * re-auth in authCallback. The shared progress dialog is shown before that fetch and dismissed on
 * each path the callbacks take.
 */
package jp.solvolor.player;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.HashMap;

import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.databinding.FragmentGenreSearchBinding;
import jp.solvolor.player.genre.GenreAdapter;
import jp.solvolor.player.genre.MergedGenreAdapter;
import jp.solvolor.player.model.event.FetchUserInfoFailedErrorEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedForbiddenEvent;
import jp.solvolor.player.model.event.RefreshTokenInvalidEvent;
import jp.solvolor.player.views.SearchFragmentBase;
import jp.solvolor.singleton.StationsByArea;

import net.openid.appauth.AuthorizationException;

public class FragmentGenreSearch extends SearchFragmentBase {
    private FragmentGenreSearchBinding mBinding;
    private MergedGenreAdapter adapter;
    private ProgressDialog progress;

    public static FragmentGenreSearch newInstance() {
        Bundle args = new Bundle();
        FragmentGenreSearch fragment = new FragmentGenreSearch();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mCustomToolbar is assigned here so that setUpCustomToolbar below can wire the toolbar
        // taken from this binding.
        mBinding = FragmentGenreSearchBinding.inflate(inflater, container, false);
        mCustomToolbar = mBinding.customToolbar;

        mBinding.btnSearch.setOnClickListener(v -> {
            onBackPressed();
        });
        // One dialog per view; it is shown only before requestFetchUserInfo and is dismissed by
        // the callbacks. The back key can cancel it, but a touch outside cannot.
        progress = new ProgressDialog(env.context);
        progress.setMessage("ログイン状態の確認中");
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setIndeterminate(false);
        progress.setOnCancelListener(null);

        setUpCustomToolbar("さがす", view -> {
            switch (view.getId()) {
                case R.id.location_picker_container:
                    // [TD] 計測タグ エリア選択
                    String areaId = StationsByArea.getInstance().getCurrentLocationId();

                    HashMap<String, Object> param = new HashMap<>();
                    param.put("current_area_id", areaId);
                    TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor,
                            "area_select",
                            getCurrentTDScreenId(),
                            "F-1-0",
                            param
                    );
                    // A logged-in user's account data is refreshed before the area picker opens,
                    // because the area-free flag may have changed on the server side; a guest goes
                    // straight to the picker.
                    if (env.getSolvolor().getLoginState().isLogin()) {
                        progress.show();
                        AuthManager.getInstance().requestFetchUserInfo(fetchUserInfoCallback);
                    } else {
                        env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), getCurrentTDScreenId()));
                    }
                    break;
                case R.id.badge_view:
                    // [TD] 計測 ベルアイコン
                    TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(),
                            "bell_notice",
                            "C-1-0",
                            "G-7-0",
                            new HashMap<String, Object>()
                    );
                    env.act.addFragment(V6FragmentInformationList.create());
                    break;
            }
        });

        // The adapter field outlives the view, so a recreated view reuses the same adapter and
        // listener instead of building new ones.
        if (adapter == null) {
            GenreAdapter.OnSelectedGenreListener listener = (position, genre) -> {
                HashMap<String, String> searchParam = new HashMap<>();
                // The area id is URL-encoded here, while the genre id below is passed as is; key
                // stays empty because the search is driven by genre_id.
                searchParam.put("area_id", Uri.encode(env.getSolvolor().getAreaAuthResult().getLocalArea().id));
                searchParam.put("key", "");
                searchParam.put("genre_id", genre.id);
                searchParam.put("action_id", "0");

                // region_id is added only for area-free users, which widens the search to every
                // region.
                if (env.getSolvolor().getLoginState().isAreaFree()) {
                    searchParam.put("region_id", "all");
                }
                ((BaseFragment) (env.act.getFragmentController().rootFragment())).addFragment(V6FragmentSearchResult.newInstance(searchParam, V6FragmentLookUpResult.SearchType.SEARCH_GENRE, genre));
                // The genre id prefix picks the event name. For example, id "P01" gives
                // "program_search_program_genre", and any id not starting with "P" gives
                // "program_search_personality_genre".
                boolean isProgramGenre = genre.id.startsWith("P");
                // [TD] 計測 ジャンル選択
                String code = (isProgramGenre ? "program" :
                        "personality");
                String event = new StringBuilder()
                        .append("program_search_")
                        .append(code)
                        .append("_genre")
                        .toString();
                HashMap<String, Object> param = new HashMap<>();
                param.put("genre", genre.name);
                TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(),
                        event,
                        "C-1-2",
                        "C-2-0",
                        param
                );
            };
            adapter = new MergedGenreAdapter(getContext(), listener);
        }

        // The layout manager comes from the adapter, so the grid spans match how
        // MergedGenreAdapter lays out its merged items.
        GridLayoutManager layoutManager = adapter.getGridLayoutManager();
        mBinding.genreSearchList.setLayoutManager(layoutManager);
        mBinding.genreSearchList.setAdapter(adapter);
        mBinding.customToolbar.updateUnreadInfoNum();
        return mBinding.getRoot();
    }

    @Override
    public String getCurrentTDScreenId() {
        return "C-1-0";
    }

    /**
     * Runs after requestFetchUserInfo and decides whether the area picker opens.
     */
    final AuthManager.FetchUserInfoCallback fetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        @Override
        public void onComplete(LoginAPIResponse userInfo, Boolean isReauthorized) {
            // If the stored area-free flag differs from the server's, the account is replaced and
            // a dialog is shown instead of the picker.
            if (env.getSolvolor().getLoginState().account_data.areafree != userInfo.areafree) {
                progress.dismiss();
                env.getSolvolor().setLoginAccount(userInfo);
                showAreafreeStateChangedDialog();
            } else {
                env.getSolvolor().getLoginState().setLoginData(userInfo);
                // When the fetch re-authorized the session, requestAuth runs first, and
                // authCallback then dismisses the dialog and opens the picker.
                if (isReauthorized) {
                    AuthManager.getInstance().requestAuth(authCallback);
                } else {
                    progress.dismiss();
                    String areaId = StationsByArea.getInstance().getCurrentLocationId();
                    env.act.addFragment(V6FragmentArea.newInstance(areaId, getCurrentTDScreenId()));
                }
            }
        }

        @Override
        public void onError(LoginAPIResponse loginAPIResponse, AuthorizationException e) {
            progress.dismiss();

            if (loginAPIResponse != null) {
                Log.e("FragmentGenreSearch", "fetchUserInfoCallback onError. HttpStatusCode:" + loginAPIResponse.status);
            }

            // Checks run in order: an exception means an invalid token, then 403, then any other
            // non-200 status. Each publishes an RxBus event for other subscribers to handle.
            if (e != null) { // アクセストークンが無効です。
                RxBus.publish(new RefreshTokenInvalidEvent());
            } else if (loginAPIResponse != null && loginAPIResponse.status == 403) {
                // forbiddenアラート
                RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
            } else if (loginAPIResponse != null && loginAPIResponse.status != 200) {
                RxBus.publish(new FetchUserInfoFailedErrorEvent());
            } else {
                // Reached when there is no exception and either no response or a 200 status; the
                // picker still opens in that case.
                String areaId = StationsByArea.getInstance().getCurrentLocationId();
                env.act.addFragment(V6FragmentArea.newInstance(areaId, getCurrentTDScreenId()));
            }
        }
    };

    final AuthManager.AuthCallback authCallback = new AuthManager.AuthCallback() {
        @Override
        public void onComplete(String auth) {
            progress.dismiss();
            String areaId = StationsByArea.getInstance().getCurrentLocationId();
            env.act.addFragment(V6FragmentArea.newInstance(areaId, getCurrentTDScreenId()));
        }

        @Override
        public void onError() {
            progress.dismiss();
            Log.e("FragmentGenreSearch", "auth error.");
        }
    };
}
