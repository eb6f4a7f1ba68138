/*
 * Attaches the fragment's refreshListView field to the listView view in the inflated layout, and
 * clears it again on unbind. Construction fails if that view is missing or has another type.
 */
package jp.solvolor.player;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class V6FragmentProgramGuideChild_ViewBinding implements Unbinder {
    private V6FragmentProgramGuideChild target;

    public V6FragmentProgramGuideChild_ViewBinding(V6FragmentProgramGuideChild target, View source) {
        this.target = target;
        target.refreshListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'refreshListView'",
                PullToRefreshListView.class);
    }

    @Override
    public void unbind() {
        V6FragmentProgramGuideChild target = this.target;
        // A second unbind throws, because the first one has already dropped the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshListView = null;
    }
}
