/*
 * One-method callback type whose implementers are asked to close a fragment.
 */
package jp.solvolor.player.event;

public interface CallbackFragment {
    public void closeFragment();
}
