/*
 * Supplies a single row holding a load-more button for a merged RecyclerView list. Binding that
 * row wires the button to the news view's onLoadMoreClick.
 */
package jp.solvolor.player.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.R;
import jp.solvolor.player.databinding.ItemHomeSolvolorNewsLoadButtonBinding;

public class HomeSolvolorNewsLoadButtonAdapter extends MergeRecyclerSubAdapterBase<Object> {
    private Context context;
    private SolvolorNewsContract.SolvolorNewsView listener;

    public HomeSolvolorNewsLoadButtonAdapter(Context context, SolvolorNewsContract.SolvolorNewsView listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull DataBindingHolder holder, int position) {
        ((ItemHomeSolvolorNewsLoadButtonBinding) holder.dataBinding).buttonLoadNews.setOnClickListener(view -> listener.onLoadMoreClick());
    }

    @Override
    public int getItemCount() {
        // The button row is always exactly one row, however many news items are shown above it.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type for this row.
        return R.layout.item_home_solvolor_news_load_button;
    }
}
