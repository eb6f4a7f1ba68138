/*
 * Builds pager pages from parallel lists filled by addPage: title, ruby, layout id and holder
 * class share one index. instantiateItem reduces the pager position modulo the real page count,
 * inflates that page's layout, and creates its holder reflectively. The holder is kept under the
 * unreduced position so destroyItem can find it again and call onPageDestroy.
 */
package jp.solvolor.player.pager.station;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.pager.InfinitePagerAdapter;

public class StationSelectPagerAdapter extends InfinitePagerAdapter {
    /**
     * Indexed in step with mTitleList, mRubyList and mHolderClassList.
     */
    protected final ArrayList<Integer> mLayoutIdList = new ArrayList<>();
    protected final ArrayList<Class<? extends PageViewHolder>> mHolderClassList = new ArrayList<>();

    /**
     * Keyed by unreduced position, so two looped positions that map to the same page get separate
     * holders.
     */
    protected final SparseArray<PageViewHolder> mHolderList = new SparseArray<>();

    public StationSelectPagerAdapter(SolvolorFragmentEnv env) {
        super(env);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 該当ページを取得
        View v = inflater.inflate(mLayoutIdList.get(position % getCountReal()), container, false);
        // Inserted at index 0 of the container.
        container.addView(v, 0);

        // Holders are built by reflection. A holder class needs a public (SolvolorFragmentEnv, View)
        // constructor. Any failure is caught and shown as a toast, and the inflated view is still
        // returned.
        try {
            // 初期化処理
            PageViewHolder holder = mHolderClassList.get(position % getCountReal())
                                                    .getConstructor(SolvolorFragmentEnv.class, View.class)
                                                    .newInstance(env, v);
            // Stored before onPageCreate, so destroyItem can still release the holder if
            // onPageCreate throws.
            mHolderList.put(position, holder);
            holder.onPageCreate(position % getCountReal(), v);
        } catch (Throwable e) {
            e.printStackTrace();
            env.show_toast(true, "ページの初期化に失敗");
        }

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        container.removeView(v);

        try {
            // 後始末
            PageViewHolder holder = mHolderList.get(position);
            // Removed before onPageDestroy, so a throw there does not leave a stale entry.
            mHolderList.remove(position);
            if (holder != null) {
                holder.onPageDestroy(position % getCountReal(), v);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            env.show_toast(true, "ページの後始末に失敗");
        }
    }

    /**
     * Returns the new page's index: the first call returns 0, the next 1, and so on. The title is
     * also stored as the page's ruby.
     */
    public int addPage(CharSequence title, int layoutId, Class<? extends PageViewHolder> holderClass) {
        int position = mTitleList.size();
        mTitleList.add(title);
        mRubyList.add(title);
        mLayoutIdList.add(layoutId);
        mHolderClassList.add(holderClass);
        return position;
    }


    /**
     * 各ページを実装するクラス
     */
    public static abstract class PageViewHolder {
        /**
         * Page environment passed to the reflective constructor.
         */
        protected final SolvolorFragmentEnv env;

        public PageViewHolder(SolvolorFragmentEnv env) {
            this.env = env;
        }

        /**
         * Receives the page index after the modulo, not the raw pager position.
         */
        protected abstract void onPageCreate(int position, View v) throws Throwable;
        protected abstract void onPageDestroy(int position, View v) throws Throwable;
    }
}
