/*
 * Fills a RecyclerView from a mixed list: Program items become program cards, String items become
 * description rows and anything else becomes a recommendation header. getItemViewType picks the
 * row kind from each element's runtime type, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills each program card with time, title, images, a time-limit icon and a
 * now-playing icon, read from the app's limiter store and the shared player. A tap on a card goes
 * to the listener with a flag telling whether the row is at or past the position where out-of-area
 * programs begin.
 */
package jp.solvolor.player.adapter;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.player.ActCustomSchema;
import jp.solvolor.player.App1;
import jp.solvolor.player.R;
import jp.solvolor.player.V6MinimizePlayer;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.contract.HomePopularProgramContract;

public class HomePopularProgramShowMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as passed, not copied, so the caller and this adapter share one list, and getItemCount
     * and every bind read it as it is at that moment.
     */
    private List<Object> data;
    /**
     * The constructor casts the given Context to ActCustomSchema, so any other Context throws
     * ClassCastException there; the cast is what gives binding access to station_logo_2.
     */
    private ActCustomSchema context;

    private final int PROGRAM = 1;
    private final int DESCRIPTION = 2;
    private final int RECOMMEND = 3;
    /**
     * Rows at a position greater than or equal to this value are reported as out-of-area on click;
     * with a value of 5, position 4 gives false and position 5 gives true.
     */
    private int outsideProgramBeginningPosition; // 圏外番組の表示が始まるポジション

    private HomePopularProgramContract.HomePopularProgramShowMoreItemClick listener;

    public HomePopularProgramShowMoreAdapter(Context context, List<Object> data, int outsideProgramBeginningPosition, HomePopularProgramContract.HomePopularProgramShowMoreItemClick listener) {
        this.data = data;
        this.context = (ActCustomSchema) context;
        this.outsideProgramBeginningPosition = outsideProgramBeginningPosition;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder;
        View view;
        // DESCRIPTION has no case of its own: it and any unknown view type fall to the default and
        // get the description layout.
        switch (viewType) {
            case PROGRAM:
                view = inflater.inflate(R.layout.item_time_free_program, parent, false);
                holder = new PopularProgramViewHolder(view);
                break;
            case RECOMMEND:
                view = inflater.inflate(R.layout.recommend_view, parent, false);
                holder = new RecommendViewHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.item_popular_show_more_description, parent, false);
                holder = new DescriptionViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == PROGRAM) {
            PopularProgramViewHolder viewHolder = (PopularProgramViewHolder) holder;
            Program program = (Program) data.get(position);

            SolvolorTime.TimeRangeString timeRangeString = SolvolorTime.formatTimeRange(program.getTimeStart(), program.getTimeEnd(), 4);
            // Builds two lines, the date on the first and "start-end" on the second.
            String programTime = String.format("%s\n%s-%s", timeRangeString.date, timeRangeString.timeStart, timeRangeString.timeEnd);

            // Looks up a time-free limit for this station and time span; a missing entry becomes
            // Long.MAX_VALUE, which the check below reads as no limit.
            TimeFreeLimiterDB.Entry limit = App1.ui_backend.timefree_limiter_db.getEntry(program.getStationId(), program.getTimeStart(), program.getTimeEnd());
            long remain_time;
            if (limit == null) {
                remain_time = Long.MAX_VALUE;
            } else {
                remain_time = limit.remaining_time;
            }

            // No limit hides the icon, remaining time above zero shows the running timer, and zero
            // or less shows the ended timer; an entry whose remaining time is itself
            // Long.MAX_VALUE is treated like no entry.
            if (remain_time != Long.MAX_VALUE) {
                viewHolder.imageView_Limiter.setVisibility(View.VISIBLE);
                if (remain_time > 0) {
                    viewHolder.imageView_Limiter.setImageResource(R.drawable.ic_timer_new);
                } else {
                    viewHolder.imageView_Limiter.setImageResource(R.drawable.ic_timer_end_new);
                }
            } else {
                viewHolder.imageView_Limiter.setVisibility(View.GONE);
            }

            // Play icon
            if (V6MinimizePlayer.getInstance().getProgram() != null &&
                    V6MinimizePlayer.getInstance().getProgram().station_id.equals(program.getStationId()) &&
                    V6MinimizePlayer.getInstance().getProgramStart() == program.getTimeStart() &&
                    V6MinimizePlayer.getInstance().isMediaPlaying()) {
                // Reached only when the shared player holds a program on the same station with the
                // same start time and is playing; isBlue picks the live icon, otherwise the
                // time-free icon is used.
                viewHolder.imageView_Speaker.setVisibility(View.VISIBLE);
                if (V6MinimizePlayer.getInstance().isBlue()) {
                    viewHolder.imageView_Speaker.setImageResource(R.drawable.ic_play_live_new);
                } else {
                    viewHolder.imageView_Speaker.setImageResource(R.drawable.ic_play_timefree_new);
                }
            } else {
                viewHolder.imageView_Speaker.setVisibility(View.GONE);
            }

            viewHolder.tvProgramTime.setText(programTime);
            viewHolder.tvProgramTitle.setText(program.getTitle());
            // Visibility, icons and background are all set on every bind, so a recycled card never
            // keeps state from the program it showed before.
            viewHolder.programContainer.setBackgroundColor(Color.WHITE);

            // The station logo is looked up by station id in the activity's station_logo_2 map,
            // and Glide loads it into the reused image view.
            Glide.with(context).load(context.station_logo_2.get(program.getStationId())).into(viewHolder.imvStationLogo);
            Glide.with(context).load(program.getImgLink()).into(viewHolder.imvProgramPoster);

            // The lambda captures this program and the position given to this bind; with no
            // listener set, taps do nothing.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // 圏外番組の場合はTrueを返す。
                    listener.onItemClick(program, program.getStationId(), position >= outsideProgramBeginningPosition);
                }
            });
        } else if (holder.getItemViewType() == RECOMMEND) {
            RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
            // The header's parent in recommend_view must be a LinearLayout, or this cast throws;
            // that parent gets a white background.
            LinearLayout layout = (LinearLayout) viewHolder.recommendView.getParent();
            layout.setBackgroundColor(context.getResources().getColor(R.color.white));

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.recommendView.getLayoutParams();
            // Margins are in pixels, 20 at start and end, and are applied again on every bind.
            layoutParams.setMarginStart(20);
            layoutParams.setMarginEnd(20);
            viewHolder.recommendView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null element is neither a Program nor a String, so it is reported as RECOMMEND.
        if (data.get(position) instanceof Program) {
            return PROGRAM;
        } else if (data.get(position) instanceof String) {
            return DESCRIPTION;
        } else {
            return RECOMMEND;
        }
    }

    public class PopularProgramViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.time_free_program_container)
        public LinearLayout programContainer;

        @BindView(R.id.imv_station_logo)
        public ImageView imvStationLogo;

        @BindView(R.id.imv_program_poster)
        public ImageView imvProgramPoster;

        @BindView(R.id.tv_program_title)
        public TextView tvProgramTitle;

        @BindView(R.id.tv_program_time)
        public TextView tvProgramTime;

        @BindView(R.id.imageView_Limiter)
        public ImageView imageView_Limiter;

        @BindView(R.id.imageView_Speaker)
        public ImageView imageView_Speaker;

        public PopularProgramViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView; this must happen before onBindViewHolder
            // reads them.
            ButterKnife.bind(this, itemView);
        }
    }

    public class RecommendViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout_recommend_header)
        public ConstraintLayout recommendView;

        public RecommendViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The item view was inflated with the RecyclerView as parent, so its params are margin
            // params; the 100 px top and 30 px bottom margins are set once per holder, not on each
            // bind.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMargins(0, 100, 0, 30);
            view.setLayoutParams(layoutParams);
        }
    }

    public class DescriptionViewHolder extends RecyclerView.ViewHolder {

        /**
         * onBindViewHolder sets nothing on this holder, so the description layout stays exactly as
         * inflated.
         */
        public DescriptionViewHolder(View itemView) {
            super(itemView);
        }
    }
}
