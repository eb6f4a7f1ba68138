/*
 * Binds a list of news items to rows, each showing a picture loaded by Glide, a title, and the
 * open date shown in the Tokyo time zone; tapping a row's content passes that item to the
 * listener. The last row alone shows an extra bottom margin.
 */
package jp.solvolor.player.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.R;
import jp.solvolor.player.databinding.ItemSolvolorNewsBinding;
import jp.solvolor.player.model.news.SolvolorNews;

public class SolvolorNewsAdapter extends RecyclerView.Adapter<SolvolorNewsAdapter.SolvolorNewsViewHolder> {

    private List<SolvolorNews> newsList;
    private Context context;
    private SolvolorNewsContract.SolvolorNewsView listener;

    public SolvolorNewsAdapter(Context context, List<SolvolorNews> newsList, SolvolorNewsContract.SolvolorNewsView listener) {
        this.context = context;
        this.newsList = newsList;
        this.listener = listener;
    }

    @Override
    public SolvolorNewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemSolvolorNewsBinding itemBind =
                ItemSolvolorNewsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

        return new SolvolorNewsViewHolder(itemBind);
    }

    @Override
    public void onBindViewHolder(SolvolorNewsViewHolder holder, int position) {
        SolvolorNews data = newsList.get(position);
        ItemSolvolorNewsBinding binding = holder.binding;

        // Loading through the application context ties the request to the app rather than to an
        // activity.
        Glide.with(context.getApplicationContext()).load(data.getPictureUrl()).into(binding.ivPicture);

        binding.tvTitle.setText(data.getTitle());

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",
                    Locale.getDefault());

            Calendar cal = Calendar.getInstance();
            cal.setTime(dateFormat.parse(data.getOpenTime()));
            // The zone is set after the instant, so the parsed moment stays the same while the
            // day, month and weekday printed below are those in Tokyo.
            cal.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            
			// E appends the weekday in parentheses after the year, month and day.
			binding.tvDate.setText(DateFormat.format("yyyy/MM/dd(E)", cal));
        } catch (ParseException e) {
            binding.tvDate.setText("");
            e.printStackTrace();
        }

        // Both branches are set because holders are recycled; a reused last-row holder would
        // otherwise keep its margin.
        if(position == getItemCount() - 1) {
            binding.bottomMargin.setVisibility(View.VISIBLE);
        } else {
            binding.bottomMargin.setVisibility(View.GONE);
        }

        // The listener is set again on each bind so it always carries this row's item.
        binding.content.setOnClickListener(view -> listener.onNewsSelected(data));

    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    class SolvolorNewsViewHolder extends RecyclerView.ViewHolder {

        public ItemSolvolorNewsBinding binding;

        public SolvolorNewsViewHolder(ItemSolvolorNewsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same value, so all rows share one view type.
        return R.layout.item_home_solvolor_news;
    }

}
