// Stand-in for the guide SDK's missing event observer interface.
package jp.co.dalratix.omotenashiguidelib.event;

public interface EventObserver {
    /** repeated: the sensor received the same trigger again while it was still showing. */
    void post(Event event, boolean repeated);
}
