/*
 * A root container whose child fragment manager hosts the search form in layout_root. Screens
 * opened from the form can then be stacked inside this container.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class V6FragmentLookUpRoot extends BaseFragment {

    public static V6FragmentLookUpRoot newInstance() {
        return new V6FragmentLookUpRoot();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.v6_frag_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only adds the form when the container is empty. After recreation the fragment manager
        // restores the existing child, so it is not replaced.
        if (getChildFragmentManager().findFragmentById(getContainerId()) == null) {
            V6FragmentSearchForm items = V6FragmentSearchForm.newInstance(true);
            getChildFragmentManager().beginTransaction()
                    .replace(getContainerId(), items).commit();
        }
    }

    @Override
    protected int getContainerId() {
        return R.id.layout_root;
    }

}
