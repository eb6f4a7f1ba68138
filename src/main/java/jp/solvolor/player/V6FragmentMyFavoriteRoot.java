/*
 * Container fragment that inflates a root layout and puts V6FragmentMyFavorite into that layout's
 * R.id.layout_root through its child fragment manager.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class V6FragmentMyFavoriteRoot extends BaseFragment {
    public static V6FragmentMyFavoriteRoot newInstance() {
        return new V6FragmentMyFavoriteRoot();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_root, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child is added only when the container is empty. After recreation the child fragment
        // manager restores the earlier child, and replacing it again would throw away that child's
        // state.
        if (getChildFragmentManager().findFragmentById(getContainerId()) == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(getContainerId(), V6FragmentMyFavorite.newInstance())
                    .commit();
        }
    }

    @Override
    protected int getContainerId() {
        return R.id.layout_root;
    }
}
