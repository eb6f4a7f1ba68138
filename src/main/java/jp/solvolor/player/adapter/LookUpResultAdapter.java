/*
 * Lists program search results, past or upcoming, and opens a program detail page when one is
 * tapped. An empty result list still yields one row using the empty-search layout. A tap by a
 * logged-in user first refetches user info behind a progress dialog. If the area-free flag
 * changed, the account is replaced and a dialog restarts the area check; otherwise the login data
 * is updated and an optional token check runs before the tap proceeds. itemClickProc then either
 * logs a click and publishes a detail fragment, or prompts for registration.
 */
package jp.solvolor.player.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.App1;
import jp.solvolor.player.R;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.V6FragmentHomeDetailProgram;
import jp.solvolor.player.V6FragmentLookUpResult;
import jp.solvolor.player.model.event.FetchUserInfoFailedErrorEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedForbiddenEvent;
import jp.solvolor.player.model.event.RefreshTokenInvalidEvent;
import jp.solvolor.player.model.event.SelectSearchResultEvent;
import jp.solvolor.player.view.ProgramCell;
import jp.solvolor.singleton.StationsByArea;

import net.openid.appauth.AuthorizationException;

public class LookUpResultAdapter extends ProgramRecyclerViewAdapterBase {

    private V6FragmentLookUpResult.Mode mMode;
    private List<SolvolorProgram.Item> mProgramList;
    /**
     * Assigned on the UI thread each time a result opens, so notifyData reaches only the most
     * recently created detail fragment.
     */
    private V6FragmentHomeDetailProgram mDetailFragment;
    private V6FragmentLookUpResult.SearchType mSearchType;
    private String mSearchText;

    public LookUpResultAdapter(SolvolorFragmentEnv env,
                               List<SolvolorProgram.Item> programList,
                               V6FragmentLookUpResult.Mode mode,
                               V6FragmentLookUpResult.SearchType searchType,
                               String searchText) {
        this.env = env;
        this.mProgramList = programList;
        this.mMode = mode;
        this.mSearchType = searchType;
        this.mSearchText = searchText;
    }

    /**
     * Does nothing until a result has been tapped and its detail fragment created.
     */
    public void notifyData(){
        if(mDetailFragment!=null){
            mDetailFragment.notifyData();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == R.layout.item_search_empty) {
            View v = LayoutInflater.from(this.getContext()).inflate(R.layout.item_search_empty, parent, false);
            holder = new EmptyViewHolder(v);
        } else {
            // Upcoming results use page id C-3-0, and every other mode uses C-2-0.
            String pageId = (mMode == V6FragmentLookUpResult.Mode.FUTURE ? "C-3-0" : "C-2-0");
            ProgramCell cell = new ProgramCell(this.getContext(), false, pageId);
            holder = new ViewHolder(cell);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder){
            ((ViewHolder)holder).onBind(position);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the empty message can show. getItemViewType
        // applies the same size test, and the two must stay in step.
        if(mProgramList.size() <= 0) {
            return 1;
        }
        return mProgramList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(mProgramList.size() <= 0){
            return R.layout.item_search_empty;
        }
        return R.layout.item_live_program;
    }

    /**
     * Maps the search source to the KPI string passed to the detail page. Any enum value not
     * listed falls through to null.
     */
    private String searchTypeToTetKpiParam(V6FragmentLookUpResult.SearchType searchType) {

        switch (searchType) {
            case SEARCH: return "search";
            case HOT_WORD: return "search_hotword";
            case HISTORY: return "search_history";
            case MY_LIST: return "search_mylist";
            case LISTENING_HISTORY: return "listening_history";
            case PROGRAM_TAG: return "search_tag";
            case SEARCH_GENRE: return "search_genre";
        }

        return null;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ProgramCell mCell;
        SolvolorProgram.Item mItem;
        /**
         * Each holder has one progress dialog, built on env.context, shown while the login state
         * is checked after a tap.
         */
        ProgressDialog progress;

        public ViewHolder(ProgramCell cell) {
            super(cell.getView());
            this.mCell = cell;
            progress = new ProgressDialog(env.context);
            progress.setMessage("ログイン状態の確認中");
            // Back can dismiss the dialog, but touches outside it cannot.
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(false);
            progress.setIndeterminate(false);
            progress.setOnCancelListener(null);
        }

        void onBind(int position) {
            // mItem is replaced on every bind, so the click handler and both callbacks act on the
            // item the holder currently shows.
            mItem = mProgramList.get(position);
            mCell.setUpCell(env, mItem, isFirst(position), isLast(position), false);
            mCell.setCellClickListener(this::onItemClick);
        }

        void onItemClick(View v) {
            // Logged-out users skip the user-info check and go straight to itemClickProc.
            if(env.getSolvolor().getLoginState().isLogin()) {
                progress.show();
                AuthManager.getInstance().requestFetchUserInfo(fetchUserInfoCallback);
            }else{
                itemClickProc();
            }
        }

        /**
         * This callback is created once per holder and reused for every tap on that holder.
         */
        final AuthManager.FetchUserInfoCallback fetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
            @Override
            public void onComplete(LoginAPIResponse f, Boolean requiredCheckToken) {
                //エリアフリーの状態確認
                boolean changed = env.getSolvolor().getLoginState().account_data.areafree != f.areafree;
                if (changed) {
                    progress.dismiss();
                    //エリアフリーの状態が変更されていたら処理を終了する
                    env.getSolvolor().setLoginAccount(f);
                    DialogInterface.OnClickListener onclick_ok = (dialog, which) -> {
                        env.restartAreaCheck();
                    };

                    // The dialog is built on the UI thread whatever thread delivers the callback.
                    // The tap is abandoned, and OK restarts the area check.
                    env.act.runOnUiThread(() -> env.show_dialog(new AlertDialog.Builder(env.act)
                            .setMessage(R.string.areafree_state_changed_dialog)
                            .setPositiveButton("OK", onclick_ok)
                            .create()));
                } else {
                    //エリアフリーの状態は変化していない
                    env.getSolvolor().getLoginState().setLoginData(f);
                    // When a token check is required, the dialog stays up until authCallback
                    // finishes.
                    if (requiredCheckToken) {
                        AuthManager.getInstance().requestAuth(authCallback);
                    } else {
                        progress.dismiss();
                        itemClickProc();
                    }
                }
            }

            @Override
            public void onError(LoginAPIResponse response, AuthorizationException ex) {
                progress.dismiss();
                Log.e("LookUpResultAdapter", "fetchUserInfoCallback onError.");
                // An auth exception publishes a token-invalid event. Otherwise status 403 is
                // treated as forbidden and any other non-200 status as a general failure. A null
                // response or status 200 lets the tap proceed.
                if (ex != null) {
                    RxBus.publish(new RefreshTokenInvalidEvent());
                } else {
                    if (response != null && response.status == 403) {
                        RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
                    } else if (response != null && response.status != 200) {
                        RxBus.publish(new FetchUserInfoFailedErrorEvent());
                    } else {
                        itemClickProc();
                    }
                }
            }
        };

        final AuthManager.AuthCallback authCallback = new AuthManager.AuthCallback() {
            @Override
            public void onComplete(String authToken) {
                progress.dismiss();
                itemClickProc();
            }

            @Override
            public void onError() {
                // On auth failure, the tap is dropped after the dialog closes.
                progress.dismiss();
                Log.e("LookUpResultAdapter", "auth error.");
            }
        };

        private void itemClickProc() {
            // The area lookup passes mode 0 with the item's station id. A null region drops the
            // tap without any message.
            SolvolorManager.AreaOrRegion region = env.getSolvolor().strictAreaOrRegion(StationsByArea.getInstance().getCurrentLocationId(), mItem.station_id, 0);
            if (region == null) {
                return;
            }
            String stationAreaId = env.getSolvolor().getLocalArea().id;
            boolean isAreaFree = env.getSolvolor().getLoginState().isAreaFree();
            // The station is looked up in the local area's list. Finding it there, or having
            // area-free access, allows the program to open.
            SolvolorStation stationInfo = env.getSolvolor().getStationList(stationAreaId).findStation(mItem.station_id);
            if (stationInfo != null || isAreaFree) {
                HashMap<String, Object> properties = new HashMap<String, Object>();
                properties.put("program_title", mItem.title);
                properties.put("program_date", TreasureDataManager.convertTimeStringToDateString(mItem.ft));
                properties.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(mItem.time_start)));
                properties.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(mItem.time_end)));
                properties.put("station_id", mItem.station_id);

                // Only PAST counts as past; any other mode uses the upcoming page ids, C-3-0 to
                // E-3-0.
                boolean past = mMode==V6FragmentLookUpResult.Mode.PAST;

                String fromPageId = (past ? "C-2-0" : "C-3-0");
                String toPageId = (past ? "E-2-0" : "E-3-0");
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "program_search_result", fromPageId, toPageId, properties);

                //あとで観るリストから読み込む
                TimeFreeLimiterDB.Entry e = App1.ui_backend.timefree_limiter_db.getBookmarkEntry(mItem.station_id, mItem.time_start, mItem.time_end);
                final long time_seek;
                if (e == null) {
                    time_seek = mItem.time_start;
                } else {
                    // Example: start 1000, end 2000 and saved 1500 gives 1500, while saved 2500 or
                    // 500 falls back to 1000.
                    time_seek = clipLong(mItem.time_start, mItem.time_end, e.seek_position);
                }

                String gaKpiParam = searchTypeToTetKpiParam(mSearchType);
                // Fragment creation and the event are posted to the UI thread, and mDetailFragment
                // is set there, so notifyData sees it only after this runs.
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDetailFragment = V6FragmentHomeDetailProgram.createTimeShift(
                                1,
                                mItem.station_id,
                                region.getAreaOrRegionId(),
                                time_seek,
                                mItem,
                                false,
                                true,
                                mSearchType,
                                mSearchText,
                                gaKpiParam,
                                past);
                        RxBus.publish(new SelectSearchResultEvent(mDetailFragment));
                    }
                });
            } else {
                // This branch is reached when the station is missing from the local list and the
                // user lacks area-free access. The prompt's page id follows the mode.
                String pageId = (mMode==V6FragmentLookUpResult.Mode.PAST?"C-2-0": "C-3-0");
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialogRequireRegister(pageId, stationAreaId, mItem, mSearchType);
                    }
                });
            }

        }
    }

    /**
     * Returns v when it lies in the closed range min to max; otherwise it returns min, not the
     * nearest bound.
     */
    static public long clipLong(long min, long max, long v) {
        return (v >= min && v <= max) ? v : min;
    }

}
