/*
 * Base RecyclerView adapter that shows genres as text buttons and styles each button by its
 * selection state. Subclasses create rows through inflateGenreButton and
 * createGenreButtonViewHolder, which fixes whether a row is a program genre or a personality
 * genre. On each bind, a row gets its name and a click handler that reports the position and the
 * genre. changeGenreBtnState then asks the GenreRegisterManager singleton whether the genre is
 * selected or whether the selection limit has been reached, and picks the style from that answer.
 */
package jp.solvolor.player.genre;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.solvolor.player.R;

/**
 * GenreProgramAdapterとGenrePersonalityAdapterの共通処理を定義
 */
public abstract class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.ViewHolder> {
    private ArrayList<Genre> mGenreList;
    private OnSelectedGenreListener mListener;
    Context mContext;
    private GenreRegisterManager.GenreRegisterMode mMode;

    GenreAdapter(Context context, GenreRegisterManager.GenreRegisterMode mode, ArrayList<Genre> genreList, OnSelectedGenreListener listener) {
        mContext = context;
        mMode = mode;
        mGenreList = genreList;
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Genre genre = mGenreList.get(position);

        holder.setText(genre.name);
        // The listener is set again on every bind, which also restores clicks on a recycled holder
        // that setDisabled left without a listener.
        holder.mTextView.setOnClickListener(v -> {
            mListener.onGenreSelected(position,genre);
        });

        // This cast requires every holder to be a GenreButtonViewHolder, which holds as long as
        // subclasses create holders only through createGenreButtonViewHolder.
        changeGenreBtnState((GenreButtonViewHolder) holder,genre,((GenreButtonViewHolder) holder).isProgram);
    }

    /**
     * Checks run in a fixed order: search mode always shows the default style, then selection wins
     * over the limit. For example, in register mode with three program genres selected, those
     * three show as selected and every other program genre is disabled.
     */
    private void changeGenreBtnState(GenreButtonViewHolder holder, Genre genre,boolean isProgram) {

        GenreRegisterManager instance = GenreRegisterManager.getInstance();

        if(mMode == GenreRegisterManager.GenreRegisterMode.search) {

            holder.setDefault();
        }
        else if(instance.isSelected(genre, isProgram) ) {
            holder.setSelected();
        }
        else if(instance.isSelectedMax(mMode,isProgram)) {
            holder.setDisabled();
        }
        else {
            holder.setDefault();
        }
    }

    @Override
    public int getItemCount() {
        return mGenreList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView mTextView;

        ViewHolder(View view) {
            super(view);
        }

        void setText(String text) {
            mTextView.setText(text);
        }
    }

    class GenreButtonViewHolder extends ViewHolder {
        private boolean isProgram;

        GenreButtonViewHolder(View view,boolean isProgram) {
            super(view);

            // The inflated button is itself the TextView, and setText depends on this assignment.
            mTextView = (TextView)view;
            this.isProgram = isProgram;
        }

        boolean isProgram() {
            return isProgram;
        }

        void setSelected() {
            // Program and personality genres use different selected backgrounds, with white text
            // in both cases.
            if(isProgram) {
                mTextView.setBackgroundResource(R.drawable.bg_btn_genre_program_selected);
            }
            else {
                mTextView.setBackgroundResource(R.drawable.bg_btn_genre_performer_selected);
            }
            mTextView.setTextColor(Color.WHITE);
        }

        void setDefault() {
            mTextView.setBackgroundResource(R.drawable.bg_btn_genre);
            int color;
            if(isProgram) {
                // Program and personality buttons differ only in text colour while unselected.
                color = Color.parseColor("#00A3E3");
            }
            else {
                color = Color.parseColor("#86BC4A");
            }
            mTextView.setTextColor(color);
        }

        void setDisabled() {
            mTextView.setBackgroundResource(R.drawable.bg_btn_genre);
            mTextView.setTextColor(Color.parseColor("#DDDDDD"));
            // Removing the listener makes a disabled genre unclickable until the next bind sets
            // the listener again.
            mTextView.setOnClickListener(null);
        }
    }

    TextView inflateGenreButton(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The parent is passed for layout parameters only; the button is not attached, as
        // RecyclerView requires.
        return (TextView) inflater.inflate(R.layout.btn_genre, parent, false);
    }

    GenreButtonViewHolder createGenreButtonViewHolder(TextView view,boolean isProgram) {
        return new GenreButtonViewHolder(view,isProgram);
    }

    public interface OnSelectedGenreListener {
        public void onGenreSelected(int position, Genre genre);
    }
}
