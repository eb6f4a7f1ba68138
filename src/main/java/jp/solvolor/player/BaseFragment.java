package jp.solvolor.player;

import androidx.fragment.app.Fragment;

/**
 * Base of the tab roots and of SolvolorFragmentBase. A tab root keeps the screens opened in its
 * tab on its child fragment manager, in the container that getContainerId names.
 */
public class BaseFragment extends Fragment {

    /**
     * Pushes a screen onto this fragment's child stack. The entry is named by the fragment's
     * simple class name.
     */
    public void addFragment(Fragment fragment) {
        getChildFragmentManager()
                .beginTransaction()
                .add(getContainerId(), fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Replaces the screen on top of this fragment's child stack, keeping the replaced one on the
     * stack.
     */
    public void replaceFragment(Fragment fragment) {
        getChildFragmentManager()
                .beginTransaction()
                .replace(getContainerId(), fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Returns true when this fragment handled the back press.
     */
    protected boolean onBackPressed() {
        return false;
    }

    protected int getContainerId() {
        return R.id.layout_root;
    }
}
