/*
 * A RecyclerView adapter base for paged screens whose page count comes from a list of strings.
 * Binding a position simply calls the holder's onPageCreate with that index. The nested holder
 * carries the env and an atomic destroyed flag, which isPageDestroyed combines with the activity's
 * finishing state.
 */
package jp.solvolor.player.view;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.player.SolvolorFragmentEnv;

public abstract class PagerAdapterBase<H extends PagerAdapterBase.PageViewHolder> extends RecyclerView.Adapter<H>{

    public final SolvolorFragmentEnv env;
    public final LayoutInflater inflater;
    public static final LogCategory log = new LogCategory("PageAdapter");
    /**
     * Only its size is read here, so the page count follows any change to this list.
     */
    private ArrayList<String> list;

    public PagerAdapterBase(SolvolorFragmentEnv env, ArrayList<String> list) {
        this.env = env;
        // The inflater comes from the env's activity.
        this.inflater = env.act.getLayoutInflater();
        this.list = list;
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        // Subclasses do their page setup in onPageCreate rather than overriding this method.
        holder.onPageCreate(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public static abstract class PageViewHolder extends RecyclerView.ViewHolder {
        public final SolvolorFragmentEnv env;
        public PageViewHolder(SolvolorFragmentEnv env, View root) {
            super(root);
            this.env = env;
        }
        protected abstract void onPageCreate(int idx);
        protected abstract void onPageDestroy(int idx);
        /**
         * Atomic, so it can be read or set from any thread.
         */
        public final AtomicBoolean is_destroyed = new AtomicBoolean(false);

        /**
         * Returns true once the flag is set or the env reports that the activity is finishing.
         */
        public boolean isPageDestroyed(){
            return is_destroyed.get() || env.isActivityFinishing();
        }
    }
}
