package jp.solvolor.player.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
 * in one RecyclerView: merged positions must reach the right adapter at its own position, each
 * adapter's holders must stay its own even where the two give the same view type, and the
 * changes an adapter announces (rows added by "load more", the load button removed) must reach
 * the RecyclerView at the merged position.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeRecyclerAdapterTest {

    static class Holder extends RecyclerView.ViewHolder {
        final RowAdapter maker;
        final int type;
        int bound = -1;

        Holder(View view, RowAdapter maker, int type) {
            super(view);
            this.maker = maker;
            this.type = type;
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
            return new Holder(new View(parent.getContext()), this, viewType);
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
        // both give the same view type, as the two genre sections do
        RowAdapter news = new RowAdapter(10, 5);
        RowAdapter button = new RowAdapter(10, 1);
        MergeRecyclerAdapter<RowAdapter> merged = new MergeRecyclerAdapter<>(RuntimeEnvironment.getApplication());
        merged.addAdapter(news);
        merged.addAdapter(button);
        Recorder recorder = new Recorder();
        merged.registerAdapterDataObserver(recorder);

        assertEquals(6, merged.getItemCount());
        int buttonType = merged.getItemViewType(5);
        int newsType = merged.getItemViewType(3);
        assertNotEquals("a holder of one adapter is not recycled into the other", newsType, buttonType);
        assertEquals(newsType, merged.getItemViewType(0));

        // the holder of a type is made by the adapter that gave it, for the type it gave, and
        // bound at its own position
        Holder holder = (Holder) merged.onCreateViewHolder(parent, buttonType);
        assertSame(button, holder.maker);
        assertEquals(10, holder.type);
        merged.onBindViewHolder(holder, 5);
        assertEquals(0, holder.bound);
        Holder row = (Holder) merged.onCreateViewHolder(parent, newsType);
        assertSame(news, row.maker);
        merged.onBindViewHolder(row, 3);
        assertEquals(3, row.bound);

        // "load more": the button row changes and five news rows are added at the end of the news
        button.notifyItemChanged(0);
        news.count = 10;
        news.notifyItemRangeInserted(5, 5);
        assertEquals(11, merged.getItemCount());
        assertEquals(buttonType, merged.getItemViewType(10));

        // the last "load more" takes the button away
        merged.removeAdapter(button);
        assertEquals(10, merged.getItemCount());

        assertEquals(List.of("change 5,1", "insert 5,5", "remove 10,1"), recorder.events);
    }
}
