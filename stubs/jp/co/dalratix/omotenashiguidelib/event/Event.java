// Stand-in for the guide SDK's missing event (jp.co.dalratix.omotenashiguidelib.event.Event): what a
// sensor or the app asks the commands to show: a received trigger code, a spot's default content, or
// spots near a position.
package jp.co.dalratix.omotenashiguidelib.event;

import java.math.BigInteger;
import java.util.List;

import jp.co.dalratix.omotenashiguidelib.TriggerCode;
import jp.co.dalratix.omotenashiguidelib.contents.ISpot;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.NearSpotDecorator;

public class Event {
    private final TriggerCode triggerCode;
    private final ISpot spot;
    private final List<NearSpotDecorator> nearSpots;

    private Event(TriggerCode triggerCode, ISpot spot, List<NearSpotDecorator> nearSpots) {
        this.triggerCode = triggerCode;
        this.spot = spot;
        this.nearSpots = nearSpots;
    }

    public Event(ISpot spot) {
        this(null, spot, null);
    }

    public Event(List<NearSpotDecorator> nearSpots) {
        this(null, null, nearSpots);
    }

    public static Event fromTriggerCode(TriggerCode triggerCode) {
        return triggerCode == null ? null : new Event(triggerCode, null, null);
    }

    public TriggerCode getTriggerCode() {
        return triggerCode;
    }

    public ISpot getSpot() {
        return spot;
    }

    public List<NearSpotDecorator> getNearSpots() {
        return nearSpots;
    }

    /** The Modifier part of the trigger's payload (zero without a trigger). */
    public BigInteger getModifier() {
        return triggerCode == null ? BigInteger.ZERO : triggerCode.parseModifier();
    }

    public int getBitWidth() {
        return triggerCode == null ? 0 : triggerCode.getModifierLength();
    }

    /** The trigger as the app names it (its encrypted form), or null. */
    public String getTriggerHash() {
        return triggerCode == null ? null : triggerCode.getEncryptedTriggerCode();
    }
}
