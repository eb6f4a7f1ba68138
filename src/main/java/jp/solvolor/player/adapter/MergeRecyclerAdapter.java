package jp.solvolor.player.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several adapters one after the other in one RecyclerView. Positions are split across the
 * adapters in the order they were added. Each adapter keeps its own view types: two adapters that
 * give the same type still get separate merged types, so a holder made by one adapter is never
 * recycled into the other (the genre sections' holders act on the adapter that made them).
 * Changes an adapter announces are passed on at its offset.
 */
public class MergeRecyclerAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> adapters = new ArrayList<>();
    private final List<RecyclerView.AdapterDataObserver> observers = new ArrayList<>();
    // merged view type -> the adapter and the type it gave
    private final List<T> typeOwners = new ArrayList<>();
    private final List<Integer> typeLocals = new ArrayList<>();

    public MergeRecyclerAdapter() {
    }

    public MergeRecyclerAdapter(Context context) {
    }

    public void addAdapter(T adapter) {
        int start = getItemCount();
        RecyclerView.AdapterDataObserver observer = new ForwardingObserver(adapter);
        adapters.add(adapter);
        observers.add(observer);
        adapter.registerAdapterDataObserver(observer);
        int count = adapter.getItemCount();
        if (count > 0) notifyItemRangeInserted(start, count);
    }

    public void removeAdapter(T adapter) {
        int index = adapters.indexOf(adapter);
        if (index < 0) return;
        int start = offsetOf(adapter);
        int count = adapter.getItemCount();
        adapter.unregisterAdapterDataObserver(observers.remove(index));
        adapters.remove(index);
        if (count > 0) notifyItemRangeRemoved(start, count);
    }

    /** Position of the adapter's first row in the merged list. */
    private int offsetOf(T adapter) {
        int offset = 0;
        for (T a : adapters) {
            if (a == adapter) return offset;
            offset += a.getItemCount();
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (T a : adapters) count += a.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (T a : adapters) {
            int count = a.getItemCount();
            if (position < count) {
                int type = a.getItemViewType(position);
                for (int i = 0; i < typeOwners.size(); i++) {
                    if (typeOwners.get(i) == a && typeLocals.get(i) == type) return i;
                }
                typeOwners.add(a);
                typeLocals.add(type);
                return typeOwners.size() - 1;
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("position " + position + " past the merged adapters");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return typeOwners.get(viewType).onCreateViewHolder(parent, typeLocals.get(viewType));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (T a : adapters) {
            int count = a.getItemCount();
            if (position < count) {
                a.onBindViewHolder(holder, position);
                return;
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("position " + position + " past the merged adapters");
    }

    private class ForwardingObserver extends RecyclerView.AdapterDataObserver {
        private final T adapter;

        ForwardingObserver(T adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(offsetOf(adapter) + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(offsetOf(adapter) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(offsetOf(adapter) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int offset = offsetOf(adapter);
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(offset + fromPosition + i, offset + toPosition + i);
            }
        }
    }
}
