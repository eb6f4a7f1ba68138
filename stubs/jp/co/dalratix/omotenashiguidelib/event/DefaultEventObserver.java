// Stand-in for the guide SDK's missing default observer: hands each event to the registered commands.
package jp.co.dalratix.omotenashiguidelib.event;

public class DefaultEventObserver implements EventObserver {
    @Override
    public void post(Event event, boolean repeated) {
        if (event == null) return;
        CommandDispatcher.getInstance().dispatch(event, repeated);
    }
}
