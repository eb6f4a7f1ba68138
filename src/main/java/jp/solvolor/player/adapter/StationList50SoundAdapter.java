/*
 * Shows a station list in which plain String entries act as section headers and Station entries as
 * rows, choosing the view type from each entry's class. Station rows show the name and logo, with
 * the logo greyed by a colour filter unless the station is local or the login state reports
 * isAreaFree, and a tap reports the row position to the callback. The index map passed in is
 * handed to the fast-scroll view through getMapIndex.
 */
package jp.solvolor.player.adapter;

import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

import jp.solvolor.LibClient.LoginState;
import jp.solvolor.contract.StationList50SoundContract;
import jp.solvolor.player.ActCustomSchema;
import jp.solvolor.player.R;
import jp.solvolor.player.model.station.Station;
import jp.solvolor.player.view.alphabet_recycler_view.FastScrollRecyclerViewInterface;

public class StationList50SoundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerViewInterface {

    /**
     * View type codes returned by getItemViewType; any other entry type yields -1.
     */
    private final int HEADER = 1;
    private final int STATION = 2;

    private List<Object> stationList;
    private ActCustomSchema activity;
    /**
     * Returned unchanged to the fast-scroll view; this adapter never reads or changes it.
     */
    private HashMap<String, Integer> mapIndex;
    private boolean isAreaFree;
    private StationList50SoundContract.StationItemClick callback;

    /**
     * Each of R, G and B becomes the same weighted sum of the source channels plus 128 with alpha
     * kept, so the logo turns grey and light; a black pixel, for example, ends up at 128 in every
     * colour channel.
     */
    private final ColorMatrixColorFilter color_filter = new ColorMatrixColorFilter(new float[] {
            0.1495f, 0.2935f, 0.057f, 0, 128,
            0.1495f, 0.2935f, 0.057f, 0, 128,
            0.1495f, 0.2935f, 0.057f, 0, 128,
            0,       0,       0,      1, 0
    });

    public StationList50SoundAdapter(ActCustomSchema context, List<Object> stationList, HashMap<String, Integer> mapIndex, boolean isAreaFree,
                                     StationList50SoundContract.StationItemClick callback) {
        this.activity = context;
        this.stationList = stationList;
        this.mapIndex = mapIndex;
        this.isAreaFree = isAreaFree;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case HEADER:
                // header view resource file
                v = inflater.inflate(R.layout.item_hiragana_header, parent, false);
                viewHolder = new HeaderViewHolder(v);
                break;
            // Any view type other than HEADER gets a station row.
            default:
                // station_item view resource file
                v = inflater.inflate(R.layout.item_50_sound_station, parent, false);
                viewHolder = new StationViewHolder(v);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case HEADER:
                HeaderViewHolder header = ((HeaderViewHolder) holder);
                // Header entries are Strings, so the entry text is shown as is.
                String letter = (String) stationList.get(position);
                header.tvHeader.setText(letter);
                break;

            default:
                StationViewHolder station = ((StationViewHolder) holder);
                Station item = (Station) stationList.get(position);

                station.tvStationName.setText(item.getName());
                // This runs before activity.solvolor is read so the login state is available.
                activity.initSolvolorManager();
                LoginState loginState = activity.solvolor.getLoginState();
                boolean isEnable = item.isBelongLocal() || loginState.isAreaFree();
                // A null filter clears any grey left on a recycled holder, so enabled logos show
                // in full colour.
                station.imvLogo.setColorFilter(isEnable ? null : color_filter);
                // The logo source is looked up in the activity's station_logo_1 by station id.
                Glide.with(activity.getApplicationContext()).load(activity.station_logo_1.get(item.getId())).into(station.imvLogo);

                // Reports the position this row was bound at, an index into stationList that
                // counts header entries too.
                station.container.setOnClickListener(v -> callback.onItemClick(position));

                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The instanceof checks decide the type, so the list's entries must be String or Station
        // to get a known type.
        if (stationList.get(position) instanceof String) {
            return HEADER;
        }
        else if (stationList.get(position) instanceof Station){
            return STATION;
        }
        return -1;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_header)
        public TextView tvHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class StationViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imv_logo)
        public ImageView imvLogo;
        @BindView(R.id.tv_station_name)
        public TextView tvStationName;
        @BindView(R.id.container)
        public ConstraintLayout container;

        public StationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        return stationList.size();
    }

    @Override
    public HashMap<String, Integer> getMapIndex() {
        return mapIndex;
    }

}
