/*
 * Base for content decorators: wraps a content resource and parses the channel it belongs to into
 * a spot, which both accessors return. If the channel JSON fails to parse, construction ends with
 * InitializeFailException, which the subclasses' create methods turn into null.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators;

import java.io.IOException;

import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.ResourceDecorator;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.SpotDecorator;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.Content;

public abstract class ContentDecorator extends ResourceDecorator implements IContentDecorator {
    /**
     * Parsed once at construction and shared by both accessors.
     */
    private final SpotDecorator spot;

    ContentDecorator(Content content, Channel channel) throws InitializeFailException {
        super(content);

        try {
            spot = OmotenashiGuide.objectMapper.readValue(channel.getJsonAsByte(), SpotDecorator.class);
        } catch (IOException e) {
            throw new InitializeFailException(e);
        }
    }

    @Override
    public String getSpotUuid() {
        return spot.getUuid();
    }

    @Override
    public SpotDecorator getSpot() {
        return spot;
    }

}
