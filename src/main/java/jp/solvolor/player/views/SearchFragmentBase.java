package jp.solvolor.player.views;

import android.view.View;

import jp.solvolor.player.toolbar.CustomToolbar;

/**
 * Base of the search screens (the keyword form and the genre search). Each sets mCustomToolbar to
 * its header toolbar before setting it up.
 */
public abstract class SearchFragmentBase extends SolvolorContentFragmentBase {

    protected CustomToolbar mCustomToolbar;

    /**
     * Shows the title, and hands taps on the area picker and the bell to the listener.
     */
    protected void setUpCustomToolbar(String title, View.OnClickListener listener) {
        mCustomToolbar.setUp(title, listener);
    }
}
