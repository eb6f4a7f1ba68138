/*
 * Event carrying one EventType, ENABLE or DISABLE, fixed at construction with no setter.
 */
package jp.solvolor.player.model.event;

public class SoundUDSwitchingEvent {

    private EventType type;

    public enum EventType {
        ENABLE,
        DISABLE,
    }

    public SoundUDSwitchingEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

}
