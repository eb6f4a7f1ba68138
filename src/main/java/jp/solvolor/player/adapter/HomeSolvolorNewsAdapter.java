/*
 * Binds home-screen news rows through MergeRecyclerSubAdapterBase's DataBindingHolder. Each row
 * gets a Glide-loaded picture, a title, a date derived from the open time, an optional publisher
 * line, and top and bottom spacer views that pad only the list's ends. getItemViewType returns the
 * row layout id for every position.
 */
package jp.solvolor.player.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.R;
import jp.solvolor.player.databinding.ItemHomeSolvolorNewsBinding;
import jp.solvolor.player.model.news.SolvolorNews;

/**
 * Home screen news list. Each row is bound through ItemHomeSolvolorNewsBinding, and a tap reports
 * the news item to the listener.
 */
public class HomeSolvolorNewsAdapter extends
        MergeRecyclerSubAdapterBase<SolvolorNews> {

    /**
     * Held by reference; getItemCount and the spacer logic read its size at bind time.
     */
    private List<SolvolorNews> newsList;

    private Context context;
    private SolvolorNewsContract.SolvolorNewsView listener;

    public HomeSolvolorNewsAdapter(Context context, List<SolvolorNews> list, SolvolorNewsContract.SolvolorNewsView listener) {
        super(context);
        this.context = context;
        this.newsList = list;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(DataBindingHolder holder, int position) {

        final SolvolorNews solvolorNews = newsList.get(position);
        // The cast assumes the holder was inflated from item_home_solvolor_news, the layout id
        // returned by getItemViewType.
        ItemHomeSolvolorNewsBinding binding = (ItemHomeSolvolorNewsBinding) holder.dataBinding;

        // Using the application context ties the Glide request to the app rather than to an
        // activity lifecycle.
        Glide.with(context.getApplicationContext()).load(solvolorNews.getPictureUrl()).into(binding.ivPicture);
        binding.tvTitle.setText(solvolorNews.getTitle());

        try {
            // The offset in the open time must match pattern Z, e.g. +0900. A parse failure empties
            // the date text.
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(ft.parse(solvolorNews.getOpenTime()));
            // The parse yields an absolute instant, and switching the calendar to Asia/Tokyo
            // formats it as a Tokyo date. For example, 20:00 at offset -0500 is 10:00 the
            // following day in Tokyo, so the shown day moves forward by one.
            calendar.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            binding.tvDate.setText(DateFormat.format("yyyy.MM.dd' up'", calendar));
        } catch (ParseException exp) {
            binding.tvDate.setText("");
            exp.printStackTrace();
        }

        // The line appears whenever a publisher id exists, but its text uses the publisher name.
        if (solvolorNews.getPublisherId() != null) {
            binding.tvPublisher.setVisibility(View.VISIBLE);
            binding.tvPublisher.setText(
                    String.format("%s%s", "提供：", solvolorNews.getPublisherName())
            );
        } else {
            binding.tvPublisher.setVisibility(View.GONE);
        }

        // With three rows, row 0 gets only the top spacer, row 2 only the bottom one and row 1
        // neither; a single row gets both.
        if (position == 0) {
            binding.topMargin.setVisibility(View.VISIBLE);
            binding.bottomMargin.setVisibility(getItemCount() == 1 ? View.VISIBLE : View.GONE);
        } else if (position == getItemCount() - 1) {
            binding.topMargin.setVisibility(View.GONE);
            binding.bottomMargin.setVisibility(View.VISIBLE);
        } else {
            binding.topMargin.setVisibility(View.GONE);
            binding.bottomMargin.setVisibility(View.GONE);
        }

        binding.content.setOnClickListener(v -> listener.onNewsSelected(solvolorNews));
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_home_solvolor_news;
    }
}
