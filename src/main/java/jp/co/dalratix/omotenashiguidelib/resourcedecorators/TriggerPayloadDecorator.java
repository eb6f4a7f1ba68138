/*
 * Wraps the TriggerPayload resource by mapping its JSON into a TriggerPayloadValue with the shared
 * ObjectMapper when it is built; a read failure becomes InitializeFailException. get fetches the
 * current payload and returns null when there is none or construction fails. getIdentifierLength
 * passes its three type codes straight to the parsed value.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import java.io.IOException;

import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.assets.TriggerPayloadValue;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.TriggerPayload;

public class TriggerPayloadDecorator extends ResourceDecorator {

    private final TriggerPayloadValue value;

    public TriggerPayloadDecorator(final TriggerPayload triggerPayload) throws InitializeFailException {
        super(triggerPayload);

        try {
            final byte[] jsonByte = triggerPayload.getJsonAsByte();
            value = OmotenashiGuide.objectMapper.readValue(jsonByte, TriggerPayloadValue.class);
        }
        catch (final IOException e) {
            throw new InitializeFailException(e);
        }
    }

    public static TriggerPayloadDecorator get() {
        try {
            final TriggerPayload payload = TriggerPayload.get();
            if (payload == null) {
                return null;
            }
            return new TriggerPayloadDecorator(payload);
        }
        catch (final InitializeFailException e) {
            return null;
        }
    }

    public int getIdentifierLength(final int carrierType, final int manufacturerType, final int signalType) {
        return value.getIdentifierLength(carrierType, manufacturerType, signalType);
    }
}
