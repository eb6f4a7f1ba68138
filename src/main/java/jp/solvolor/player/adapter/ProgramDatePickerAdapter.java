/*
 * Shows a list of dates as picker rows: each row prints its date caption, shows a check icon when
 * the date equals the selected date, and colours the text by comparing the date with the start of
 * the player's current pseudo time day. A tap on a row hands that row's date to the callback. One
 * Calendar is shared across binds and reset on each one.
 */
package jp.solvolor.player.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.contract.ProgramDatePickerContract;
import jp.solvolor.player.R;
import jp.solvolor.player.SolvolorFragmentEnv;

public class ProgramDatePickerAdapter extends RecyclerView.Adapter<ProgramDatePickerAdapter.ViewHolder> {

    private List<Date> dateList;
    private Context context;
    /**
     * Scratch calendar reused by every bind; it first holds the row date for formatting, then the
     * start of the player's day for comparison.
     */
    private Calendar calendar;
    private Date currentSelectedDate;
    private ProgramDatePickerContract callback;
    private SolvolorFragmentEnv env;

    /**
     * The list dates must sit exactly at the start of a day, as SolvolorTime.floorDate gives;
     * otherwise the "today" match in binding never holds.
     */
    public ProgramDatePickerAdapter(Context context, SolvolorFragmentEnv env, Date currentSelectedDate, List<Date> dateList, ProgramDatePickerContract callback) {
        this.context = context;
        this.dateList = dateList;
        this.callback = callback;
        this.env = env;
        this.calendar = Calendar.getInstance();
        this.currentSelectedDate = currentSelectedDate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_picker, parent, false);
        return new ViewHolder(v);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Date date = dateList.get(position);
        calendar.setTime(date);
        holder.tvDate.setText(SolvolorTime.formatDateCaption(calendar.getTimeInMillis(), true));
        // Rounds the player's pseudo time down to its day, so the comparisons below match a list
        // date only when both sit at the same day start.
        long playerCurDay = SolvolorTime.floorDate(env.getSolvolor().getPlayStatus().getPseudoTime());
        calendar.setTimeInMillis(playerCurDay);
        if (date.compareTo(currentSelectedDate) == 0) {
            holder.imvChecked.setVisibility(View.VISIBLE);
        } else {
            holder.imvChecked.setVisibility(View.INVISIBLE);
        }
        // Resets any bold left from a recycled row before the today branch may set it again.
        holder.tvDate.setTypeface(Typeface.create(holder.tvDate.getTypeface(), Typeface.NORMAL));
        if (date.compareTo(calendar.getTime()) == 0) {
            holder.tvDate.setTextColor(context.getResources().getColor(R.color.color_blue_300));
            holder.tvDate.setTypeface(holder.tvDate.getTypeface(), Typeface.BOLD);
        } else if (date.compareTo(calendar.getTime()) < 0) {
            holder.tvDate.setTextColor(context.getResources().getColor(R.color.color_pink_300));
        } else {
            holder.tvDate.setTextColor(context.getResources().getColor(R.color.color_blue_300));
        }
    }

    @Override
    public int getItemCount() {
        return dateList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_date)
        public TextView tvDate;
        @BindView(R.id.imvChecked)
        public ImageView imvChecked;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Reads the date by the holder's current adapter position at click time, not the
            // position it was first bound at.
            view.setOnClickListener(v -> callback.onItemClick(dateList.get(getAdapterPosition())));
        }
    }
}
