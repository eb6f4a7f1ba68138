/*
 * Shows recommended programs in a RecyclerView, choosing per row between a recommend layout and a
 * program cell. A row whose inner program carries the station id "RECOMMEND_PROGRAM" gets view
 * type 0 and is inflated from recommend_view; every other row becomes a ProgramCell. Binding a
 * program row turns its DTO into a program item and marks it past or future against the player's
 * pseudo time. It also installs a click handler that either asks for registration when the
 * station's region is off limits or hands the station id and program to the callback.
 */
package jp.solvolor.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.player.R;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.model.station.ProgramDTO;
import jp.solvolor.player.model.station.UserRecommendDTO;
import jp.solvolor.player.util.StringUtils;
import jp.solvolor.player.view.ProgramCell;
import jp.solvolor.singleton.StationsByArea;

public class HomeToYouProgramAdapter extends ProgramRecyclerViewAdapterBase {

    public interface CallBackRequestLogin {
        void onRequest();
        void itemViewCallback(String stationId, ProgramDTO program);
    }


    /**
     * This callback is optional; when it is null, clicks that pass the area check do nothing.
     */
    private CallBackRequestLogin mCallBackRequestLogin;
    /**
     * The caller's list is kept by reference, not copied, and is read on every count, type and
     * bind call.
     */
    private List<UserRecommendDTO> mProgramList;


    public HomeToYouProgramAdapter(SolvolorFragmentEnv env,
                                   List<UserRecommendDTO> programList, CallBackRequestLogin callBack) {
        this.env = env;
        this.mProgramList = programList;
        this.mCallBackRequestLogin = callBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View v = LayoutInflater.from(this.getContext()).inflate(R.layout.recommend_view, parent, false);
            holder = new RecommendViewHolder(v);
        } else {
            ProgramCell cell = new ProgramCell(getContext(), false, "A-2-0");
            holder = new ViewHolder(cell);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only program rows get per-position binding here; recommend rows are bound to no data by
        // this adapter.
        if(holder instanceof HomeToYouProgramAdapter.ViewHolder){
            ((HomeToYouProgramAdapter.ViewHolder)holder).onBind(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The marker is read from the inner program's station id, not the outer one, so a
        // recommend row must carry it there.
        if ("RECOMMEND_PROGRAM".equals(mProgramList.get(position).getProgram().getStation_id())) {
            return 0;//レコメンドview
        } else {
            return 1;
        }

    }

    @Override
    public int getItemCount() {
        return mProgramList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ProgramCell mCell;

        public ViewHolder(ProgramCell cell) {
            super(cell.getView());
            this.mCell = cell;
        }

        void onBind(int position) {
            UserRecommendDTO recommendDTO = mProgramList.get(position);
            ProgramDTO programDTO = recommendDTO.getProgram();
            // Writes the outer station id, when present, onto the program before conversion. This changes the DTO
            // stored in the list, which getItemViewType reads later.
            if (!StringUtils.isEmpty(recommendDTO.getStation_id())) {
                programDTO.setStation_id(recommendDTO.getStation_id());
            }
            SolvolorProgram.Item program_item = programDTO.toSolvolorProgramItem();
            long now = env.getSolvolor().getPlayStatus().getPseudoTime();
            // Example: start 1000, end 2000, now 2000 gives passed true and future false, while
            // now 999 gives future true. A program airing at now is neither.
            boolean passed = program_item.time_end <= now;
            boolean future = now < program_item.time_start;
            mCell.setUpCell(env, program_item, isFirst(position), isLast(position), passed, future, false);
            // The region is resolved once at bind time from the program's station id, which may
            // already be the copied outer id. The click lambda captures this value, so a change of
            // location is seen only after the row is rebound.
            SolvolorManager.AreaOrRegion region = env.getSolvolor().strictAreaOrRegion(StationsByArea.getInstance().getCurrentLocationId(), programDTO.getStation_id(), 1);
            mCell.setCellClickListener(v -> {
                // With no matching area or region, the click is ignored.
                if (region == null) {
                    return;
                }
                // Without area-free access, only stations whose region equals the current location
                // can be opened; any other station gets the register prompt on page A-2-0.
                if (!env.getSolvolor().getLoginState().isAreaFree() && !StationsByArea.getInstance().getCurrentLocationId().equals(region.getAreaOrRegionId())) {
                    showDialogRequireRegister("A-2-0", env.getSolvolor().getLocalArea().id, program_item);
                } else {
                    if (mCallBackRequestLogin != null) {
                        // This prefers the outer id. Because onBind already copied a non-empty
                        // outer id into programDTO, both branches give the same id here.
                        String stationId = (StringUtils.isEmpty(recommendDTO.getStation_id())) ? programDTO.getStation_id() : recommendDTO.getStation_id();
                        mCallBackRequestLogin.itemViewCallback(stationId, programDTO);
                    }
                }
            });
        }
    }
}
