/*
 * Hosts FragmentHistory as a child inside a full-size FrameLayout created in code. The layout
 * takes its id from getContainerId, and onViewCreated places the child there once.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentHistoryRoot extends BaseFragment {

    public static FragmentHistoryRoot newInstance() {
        return new FragmentHistoryRoot();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // Without this id, the replace transaction in onViewCreated would find no container.
        root.setId(getContainerId());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the earlier child into this
        // container, so the check stops a second FragmentHistory being added on top.
        if (this.getChildFragmentManager().findFragmentById(getContainerId()) == null) {
            this.getChildFragmentManager().beginTransaction().replace(getContainerId(), FragmentHistory.newInstance()).commit();
        }
    }

    @Override
    protected int getContainerId() {
        // The child fragment goes into this id, so the root view created in onCreateView carries it.
        return R.id.iv_disclaimer;
    }
}
