/*
 * Marker event without fields; the class type is the signal.
 */
package jp.solvolor.player.model.event;

public class TownInfoTabRefreshEvent {
    public TownInfoTabRefreshEvent() {
    }
}
