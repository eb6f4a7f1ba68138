/*
 * Event class with no fields; its type alone is its whole content.
 */
package jp.solvolor.player.model.event;

public class RequestSavePref {
    public RequestSavePref() {
    }
}
