// Stand-in for the guide SDK's missing FAQ content decorator: a content of type FaqContent with its JSON.
package jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators;

import jp.co.dalratix.omotenashiguidelib.ContentType;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.Content;

public class FaqContentDecorator extends JsonContentDecorator {

    private FaqContentDecorator(Content content, Channel channel) throws InitializeFailException {
        super(content, channel, ContentType.FaqContent);
    }

    /** Null unless the content is of type FaqContent. */
    public static FaqContentDecorator create(Content content, Channel channel) {
        try {
            return new FaqContentDecorator(content, channel);
        } catch (InitializeFailException e) {
            return null;
        }
    }
}
