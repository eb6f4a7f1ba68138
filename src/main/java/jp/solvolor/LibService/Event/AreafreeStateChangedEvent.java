package jp.solvolor.LibService.Event;

/** The area-free right of the user changed while playing. */
public class AreafreeStateChangedEvent {
}
