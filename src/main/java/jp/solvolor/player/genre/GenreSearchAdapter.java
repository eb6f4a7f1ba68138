/*
 * Shows one genre section of a search screen as a RecyclerView list made of a title row, genre
 * buttons, and a last toggle row that either collapses the section or shows every genre.
 * getItemViewType maps each position to a row type: the first is the title, the last is the
 * toggle, and the rest are buttons. onCreateViewHolder inflates a view for each type, and
 * onBindViewHolder shifts button positions down by one before handing them to the parent adapter.
 * The isExpandable flag is the shared state: getItemCount reads it, while the toggle's click
 * handler flips it, reports the inserted or removed range, then calls the registered listener.
 */
package jp.solvolor.player.genre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.solvolor.player.R;

public class GenreSearchAdapter extends GenreAdapter {

    ////////////////////
    //
    //  properties
    //
    ////////////////////
    private boolean isProgram;

    private String mSectionTitle;

    /**
     * True while collapsed, when the row count is fixed at six and the toggle offers to show more;
     * false while every genre is shown. The section starts collapsed.
     */
    private boolean isExpandable = true;

    /**
     * Called after each toggle click without a null check, so it must be set before the toggle row
     * can be clicked.
     */
    private OnItemRangeChangedListener mListener;


    /**
     * コンストラクタ
     */
    public GenreSearchAdapter(Context context, ArrayList<Genre> list, boolean isProgram, OnSelectedGenreListener selectedGenreListener)
    {
        // The parent always runs in search mode; only the section title and the button holder
        // depend on isProgram.
        super(context, GenreRegisterManager.GenreRegisterMode.search, list, selectedGenreListener);
        this.isProgram = isProgram;
        mSectionTitle = isProgram ? "番組ジャンル" : "出演者ジャンル";
    }


    public void setOnItemRangeChangedListener(OnItemRangeChangedListener listener)
    {
        this.mListener = listener;
    }


    /**
     * Lets an owner react after this section's row count has changed through the toggle.
     */
    public interface OnItemRangeChangedListener
    {
        void onItemRangeChanged();
    }


    /**
     * 各アイテムの種類。 viewType として使用する
     *
     */
    public enum ItemType
    {
        // Section
        header(0),
        body(1),
        expand(2);

        /**
         * The int handed to RecyclerView as the view type; getItemType maps it back to the enum.
         */
        private final int value;

        ItemType(int value)
        {
            this.value = value;
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        // viewtype ごとに処理分け
        switch (getItemType(viewType))
        {
            case header:
                itemView = inflater.inflate(R.layout.layout_genre_section_title, parent, false);
                return new GenreSectionTitleViewHolder(itemView);

            case expand:
                itemView = inflater.inflate(R.layout.layout_genre_expand, parent, false);
                return new GenreExpandViewHolder(itemView);

            // Body rows, and any value getItemType does not recognise, get a genre button holder
            // built by the parent for program or personality genres.
            default:
            {
                TextView buttonView = inflateGenreButton(parent);
                return createGenreButtonViewHolder(buttonView, isProgram);
            }
        }
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // The type is recomputed from the position, so the same title/body/toggle rules as
        // getItemViewType apply here.
        int itemViewType = getItemViewType(position);

        switch (getItemType(itemViewType))
        {
            case header:
                holder.setText(mSectionTitle);
                break;

            case expand:
            {
                // The label and icon show what a click would do: expand while collapsed, close
                // while expanded.
                holder.setText(isExpandable ? "もっと表示する" : "とじる");
                int iconRes = isExpandable ? R.drawable.ic_genre_expand_more : R.drawable.ic_genre_expand_close;
                holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(iconRes,0,0,0);
                break;
            }

            case body:
                // Position 0 is the title, so adapter position 1 is the parent's genre 0; for
                // example, position 3 binds the parent's fourth genre.
                super.onBindViewHolder(holder, position - 1);
                break;
        }
    }

    /**
     * Collapsed gives 6 rows (title, four genres, toggle) whatever the list length; expanded gives
     * every genre plus those two rows, so 10 genres give 12.
     */
    @Override
    public int getItemCount()
    {
        // セクション, Expand ボタン分も加算
        return isExpandable ? 6 : super.getItemCount() + 2;
    }

    /**
     * Linear search over the enum values; any int that matches none falls back to body.
     */
    public ItemType getItemType(int value)
    {
        for (ItemType v : ItemType.values()) {
            if (v.value == value) {
                return v;
            }
        }
        return ItemType.body;
    }

    /**
     * Position 0 is the title and the last position (getItemCount() - 1, so 5 when collapsed) is
     * the toggle; everything between is a genre button. The toggle check runs second, so it wins
     * if both match.
     */
    @Override
    public int getItemViewType(int position)
    {
        ItemType viewType = position == 0 ? ItemType.header : ItemType.body;

        // 最後のポジションは Expand ボタン
        viewType = position == getItemCount() - 1 ? ItemType.expand : viewType;

        // viewType を int 値に変換して返戻
        return viewType.value;
    }


    /**
     * Title row holder; its text is set to the section title at bind time.
     */
    private class GenreSectionTitleViewHolder extends ViewHolder
    {
        GenreSectionTitleViewHolder(View itemView)
        {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.genre_register_title);
        }
    }

    /**
     * Toggle row holder; its click handler is attached once, when the holder is created.
     */
    private class GenreExpandViewHolder extends ViewHolder
    {

        GenreExpandViewHolder(View itemView)
        {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.btn_genre_expand);
            mTextView.setOnClickListener(v ->
            {
                // The row count before the flip, needed to know how many rows collapsing removes.
                int positionStart = getItemCount();
                // 展開 / 折りたたみを切り替える
                isExpandable = !isExpandable;
                if(isExpandable) {
                    // Collapsing: for example, 12 rows before gives 6 rows removed from position
                    // 5, leaving the title, four genres and the toggle at 5.
                    notifyItemRangeRemoved(5, positionStart - 6);
                }
                else {
                    int itemCount = getItemCount();
                    // Expanding: the count is read after the flip. For example, 12 means 6 rows
                    // are inserted at 5 and the toggle moves to position 11.
                    notifyItemRangeInserted(5, itemCount - 6);
                }
                mListener.onItemRangeChanged();
            });
        }
    }
}
