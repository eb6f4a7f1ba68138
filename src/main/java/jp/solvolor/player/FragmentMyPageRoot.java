/*
 * Root container for the My Page tab: it inflates a layout holding the layout_root container,
 * reports that container through getContainerId, and places FragmentMyPage in it as a child
 * fragment.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentMyPageRoot extends BaseFragment {
    public static FragmentMyPageRoot newInstance() { return new FragmentMyPageRoot(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Adds the child only when the container is empty, so a restored child fragment is kept
        // and no second copy is added.
        if(this.getChildFragmentManager().findFragmentById(getContainerId()) == null) {
            this.getChildFragmentManager().beginTransaction().replace(getContainerId(), FragmentMyPage.newInstance()).commit();
        }
    }

    @Override
    protected int getContainerId() {
        return R.id.layout_root;
    }
}
