/*
 * Wraps a single Fragment reference, set once by the constructor and exposed read-only through
 * getFragment.
 */
package jp.solvolor.player.model.event;

import androidx.fragment.app.Fragment;

public class SelectSearchResultEvent {
    private Fragment fragment;

    public SelectSearchResultEvent(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
