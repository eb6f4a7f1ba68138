/*
 * Callback for a delete-button tap, with no arguments or result.
 */
package jp.solvolor.player;

interface OnDeleteButtonListener {
    public void onClickDelete();
}
