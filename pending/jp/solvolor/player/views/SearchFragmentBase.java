package jp.solvolor.player.views;

/**
 * Base of the search screens (the keyword form and the genre search).
 */
public abstract class SearchFragmentBase extends SolvolorContentFragmentBase {
}
