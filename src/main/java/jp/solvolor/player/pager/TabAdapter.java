/*
 * A RecyclerView adapter that draws a strip of tabs mirroring an InfinitePagerAdapter, using the
 * same virtual item count so that the strip can loop along with the pager. Each tab takes its
 * title and ruby from the pager adapter by position. A tab is drawn as selected when its real
 * index matches that of the stored current position. A tap works out the virtual position of the
 * nearest copy of the tapped page, relative to the current position, and reports it through
 * OnTabSelected. The caller must keep setCurrentPosition in step with the pager for both the
 * highlighting and these jumps to be right.
 */
package jp.solvolor.player.pager;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.solvolor.player.R;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    // Attributes
    protected OnTabSelected mListener;
    /**
     * The source of titles, ruby and counts; the tab strip keeps no page list of its own.
     */
    private InfinitePagerAdapter mAdapter;
    /** current pager position */
    private int mCurrentPosition = 0;

    public TabAdapter(InfinitePagerAdapter adapter, OnTabSelected listener) {
        mAdapter = adapter;
        mListener = listener;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TabViewHolder viewHolder;
        View v = createView(R.layout.tab_view_holder, parent);
        // Every view type gets a text tab; viewType is not used.
        viewHolder = new TextTabViewHolder(v);
        return viewHolder;
    }

    protected View createView(int resource, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        holder.update(getPageTitle(position), getPageRuby(position), isSelected(position));
    }

    @Override
    public int getItemCount() {
        // The same virtual count as the pager, for example 4000 tabs for 4 pages, so that tab
        // positions line up with pager positions.
        return mAdapter.getCount();
    }

    protected String getPageTitle(int position) {
        return mAdapter.getPageTitle(position).toString();
    }

    protected String getPageRuby(int position) {
        return mAdapter.getRuby(position).toString();
    }

    protected boolean isSelected(int position) {
        int count = mAdapter.getCountReal();
        // Compares real indices: with 4 pages and current position 2002, tab 6 is shown as
        // selected because both map to 2. A real count of 0 makes this modulo throw.
        position = position % count;
        int currentPosition = mCurrentPosition % count;
        return currentPosition == position;
    }

    /**
     * Only stores the position; no tab views are rebound here.
     */
    void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    protected int getCurrentPosition() {
        return mCurrentPosition;
    }

    public interface OnTabSelected {
        void onTabSelected(int position, boolean smoothScroll);
    }

    public abstract class TabViewHolder extends RecyclerView.ViewHolder {

        protected View.OnClickListener listener;

        public TabViewHolder(View view) {
            super(view);
            listener = v -> {
                // A tap that arrives while the holder has no adapter position, such as during a
                // pending layout or after removal, is ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onClick(position, mAdapter.getCountReal());
                }
            };
            view.setOnClickListener(listener);
        }

        public abstract void update(String title, String ruby, boolean isSelected);

        /**
         * realCount is the real page count.
         */
        protected void onClick(int position, int realCount) {
            if (isSameTab(position, realCount)) {
                return; // 同じ tab を選んだら、何もしない
            }
            // Only a tap on a different real page gets this far, and the listener is then always
            // asked for a smooth scroll.
            int selectedPosition = calculateSelectedPosition(position, realCount);
            // select the tab
            mListener.onTabSelected(selectedPosition, true);
        }

        /**
         * 新しい位置を計算します。カレントと掲載ページ数を使います。
         * @param position   The tapped adapter position.
         * @param realCount   Real count of pages.
         * @return New position.
         */
        protected int calculateSelectedPosition(int position, int realCount) {
            // Example with 4 pages and current position 2000: a tap on 2007 gives diff 7 and
            // scroll 1.75, which rounds to 2. The offset is then 2007 − 2008 = −1, so the result
            // is 1999. That is the same real page 3, one step back instead of seven forward.
            int diff = position - mCurrentPosition;
            // Finds whether this difference is shorter to jump forward or backward through the view.
            // 差異は前後にジャンプする方が短いかどうかを見つけます。
            float scroll = (float) diff / realCount;
            // When the tap is exactly half a cycle away (for example diff 2 with 4 pages), the raw
            // diff is used instead of rounding, so the scroll follows the direction of the tap.
            int offset = Math.abs(scroll) != 0.5f
                    ? position - (mCurrentPosition + Math.round(scroll) * realCount)
                    : diff;
            return mCurrentPosition + offset;
        }

        protected boolean isSameTab(int position, int realCount) {
            // 現在位置との差がページ数の倍数なら同じタブ
            position = position - mCurrentPosition;
            if (position % realCount == 0)
                return true;
            return false;
        }
    }

    public class TextTabViewHolder extends TabViewHolder {

        // Attributes
        private TextView mTabTitle;

        protected TextTabViewHolder(View view) {
            super(view);
            mTabTitle = view.findViewById(R.id.tab_title);
        }

        @Override
        public void update(String title, String ruby, boolean isSelected) {
            mTabTitle.setText(title);
            // The ruby goes into the content description, which accessibility services read in
            // place of the visible title.
            mTabTitle.setContentDescription(ruby);
            setSelected(isSelected);
        }

        protected String getTitle() {
            return mTabTitle.getText().toString();
        }

        private void setSelected(boolean isSelected) {
            mTabTitle.setSelected(isSelected);
            // Sizes are in sp: a selected title grows to 12 only when it has 5 characters or
            // fewer, and stays at 11 when longer; unselected titles are 11, drawn at half opacity.
            mTabTitle.setTextSize(isSelected ? (mTabTitle.getText().length() > 5 ? 11 : 12) : 11);
            mTabTitle.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            mTabTitle.setAlpha(isSelected ? 1.0F : 0.5F);
        }
    }
}
