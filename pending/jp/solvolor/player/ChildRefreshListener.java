/*
 * Responds to pull gestures on the child's list: after a 100 ms delay it ends the refresh
 * indicator, asks the parent for programs with offset -1 (pull down) or 1 (pull up), and sets the
 * child's mode to the opposite direction.
 */
package jp.solvolor.player;

import android.os.Handler;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ChildRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    final V6FragmentProgramGuideChild child;

    ChildRefreshListener(final V6FragmentProgramGuideChild child) {
        this.child = child;
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        // The no-argument Handler binds to the calling thread's Looper, so the callback runs on
        // that thread.
        new Handler().postDelayed(() -> {
            child.refreshListView.onRefreshComplete(null);
            child.iParent.getSelectedTimePrograms(-1);
            child.mode = V6FragmentProgramGuideChild.Mode.PULL_UP;
        }, 100);
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
        new Handler().postDelayed(() -> {
            child.refreshListView.onRefreshComplete(null);
            child.iParent.getSelectedTimePrograms(1);
            // A pull up records PULL_DOWN, the reverse of the gesture handled.
            child.mode = V6FragmentProgramGuideChild.Mode.PULL_DOWN;
        }, 100);
    }

}
