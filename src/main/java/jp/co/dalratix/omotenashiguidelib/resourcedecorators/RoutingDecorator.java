/*
 * Validated snapshot of a Routing record: the private constructor copies the trigger code, content
 * UUID and channel UUID, and throws InitializeFailException if any is null. instantiate is the
 * only entry point; it logs that failure and returns null. The channel UUID is exposed as
 * getSpotUuid.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import jp.co.dalratix.omotenashiguidelib.Logger2;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.Routing;

public class RoutingDecorator extends ResourceDecorator {
    private final String triggerCode;
    private final String contentUuid;
    private final String channelUuid;

    private RoutingDecorator(Routing routing)
    throws InitializeFailException {
        super(routing);

        // Checks run in field order, so the first missing value stops construction; each routing
        // getter is called twice, once to check and once to store.
        if (routing.getTriggerCode() == null) {
            throw new InitializeFailException();
        }
        this.triggerCode = routing.getTriggerCode();

        if (routing.getContentUuid() == null) {
            throw new InitializeFailException();
        }
        this.contentUuid = routing.getContentUuid();

        if (routing.getChannelUuid() == null) {
            throw new InitializeFailException();
        }
        this.channelUuid = routing.getChannelUuid();
    }

    public static RoutingDecorator instantiate(Routing routing) {
        try {
            return new RoutingDecorator(routing);
        } catch (InitializeFailException e) {
            Logger2.error(e);
            return null;
        }
    }

    public String getContentUuid() {
        return contentUuid;
    }

    public String getSpotUuid() {
        return channelUuid;
    }

    public String getTriggerCodeString() {
        return triggerCode;
    }
}
