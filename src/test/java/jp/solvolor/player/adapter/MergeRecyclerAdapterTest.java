package jp.solvolor.player.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The news list (V6FragmentSolvolorNews) and the genre grid (MergedGenreAdapter) show two adapters
 * in one RecyclerView: merged positions must reach the right adapter at its own position, and the
 * changes an adapter announces (rows added by "load more", the load button removed) must reach
 * the RecyclerView at the merged position.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeRecyclerAdapterTest {

    static class Holder extends RecyclerView.ViewHolder {
        final RowAdapter maker;
        int bound = -1;

        Holder(View view, RowAdapter maker) {
            super(view);
            this.maker = maker;
        }
    }

    static class RowAdapter extends RecyclerView.Adapter<Holder> {
        final int type;
        int count;

        RowAdapter(int type, int count) {
            this.type = type;
            this.count = count;
        }

        @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(new View(parent.getContext()), this);
        }

        @Override public void onBindViewHolder(Holder holder, int position) {
            holder.bound = position;
        }

        @Override public int getItemCount() {
            return count;
        }

        @Override public int getItemViewType(int position) {
            return type;
        }
    }

    static class Recorder extends RecyclerView.AdapterDataObserver {
        final List<String> events = new ArrayList<>();

        @Override public void onItemRangeInserted(int start, int count) {
            events.add("insert " + start + "," + count);
        }

        @Override public void onItemRangeRemoved(int start, int count) {
            events.add("remove " + start + "," + count);
        }

        @Override public void onItemRangeChanged(int start, int count) {
            events.add("change " + start + "," + count);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void positionsAndChangesMapAcrossTheAdapters() {
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RowAdapter news = new RowAdapter(10, 5);
        RowAdapter button = new RowAdapter(20, 1);
        MergeRecyclerAdapter<RowAdapter> merged = new MergeRecyclerAdapter<>(RuntimeEnvironment.getApplication());
        merged.addAdapter(news);
        merged.addAdapter(button);
        Recorder recorder = new Recorder();
        merged.registerAdapterDataObserver(recorder);

        assertEquals(6, merged.getItemCount());
        assertEquals(10, merged.getItemViewType(4));
        assertEquals(20, merged.getItemViewType(5));

        // the holder of a type is made by the adapter that gave it, and bound at its own position
        Holder holder = (Holder) merged.onCreateViewHolder(parent, merged.getItemViewType(5));
        assertSame(button, holder.maker);
        merged.onBindViewHolder(holder, 5);
        assertEquals(0, holder.bound);
        Holder row = (Holder) merged.onCreateViewHolder(parent, merged.getItemViewType(3));
        assertSame(news, row.maker);
        merged.onBindViewHolder(row, 3);
        assertEquals(3, row.bound);

        // "load more": the button row changes and five news rows are added at the end of the news
        button.notifyItemChanged(0);
        news.count = 10;
        news.notifyItemRangeInserted(5, 5);
        assertEquals(11, merged.getItemCount());
        assertEquals(20, merged.getItemViewType(10));

        // the last "load more" takes the button away
        merged.removeAdapter(button);
        assertEquals(10, merged.getItemCount());

        assertEquals(List.of("change 5,1", "insert 5,5", "remove 10,1"), recorder.events);
    }
}
