package android.support.v4.app;

import java.util.List;

/**
 * Hack to bypass package level access.
 */
public class FragmentManagerSupportUtils {
    /**
     * Sits in the android.support.v4.app package so it can reach package-level getActiveFragments.
     * The cast throws ClassCastException if the manager is not a FragmentManagerImpl.
     */
    public static List<Fragment> getActiveFragments(FragmentManager manager) {
        List<Fragment> fragments = ((FragmentManagerImpl) manager).getActiveFragments();
        return fragments;
    }
}
