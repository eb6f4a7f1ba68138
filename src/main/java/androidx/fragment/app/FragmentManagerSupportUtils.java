package androidx.fragment.app;

import java.util.List;

/**
 * Hack to bypass package level access.
 */
public class FragmentManagerSupportUtils {
    /**
     * Sits in the androidx.fragment.app package, where its caller imports it, so it can reach
     * package-level getActiveFragments.
     */
    public static List<Fragment> getActiveFragments(FragmentManager manager) {
        return manager.getActiveFragments();
    }
}
