// Stand-in for the guide SDK's missing image content decorator: a content of type ImageContent with its JSON.
package jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators;

import jp.co.dalratix.omotenashiguidelib.ContentType;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.Content;

public class ImageContentDecorator extends JsonContentDecorator {

    private ImageContentDecorator(Content content, Channel channel) throws InitializeFailException {
        super(content, channel, ContentType.ImageContent);
    }

    /** Null unless the content is of type ImageContent. */
    public static ImageContentDecorator create(Content content, Channel channel) {
        try {
            return new ImageContentDecorator(content, channel);
        } catch (InitializeFailException e) {
            return null;
        }
    }
}
