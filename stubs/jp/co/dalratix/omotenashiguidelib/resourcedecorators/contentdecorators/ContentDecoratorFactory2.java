// Stand-in for the guide SDK's missing sequence content decorator: a content of type SequenceContent with its JSON.
package jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators;

import jp.co.dalratix.omotenashiguidelib.contents.ISequenceContent;

import jp.co.dalratix.omotenashiguidelib.ContentType;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.Content;

public class ContentDecoratorFactory2 extends JsonContentDecorator implements ISequenceContent {

    private ContentDecoratorFactory2(Content content, Channel channel) throws InitializeFailException {
        super(content, channel, ContentType.SequenceContent);
    }

    /** Null unless the content is of type SequenceContent. */
    public static ContentDecoratorFactory2 create(Content content, Channel channel) {
        try {
            return new ContentDecoratorFactory2(content, channel);
        } catch (InitializeFailException e) {
            return null;
        }
    }
}
