/*
 * Root container fragment that inflates v6_frag_root and, on first view creation, places a
 * V6FragmentHome into its layout_root container through the child fragment manager; its back
 * handling reports whether the child back stack holds any entry.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

public class V6FragmentHomeRoot extends BaseFragment {
    @Override
    protected boolean onBackPressed() {
        // True only when the child manager holds at least one back-stack entry; with zero entries
        // it reports false.
        return getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    protected int getContainerId() {
        return R.id.layout_root;
    }

    public static V6FragmentHomeRoot newInstance() {
        return new V6FragmentHomeRoot();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_root, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Skips adding when a fragment already occupies the container, such as one the child
        // manager restored after recreation, so a second home is not stacked on top.
        if (getChildFragmentManager().findFragmentById(getContainerId()) == null) {
            V6FragmentHome home = V6FragmentHome.newInstance();
            getChildFragmentManager().beginTransaction().replace(getContainerId(), home).commit();
        }
    }

    @Override
    public void onDestroyView() {
         super.onDestroyView();
    }
}
