package jp.solvolor.player.views;

import jp.solvolor.player.SolvolorFragmentBase;

/**
 * Base of the screens that a tab or the main menu shows as content. Each names the screen id that
 * its analytics events carry, which V6MainMenuDirectionalFragment also reads for the screen on
 * show.
 */
public abstract class SolvolorContentFragmentBase extends SolvolorFragmentBase {

    public abstract String getCurrentTDScreenId();
}
