/*
 * Wraps a SupportStatus resource and parses its JSON once, in the constructor. A parse failure
 * becomes InitializeFailException, so no instance exists without a parsed root. getLocalizableText
 * reads the "text" object from that root each time it is called.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import java.io.IOException;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.SupportStatus;
import jp.co.dalratix.omotenashiguidelib.utils.JsonWrapper;

public class SupportStatusDecorator extends ResourceDecorator {

    private final JsonWrapper json;

    SupportStatusDecorator(final SupportStatus supportStatus) throws InitializeFailException {
        super(supportStatus);

        try {
            json = JsonWrapper.parse(supportStatus.getJsonAsByte()).getRoot();
        }
        catch (final IOException | JsonWrapper.JsonException e) {
            throw new InitializeFailException(e);
        }
    }

    public LocalizableText getLocalizableText() {
        final JsonWrapper text = json.get("text").asObject();
        return (text != null) ? new LocalizableText(text) : null;
    }
}
