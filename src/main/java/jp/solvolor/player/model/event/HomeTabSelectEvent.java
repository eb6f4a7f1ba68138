/*
 * Carries the selected home tab position, set once at construction and only read afterward.
 */
package jp.solvolor.player.model.event;

public class HomeTabSelectEvent {

    public HomeTabSelectEvent(int position) {
        selectPosition = position;
    }

    private int selectPosition;

    public int getSelectPosition() {
        return selectPosition;
    }
}
